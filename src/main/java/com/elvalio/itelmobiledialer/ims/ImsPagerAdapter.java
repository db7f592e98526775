/*
 * Supplies the three IMS pages by position: 0 is message history, 1 is friends and 2 is status. A
 * new fragment is built each time the pager asks for a page.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the IMS screen: 0 messages, 1 friends, 2 status.
 */
final class ImsPagerAdapter extends FragmentPagerAdapter
{
	ImsPagerAdapter(Context context, FragmentManager fragmentManager)
	{
		super(fragmentManager);
	}

	@Override
	public final Fragment getItem(int position)
	{
		switch (position)
		{
		case 1:
			return FriendsFragment.newInstance();
		case 2:
			return ImsStatusFragment.newInstance();
		// The default branch covers position 0 and any position outside 0 to 2, so those all get
		// the history page.
		default:
			return ImsHistoryFragment.newInstance();
		}
	}

	@Override
	public final int getCount()
	{
		// This count must match the cases above; raising it without adding a case would show extra
		// history pages.
		return 3;
	}
}
