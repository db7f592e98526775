/*
 * Click handler for one row of the access-number log: a tap passes that row's number to the owning
 * fragment's selectNumber.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

final class AccessNumberClickListener implements View.OnClickListener {
	final AccessNumberLogAdapter adapter;
	private final String number;

	AccessNumberClickListener(AccessNumberLogAdapter adapter, String number, AccessNumberLogViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public final void onClick(View v) {
		adapter.fragment.selectNumber(number);
	}
}
