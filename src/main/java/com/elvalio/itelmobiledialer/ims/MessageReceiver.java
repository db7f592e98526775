package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the open chat on every message intent: a new message, or a changed delivery status
 * ("changestatus", "status_changed").
 */
final class MessageReceiver extends BroadcastReceiver
{
	final SendMessageActivity activity;

	MessageReceiver(SendMessageActivity sendMessageActivity)
	{
		activity = sendMessageActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Loader id 0 with the activity as callbacks. Restarting drops any running load and
		// queries again.
		activity.getSupportLoaderManager().restartLoader(0, null, activity);
	}
}
