/*
 * Catches an outgoing call broadcast. If integration with the native dialer is on and the service
 * can start a call, it cancels the system call and opens OutgoingCallDialogue with the dialed
 * number instead.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class OutgoingCallReceiver extends BroadcastReceiver
{
	final DialerService service;

	OutgoingCallReceiver(final DialerService service_)
	{
		service = service_;
	}

	@Override
    public final void onReceive(final Context ctx, final Intent intent)
    {
		// An unset preference counts as yes, so integration is on by default.
		if (service.preferences.getInt("integratewithdialer",
                R.id.integrate_native_yes) == R.id.integrate_native_yes)
		{
			if (!DialerService.registrationInProgress && DialerService.canStartCall)
			{
				final String number = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

				// Clearing the ordered broadcast's result data keeps the system from placing the
				// call itself.
				setResultData(null);
				final Intent i = new Intent(ctx, OutgoingCallDialogue.class);
				i.putExtra("phonenumber", number);
				service.broadcastNumber(number);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(i);
			}
			else
			{
				// Here the result data is left alone, so the call goes ahead natively.
				DialerService.registrationInProgress = false;
			}
		}
    }
}
