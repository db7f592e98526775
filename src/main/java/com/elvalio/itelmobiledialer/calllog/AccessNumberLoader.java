package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.data.ContactStore;

/**
 * The call-through calls, newest first: 50 rows for each page the fragment has loaded.
 * Tells the fragment the row count; the cursor reloads this loader when the store changes.
 */
final class AccessNumberLoader extends CursorLoader {
	private final AccessNumberLogFragment fragment;
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	AccessNumberLoader(AccessNumberLogFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public Cursor loadInBackground() {
		// Type 3 is call-through. The limit grows with each page: pageSize 50 and pageLoadCount 2
		// give 100 rows.
		Cursor cursor = ContactStore.getInstance(getContext()).getCalls(new int[] { 3 }, fragment.pageSize * fragment.pageLoadCount);
		// Written on the loader's background thread. bindView compares it with the row position to
		// start the next page.
		fragment.itemCount = cursor.getCount();
		cursor.registerContentObserver(observer);
		return cursor;
	}
}
