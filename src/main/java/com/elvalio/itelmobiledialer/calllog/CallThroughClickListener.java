/*
 * Click handler for one row of the call-through log: a tap passes that row's number to the owning
 * fragment's selectNumber.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

final class CallThroughClickListener implements View.OnClickListener {
	final CallThroughLogAdapter adapter;
	private final String number;

	CallThroughClickListener(CallThroughLogAdapter adapter, String number, CallThroughLogViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public final void onClick(View v) {
		adapter.fragment.selectNumber(number);
	}
}
