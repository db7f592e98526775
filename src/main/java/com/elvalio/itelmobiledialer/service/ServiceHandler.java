package com.elvalio.itelmobiledialer.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the service's handler thread: each message carries one packet received from the switch.
 */
final class ServiceHandler extends Handler
{
	ServiceHandler(final Looper looper)
	{
		super(looper);
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		// The service may be gone already while the last packets are still queued.
		final DialerService service = DialerService.instance;
		if (service != null)
		{
			// msg.obj holds the packet text that WorkerThread received; handle() is synchronized
			// with call, answer and hangup.
			service.sipProvider.handle((String) msg.obj);
		}
	}
}
