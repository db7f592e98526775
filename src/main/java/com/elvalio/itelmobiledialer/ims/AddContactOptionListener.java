/*
 * Click handler for the chat options panel that hides the panel and opens the contacts app's
 * insert screen prefilled with the chat's number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the new-contact screen with the chat's number and hides the options panel.
 */
final class AddContactOptionListener implements View.OnClickListener
{
	final ShowOptionsListener listener;

	AddContactOptionListener(ShowOptionsListener showOptionsListener)
	{
		listener = showOptionsListener;
	}

	@Override
	public final void onClick(View v)
	{
		listener.activity.optionsLayout.setVisibility(View.GONE);
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		// The number is read from the static currentNumber when the user taps, not when the
		// listener is built, so it follows whichever chat is current.
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, SendMessageActivity.currentNumber);
		listener.activity.startActivity(intent);
	}
}
