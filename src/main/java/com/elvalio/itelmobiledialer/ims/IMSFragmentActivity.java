/*
 * Hosts three messaging pages in a ViewPager, with messages, friends and status at indexes 0, 1
 * and 2. A row of three indicator views is kept in step with the visible page. Tab taps go through
 * onClick, which sets the indicators and the page, while swipes go through PageChangeListener,
 * which sets the same indicators. The activity runs inside a RootActivity parent, which receives
 * the back key and dialer-tab requests.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.AppTracker;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

public class IMSFragmentActivity extends FragmentActivity
{

    private ViewPager pager;
    private ImsPagerAdapter pagerAdapter;

    public final void showDialerTabs()
    {
        // getParent is cast without a check, so this works only while the activity is embedded in
        // a RootActivity.
        RootActivity mainActivity = (RootActivity) getParent();
        mainActivity.showDialerTabs();
    }

    public void onClick(View v)
    {
        Log.v("Tab id", v.getId() + "");

        switch (v.getId())
        {
        case R.id.messages:
            findViewById(R.id.messages_indicator).setVisibility(View.VISIBLE);
            findViewById(R.id.friends_indicator).setVisibility(View.INVISIBLE);
            findViewById(R.id.status_indicator).setVisibility(View.INVISIBLE);
            // When the page actually changes, setCurrentItem also fires
            // PageChangeListener.onPageSelected, which sets the same indicators again.
            pager.setCurrentItem(0);
            break;
        case R.id.friends:
            findViewById(R.id.messages_indicator).setVisibility(View.INVISIBLE);
            findViewById(R.id.friends_indicator).setVisibility(View.VISIBLE);
            findViewById(R.id.status_indicator).setVisibility(View.INVISIBLE);
            pager.setCurrentItem(1);
            break;
        case R.id.status:
            findViewById(R.id.messages_indicator).setVisibility(View.INVISIBLE);
            findViewById(R.id.friends_indicator).setVisibility(View.INVISIBLE);
            findViewById(R.id.status_indicator).setVisibility(View.VISIBLE);
            pager.setCurrentItem(2);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_main_layout);

        pager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new ImsPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        findViewById(R.id.messages_indicator).setVisibility(View.VISIBLE);
        findViewById(R.id.friends_indicator).setVisibility(View.INVISIBLE);
        findViewById(R.id.status_indicator).setVisibility(View.INVISIBLE);

        // Attached after the initial page and indicators are set, so swipes from here on update
        // the indicators.
        pager.setOnPageChangeListener(new PageChangeListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed and routed to the parent; every other key returns false without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            ((RootActivity) getParent()).handleBackKey();
            return true;
        }

        return false;
    }

    @Override
    protected void onResume()
    {
    	AppTracker.getInstance(this).onResume();
        super.onResume();
    }
}
