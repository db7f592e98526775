/*
 * Text watcher on the history search field that passes the full search text to the fragment after
 * every edit.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the history list as the search text changes.
 */
final class SearchTextWatcher implements TextWatcher
{
	final ImsHistoryFragment fragment;

	SearchTextWatcher(ImsHistoryFragment historyFragment)
	{
		fragment = historyFragment;
	}

	@Override
	public final void afterTextChanged(Editable s)
	{
		// The whole current text is passed after each change, so a deletion filters again just as
		// typing does.
		fragment.applyFilter(s.toString());
	}

	/**
	 * Nothing is needed before or during the change, because filtering uses only the final text.
	 */
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
