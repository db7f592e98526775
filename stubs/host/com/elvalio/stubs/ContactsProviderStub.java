/*
 * A stand-in for Android's contacts provider (authority "com.android.contacts"), which Robolectric
 * does not have. It answers the queries the app's ContactLookup and ContactPicker make, from an
 * in-memory table filled with addContact:
 *   phone_lookup/<number>            (_id = contact id, display_name, number; numbers compared
 *                                     as the real provider does, PhoneNumberUtils.compare)
 *   contacts/<id>                    (_id, display_name)
 *   contacts/<id>/photo              (data15 = the photo bytes; no row without a photo)
 *   data/phones [contact_id = ?]     (data1 = number, contact_id, display_name)
 * Anything else (the owner's profile among them) gives null.
 * Register it with Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts").
 */
package com.elvalio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProviderStub extends ContentProvider {
	private static final int PHONE_LOOKUP = 1;
	private static final int CONTACT = 2;
	private static final int CONTACT_PHOTO = 3;
	private static final int PHONES = 4;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		matcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		matcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		matcher.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
	}

	private static final class Contact {
		long id;
		String name;
		String[] numbers;
		byte[] photo;
	}

	private final List<Contact> contacts = new ArrayList<Contact>();

	/**
	 * Adds a contact (photo may be null) and returns its id; its uri is
	 * ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), the uri a contact pick
	 * answers with.
	 */
	public long addContact(String name, String[] numbers, byte[] photo) {
		Contact contact = new Contact();
		synchronized (contacts) {
			contact.id = contacts.size() + 1;
			contact.name = name;
			contact.numbers = numbers;
			contact.photo = photo;
			contacts.add(contact);
		}
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		return contact.id;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = matcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor((projection == null)
				? new String[] { "_id", "contact_id", "display_name", "number", "data1", "data15" } : projection);
		synchronized (contacts) {
			for (Contact contact : contacts) {
				switch (match) {
				case PHONE_LOOKUP:
					for (String number : contact.numbers) {
						if (PhoneNumberUtils.compare(number, uri.getLastPathSegment())) {
							addRow(cursor, contact, number);
						}
					}
					break;
				case CONTACT:
					if (contact.id == ContentUris.parseId(uri)) {
						addRow(cursor, contact, null);
					}
					break;
				case CONTACT_PHOTO:
					if (contact.id == Long.parseLong(uri.getPathSegments().get(1)) && contact.photo != null) {
						addRow(cursor, contact, null);
					}
					break;
				case PHONES:
					// The one selection asked of this table is "contact_id = ?".
					if (selection == null || String.valueOf(contact.id).equals(selectionArgs[0])) {
						for (String number : contact.numbers) {
							addRow(cursor, contact, number);
						}
					}
					break;
				}
			}
		}
		return cursor;
	}

	/**
	 * One row of the asked columns; a column this stand-in does not keep is null.
	 */
	private static void addRow(MatrixCursor cursor, Contact contact, String number) {
		String[] columns = cursor.getColumnNames();
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals("_id") || columns[i].equals("contact_id")) {
				row[i] = contact.id;
			} else if (columns[i].equals("display_name")) {
				row[i] = contact.name;
			} else if (columns[i].equals("number") || columns[i].equals("data1")) {
				row[i] = number;
			} else if (columns[i].equals("data15")) {
				row[i] = contact.photo;
			}
		}
		cursor.addRow(row);
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives null; the real provider gives each uri's MIME type.
		return null;
	}

	/**
	 * Writes change nothing here, unlike the real provider.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
