/*
 * Reacts to network change broadcasts. When a network is up it starts the service's connection
 * again; otherwise it clears the registration flag and shows the unregistered image at once.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.DeviceUtils;

final class ConnectivityReceiver extends BroadcastReceiver
{
	final DialerService service;

	ConnectivityReceiver(final DialerService service_)
	{
		service = service_;
	}

	@Override
	public final void onReceive(final Context ctx, final Intent intent)
	{
		// The sticky broadcast delivered on registration is no change of network.
		if (isInitialStickyBroadcast())
			return;
		if (DeviceUtils.isNetworkConnected(ctx))
		{
			service.startConnection();
		}
		else
		{
			// Without a network no packet reaches the switch, so registration counts as lost here
			// instead of waiting for a timeout.
			SIPProvider.registered = false;
			service.broadcastRegistrationImage(false);
		}
	}
}
