package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sent just before the app dials a call-through itself, so that OutgoingCallReceiver lets that
 * native call pass instead of intercepting it.
 */
final class DialCallReceiver extends BroadcastReceiver
{
	DialCallReceiver(final DialerService service_)
	{
	}

	@Override
	public final void onReceive(final Context ctx, final Intent intent)
	{
		// The flag is static, so the service passed to the constructor is never needed.
		DialerService.registrationInProgress = true;
	}
}
