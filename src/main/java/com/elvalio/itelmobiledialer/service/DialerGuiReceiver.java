/*
 * Each request is read from the first extra key that matches, in a fixed order, and is passed to
 * the provider or to a service helper.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

/**
 * The screens' requests to the service. They are carried out on the service's handler thread,
 * where the switch is talked to.
 */
final class DialerGuiReceiver extends BroadcastReceiver
{
	final DialerService service;

	DialerGuiReceiver(final DialerService service_)
	{
		service = service_;
	}

	@Override
	public final void onReceive(final Context ctx, final Intent intent)
	{
		// onReceive runs on the main thread. Posting moves the work to the handler thread, and the
		// handler's queue keeps requests in the order they arrived.
		service.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				handle(intent);
			}
		});
	}

	/**
	 * The checks form an else-if chain, so only the first matching extra is handled: an intent
	 * carrying both "call" and "sms" only calls.
	 */
	final void handle(final Intent intent)
	{
		if (intent.hasExtra("outgoingmessage"))
		{
			// Expects two elements, {number, text}; a shorter array throws here on the handler
			// thread.
			final String[] message = intent.getStringArrayExtra("outgoingmessage");
			service.sipProvider.sendMessage(message[0], message[1]);
		}
		else if (intent.hasExtra("sendsms"))
		{
			service.sipProvider.sendSms(intent.getStringArrayExtra("to1"), intent.getStringExtra("compose"));
		}
		else if (intent.hasExtra("changestatus"))
		{
			service.postStatus(service.preferences.getString("presence_status", ""));
		}
		else if (intent.hasExtra("call"))
		{
			// DialModeThread reads the number from this static field, so it is set before the call
			// is routed.
			DialModeThread.number = intent.getStringExtra("call");
			DialerService.routeCall(service, DialModeThread.number);
		}
		else if (intent.hasExtra("callvoip"))
		{
			service.placeVoipCall(intent.getStringExtra("callvoip"));
		}
		else if (intent.hasExtra("callthrough"))
		{
			service.placeCallThrough(intent.getStringExtra("callthrough"));
		}
		else if (intent.hasExtra("sms"))
		{
			DialerService.openSmsComposer(service, intent.getStringExtra("sms"));
		}
		else if (intent.hasExtra("im"))
		{
			DialerService.openMessageComposer(service, intent.getStringExtra("im"));
		}
		else if (intent.hasExtra("endcall"))
		{
			service.sipProvider.hangup();
		}
		else if (intent.hasExtra("answercall"))
		{
			service.sipProvider.answer();
		}
		else if (intent.hasExtra("refreshbalance"))
		{
			DialerService.refreshBalance(service);
		}
		else if (intent.hasExtra("topup"))
		{
			// Top-up needs a registration; otherwise the user only gets a toast.
			if (SIPProvider.registered)
				service.startTopUp();
			else
				Toast.makeText(service, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
		}
		else if (intent.hasExtra("signup"))
		{
			service.sipProvider.signup(intent.getStringExtra("signup"));
		}
		else if (intent.hasExtra("pin"))
		{
			// Expects {phone, pin}. The pin is committed as TEMP_PIN before the VERIFY request is
			// built.
			final String[] pin = intent.getStringArrayExtra("pin");
			service.preferences.edit().putString("TEMP_PIN", pin[1]).commit();
			service.sipProvider.verifyPin(pin[0], pin[1]);
		}
		else if (intent.hasExtra("connect"))
		{
			service.startConnection();
		}
	}
}
