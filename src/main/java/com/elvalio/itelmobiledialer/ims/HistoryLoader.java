package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.data.ContactStore;

/**
 * Loads one row per conversation, filtered by the fragment's filterText, 50 rows per loaded page.
 * Sets the fragment's itemCount. Reloads when the store changes.
 */
final class HistoryLoader extends CursorLoader
{
	final ImsHistoryFragment fragment;
	/**
	 * Reloads the history when the cursor's data changes.
	 */
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	HistoryLoader(ImsHistoryFragment historyFragment, Context context)
	{
		super(context);
		fragment = historyFragment;
	}

	@Override
	public final Cursor loadInBackground()
	{
		// Row limit grows with each loaded page: pageSize 50 and loadCount 3 give 150 rows.
		Cursor cursor = ContactStore.getInstance(getContext()).getHistory(fragment.filterText, fragment.pageSize * fragment.loadCount);
		// Written on the loader's background thread.
		fragment.itemCount = cursor.getCount();
		cursor.registerContentObserver(observer);
		return cursor;
	}
}
