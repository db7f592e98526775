/*
 * Row click handler that opens SendMessageActivity for the friend's number, passed as the "number"
 * extra.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Opens the chat of a friend row.
 */
final class ContactClickListener implements View.OnClickListener
{
	final FriendsAdapter adapter;
	/**
	 * The number is fixed when the row is bound, so each row's listener opens its own chat.
	 */
	private final String number;

	ContactClickListener(FriendsAdapter friendsAdapter, String rowNumber)
	{
		adapter = friendsAdapter;
		number = rowNumber;
	}

	@Override
	public final void onClick(View v)
	{
		Intent intent = new Intent(adapter.fragment.getActivity(), SendMessageActivity.class);
		intent.putExtra("number", number);
		adapter.fragment.getActivity().startActivity(intent);
	}
}
