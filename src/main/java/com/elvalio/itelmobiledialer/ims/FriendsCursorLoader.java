package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.data.ContactStore;

/**
 * Loads the friends list. Reloads when the store changes.
 */
final class FriendsCursorLoader extends CursorLoader
{
	/**
	 * Calls onContentChanged when the cursor's data changes, which reloads the list while the
	 * loader is started.
	 */
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	FriendsCursorLoader(FriendsFragment friendsFragment, Context context)
	{
		super(context);
	}

	@Override
	public final Cursor loadInBackground()
	{
		Cursor cursor = ContactStore.getInstance(getContext()).getFriends();
		// Fills the cursor window here, off the main thread.
		cursor.getCount();
		// Registered after the window is filled, so later store changes trigger a reload.
		cursor.registerContentObserver(observer);
		return cursor;
	}
}
