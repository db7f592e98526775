/*
 * List fragment showing the access-number call log through a cursor loader and
 * AccessNumberLogAdapter. onCreateView inflates the layout. onActivityCreated then builds the
 * handler, finds the list, attaches the adapter and posts AccessNumberInitTask, so loader
 * callbacks depend on that setup being done. The adapter and this fragment share the paging
 * fields. The adapter writes the scroll position and restarts the loader at the last row.
 * onLoadFinished compares itemCount with the previous count to decide whether to restore the
 * position or mark the end.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

public final class AccessNumberLogFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Static, so the last saved state is shared by every instance; the adapter passes it to
	 * getLayoutInflater.
	 */
	static Bundle savedArguments;
	private ListView listView = null;
	private ViewGroup rootView = null;
	AccessNumberLogAdapter adapter;
	Handler handler = null;
	int savedFirstPosition = 0;
	/**
	 * Starts at 1 and is incremented once for each load that changes itemCount.
	 */
	int pageLoadCount = 1;
	final int pageSize = 50;
	int itemCount = 0;
	private int lastItemCount = 0;
	int savedTopOffset = 0;
	/**
	 * Set when a load leaves itemCount unchanged; while true, the adapter stops restarting the
	 * loader at the last row.
	 */
	boolean listAtEnd = false;

	// Hands the selected number over to the hosting root activity
	void selectNumber(String number) {
		((RootActivity) getActivity().getParent()).selectNumber(number);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		savedArguments = savedInstanceState;
		rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
		return rootView;
	}

	@Override
	public final void onLoaderReset(final Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	/**
	 * Example: if lastItemCount is 50 and itemCount becomes 100, the saved position is restored,
	 * 100 is remembered and the end flag clears. If itemCount stays at 100, listAtEnd becomes true
	 * instead.
	 */
	@Override
	public final void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		adapter.swapCursor(cursor);
		if (itemCount != lastItemCount) {
			listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
			lastItemCount = itemCount;
			pageLoadCount++;
			listAtEnd = false;
		} else {
			listAtEnd = true;
		}
	}

	@Override
	public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		return new AccessNumberLoader(this, getActivity());
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		savedArguments = savedInstanceState;
		// The Handler binds to the looper of the thread calling this lifecycle method, so the
		// name, photo and init tasks posted to it run on that thread.
		handler = new Handler();
		listView = (ListView) rootView.findViewById(android.R.id.list);

		
		adapter = new AccessNumberLogAdapter(this);
		listView.setAdapter(adapter);
		// Posted rather than run directly, so the init task runs after onActivityCreated has
		// returned.
		handler.post(new AccessNumberInitTask(this));
	}
}
