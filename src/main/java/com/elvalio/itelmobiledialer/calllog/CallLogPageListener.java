/*
 * Keeps the three tab indicators in step with the selected page of the call-log pager. Each of
 * positions 0, 1 and 2 shows only its own indicator and hides the other two. Any other position
 * leaves the indicators unchanged. The scroll callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class CallLogPageListener implements ViewPager.OnPageChangeListener {
	final CallLogActivity activity;
	
	CallLogPageListener(CallLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// Each case sets all three indicators, so the result does not depend on which page was
		// shown before.
		switch(position) {
		case 0:
			activity.findViewById(R.id.all_indicator).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.voip_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.accessnumber_indicator).setVisibility(View.INVISIBLE);
			break;
		case 1:
			activity.findViewById(R.id.all_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.voip_indicator).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.accessnumber_indicator).setVisibility(View.INVISIBLE);
			break;
		case 2:
			activity.findViewById(R.id.all_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.voip_indicator).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.accessnumber_indicator).setVisibility(View.VISIBLE);
			break;
		}
	}
}
