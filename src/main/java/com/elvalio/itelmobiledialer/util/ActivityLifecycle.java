package com.elvalio.itelmobiledialer.util;

/**
 * Whether one of the app's screens is in the foreground, as the screens report it.
 */
public final class ActivityLifecycle {
    /**
     * volatile, so a value written on one thread is seen by reads on another.
     */
    private static volatile boolean foreground = false;

    public static void appInForeground() {
        foreground = true;
    }

    public static void appInBackground() {
        foreground = false;
    }
}
