/*
 * Starts the service's connection when run, so the start can be posted to a handler or a thread.
 */
package com.elvalio.itelmobiledialer.service;

final class StartRunnable implements Runnable
{
	final DialerService service;

	StartRunnable(final DialerService service_)
	{
		service = service_;
	}

	@Override
	public final void run()
	{
		service.startConnection();
	}
}
