package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens an SMS to the chat's number and hides the options panel.
 */
final class SmsOptionListener implements View.OnClickListener
{
	final ShowOptionsListener listener;

	SmsOptionListener(ShowOptionsListener showOptionsListener)
	{
		listener = showOptionsListener;
	}

	@Override
	public final void onClick(View v)
	{
		listener.activity.optionsLayout.setVisibility(View.GONE);
		// "sms" goes to the service with the static currentNumber read at click time.
		SendMessageActivity.sendDialerIntent(listener.activity, "sms", SendMessageActivity.currentNumber);
	}
}
