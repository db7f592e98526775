package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Connects to the switch (which answers the operator's stun info), then registers when credentials
 * are stored. Runs on its own thread; synchronized so that two connects never overlap.
 */
final class ConnectRunnable implements Runnable
{
	final DialerService service;

	ConnectRunnable(final DialerService service_)
	{
		service = service_;
	}

	@Override
	public final synchronized void run()
	{
		// The provider is created once and then reused; connect() closes any earlier socket
		// itself.
		if (service.sipProvider == null)
		{
			service.sipProvider = new SIPProvider(service);
		}
		if (service.sipProvider.connect())
		{
			DialerService.isConnected = true;
			DialerService.isRunning = true;
			DialerService.startWorkerThread(service);
			service.initSplash();
			// Without both a username and a password no REGISTER is sent, so no timeout is posted
			// either.
			if (service.getUsername().length() > 0 && service.getPassword().length() > 0)
			{
				service.sipProvider.register();
				// Gives up on the registration if the switch has not answered by then.
				service.handler.postDelayed(service.timeoutRunnable, 10000L);
			}
		}
		else
		{
			SIPProvider.registered = false;
			// Run directly so that a failed connect is retried like a registration that timed out,
			// unless the switch refused.
			service.timeoutRunnable.run();
		}
	}
}
