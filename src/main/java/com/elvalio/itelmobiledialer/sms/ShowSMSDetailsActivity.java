/*
 * Shows one SMS in full from the number, message, status and date extras that SmsHistoryAdapter
 * sets when a row is clicked. The number drives a contact name and photo lookup, and the date goes
 * through DeviceUtils.formatDateLabel. Status 0 or 1 picks the successful or failed text. Like the
 * other SMS screens, it registers a local receiver for registration, info and exit messages and
 * posts its view updates to a Handler.
 */
package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityLifecycle;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

public class ShowSMSDetailsActivity extends Activity
{
	private TextView contactName;
	private ImageView contactImage;
	private TextView contactNumber;
	private TextView sentTime;
	private TextView sentStatus;
	private TextView messageText;
	private Handler handler;
	private BroadcastReceiver dialpadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.hasExtra("isregistered"))
			{
				showRegistrationStatus(SIPProvider.registered);
			}
			// Exit and info update are exclusive, with exit winning.
			if (intent.hasExtra("exitapplication"))
			{
				finish();
			}
			else
				if (intent.hasExtra("updateinfo"))
				{
					showInfoText(ITelMobileDialerGUI.infoText);
				}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_show_details_layout);
		// The handler must exist before showInfoText and showRegistrationStatus post to it at the
		// end of onCreate.
		handler = new Handler();

		contactName = (TextView) findViewById(R.id.contact_name);
		contactImage = (ImageView) findViewById(R.id.contact_image);
		contactNumber = (TextView) findViewById(R.id.contact_number);
		sentTime = (TextView) findViewById(R.id.sms_sent_time);
		sentStatus = (TextView) findViewById(R.id.sms_sent_status);
		messageText = (TextView) findViewById(R.id.sms_text);

		Bundle b = getIntent().getExtras();
		// Without extras the views keep their layout contents, but the receiver is still
		// registered.
		if (b != null)
		{
			String nameText = ContactLookup.getContactName(
					this, b.getString("number"));
			// The fallback is the literal text unknown, not the string resource the history list
			// uses.
			if (nameText == null) nameText = "unknown";
			contactName.setText(nameText);

			Bitmap contactBitmap = ContactLookup
					.getContactPhoto(this,
							b.getString("number"));
			if (contactBitmap == null)
			{
				contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
			}
			else
			{
				contactImage.setImageBitmap(contactBitmap);
			}
			
			contactNumber.setText(b.getString("number"));
			// A missing date reads as 0 from the Bundle.
			sentTime.setText(DeviceUtils.formatDateLabel(this,
					b.getLong("date")));
			messageText.setText(b.getString("message"));

			long status = b.getLong("status");
			// Any status other than 0 or 1 leaves the status text as the layout set it.
			if (status == 0L)
			{
				sentStatus.setText(R.string.successful);
			}
			else
				if (status == 1L)
				{
					sentStatus.setText(R.string.failed);
				}
		}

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
	
	/**
	 * Notifies that the app is in foreground state
	 */
	protected void onResume()
	{
		super.onResume();
		ActivityLifecycle.appInForeground();
	}

	/**
	 * Notifies that the app is in background state
	 */
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		ActivityLifecycle.appInBackground();
	}

	public final void showInfoText(String infoText)
	{
		handler.post(new DetailsInfoUpdater(this,
				infoText));
	}

	public final void showRegistrationStatus(boolean status)
	{
		int resId = 0;
		if (status)
			resId = R.drawable.active;
		else
			resId = R.drawable.inactive;

		handler.post(new DetailsStatusUpdater(this,
				resId));
	}
}
