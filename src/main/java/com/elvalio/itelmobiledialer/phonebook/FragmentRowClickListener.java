/*
 * Reacts to a tap on a number row that NumberFragmentAdapter built for ShowDetailsFragment. It
 * stores the row's number as the fragment's selected number, shows the options view, hides the
 * details and actions views and makes the number list non-clickable.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class FragmentRowClickListener implements View.OnClickListener {
    final NumberFragmentAdapter adapter;

	FragmentRowClickListener(NumberFragmentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
	public final void onClick(View v) {
        // The tag is the holder that NumberFragmentAdapter.getView set on the row.
        FragmentViewHolder holder = (FragmentViewHolder) v.getTag();
        // Every non-digit is removed, so "+1 (555) 010-2345" becomes "15550102345".
        adapter.fragment.selectedNumber = holder.number.replaceAll("\\D", "");
        adapter.fragment.optionsView.setVisibility(View.VISIBLE);
        adapter.fragment.getActivity().findViewById(R.id.options_buttons);
        adapter.fragment.detailsView.setVisibility(View.GONE);
        adapter.fragment.actionsView.setVisibility(View.GONE);
        adapter.fragment.numberListView.setClickable(false);
    }

}
