package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Asks the service to call the chat's number and hides the options panel.
 */
final class CallOptionListener implements View.OnClickListener
{
	final ShowOptionsListener listener;

	CallOptionListener(ShowOptionsListener showOptionsListener)
	{
		listener = showOptionsListener;
	}

	@Override
	public final void onClick(View v)
	{
		listener.activity.optionsLayout.setVisibility(View.GONE);
		// currentNumber is static and read at click time, not at construction.
		SendMessageActivity.sendDialerIntent(listener.activity, "call", SendMessageActivity.currentNumber);
	}
}
