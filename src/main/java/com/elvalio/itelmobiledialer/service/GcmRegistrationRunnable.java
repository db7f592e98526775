package com.elvalio.itelmobiledialer.service;

import com.elvalio.stubs.push.PushRegistration;

/**
 * Push registration: the registration id is asked for on a thread of its own and stored as
 * "gcm_registration_id".
 */
final class GcmRegistrationRunnable implements Runnable
{
	final DialerService service;

	GcmRegistrationRunnable(final DialerService service_)
	{
		service = service_;
	}

	final void register()
	{
		// Every call starts a new thread, and each one stores its result, so the last to finish
		// wins.
		new Thread(this).start();
	}

	@Override
	public final void run()
	{
		service.preferences.edit().putString("gcm_registration_id", PushRegistration.register(service)).commit();
	}
}
