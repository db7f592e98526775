/*
 * Runnable that sets the history screen's registration_status image background to a drawable id;
 * SMSHistoryFragmentActivity posts it with the active or inactive drawable.
 */
package com.elvalio.itelmobiledialer.sms;

import android.widget.ImageView;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class SmsHistoryStatusUpdater implements Runnable
{
	final SMSHistoryFragmentActivity activity;
	private final int imageResId;

	SmsHistoryStatusUpdater(final SMSHistoryFragmentActivity activity_,
                            final int imageResId_)
    {
        activity = activity_;
        imageResId = imageResId_;
    }

    @Override
    public final void run()
    {
        ((ImageView) activity.findViewById(R.id.registration_status))
                .setBackgroundResource(imageResId);

    }

}
