package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

/**
 * Posted after a REGISTER: when the switch has not answered by then, the registration is given up
 * and the connection is tried again.
 */
final class TimeoutRunnable implements Runnable
{
	final DialerService service;

	TimeoutRunnable(final DialerService service_)
	{
		service = service_;
	}

	@Override
	public final void run()
	{
		// Nothing happens once registered or after a refusal, since retrying would get the same
		// answer until the operator or credentials change.
		if (!SIPProvider.registered && !service.sipProvider.refused)
		{
			service.broadcastRegistrationImage(false);
			service.broadcastInfo(service.getString(R.string.connection_failed));
			service.handler.postDelayed(service.retryRunnable, service.retryDelay);
		}
	}
}
