package com.elvalio.itelmobiledialer.service;

import android.os.Message;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * The receive loop: every packet goes to the handler thread until the provider is closed.
 */
final class WorkerThread extends Thread
{
	final DialerService service;

	WorkerThread(final DialerService service_)
	{
		service = service_;
	}

	@Override
	public final void run()
	{
		// The loop ends when receive returns null, which happens once close() has cleared or
		// closed the socket.
		final SIPProvider provider = service.sipProvider;
		String packet;
		while ((packet = provider.receive()) != null)
		{
			final Message message = service.obtainMessage();
			message.obj = packet;
			service.saveIncomingMessage(message);
		}
	}
}
