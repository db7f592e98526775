/*
 * Sets a call row's contact photo from a phone-book lookup cached per adapter, falling back to the
 * no-image drawable.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class AllCallPhotoTask implements Runnable {
	private final String number;
	private final AllCallLogViewHolder holder;
	final AllCallLogAdapter adapter;

	AllCallPhotoTask(AllCallLogAdapter parentAdapter, String number, AllCallLogViewHolder holder) {
		adapter = parentAdapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public final void run() {
		Bitmap bm;
		if (!adapter.photoCache.containsKey(number)) {
			bm = ContactLookup.getContactPhoto(adapter.fragment.getActivity(), number);
			// A null bitmap is cached too, so a number with no photo is not looked up again.
			adapter.photoCache.put(number, bm);
		} else {
			bm = (Bitmap) adapter.photoCache.get(number);
		}

		if (null == bm) {
			holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			holder.contactImage.setImageBitmap(bm);
		}
	}
}
