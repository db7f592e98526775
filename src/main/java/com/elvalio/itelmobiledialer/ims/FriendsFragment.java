/*
 * Shows the friends list from a loader-backed cursor. onCreate starts loader 0, whose
 * FriendsCursorLoader result goes to a FriendsAdapter. onCreateView inflates the list, and
 * onActivityCreated creates the adapter and wires it and a ListScrollListener to that list. Both
 * loader callbacks dereference the adapter, so results must not be delivered before
 * onActivityCreated has run.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.util.ListScrollListener;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

public final class FriendsFragment extends Fragment implements
		LoaderManager.LoaderCallbacks
{

	private ListScrollListener scrollListener;
	private FriendsAdapter adapter;
	public static Fragment newInstance()
	{
		return new FriendsFragment();
	}

	private ViewGroup rootView=null;
	ContactStore contactStore;
	/**
	 * Kept from onCreate because FriendsAdapter.newView passes it to getLayoutInflater.
	 */
	Bundle savedState=null;
	private ListView friendList = null;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		rootView = (ViewGroup) inflater.inflate(R.layout.ims_friends_layout, null);
		friendList = (ListView) rootView.findViewById(R.id.friend_list);
		
		return rootView;
	}

	@Override
	public final void onLoaderReset(Loader loader)
	{
		// Clears the adapter's reference so the list stops reading a cursor the loader is
		// releasing.
		adapter.swapCursor(null);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data)
	{
		Cursor c = (Cursor)data;
		adapter.swapCursor(c);
	}
	
	@Override
	public final Loader onCreateLoader(int id, Bundle args)
	{
		return new FriendsCursorLoader(this,getActivity());
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.savedState=savedInstanceState;
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final void onActivityCreated(Bundle state)
	{
		super.onActivityCreated(state);
		
		contactStore=ContactStore.getInstance(getActivity());
		
		adapter= new FriendsAdapter(this);
		scrollListener = new ListScrollListener(adapter);

		friendList.setOnScrollListener(scrollListener);
		
		friendList.setAdapter(adapter);
	}
}
