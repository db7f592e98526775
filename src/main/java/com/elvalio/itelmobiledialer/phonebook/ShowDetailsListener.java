package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.View;

/**
 * Opens ShowDetailsActivity for a number, e.g. on a tap on a contact's photo.
 */
public final class ShowDetailsListener implements View.OnClickListener {
    private final String number;

    public ShowDetailsListener(String number) {
        this.number = number;
    }

    @Override
    public final void onClick(View v) {
        // The number is passed under the extra key "number", and the opened screen must read that
        // same key.
        v.getContext().startActivity(new Intent(v.getContext(), ShowDetailsActivity.class).putExtra("number", number));
    }
}
