/*
 * Runnable posted by AccessNumberLogAdapter that fills a row's name and number views. It looks the
 * number up in the adapter's nameCache or, on a miss, through ContactLookup, storing even a null
 * result. With no name (null or empty) the number goes in the name view and the "unknown" string
 * in the number view. Otherwise the name and number each take their own view.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class AccessNumberNameTask implements Runnable {
	private final String number;
	private final AccessNumberLogViewHolder holder;
	final AccessNumberLogAdapter adapter;

	AccessNumberNameTask(AccessNumberLogAdapter parentAdapter, String number, AccessNumberLogViewHolder holder) {
		adapter = parentAdapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public final void run() {
		String name = null;
		if (!adapter.nameCache.containsKey(number)) {
			name = ContactLookup.getContactName(adapter.fragment.getActivity(), number);
			adapter.nameCache.put(number, name);
		} else {
			name = (String) adapter.nameCache.get(number);
		}
		if ((null == name) || name.equals("")) {
			holder.name.setText(number);
			holder.number.setText(adapter.fragment.getString(R.string.unknown));
		} else {
			holder.name.setText(name);
			holder.number.setText(number);
		}
	}
}
