/*
 * History row click handler that opens SendMessageActivity for the row's number, passed as the
 * "number" extra.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Opens the chat of a history row.
 */
final class ItemClickListener implements View.OnClickListener
{
	final HistoryAdapter adapter;
	private final String number;

	ItemClickListener(HistoryAdapter historyAdapter, long id, String rowNumber)
	{
		adapter = historyAdapter;
		number = rowNumber;
	}

	@Override
	public final void onClick(View v)
	{
		// The owner fragment's activity is used both to build and to start the intent, so the chat
		// opens on top of the IMS screen.
		Intent intent = new Intent(adapter.owner.getActivity(), SendMessageActivity.class);
		intent.putExtra("number", number);
		adapter.owner.getActivity().startActivity(intent);
	}
}
