/*
 * Toggles the emoticon pad owned by SendMessageActivity each time the button is clicked.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the emoticon pad.
 */
final class EmoticonButtonListener implements View.OnClickListener
{
	final SendMessageActivity activity;

	EmoticonButtonListener(SendMessageActivity sendMessageActivity)
	{
		activity = sendMessageActivity;
	}

	@Override
	public final void onClick(View v)
	{
		// Only VISIBLE counts as shown, so a pad that is INVISIBLE or GONE becomes VISIBLE.
		if (activity.emoPad.getVisibility() == View.VISIBLE)
			activity.emoPad.setVisibility(View.GONE);
		else
			activity.emoPad.setVisibility(View.VISIBLE);
	}
}
