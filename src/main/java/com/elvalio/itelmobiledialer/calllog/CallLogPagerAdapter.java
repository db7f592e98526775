/*
 * Supplies ViewPager pages from a fixed list of fragments: page i is list element i, and the page
 * count is the list size.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

final class CallLogPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	CallLogPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
