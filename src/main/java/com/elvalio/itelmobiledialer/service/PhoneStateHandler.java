package com.elvalio.itelmobiledialer.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * When the native call of a call-through ends, a new call may start again (the call log observer
 * stores that call and clears callThroughActive).
 */
final class PhoneStateHandler extends PhoneStateListener
{
	PhoneStateHandler(final DialerService service_)
	{
	}

	@Override
	public final void onCallStateChanged(final int state, final String incomingNumber)
	{
		if (state == TelephonyManager.CALL_STATE_IDLE && DialerService.callThroughActive)
		{
			// IDLE alone, without an active call-through, changes nothing; callThroughActive
			// itself is cleared elsewhere.
			DialerService.canStartCall = true;
		}
	}
}
