/*
 * When clicked, shows the activity's options panel, wires its call, SMS, add-contact and IMS
 * buttons to listeners that receive this object, sets which buttons are visible, and slides the
 * panel in.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.ImageButton;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

/**
 * Listener for options button click.
 */
/* Package */ final class ShowOptionsListener implements View.OnClickListener {
	/* Outer class */
	final SendMessageActivity activity;
	
	/**
	 * Null means the other party has no number stored for the owner, which is the only case that
	 * shows the add-contact button.
	 */
	private final String number;
	
	/**
	 * Constructor
	 * 
	 * Creates an instance of <code>ShowOptionsListener</code> for the given 
	 * activity and value.
	 */
	ShowOptionsListener(SendMessageActivity parent, String ownerNumber) {
		activity = parent;
		number = ownerNumber;
	}
	
	@Override
	public final void onClick(View v) {
		activity.optionsLayout.setVisibility(View.VISIBLE);
		View optionsLayout;
		ImageButton callButton, smsButton, addContactButton, imsButton;
		
		optionsLayout = activity.findViewById(R.id.options_buttons);
 
		callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button); 
        // Each option listener gets this listener, through which it can reach the activity and the
        // number.
        callButton.setOnClickListener(new CallOptionListener(this));

        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(new SmsOptionListener(this));
        
        addContactButton = (ImageButton) optionsLayout.findViewById(R.id.add_contact_button);
        addContactButton.setOnClickListener(new AddContactOptionListener(this));
        if (number == null) {
			addContactButton.setVisibility(View.VISIBLE);
		} else {
			addContactButton.setVisibility(View.GONE);
		}

        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        // The IMS button always gets a listener but is hidden on every click.
        imsButton.setVisibility(View.GONE);
        imsButton.setOnClickListener(new ImsOptionListener(this));

		// The SMS button follows SIPProvider.smsEnabled as it is at click time, so it can change
		// between clicks.
		if (SIPProvider.smsEnabled) {
			smsButton.setVisibility(View.VISIBLE);
		} else {
			smsButton.setVisibility(View.GONE);
		}

		// Plays the activity's slide-in animation once the panel is visible and its buttons are
		// set up.
		optionsLayout.startAnimation(activity.createSlideInAnimation());
	}
}
