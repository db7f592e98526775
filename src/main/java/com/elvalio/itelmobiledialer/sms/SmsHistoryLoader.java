package com.elvalio.itelmobiledialer.sms;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.data.ContactStore;

/**
 * The SMS sent from the app (sent or failed), newest first: 50 rows for each page the activity has loaded.
 * Tells the activity the row count; the cursor reloads this loader when the store changes.
 */
final class SmsHistoryLoader extends CursorLoader
{
	private final SMSHistoryFragmentActivity activity;
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	SmsHistoryLoader(Context context, SMSHistoryFragmentActivity activity)
	{
		super(context);
		this.activity = activity;
	}

	@Override
	public Cursor loadInBackground()
	{
		// The row limit grows with the pages loaded: a pageSize of 50 and a loadCount of 3 ask for
		// the newest 150 rows.
		Cursor cursor = ContactStore.getInstance(getContext()).getSms(activity.pageSize * activity.loadCount);
		// Set from the background load, before the cursor is handed to the activity.
		activity.count = cursor.getCount();
		// A change to the store forces a new load, which runs this method again with the current
		// page count.
		cursor.registerContentObserver(observer);
		return cursor;
	}
}
