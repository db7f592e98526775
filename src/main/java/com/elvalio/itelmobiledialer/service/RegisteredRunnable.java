/*
 * Sends a SUBSCRIBE for the number; a 200 answer to it is handled later in the provider's answer
 * handling.
 */
package com.elvalio.itelmobiledialer.service;

final class RegisteredRunnable implements Runnable
{
	final DialerService service;
	final String number;

	RegisteredRunnable(final DialerService service_, final String number_)
	{
		service = service_;
		number = number_;
	}

	@Override
	public final void run()
	{
		service.sipProvider.queryUser(number);
	}
}
