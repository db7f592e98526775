/*
 * Runnable that sets the new-SMS screen's info TextView to the given text; NewSMSActivity posts it
 * to its handler.
 */
package com.elvalio.itelmobiledialer.sms;

import android.widget.TextView;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class NewSmsInfoUpdater implements Runnable
{
	final NewSMSActivity activity;
	private final CharSequence text;

	NewSmsInfoUpdater(final NewSMSActivity activity_,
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
