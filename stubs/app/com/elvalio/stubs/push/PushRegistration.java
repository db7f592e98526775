/*
 * A stand-in for a push (cloud messaging) registration service: it hands out a registration id for
 * the calling app and keeps it, so that every later registration of that app gets the same id.
 */
package com.elvalio.stubs.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushRegistration
{
	public static synchronized String register(final Context context)
	{
		final SharedPreferences ids = context.getSharedPreferences("push_registrations", 0);
		String id = ids.getString(context.getPackageName(), "");
		if (id.length() == 0)
		{
			// No server is asked here.
			id = UUID.randomUUID().toString();
			ids.edit().putString(context.getPackageName(), id).commit();
		}
		return id;
	}
}
