/*
 * Lists SMS history page by page. Loader 0 feeds cursors from SmsHistoryLoader into
 * SmsHistoryAdapter; while binding rows, the adapter records the scroll position here and restarts
 * the loader when the last counted row is bound. onLoadFinished swaps in the new cursor, restores
 * the scroll position and compares count with the previous load's count to decide whether loading
 * is done. A local receiver refreshes the info and registration views, closes the screen on exit
 * and redraws the list when chat history is reported loaded.
 */
package com.elvalio.itelmobiledialer.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

public class SMSHistoryFragmentActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks
{
	ListView listView;
	SmsHistoryAdapter adapter;
	Handler handler = null;
	/**
	 * savedPosition and savedOffset are written by the adapter in bindView and read back in
	 * onLoadFinished so the list keeps its place after a reload.
	 */
	int savedPosition = 0;
	/**
	 * Starts at 1 and grows by one after each load that changes count.
	 */
	int loadCount = 1;
	final int pageSize = 50;
	int count = 0;
	private int lastCount = 0;
	int savedOffset = 0;
	/**
	 * Set once a load leaves count unchanged; the adapter then stops restarting the loader.
	 */
	boolean loadFinished = false;

	private BroadcastReceiver dialpadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.hasExtra("isregistered"))
			{
				showRegistrationStatus(SIPProvider.registered);
			}
			if (intent.hasExtra("exitapplication"))
			{
				finish();
			}
			else
				if (intent.hasExtra("updateinfo"))
				{
					showInfoText(ITelMobileDialerGUI.infoText);
				}
				else
					if (intent.hasExtra("chathistoryloaded"))
					{
						adapter.notifyDataSetChanged();
					}
		}
	};

	@Override
	public final void onLoaderReset(Loader loader)
	{
		adapter.swapCursor(null);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data)
	{
		Cursor cursor = (Cursor) data;
		adapter.swapCursor(cursor);

		// Example: lastCount 50 and count 100 after a load restores the scroll, sets lastCount to
		// 100 and raises loadCount; a later load still at 100 sets loadFinished.
		if (count != lastCount)
		{
			listView.setSelectionFromTop(savedPosition, savedOffset);
			lastCount = count;
			loadCount++;
			loadFinished = false;
		}
		else
		{
			loadFinished = true;
		}
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args)
	{
		// The id is ignored; the single loader 0 is started in onCreate and restarted by the
		// adapter.
		return new SmsHistoryLoader(this, this);
	}

	/**
	 * Starts new SMS activity with empty fields
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.new_sms:
				startActivity(new Intent(SMSHistoryFragmentActivity.this,
						NewSMSActivity.class));
				break;
			case R.id.cancel_sms:
				finish();
				break;
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_history_layout);
		// The handler must exist before the show methods at the end of onCreate post to it.
		handler = new Handler();

		listView = (ListView) findViewById(R.id.sms_history);
		adapter = new SmsHistoryAdapter(this);

		listView.setAdapter(adapter);
		listView.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		listView.setFastScrollEnabled(true);
		
		getSupportLoaderManager().initLoader(0, null, this);
		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		showInfoText(ITelMobileDialerGUI.infoText);
		showRegistrationStatus(SIPProvider.registered);
	}

	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}

	public final void showInfoText(String infoText)
	{
		handler.post(new SmsHistoryInfoUpdater(this, infoText));
	}

	public final void showRegistrationStatus(boolean status)
	{
		int resId = 0;
		if (status)
			resId = R.drawable.active;
		else
			resId = R.drawable.inactive;

		handler.post(new SmsHistoryStatusUpdater(this, resId));
	}
}
