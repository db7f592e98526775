/*
 * Click handler for one row of the all-calls log: a tap passes that row's number to the owning
 * fragment's selectNumber.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

final class AllCallClickListener implements View.OnClickListener {
	final AllCallLogAdapter adapter;
	private final String number;

	AllCallClickListener(AllCallLogAdapter adapter, String number, AllCallLogViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public final void onClick(View v) {
		adapter.fragment.selectNumber(number);
	}
}
