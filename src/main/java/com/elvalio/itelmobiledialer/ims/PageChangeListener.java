/*
 * Keeps the three tab indicators of IMSFragmentActivity in step with the ViewPager. When page 0, 1
 * or 2 is selected, its indicator is made visible and the other two invisible.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class PageChangeListener implements ViewPager.OnPageChangeListener
{
	final IMSFragmentActivity activity;

	PageChangeListener(IMSFragmentActivity imsFragmentActivity)
	{
		activity = imsFragmentActivity;
	}

	/**
	 * Scroll progress and scroll state are ignored; only the final selection changes the
	 * indicators.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public final void onPageSelected(int position)
	{
		// Any position other than 0, 1 or 2 leaves the indicators unchanged.
		switch (position)
		{
		case 0:
			activity.findViewById(R.id.messages_indicator).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.friends_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.status_indicator).setVisibility(View.INVISIBLE);
			break;
		case 1:
			activity.findViewById(R.id.messages_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.friends_indicator).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.status_indicator).setVisibility(View.INVISIBLE);
			break;
		case 2:
			activity.findViewById(R.id.messages_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.friends_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.status_indicator).setVisibility(View.VISIBLE);
			break;
		}
	}
}
