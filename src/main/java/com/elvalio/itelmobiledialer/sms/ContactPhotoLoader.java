/*
 * Sets one history row's contact image from a photo looked up at most once per number through the
 * adapter's photoCache. SmsHistoryAdapter posts one per bound row to the activity's handler.
 */
package com.elvalio.itelmobiledialer.sms;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class ContactPhotoLoader implements Runnable
{
	final SmsHistoryAdapter adapter;
	private final String number;
	private final SmsViewHolder holder;

	ContactPhotoLoader(final SmsHistoryAdapter adapter_,
                       final String number_, final SmsViewHolder holder_)
    {
        adapter = adapter_;
        number = number_;
        holder = holder_;
    }

    @Override
    public final void run()
    {
        Bitmap bitmap;
        // containsKey is used instead of a null check, so a number without a photo is cached as
        // null and not looked up again.
        if (!adapter.photoCache.containsKey(number))
        {
            bitmap = ContactLookup.getContactPhoto(adapter.activity, number);

            adapter.photoCache.put(number, bitmap);
        }
        else
        {
            bitmap = (Bitmap) adapter.photoCache.get(number);
        }

        // A missing photo falls back to the phonebook placeholder drawable.
        if (bitmap == null)
        {
            holder.contactImage
                    .setImageResource(R.drawable.pic_phonebook_no_image);
        }
        else
        {
            holder.contactImage.setImageBitmap(bitmap);
        }
    }

}
