/*
 * Lets a bound client reach the DialerService it wraps through getService.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Binder;

final class ServiceBinder extends Binder
{
	final DialerService service;

	ServiceBinder(final DialerService service_)
	{
		service = service_;
	}

	public final DialerService getService()
	{
		return service;
	}
}
