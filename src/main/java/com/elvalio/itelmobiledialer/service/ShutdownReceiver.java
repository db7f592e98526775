package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ends the connection and the service when the broadcast it is registered for arrives.
 */
final class ShutdownReceiver extends BroadcastReceiver
{
	final DialerService service;

	ShutdownReceiver(final DialerService service_)
	{
		service = service_;
	}

	@Override
	public final void onReceive(final Context ctx, final Intent intent)
	{
		// The service stays alive while the screens are bound to it, so the connection is stopped here.
		service.stopConnectionThread();
		service.stopSelf();
	}
}
