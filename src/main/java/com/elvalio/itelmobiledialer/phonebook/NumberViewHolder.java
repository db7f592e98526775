/*
 * View holder for one number row in the single-number details list, which keeps the row's number
 * and free-call flag.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.TextView;

final class NumberViewHolder {
    TextView numberView;
    TextView typeView;
    ImageView iconView;
    String number;
    /**
     * This flag is filled from the entry's callFree value.
     */
    boolean callFree;
}
