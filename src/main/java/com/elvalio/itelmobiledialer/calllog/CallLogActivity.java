/*
 * Activity holding the call-log pages in a ViewPager, with tab views whose clicks and indicators
 * follow the page index. With the CALLTHROUGH flag set there are three pages: call-through, all
 * calls and access-number, in that order. Without the flag only the all-calls page is added, the
 * tab strip is hidden and no page listener is installed. The back key is passed to the parent
 * RootActivity instead of closing this activity.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppTracker;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.util.ArrayList;

public class CallLogActivity extends FragmentActivity {
	
	private ViewPager viewPager;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;

	/**
	 * Maps the three tab view ids to pages 0, 1 and 2; page indexes follow the order the fragments
	 * were added in onCreate.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.all_log:
				viewPager.setCurrentItem(0);
				break;
			case R.id.voip_log:
				viewPager.setCurrentItem(1);
				break;
			case R.id.access_number_log:
				viewPager.setCurrentItem(2);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_activity_layout);
		
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		ArrayList<Fragment>fragments = new ArrayList<Fragment>();
		
		// The flag is read again at each of the three checks; it decides both the page list and
		// whether the tabs are shown.
		if(SIPProvider.getStunInfo().CALLTHROUGH) {
			fragments.add(new CallThroughLogFragment());
		}
		fragments.add(new AllCallLogFragment());
		if(SIPProvider.getStunInfo().CALLTHROUGH) {
			fragments.add(new AccessNumberLogFragment());
		}
		
		pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// Starts on page 0 and shows only the first indicator, matching what CallLogPageListener
		// shows for position 0.
		viewPager.setCurrentItem(0);
		findViewById(R.id.all_indicator).setVisibility(View.VISIBLE);
		findViewById(R.id.voip_indicator).setVisibility(View.INVISIBLE);
		findViewById(R.id.accessnumber_indicator).setVisibility(View.INVISIBLE);
		if(SIPProvider.getStunInfo().CALLTHROUGH) {
			viewPager.setOnPageChangeListener(new CallLogPageListener(this));
		} else {
			findViewById(R.id.calllog_tabs).setVisibility(View.GONE);
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Other keys return false, so the system still handles them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((RootActivity) getParent()).goBack();
			handled = true;
		}

		return handled;
	}
	
	@Override
	protected void onResume() {
		// Screen tracking runs before super.onResume.
		AppTracker.getInstance(this).trackScreen();
		super.onResume();
	}

}
