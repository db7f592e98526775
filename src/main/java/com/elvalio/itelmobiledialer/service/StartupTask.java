/*
 * Loads the last contacts on an AsyncTask background thread instead of the main thread; there is
 * no progress and no result.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.AsyncTask;

final class StartupTask extends AsyncTask<Void, Void, Void>
{
	final DialerService service;

	StartupTask(final DialerService service_)
	{
		service = service_;
	}

	@Override
	protected final Void doInBackground(final Void... params)
	{
		service.loadLastContacts();
		return null;
	}
}
