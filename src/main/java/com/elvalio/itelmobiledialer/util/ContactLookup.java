/*
 * Resolves a phone number to a contact's name, id or photo through the contacts provider, querying
 * one column per look-up. getContactPhoto chains the id look-up into getContactPhotoById.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Phone book look-ups by number (ContactsContract.PhoneLookup) and by contact id. Each gives null
 * (-1 for the id) when no contact matches or there is no contacts provider.
 */
public final class ContactLookup {

	/**
	 * A null or empty number gives null without any query, and callers treat that the same as a
	 * query that finds nothing.
	 */
	private static Cursor lookup(Context context, String number, String column) {
		if (number == null || number.length() == 0) {
			return null;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		return context.getContentResolver().query(uri, new String[] { column }, null, null, null);
	}

	public static String getContactName(Context context, String number) {
		Cursor cursor = lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
		if (cursor == null) {
			return null;
		}
		try {
			// When several contacts share the number, only the first row counts. The cursor is
			// closed on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static long getContactId(Context context, String number) {
		Cursor cursor = lookup(context, number, ContactsContract.PhoneLookup._ID);
		if (cursor == null) {
			return -1;
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	public static Bitmap getContactPhoto(Context context, String number) {
		long contactId = getContactId(context, number);
		return (contactId == -1) ? null : getContactPhotoById(context, contactId);
	}

	public static Bitmap getContactPhotoById(Context context, long contactId) {
		// A negative id, such as the -1 from getContactId, gives null without a query.
		if (contactId < 0) {
			return null;
		}
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
		// A contact without a photo gives a null stream, and so a null bitmap.
		return (input == null) ? null : BitmapFactory.decodeStream(input);
	}
}
