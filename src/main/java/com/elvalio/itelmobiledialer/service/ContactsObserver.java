package com.elvalio.itelmobiledialer.service;

import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * When the contacts change, the switch is asked (on the handler thread) which of their numbers
 * belong to users.
 */
final class ContactsObserver extends ContentObserver implements Runnable
{
	final DialerService service;

	ContactsObserver(final DialerService service_)
	{
		// With no handler, onChange arrives on a binder thread, which is why onChange only posts
		// the work to the service's handler.
		super(null);
		service = service_;
	}

	@Override
	public final void onChange(final boolean selfChange)
	{
		service.handler.post(this);
	}

	@Override
	public final void run()
	{
		final Cursor cursor = service.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		// query returns null when the contacts provider cannot be reached, and then there is
		// nothing to ask.
		if (cursor == null)
			return;
		while (cursor.moveToNext())
		{
			// One query is sent for each phone row, so a number stored twice is asked about twice.
			service.notifyIfRegistered(service.messageDatabase.normalizeNumber(cursor.getString(0)));
		}
		cursor.close();
	}
}
