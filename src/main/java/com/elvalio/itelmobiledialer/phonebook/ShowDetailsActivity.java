/*
 * Details screen for the number in the "number" extra. When ContactLookup finds a contact ID, the
 * activity hosts ShowDetailsFragment and stops. Otherwise it lists the number alone with the type
 * R.string.unknown. Its own option buttons act on selectedNumber. The static createEntry and
 * sendOption helpers are shared with the fragment, so both screens build entries and send option
 * requests the same way.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.data.ContactEntry;
import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.util.ArrayList;

/**
 * Details of the number in the extra "number": a phone book contact is shown by
 * ShowDetailsFragment with all its numbers; a number without a contact is listed alone. A tapped
 * number shows the options (call, SMS, IM).
 */
public class ShowDetailsActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * This field is set outside onCreate, so before a number is tapped it is null and an option
     * button sends null.
     */
    String selectedNumber;
    View optionsView;
    ListView numberListView;

    /**
     * callFree is true only when the store reports online state 1 for the normalized number; any
     * other state makes it false. The number and type are stored as given.
     */
    static ContactEntry createEntry(Context context, String number, String type) {
        ContactStore store = ContactStore.getInstance(context);
        ContactEntry entry = new ContactEntry();
        entry.number = number;
        entry.type = type;
        entry.callFree = store.getOnlineState(store.normalizeNumber(number)) == 1;
        return entry;
    }

    /**
     * Each option button maps to one service request for the same number. An unknown view ID sends
     * nothing.
     */
    static void sendOption(Context context, int viewId, String number) {
        switch (viewId) {
            case R.id.call_button:
                SendMessageActivity.sendDialerIntent(context, "call", number);
                break;
            case R.id.sms_button:
                SendMessageActivity.sendDialerIntent(context, "sms", number);
                break;
            case R.id.ims_button:
                SendMessageActivity.sendDialerIntent(context, "im", number);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        sendOption(this, v.getId(), selectedNumber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String number = getIntent().getStringExtra("number");
        long contactId = ContactLookup.getContactId(this, number);
        // A contact ID of -1 means no phone book contact matched the number, so the plain
        // single-number layout is used instead.
        if (contactId != -1) {
            // After a configuration change, the fragment manager restores the fragment it already
            // holds; adding another here would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, ShowDetailsFragment.newInstance(contactId, number)).commit();
            }
            // Returning here skips the plain layout, so optionsView and numberListView stay null
            // when the fragment is shown.
            return;
        }
        setContentView(R.layout.phonebook_details);
        numberListView = (ListView) findViewById(R.id.number_list);
        optionsView = findViewById(R.id.options_buttons);
        optionsView.findViewById(R.id.call_button).setOnClickListener(this);
        optionsView.findViewById(R.id.sms_button).setOnClickListener(this);
        optionsView.findViewById(R.id.ims_button).setOnClickListener(this);
        // The list holds exactly one entry, the number itself, labeled with the unknown type
        // string.
        ArrayList numbers = new ArrayList();
        numbers.add(createEntry(this, number, getString(R.string.unknown)));
        numberListView.setAdapter(new NumberListAdapter(this, this, numbers));
    }
}
