/*
 * Does the same job as NumberFragmentAdapter but for ShowDetailsActivity: ContactEntry rows, with
 * a NumberViewHolder kept in the tag, inflated through the activity's layout inflater, and a
 * NumberRowClickListener attached on each bind. Unlike the fragment version it sets no icon image,
 * so the icon comes from the row layout.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.ContactEntry;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.util.ArrayList;

final class NumberListAdapter extends ArrayAdapter {
    final ShowDetailsActivity activity;

    public NumberListAdapter(ShowDetailsActivity activity, Context context, ArrayList objects) {
        super(context, R.layout.phonebook_number_row, objects);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View row, ViewGroup parent) {
        NumberViewHolder holder;

        // Inflation and view lookups happen only for a fresh row; a recycled row brings its holder
        // in the tag.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(
                    R.layout.phonebook_number_row, parent, false);
            holder = new NumberViewHolder();
            holder.numberView = (TextView) row.findViewById(R.id.number);
            holder.typeView = (TextView) row.findViewById(R.id.type);
            holder.iconView = (ImageView) row.findViewById(R.id.callfree);
            row.setTag(holder);
        } else {
            holder = (NumberViewHolder) row.getTag();
        }

        // Every holder field is overwritten for each position, so a recycled row never keeps the
        // number of the item it showed before.
        holder.number = ((ContactEntry) getItem(position)).number;
        holder.numberView.setText(((ContactEntry) getItem(position)).number);
        holder.typeView.setText(((ContactEntry) getItem(position)).type);
        holder.callFree = ((ContactEntry) getItem(position)).callFree;

        row.setOnClickListener(new NumberRowClickListener(this));

        return row;
    }
}
