/*
 * Runnable that sets the history screen's info TextView to the given text;
 * SMSHistoryFragmentActivity posts it to its handler.
 */
package com.elvalio.itelmobiledialer.sms;

import android.widget.TextView;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class SmsHistoryInfoUpdater implements Runnable
{
	final SMSHistoryFragmentActivity activity;
	private final CharSequence text;

	SmsHistoryInfoUpdater(final SMSHistoryFragmentActivity activity_,
                          final CharSequence text_)
    {
        activity = activity_;
        text = text_;
    }

    @Override
    public final void run()
    {
        ((TextView) activity.findViewById(R.id.info)).setText(text);

    }
    
}
