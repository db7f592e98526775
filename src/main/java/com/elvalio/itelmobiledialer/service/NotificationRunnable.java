/*
 * showMessage only fills the fields; the work happens when the runnable runs.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Shows the notification of a received message and tells an open chat to reload.
 */
final class NotificationRunnable implements Runnable
{
	final DialerService service;
	String number;
	String text;

	NotificationRunnable(final DialerService service_)
	{
		service = service_;
	}

	/**
	 * Only stores the values, which run reads later, so a second call before the runnable runs
	 * replaces the first message.
	 */
	static void showMessage(final NotificationRunnable runnable, final String number, final String text)
	{
		runnable.number = number;
		runnable.text = text;
	}

	@Override
	public final void run()
	{
		service.notifyMessage(number, text);
		// Tells local listeners, such as an open chat, to reload.
		final Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
	}
}
