/*
 * Publishes the given presence status with the stored presence note, which is read from
 * preferences when the runnable runs, not when it is created.
 */
package com.elvalio.itelmobiledialer.service;

final class StatusPostRunnable implements Runnable
{
	final DialerService service;
	final String status;

	StatusPostRunnable(final DialerService service_, final String status_)
	{
		service = service_;
		status = status_;
	}

	@Override
	public final void run()
	{
		service.sipProvider.publishStatus(status, service.preferences.getString("presence_note", ""));
	}
}
