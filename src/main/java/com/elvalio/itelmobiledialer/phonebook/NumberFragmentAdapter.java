/*
 * Fills ShowDetailsFragment's number list with rows built from ContactEntry items. getView reuses
 * a recycled row when the list supplies one and keeps the row's child views in a
 * FragmentViewHolder stored as its tag. It writes the entry's number, type and call-free flag into
 * that holder and attaches a FragmentRowClickListener, which reads the same holder back when the
 * row is tapped.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.ContactEntry;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.util.ArrayList;

final class NumberFragmentAdapter extends ArrayAdapter {
    final ShowDetailsFragment fragment;

    public NumberFragmentAdapter(ShowDetailsFragment fragment, Context context, ArrayList objects) {
        super(context, R.layout.phonebook_number_row, objects);
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View row, ViewGroup parent) {
        FragmentViewHolder holder;

        // A row is inflated only when none is recycled, so the child-view lookups happen once per
        // row and are kept in the holder.
        if (row == null) {
            row = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.phonebook_number_row, parent, false);
            holder = new FragmentViewHolder();
            holder.numberView = (TextView) row.findViewById(R.id.number);
            holder.typeView = (TextView) row.findViewById(R.id.type);
            holder.iconView = (ImageView) row.findViewById(R.id.callfree);
            row.setTag(holder);
        } else {
            holder = (FragmentViewHolder) row.getTag();
        }

        // The holder's number is rewritten on every bind because a recycled holder still carries
        // the previous item's number, which the click listener would otherwise pick up.
        holder.number = ((ContactEntry) getItem(position)).number;
        holder.numberView.setText(((ContactEntry) getItem(position)).number);
        holder.typeView.setText(((ContactEntry) getItem(position)).type);
        holder.callFree = ((ContactEntry) getItem(position)).callFree;
        holder.iconView.setImageResource(R.drawable.ic_phonebook_transparent);

        row.setOnClickListener(new FragmentRowClickListener(this));

        return row;
    }
}
