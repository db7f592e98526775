/*
 * Fills one history row's name and number fields for a phone number, looking the contact name up
 * at most once per number through the adapter's nameCache. SmsHistoryAdapter posts one per bound
 * row to the activity's handler.
 */
package com.elvalio.itelmobiledialer.sms;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class ContactNameLoader implements Runnable
{
	final SmsHistoryAdapter adapter;
	private final String number;
	private final SmsViewHolder holder;

	ContactNameLoader(final SmsHistoryAdapter adapter_,
                      final String number_, final SmsViewHolder holder_)
    {
        adapter = adapter_;
        number = number_;
        holder = holder_;
    }

    @Override
    public final void run()
    {
        String name;
        // containsKey is used instead of a null check, so a number with no contact is cached as
        // null and not looked up again.
        if (!adapter.nameCache.containsKey(number))
        {
            name = ContactLookup.getContactName(adapter.activity,
                    number);

            adapter.nameCache.put(number, name);
        }
        else
        {
            name = (String) adapter.nameCache.get(number);
        }

        // Without a name, the number moves into the name field and the number field shows the
        // unknown string.
        if (name != null && !name.equals(""))
        {
            holder.name.setText(name);
            holder.number.setText(number);
        }
        else
        {
            holder.name.setText(number);
            holder.number.setText(R.string.unknown);
        }
    }
}
