/*
 * A Runnable that, when run, puts the given text into the activity's info TextView, so that this
 * update can be queued as a task.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class InfoTextUpdater implements Runnable
{
	final SendMessageActivity activity;
	private final CharSequence text;
	
	InfoTextUpdater(SendMessageActivity parent, CharSequence infoText)
	{
		activity = parent;
		text = infoText;
	}

	@Override
	public final void run()
    {
        ((TextView) activity.findViewById(R.id.info))
        		.setText(text);
    }
}
