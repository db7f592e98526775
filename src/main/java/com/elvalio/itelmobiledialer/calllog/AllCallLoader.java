package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.data.ContactStore;

/**
 * The VoIP calls (out, in, missed), newest first: 50 rows for each page the fragment has loaded.
 * Tells the fragment the row count; the cursor reloads this loader when the store changes.
 */
final class AllCallLoader extends CursorLoader {
	private final AllCallLogFragment fragment;
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	AllCallLoader(AllCallLogFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public Cursor loadInBackground() {
		// Types 0, 1 and 2 are out, in and missed, so call-throughs (3) are left out. The limit is
		// pageSize times pageLoadCount.
		Cursor cursor = ContactStore.getInstance(getContext()).getCalls(new int[] { 0, 1, 2 }, fragment.pageSize * fragment.pageLoadCount);
		// Written from the background thread. bindView uses it to find the last loaded row.
		fragment.itemCount = cursor.getCount();
		cursor.registerContentObserver(observer);
		return cursor;
	}
}
