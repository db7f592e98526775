/*
 * Stops the connection thread when run, so stopping can be posted like the other runnables.
 */
package com.elvalio.itelmobiledialer.service;

final class StopRunnable implements Runnable
{
	final DialerService service;

	StopRunnable(final DialerService service_)
	{
		service = service_;
	}

	@Override
	public final void run()
	{
		service.stopConnectionThread();
	}
}
