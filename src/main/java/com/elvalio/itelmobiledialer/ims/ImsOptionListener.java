package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens a chat with the chat's number and hides the options panel.
 */
final class ImsOptionListener implements View.OnClickListener
{
	final ShowOptionsListener listener;

	ImsOptionListener(ShowOptionsListener showOptionsListener)
	{
		listener = showOptionsListener;
	}

	@Override
	public final void onClick(View v)
	{
		listener.activity.optionsLayout.setVisibility(View.GONE);
		// "im" goes to the service with the static currentNumber read at click time.
		SendMessageActivity.sendDialerIntent(listener.activity, "im", SendMessageActivity.currentNumber);
	}
}
