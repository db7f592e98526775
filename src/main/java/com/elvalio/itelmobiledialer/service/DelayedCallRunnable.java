/*
 * Starts the given intent as an activity from the service whenever it is run, so a caller can post
 * the launch with a delay.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

final class DelayedCallRunnable implements Runnable
{
	final DialerService service;
	final Intent intent;

	DelayedCallRunnable(final DialerService service_, final Intent intent_)
	{
		service = service_;
		intent = intent_;
	}

	@Override
	public final void run()
	{
		service.startActivity(intent);
	}
}
