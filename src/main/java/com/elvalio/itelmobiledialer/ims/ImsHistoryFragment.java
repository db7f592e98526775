/*
 * Hosts the IMS history list and its search field. onCreate starts loader 0 and onActivityCreated
 * attaches a HistoryAdapter. Each finished load swaps in the cursor and updates the paging fields
 * that the adapter reads. The adapter in turn writes firstVisiblePosition and scrollOffset, which
 * onLoadFinished uses to restore the scroll position. Text typed in the search field reaches
 * applyFilter, which restarts the loader only when the filter really changes, and the soft
 * keyboard is hidden on pause and on stop.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ListScrollListener;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

/**
 * This class is responsible for loading and showing the IMS message history list.
 *
 */
public final class ImsHistoryFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks {

	private ViewGroup rootView = null;
	ListView listView;
	private ListScrollListener scrollListener;
	private Handler handler = null;
	Bundle savedState = null;
	int firstVisiblePosition = 0;
	EditText searchEditText;
	private android.support.v4.widget.CursorAdapter adapter;


	/**
	 * Starts at 1 and goes up by one after each finished load that changed itemCount.
	 */
	int loadCount = 1;
	final int pageSize = 50;
	int itemCount = 0;
	/**
	 * The itemCount seen at the last finished load that changed it; comparing against it tells
	 * whether a load brought new rows.
	 */
	private int previousItemCount = 0;
	int scrollOffset = 0;
	String filterText;
	/**
	 * True after a load that left itemCount unchanged; while it is true, the adapter stops asking
	 * for more rows.
	 */
	boolean listAtEnd = false;

	/**
	 * Creates a new instance of this fragment.
	 * 
	 * @return the new fragment
	 */
	public static Fragment newInstance() {
		return new ImsHistoryFragment();
	}
	private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
		// Needs the search field from onCreateView, since its window token tells the input manager
		// which window to hide the keyboard from.
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = (ViewGroup)inflater.inflate(R.layout.ims_history_layout, //main layout
                null);
        searchEditText = (EditText)rootView.findViewById(R.id.searchText);
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        return rootView;
    }
    public void onClick(View v) {
  
    }
    
    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        // Releases the adapter's cursor when the loader's data is no longer valid.
        adapter.swapCursor(null);
    }
    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object cursor) {
        Cursor c = (Cursor) cursor;
        
        
            adapter.swapCursor(c);
        
        // For example, when itemCount goes from 50 to 100, the saved scroll position is restored,
        // previousItemCount becomes 100, loadCount goes up by one and listAtEnd is cleared. If the
        // next load still gives 100, listAtEnd is set and the adapter stops restarting the loader.
        if (itemCount != previousItemCount){
            listView.setSelectionFromTop(firstVisiblePosition, scrollOffset);
            previousItemCount = itemCount;
            loadCount++;
            listAtEnd = false;
        }else{
            listAtEnd = true;
        }
            
    }
    
    /**
     * An empty string counts as no filter. When the new filter equals the stored one, or both are
     * absent, nothing reloads; otherwise the filter is stored and loader 0 is restarted. The
     * method returns true in every case.
     */
    public boolean applyFilter(String text){
        if (TextUtils.isEmpty(text))
            text = null;
        
        if (filterText == null && text == null)
            return true;
        
        if (filterText != null && filterText.equals(text))
            return true;
        
        filterText = text;
        getLoaderManager().restartLoader(0, null, ImsHistoryFragment.this);
        
        
        return true;
    }
	    @Override
	    public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
	        return new HistoryLoader(this, getActivity());
	    }
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Kept so HistoryAdapter can build its layout inflater from the same bundle.
	        this.savedState = savedInstanceState;
	        // The loader is started here, before the list and adapter exist in onActivityCreated(),
	        // so finished loads rely on that order to find the adapter set.
	        getLoaderManager().initLoader(0, null, this); 
	    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handler  = new Handler();

		listView = (ListView) rootView.findViewById(R.id.ims_history);
		// By this point onCreateView has set rootView, so the list can be found. The same adapter
		// instance is shared by the list and the scroll listener.
		adapter = new HistoryAdapter(this);
		scrollListener = new ListScrollListener(adapter);
		listView.setOnScrollListener(scrollListener);
		listView.setAdapter(adapter);

	}
	@Override
	public void onPause(){
		super.onPause();
		hideKeyboard();

	}
	@Override
	public void onStop(){
		super.onStop();
		hideKeyboard();
	}



}
