package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.data.ContactStore;

/**
 * Loads the newest requestedCount pages (50 rows each) of the open chat and marks the chat read.
 * The row count goes to the activity's firstVisible.
 */
final class MessageCursorLoader extends CursorLoader
{
	final SendMessageActivity activity;

	MessageCursorLoader(SendMessageActivity sendMessageActivity, Context context)
	{
		super(context);
		activity = sendMessageActivity;
	}

	@Override
	public final Cursor loadInBackground()
	{
		ContactStore store = ContactStore.getInstance(getContext());
		// Row limit is requestedCount pages: 4 pages of 50 give 200 rows.
		Cursor cursor = store.getMessages(SendMessageActivity.currentNumber, activity.requestedCount * activity.pageSize);
		// Runs on every load, including each restart from MessageReceiver, so messages that arrive
		// while the chat is open are marked read.
		store.markRead(SendMessageActivity.currentNumber);
		// Written on the loader's background thread.
		activity.firstVisible = cursor.getCount();
		return cursor;
	}
}
