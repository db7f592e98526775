/*
 * Starts the connection again; TimeoutRunnable posts it after retryDelay when registration failed.
 */
package com.elvalio.itelmobiledialer.service;

final class RetryRunnable implements Runnable
{
	final DialerService service;

	RetryRunnable(final DialerService service_)
	{
		service = service_;
	}

	@Override
	public final void run()
	{
		service.startConnection();
	}
}
