package com.elvalio.itelmobiledialer.util;

/**
 * One emoticon: the text shortcut and the drawable that shows it.
 */
public final class Emoticon {

    public int iconResId;
    public String shortcut;

    public Emoticon(String shortcut, int iconResId) {
        this.shortcut = shortcut;
        this.iconResId = iconResId;
    }
}
