/*
 * Keeps the emoticon table and turns message text into spanned text, with each shortcut drawn as
 * its image. Both lists are filled once when the class loads, and padEmoticons holds the same
 * Emoticon objects as emoticonList.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.util.ArrayList;

/**
 * The emoticons: emoticonList holds every shortcut drawn as an image, padEmoticons the ones the
 * chat's emoticon pad offers.
 */
public final class EmoticonUtil {

    public static ArrayList emoticonList = new ArrayList();
    public static ArrayList padEmoticons = new ArrayList();

    static {
        emoticonList.add(new Emoticon(":)", R.drawable.emo_smile));
        emoticonList.add(new Emoticon(":(", R.drawable.emo_sad));
        emoticonList.add(new Emoticon(";)", R.drawable.emo_wink));
        emoticonList.add(new Emoticon(":D", R.drawable.emo_laugh));
        emoticonList.add(new Emoticon(":P", R.drawable.emo_tongue));
        emoticonList.add(new Emoticon(":O", R.drawable.emo_surprised));
        padEmoticons.addAll(emoticonList);
    }

    /**
     * The text with every emoticon shortcut shown as its image; a null text gives "".
     */
    public static CharSequence getEmoticonText(Context context, String text) {
        if (text == null)
            return "";
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < emoticonList.size(); i++) {
            Emoticon emoticon = (Emoticon) emoticonList.get(i);
            // Each shortcut is searched separately over the whole original text. Resuming at end
            // stops matches of one shortcut from overlapping, so ":):)" gets spans at 0-2 and 2-4.
            int start = text.indexOf(emoticon.shortcut);
            while (start >= 0) {
                int end = start + emoticon.shortcut.length();
                // A new ImageSpan is made for each match, because setting one span object again
                // only moves it to the new range.
                spannable.setSpan(new ImageSpan(context, emoticon.iconResId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(emoticon.shortcut, end);
            }
        }
        return spannable;
    }
}
