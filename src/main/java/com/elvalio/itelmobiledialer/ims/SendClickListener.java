/*
 * Send button handler that sends the typed message.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Sends the typed message.
 */
final class SendClickListener implements View.OnClickListener
{
	final SendMessageActivity activity;

	SendClickListener(SendMessageActivity sendMessageActivity)
	{
		activity = sendMessageActivity;
	}

	@Override
	public final void onClick(View v)
	{
		// The button uses the same static send path as the keyboard's send action.
		SendMessageActivity.sendMessage(activity);
	}
}
