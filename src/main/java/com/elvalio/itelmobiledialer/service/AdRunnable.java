package com.elvalio.itelmobiledialer.service;

import java.util.List;

/**
 * Shows the operator's advertisement texts one after another while adRotating is set.
 */
final class AdRunnable implements Runnable
{
	final DialerService service;

	AdRunnable(final DialerService service_)
	{
		service = service_;
	}

	@Override
	public final void run()
	{
		// A second post (initSplash runs on every connect) must not start a second rotation.
		service.handler.removeCallbacks(this);
		if (service.adRotating)
		{
			final List texts = service.stunInfo.advertisementTexts;
			// adRotating may only be set while advertisementTexts holds at least one text, because
			// both the index and the modulo below need one.
			final String text = (String) texts.get(service.adIndex);
			// The index wraps around: with three texts it runs 0, 1, 2, 0, and so on.
			service.adIndex = (service.adIndex + 1) % texts.size();
			service.setOperatorWebsite(text);
			service.broadcastInfo(text);
			// Reposting itself every 10 s keeps the rotation going until adRotating is cleared.
			service.handler.postDelayed(this, 10000L);
		}
	}
}
