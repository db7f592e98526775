/*
 * Composes an SMS to one or more recipients. Numbers come from the text field or from a contact
 * picked through ContactPicker; each is added to selectedNumbers and shown as a removable row in
 * numbersLayout. Send packs all numbers and the body into a local broadcast and closes the screen.
 * A contact with several numbers is resolved through a dialog built from contactName and
 * phoneList, both kept across recreation in the saved state. A local receiver keeps the info text
 * and registration icon current and closes the screen on exit, with view updates posted to a
 * Handler.
 */
package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityLifecycle;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.ContactPicker;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewSMSActivity extends Activity
{
	private EditText recipientEdit;
	private TextView messageBody;
	private String[] recipients;
	/**
	 * Holds PhoneNumberEntry objects in the order added; remove buttons find their entry here by
	 * reference.
	 */
	ArrayList selectedNumbers;
	LinearLayout numbersLayout;
	/**
	 * Numbers of the last picked contact, read by the number-choice dialog once the name has been
	 * taken off.
	 */
	List phoneList = new LinkedList();
	private String contactName;
	private Handler handler;

	private BroadcastReceiver dialpadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The registration check is a separate if, so one intent can update the icon and then
			// also finish or refresh the info text.
			if (intent.hasExtra("isregistered"))
			{
				showRegistrationStatus(SIPProvider.registered);
			}
			// Exit wins: an intent carrying both exit and update only finishes.
			if (intent.hasExtra("exitapplication"))
			{
				finish();
			}
			else if (intent.hasExtra("updateinfo"))
			{
				showInfoText(ITelMobileDialerGUI.infoText);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			/**
			 * list returned by the contact picker; its first entry is taken out as
			 * the dialog title, the others are the contact's numbers
			 */
			phoneList = ContactPicker.getInstance().getPhoneList(this, data.getData());
			int size = phoneList.size();
			// Fewer than two entries means the list holds no number besides the name.
			if (size < 2)
			{
				Toast.makeText(this, R.string.no_number_found,
						Toast.LENGTH_LONG).show();
			}
			else
				if (size == 2)
				{
					// With exactly one number it is added straight away without a dialog; the name
					// is looked up from the raw number before non-digits are stripped, so "+880
					// 17-11" becomes "8801711".
					String phone = (String) phoneList.get(1);
					String name = ContactLookup.getContactName(getApplicationContext(),
							phone);
					if (name == null)
					{
						name = "";
					}
					phone = phone.replaceAll("\\D", "");

					addNumber(new PhoneNumberEntry(name, phone));
				}
				else
				{
					// Taking the name off makes item indexes match the numbers. removeDialog
					// before showDialog forces a rebuild with the new title and items instead of a
					// cached dialog, and requestCode serves as the dialog id.
					contactName = (String) phoneList.remove(0);
					removeDialog(requestCode);
					showDialog(requestCode);
				}
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.send_sms:
				// Text still in the field counts as one more recipient, added as typed with no
				// name lookup or digit stripping.
				String number = recipientEdit.getText().toString();
				if (!number.equals(""))
				{
					PhoneNumberEntry entry = new PhoneNumberEntry(number);
					selectedNumbers.add(entry);
				}

				// The array is built before the empty check; with zero recipients the screen stays
				// open after the toast.
				recipients = new String[selectedNumbers.size()];

				for (int i = 0; i < selectedNumbers.size(); i++)
				{
					recipients[i] = ((PhoneNumberEntry) selectedNumbers.get(i)).number;
				}

				if (selectedNumbers.size() == 0)
				{
					Toast.makeText(this, R.string.no_number_found,
							Toast.LENGTH_LONG).show();
					break;
				}

				// Recipients travel as a String array under to1 and the body under compose, with
				// sendsms marking the request.
				Intent smsIntent = new Intent(
						"com.elvalio.itelmobiledialer.dialerguiintent");

				smsIntent.putExtra("sendsms", "");
				smsIntent.putExtra("to1", recipients);
				smsIntent.putExtra("compose", messageBody.getText().toString());

				LocalBroadcastManager.getInstance(NewSMSActivity.this).sendBroadcast(smsIntent);

			// Send has no break, so after broadcasting it falls through here and closes the
			// screen.
			case R.id.cancel_sms:
				finish();
				break;

			case R.id.add_contact:
				// An empty field opens the contact picker with this view's id, which returns as
				// onActivityResult's request code; otherwise the typed number is added.
				if (recipientEdit.getText().toString().equals(""))
					ContactPicker.getInstance().pickContact(this, v.getId());
				else
				{
					String phoneNumber = recipientEdit.getText().toString();
					String name = ContactLookup.getContactName(
							getApplicationContext(), phoneNumber);
					if (name == null)
					{
						name = "";
					}
					PhoneNumberEntry entry = new PhoneNumberEntry(
							name, phoneNumber);
					addNumber(entry);

				}
				break;
		}
	}

	public final void addNumber(PhoneNumberEntry entry)
	{
		// Inflated without a parent; the row is attached only at the end through addView.
		LinearLayout numberListItem = (LinearLayout) View.inflate(this,
				R.layout.sms_number_item, null);

		selectedNumbers.add(entry);

		TextView numberItemText = (TextView) numberListItem
				.findViewById(R.id.number);

		if (entry.name.equals(""))
		{
			numberItemText.setText(entry.number);
		}
		else
		{
			numberItemText.setText(entry.name);
		}

		recipientEdit.setText("");

		if (selectedNumbers.size() > 0)
		{
			numbersLayout.setVisibility(View.VISIBLE);
		}

		Button removeButton = (Button) numberListItem
				.findViewById(R.id.remove_button);
		// The tag is the entry object itself, so the listener finds it by identity even when two
		// entries hold the same number.
		removeButton
				.setTag(selectedNumbers.get(selectedNumbers.size() - 1));

		removeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				/* find the position for the view to be removed */
				int position = -1;

				for (int i = 0; i < selectedNumbers.size(); i++)
				{
					if (selectedNumbers.get(i) == v.getTag())
					{
						position = i;
						break;
					}
				}

				/* no view has been found */
				if (position == -1)
				{
					// If the entry is already gone from the list, nothing is removed.
					return;
				}

				// Removing the last entry hides the whole numbers area.
				if (selectedNumbers.size() - 1 == 0)
				{
					numbersLayout.setVisibility(View.GONE);
				}

				// The row is taken to be the button's parent's parent.
				numbersLayout.removeView((View) v.getParent().getParent());
				selectedNumbers.remove(position);
			}

		});

		numbersLayout.addView(numberListItem);
	}

	/**
	 * initializes views and reads message data from the Intent. Also restores
	 * objects from saved state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The handler is created first because showInfoText and showRegistrationStatus post to it
		// at the end of onCreate.
		handler = new Handler();
		setContentView(R.layout.sms_new_sms_layout);

		recipientEdit = (EditText) findViewById(R.id.recipient_number);
		messageBody = (EditText) findViewById(R.id.message_body);
		// Send replaces this with an array sized to the recipients.
		recipients = new String[3];

		/* checks if there is any message data in the intent */
		Bundle bundle = getIntent().getExtras();

		// A to1 extra pre-fills the recipient field so a caller can open the screen for one
		// number.
		if ((bundle != null) && (bundle.containsKey("to1")))
		{

			String recipientNumber = bundle.getString("to1");
			recipientEdit.setText(recipientNumber);
		}

		// Restoring the picked list and name lets a choice dialog recreated after rotation keep
		// its items and title; chosen recipients are not restored, since selectedNumbers starts
		// empty and numbersLayout is cleared.
		if (savedInstanceState != null)
		{
			phoneList = (List) savedInstanceState.getSerializable("phoneList");
			contactName = savedInstanceState.getString("name");
		}

		/**
		 * An arraylist to keep track of multiple numbers entered by user
		 */
		selectedNumbers = new ArrayList();
		numbersLayout = (LinearLayout) findViewById(R.id.numbers);
		numbersLayout.removeAllViews();

		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		showInfoText(ITelMobileDialerGUI.infoText);
		showRegistrationStatus(SIPProvider.registered);
	}

	/**
	 * The title is the picked contact's name; phoneList holds only the numbers, so the item
	 * indexes match it, also when the dialog is recreated after a rotation.
	 */
	protected Dialog onCreateDialog(final int id)
	{
		return new AlertDialog.Builder(this)
				.setTitle(contactName)
				.setIcon(R.drawable.icon)
				.setItems((String[]) phoneList.toArray(new String[0]),
                        new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String phone;
						String contactNameBackup;
						// Phone and name are read before the list and name are cleared below.
						phone = (String) phoneList.get(which);
						contactNameBackup = contactName != null ? contactName
								: "";
						// After a choice the dialog, list and name are dropped; another dialog
						// needs a fresh pick.
						removeDialog(id);
						phoneList.clear();
						phoneList = null;
						contactName = null;

						phone = phone.replaceAll("\\D", "");
						NewSMSActivity.this.addNumber(new PhoneNumberEntry(
								contactNameBackup, phone));
					}
				}).create();
	}

	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}

	/**
	 * Notifies that the app is in foreground state
	 */
	protected void onResume()
	{
		super.onResume();
		ActivityLifecycle.appInForeground();
	}

	/**
	 * stores current instance data into a bundle
	 */
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("name", contactName);
		outState.putSerializable("phoneList", (Serializable) this.phoneList);
	}

	/**
	 * Notifies that the app is in background state
	 */
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		ActivityLifecycle.appInBackground();
	}

	public final void showInfoText(String infoText)
	{
		// Posting puts the view change on the handler's thread, the one onCreate ran on, also when
		// called from the receiver.
		handler.post(new NewSmsInfoUpdater(this, infoText));
	}

	public final void showRegistrationStatus(boolean status)
	{
		// Picks the active or inactive drawable from the flag and posts it for the status image.
		int resId = 0;
		if (status)
			resId = R.drawable.active;
		else
			resId = R.drawable.inactive;

		handler.post(new NewSmsStatusUpdater(this, resId));
	}
}
