/*
 * Places an outgoing call on its own thread through the provider, whose call does nothing while
 * another call is active.
 */
package com.elvalio.itelmobiledialer.service;

final class OutgoingCallThread extends Thread
{
	final DialerService service;
	final String number;

	OutgoingCallThread(final DialerService service_, final String number_)
	{
		service = service_;
		number = number_;
	}

	@Override
	public final void run()
	{
		service.sipProvider.call(number);
	}
}
