/*
 * Contact details fragment built by newInstance with a contact ID and the number that led to it.
 * onCreateView shows the contact's name, looked up by that number, and its photo, looked up by ID.
 * It then lists every phone number of the contact from the contacts provider. The option buttons
 * send call, SMS or IM requests for selectedNumber through ShowDetailsActivity.sendOption.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.util.ArrayList;

/**
 * A phone book contact: photo and name, and its numbers from the contacts provider. A tapped
 * number hides the details and shows the options (call, SMS, IM) for it.
 */
public class ShowDetailsFragment extends Fragment implements View.OnClickListener {
    String selectedNumber;
    View optionsView;
    View detailsView;
    View actionsView;
    ListView numberListView;

    /**
     * Arguments go in a Bundle, so the fragment keeps them when it is recreated; onCreateView
     * reads "contactid" and "number" back from them.
     */
    static ShowDetailsFragment newInstance(long contactId, String number) {
        ShowDetailsFragment fragment = new ShowDetailsFragment();
        Bundle args = new Bundle();
        args.putLong("contactid", contactId);
        args.putString("number", number);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each phone row becomes an entry through createEntry, which also looks up its free-call
     * state. A null cursor gives an empty list.
     */
    private ArrayList getNumbers(long contactId) {
        ArrayList numbers = new ArrayList();
        Cursor cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL }, Phone.CONTACT_ID + "=?",
                new String[] { String.valueOf(contactId) }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getTypeLabel turns the type code into the platform's display text, for example
                // the mobile label for TYPE_MOBILE. For a custom type, it uses the row's own LABEL
                // column instead.
                String type = Phone.getTypeLabel(getResources(), cursor.getInt(1), cursor.getString(2)).toString();
                numbers.add(ShowDetailsActivity.createEntry(getActivity(), cursor.getString(0), type));
            }
            // The cursor is closed only after the last row is read; a null cursor needs no
            // closing.
            cursor.close();
        }
        return numbers;
    }

    @Override
    public void onClick(View v) {
        ShowDetailsActivity.sendOption(getActivity(), v.getId(), selectedNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phonebook_details_fragment, container, false);
        // Only newInstance sets these arguments, so a fragment created another way would fail here
        // with a null Bundle.
        long contactId = getArguments().getLong("contactid");
        detailsView = view.findViewById(R.id.contact_details);
        actionsView = view.findViewById(R.id.contact_actions);
        optionsView = view.findViewById(R.id.options_buttons);
        numberListView = (ListView) view.findViewById(R.id.number_list);

        ((TextView) view.findViewById(R.id.contact_name)).setText(
                ContactLookup.getContactName(getActivity(), getArguments().getString("number")));
        // A null photo leaves the layout's default image in place.
        Bitmap photo = ContactLookup.getContactPhotoById(getActivity(), contactId);
        if (photo != null) {
            ((ImageView) view.findViewById(R.id.contact_image)).setImageBitmap(photo);
        }

        // These buttons act on selectedNumber, which stays null until a number is chosen.
        optionsView.findViewById(R.id.call_button).setOnClickListener(this);
        optionsView.findViewById(R.id.sms_button).setOnClickListener(this);
        optionsView.findViewById(R.id.ims_button).setOnClickListener(this);
        // The number list is loaded on the main thread while the view is built, one provider query
        // plus one store lookup per number.
        numberListView.setAdapter(new NumberFragmentAdapter(this, getActivity(), getNumbers(contactId)));
        return view;
    }
}
