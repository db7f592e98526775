/*
 * Starts the system contact picker. From the contact uri the picker hands back, it builds a list
 * of the contact's display name followed by all of its phone numbers. The class is shared through
 * one instance that is created eagerly.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a contact from the phone book and lists its numbers.
 */
public final class ContactPicker {
	private static final ContactPicker instance = new ContactPicker();

	public static ContactPicker getInstance() {
		return instance;
	}

	public void pickContact(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
				requestCode);
	}

	/**
	 * The picked contact's display name first, then its numbers; empty when the contact is not
	 * found.
	 */
	public List getPhoneList(Context context, Uri contactUri) {
		List list = new ArrayList();
		Cursor contact = context.getContentResolver().query(contactUri,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (contact == null) {
			return list;
		}
		String contactId;
		try {
			// The id is read before the contact cursor closes, because the second query needs it
			// as its selection argument.
			if (!contact.moveToFirst()) {
				return list;
			}
			contactId = contact.getString(0);
			list.add(contact.getString(1));
		} finally {
			contact.close();
		}
		// Numbers come from the phone data rows whose contact id matches. A contact with no
		// numbers yields a one-element list holding only the name.
		Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (phones != null) {
			while (phones.moveToNext()) {
				list.add(phones.getString(0));
			}
			phones.close();
		}
		return list;
	}
}
