package com.elvalio.itelmobiledialer.service;

final class StopConnectionThread extends Thread
{
	final DialerService service;

	StopConnectionThread(final DialerService service_)
	{
		service = service_;
	}

	@Override
	public final void run()
	{
		// There is no provider when the service never connected.
		if (service.sipProvider != null)
		{
			service.sipProvider.unregister();
			// close() queues the socket close behind the unregister just queued, so this order
			// keeps the unregister from being lost.
			service.sipProvider.close();
		}
		DialerService.isConnected = false;
	}
}
