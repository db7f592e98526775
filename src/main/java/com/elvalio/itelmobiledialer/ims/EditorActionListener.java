/*
 * Keyboard action handler for the message input that sends the typed text when the send key is
 * pressed.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Sends the typed message on the keyboard's send action.
 */
final class EditorActionListener implements TextView.OnEditorActionListener
{
	final SendMessageActivity activity;

	EditorActionListener(SendMessageActivity sendMessageActivity)
	{
		activity = sendMessageActivity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_SEND)
		{
			SendMessageActivity.sendMessage(activity);
			// Returning true consumes the send action so the keyboard does not also run its
			// default handling. Any other action returns false and keeps the default behavior.
			return true;
		}
		return false;
	}
}
