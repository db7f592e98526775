package com.elvalio.itelmobiledialer.util;

import android.content.SharedPreferences;

public final class NumberUtil {
    /**
     * The dial string of a call-through: the stored access number, a pause, then the digits of
     * the number. Without an access number the number itself is dialled.
     */
    public static String format(String number, SharedPreferences prefs) {
        String access = prefs.getString("access", "");
        if (access.length() == 0) {
            return number;
        }
        // The comma is the dial pause, and every non-digit is dropped. With access "123", "+1
        // (555) 0100" gives "123,15550100". Without an access number, no characters are dropped.
        return access + "," + number.replaceAll("\\D", "");
    }
}
