package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;

/**
 * Dial mode 1: the user is asked how to place the call.
 */
final class DialModeThread extends Thread
{
	/**
	 * The number of the last "call" request (the dial pad's), set by DialerGuiReceiver before routeCall.
	 */
	static volatile String number;
	final DialerService service;

	DialModeThread(final DialerService service_)
	{
		service = service_;
	}

	@Override
	public final void run()
	{
		final Intent intent = new Intent(service, OutgoingCallDialogue.class);
		// number is static and read only when this runs, so a newer call request made before then
		// replaces it.
		intent.putExtra("phonenumber", number);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
	}
}
