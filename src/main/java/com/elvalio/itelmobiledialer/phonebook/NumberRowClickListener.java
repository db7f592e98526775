/*
 * Handles a tap on a row from NumberListAdapter. The row's number, cut down to digits only
 * ("555-0100" becomes "5550100"), becomes the activity's selected number, the options view is
 * shown and the number list is made non-clickable.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

final class NumberRowClickListener implements View.OnClickListener {
    final NumberListAdapter adapter;

	NumberRowClickListener(NumberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
	public final void onClick(View v) {
		NumberViewHolder holder = (NumberViewHolder) v.getTag();
        adapter.activity.selectedNumber = holder.number.replaceAll("\\D", "");
        adapter.activity.optionsView.setVisibility(View.VISIBLE);
        adapter.activity.findViewById(R.id.options_buttons);
        adapter.activity.numberListView.setClickable(false);
    }

}
