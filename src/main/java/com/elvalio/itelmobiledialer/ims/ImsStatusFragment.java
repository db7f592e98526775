/*
 * Shows the user's IMS presence and lets them change it. On view creation it reads the status and
 * note from the "MobileDialer" preferences, checks the matching option, shows the note with
 * emoticons and, from Ice Cream Sandwich on, the device owner's profile photo. Tapping an option
 * calls selectStatus and then postStatus. Tapping the status area opens a dialog to edit the note,
 * which also ends in postStatus. postStatus saves both values, sends a local broadcast and shows a
 * toast. The two public static fields hold the latest status and note.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.EmoticonUtil;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

/**
	* This class is responsible for change or set your IMS status. 
 *
 */
public final class ImsStatusFragment extends Fragment implements View.OnClickListener {

	private ViewGroup rootView = null;

	private TextView statusText, currentStateText;
	private CheckedTextView availableCheck,busyCheck,awayCheck,offlineCheck;
	private CheckedTextView selectedCheck = null;
	private SharedPreferences preferences;
	private ImageView ownerImage;
	/**
	 * Holds one of "available", "busy", "away" or "closed" once an option has been selected.
	 */
	public static String presenceStatus = "";
	public static String presenceNote = "";
	private LinearLayout statusLayout;
	
	/**
	 * Creates a new instance of this fragment.
	 * 
	 * @return the new fragment
	 */
	public static Fragment newInstance() {
		return new ImsStatusFragment();
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = (ViewGroup)inflater.inflate(R.layout.ims_status_change_new_layout, //main layout
                null);
        
		preferences = getActivity().getSharedPreferences("MobileDialer",
				Activity.MODE_PRIVATE);
		
		statusText = (TextView) rootView.findViewById(R.id.ims_status_textview);
		
		currentStateText = (TextView) rootView.findViewById(R.id.ims_status_current_state);
		availableCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_available_chek);
        availableCheck.setOnClickListener(this);
		
		busyCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_busy_chek);
        busyCheck.setOnClickListener(this);

		awayCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_away_chek);
        awayCheck.setOnClickListener(this);
        offlineCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_offline_chek);
        offlineCheck.setOnClickListener(this);

		// Defaults to "available" when nothing is stored. Any stored value other than the four
		// known ones leaves every option unchecked.
		presenceStatus = this.preferences.getString("presence_status", "available");
		presenceNote = this.preferences.getString("presence_note", "");
		if (presenceStatus.equals("available"))
			selectStatus(R.id.ims_status_available_chek);
		else if (presenceStatus.equals("busy"))
			selectStatus(R.id.ims_status_busy_chek);
		else if (presenceStatus.equals("away"))
			selectStatus(R.id.ims_status_away_chek);
		else if (presenceStatus.equals("closed"))
			selectStatus(R.id.ims_status_offline_chek);
		
		statusLayout = (LinearLayout) rootView.findViewById(R.id.ims_status_layout);
		statusLayout.setOnClickListener(this);

		/*
		 * fill the stored note 
		 */
		statusText.setText(EmoticonUtil.getEmoticonText(getActivity(), this.preferences.getString(
				"presence_note", "")));

		ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage);
		Uri ownerImageUri = null;
		// The owner profile in the contacts provider is only queried from Ice Cream Sandwich on;
		// older versions always get the placeholder image.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ContentResolver cr = getActivity().getContentResolver();

		    String[] mProjection = { 
		            ContactsContract.Profile.PHOTO_URI
		    };

		    Cursor profile = cr.query(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
	                ContactsContract.Contacts.Data.CONTENT_DIRECTORY), mProjection , null, null, null);

		    // Only the first profile data row is read for a photo URI.
		    if (profile != null && profile.moveToFirst()) {
	            String pictureUri = profile.getString(profile.getColumnIndex(ContactsContract.Profile.PHOTO_URI));
	        
	            if (pictureUri != null)
					ownerImageUri = Uri.parse(pictureUri);
		    }
		    // The cursor is closed whether or not a row was found.
		    if (profile != null)
		    	profile.close();
		}
	    if (ownerImageUri != null)
	    	ownerImage.setImageURI(ownerImageUri);
	    else
	    	ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
	    return rootView;
    }
	/**
	 * This function is responsible of selecting a status option.
	 */
	private void selectStatus(int id) {

		CheckedTextView selectedStatus = null;
		CheckedTextView[] options = {availableCheck,
                busyCheck, awayCheck, offlineCheck};
				
		int drawable = android.R.drawable.presence_online;

		// Maps the clicked id to its option, status string and presence icon. Any other id returns
		// before any state changes.
		switch (id) {
		case R.id.ims_status_available_chek:
			selectedStatus = availableCheck;
			presenceStatus = "available";
			drawable = android.R.drawable.presence_online;
			
			break;
		case R.id.ims_status_busy_chek:
            selectedStatus = busyCheck;
			presenceStatus = "busy";
			drawable = android.R.drawable.presence_busy;
			
			break;	
		case R.id.ims_status_away_chek:
		    selectedStatus = awayCheck;
			presenceStatus = "away";
			drawable = android.R.drawable.presence_away;
			
			break;
		case R.id.ims_status_offline_chek:
	        selectedStatus = offlineCheck;
			presenceStatus = "closed";
	        drawable = android.R.drawable.presence_offline;
			
			break; 
		default:
			return ;
		}
		// Unchecks every other option that is currently checked, so at most one stays checked.
		for(int i=0; i < options.length; i++) {
			if(options[i] != selectedStatus &&
					selectedStatus.getId() != options[i].getId()
					&& options[i].isChecked()) {
				options[i].toggle();
			}
		}
		// The chosen option is toggled only when it differs from the remembered selection, so
		// tapping the current status again does not uncheck it.
		if(selectedCheck != selectedStatus) {
		    selectedStatus.toggle();
			selectedCheck = selectedStatus;
		}
		// Shows the option's label with its presence icon drawn on the right.
		currentStateText.setText(selectedStatus.getText().toString());
		currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
	}
	/**
	 * This function is responsible of posting status.
	 */
	public void postStatus(){
		// The note is always taken from what statusText currently shows. commit writes both values
		// to storage before returning.
		presenceNote  = statusText.getText().toString();
        preferences.edit()
        .putString("presence_note", presenceNote)
        .putString("presence_status", presenceStatus).commit();

        // The broadcast goes only to receivers in this app, with an empty String array under
        // "changestatus".
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("changestatus", new String[0]);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(intent);

        // Redraws the note with emoticons while keeping the view's current state.
        statusText.setTextKeepState(EmoticonUtil.getEmoticonText(getActivity(), presenceNote));
        Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();

		
		
	}
	/*
	 *Callback method to be invoked when a view has been clicked.  
	 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		// Tapping the status area opens an editor seeded with the current note and limited to 500
		// characters, with the cursor placed at the end.
		case R.id.ims_status_layout:

            AlertDialog.Builder alert = new AlertDialog.Builder(
                    getActivity());

            alert.setTitle(R.string.set_status);

            final EditText editText = new EditText(getActivity());
            editText.setText(statusText.getText().toString());
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });

				editText.setSelection(editText.getText().toString().length());

			alert.setView(editText);

			alert.setPositiveButton(R.string.ok_button,
					new android.content.DialogInterface.OnClickListener() {

						
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// OK copies the edited text into statusText and then posts it, so
							// postStatus reads the new note.
							Editable value = editText.getText();
							statusText.setText(value.toString());
							postStatus();

						}
					});

			alert.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {

						
						// Cancel leaves both the note and the stored preferences as they were.
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
						}
					});

			android.app.AlertDialog optionsDialog = alert.create();
			optionsDialog.show();

			break;
		// Any other click comes from one of the four options, the only other views with this
		// listener, and is both selected and posted right away.
		default:
			selectStatus(v.getId());
			postStatus();
			break;
		}
	}
	@Override
	public void onStop(){
		super.onStop();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(statusText.getWindowToken(), 0);
	}

}
