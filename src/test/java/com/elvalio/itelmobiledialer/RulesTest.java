/*
 * Pins the formatting rules of DeviceUtils and ContactStore: date labels for today, yesterday and
 * fixed days, call durations, and phone number normalization.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.DateUtils;

import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.util.DeviceUtils;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    final Context context = RuntimeEnvironment.getApplication();

    String label(long time) {
        return DeviceUtils.formatDateLabel(context, time).toString();
    }

    @Test
    public void dateLabelsDurationsAndNumbers() {
        long now = System.currentTimeMillis();
        assertEquals("Today", label(now));
        assertEquals("Yesterday", label(now - DateUtils.DAY_IN_MILLIS));
        assertEquals("Sun, 31-Dec-2023", label(new GregorianCalendar(2023, 11, 31, 12, 0).getTimeInMillis()));
        assertEquals("Mon, 1-Jan-2024", label(new GregorianCalendar(2024, 0, 1, 12, 0).getTimeInMillis()));
        assertEquals("Sat, 5-Jul-2025", label(new GregorianCalendar(2025, 6, 5, 0, 1).getTimeInMillis()));
        // Under an hour the label shows minutes and seconds; from an hour on it shows hours and
        // seconds only, so 3605000 ms gives "1h:05s".
        assertEquals("Duration: 01m:00s|Duration: 1h:00s|Duration: 1h:05s", DeviceUtils.formatDuration(60000) + "|"
                + DeviceUtils.formatDuration(3600000) + "|" + DeviceUtils.formatDuration(3605000));
        ContactStore store = ContactStore.getInstance(context);
        // Every non-digit goes, the leading plus included, and a null number gives an empty string
        // rather than an exception.
        assertEquals("8801711223344", store.normalizeNumber("+880 (1711) 22-33-44"));
        assertEquals("", store.normalizeNumber(null));
    }
}
