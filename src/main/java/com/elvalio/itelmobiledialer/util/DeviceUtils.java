/*
 * Static helpers for an Android dialer: they read and write small files in app-private storage,
 * format call durations, date labels and IPv4 addresses, look up a device identifier and local
 * IPv4 address, check Wi-Fi and mobile connectivity, and compute a checksum over the app's string
 * and image resources. The class keeps state in static fields shared by every caller: the cached
 * identifier, the last address found and the day and month name tables. The resource checksum uses
 * the private reflection helper to gather string ids, then stores its result in shared
 * preferences.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;
import com.elvalio.resources.StringIds;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import org.apache.http.conn.util.InetAddressUtils;

public final class DeviceUtils {

    /**
     * Filled by the first successful telephony lookup; once non-empty, later calls return it
     * without asking the system again.
     */
    private static String deviceId = ""; // cached IMEI
    private static String cachedValue = null;

    /**
     * Computed once at class load from the lowercased model name, so it stays fixed for the life
     * of the process.
     */
    public static final boolean isI9003Device = android.os.Build.MODEL.toLowerCase().contains("gt-i9003");
    public static String ipAddress = "127.0.0.1";

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so slot 0 is a placeholder and never read.
     */
    private static String[] dayNames = {"Zero", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat",};
    /**
     * Calendar.MONTH is zero-based (January is 0), so it indexes this table directly.
     */
    private static String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Makes a single read call, so it can return fewer bytes than the file holds when the file is
     * larger than buf; returns -1 for a missing file, any failure, or an empty file at end of
     * stream.
     */
    public static int readFromFile(Context context, String fName, byte[] buf) {
        int retVal = -1;

        try (FileInputStream fis = context.openFileInput(fName)) {
            retVal = fis.read(buf);
        } catch (Exception e) {

        }
        return retVal;
    }

    /**
     * MODE_PRIVATE replaces any existing content rather than appending; returns len on success and
     * -1 if opening or writing throws.
     */
    public static int writeToFile(Context context, String fName, byte[] buf, int start, int len) {
        int retVal = len;
        try (FileOutputStream fos = context.openFileOutput(fName, Context.MODE_PRIVATE)) {
            fos.write(buf, start, len);
        } catch (Exception e) {
            retVal = -1;
        }

        return retVal;
    }

    /**
     * The argument is divided by 1000, so it is read as milliseconds; for example, 3725000 becomes
     * 3725 s and gives "Duration: 1h:02m:05s".
     */
    public static CharSequence formatDuration(long durInSec) {

        StringBuilder hms = new StringBuilder("Duration: ");

        long dur = durInSec / 1000;

        if (dur >= 3600) {
            hms.append(dur / 3600).append('h').append(':');
            dur = dur % 3600;
        }

        if (dur >= 60) {
            // Minutes and seconds are zero-padded to two digits, but hours are not padded.
            if (dur / 60 < 10)
                hms.append('0');
            hms.append(dur / 60).append('m').append(':');
            dur = dur % 60;
        }

        if (dur < 10)
            hms.append('0');
        hms.append(dur).append('s');

        return hms;
    }

    /**
     * Returns the localized "today" or "yesterday" string when it applies, otherwise a label such
     * as "Mon, 5-Feb-2024" in the device's default time zone.
     */
    public static CharSequence formatDateLabel(Context context, long timeInMillis) {
        CharSequence label;

        GregorianCalendar now = new GregorianCalendar();
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeInMillis);
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);

        // See if it is today or yesterday
        if (y == now.get(Calendar.YEAR) && m == now.get(Calendar.MONTH) && d == now.get(Calendar.DATE)) {
            label = context.getString(R.string.today);
        } else {

            // Moving the current date back one day lets the calendar handle month and year
            // rollover, so 1 March correctly matches a call on 28 or 29 February.
            now.add(Calendar.DATE, -1);
            if (y == now.get(Calendar.YEAR) && m == now.get(Calendar.MONTH) && d == now.get(Calendar.DATE)) {
                label = context.getString(R.string.yesterday);
            } else {
                int dow = cal.get(Calendar.DAY_OF_WEEK);

                StringBuilder sb = new StringBuilder();
                sb.append(dayNames[dow]).append(", ").append(d).append('-').append(monthNames[m]).append('-').append(y);
                label = sb;
            }
        }

        return label;
    }

    public static String getIpAddress() {
        ipAddress = "127.0.0.1";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    System.out.println("ip1--:" + inetAddress);
                    System.out.println("ip2--:" + inetAddress.getHostAddress());

                    // A non-loopback IPv6 address is stored in ipAddress but is not returned; the
                    // loop keeps searching for an IPv4 one.
                    if (!inetAddress.isLoopbackAddress()) {
                        ipAddress = inetAddress.getHostAddress();

                        if (InetAddressUtils.isIPv4Address(ipAddress)) {
                            ipAddress = inetAddress.getHostAddress();
                            System.out.println("ip---::" + ipAddress);
                            return ipAddress;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return "127.0.0.1";
    }

    public static String formatIpAddress(int ipv4Address) {
        StringBuilder ipString = new StringBuilder(15);
        ipString.append((ipv4Address >> 24) & 0xFF).append('.').append((ipv4Address >> 16) & 0xFF).append('.').append((ipv4Address >> 8) & 0xFF)
                .append('.').append((ipv4Address) & 0xFF);
        return ipString.toString();
    }

    /**
     * On devices with the telephony feature, returns the cached IMEI, fetching it on the first
     * call. On other devices it returns the Wi-Fi MAC address. Any exception results in an empty
     * string.
     */
    public static String getDeviceId(Context context) {
        String retVal = null;
        try {
            PackageManager pm = context.getPackageManager();
            boolean hasTapi = pm != null ? pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) : false;
            if (hasTapi) {
                if (deviceId.length() == 0 && context != null) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        // Polls every 500 ms until the telephony service reports a non-null id, so
                        // the calling thread blocks for as long as that takes.
                        do {
                            deviceId = tm.getDeviceId();
                            if (deviceId == null)
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {

                                }
                        } while (deviceId == null);
                    }
                }
                retVal = deviceId;
            } else {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null)
                    retVal = wifi.getConnectionInfo().getMacAddress();
                else
                    retVal = "";
            }
        } catch (Exception e) {

        }

        return retVal == null ? "" : retVal;
    }

    /**
     * Math.random returns a value in [0, 1), so the result ranges from 0 to Integer.MAX_VALUE - 1
     * and can be 0.
     */
    public static int randomPositiveInt() {
        return (int) (Math.random() * Integer.MAX_VALUE);
    }

    /**
     * Returns true if Wi-Fi, mobile data, or the current active network reports connected, checked
     * in that order and stopping at the first match.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean retval = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            retval = true; // WIFI
        }

        if (retval == false) {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()) {
                retval = true;
            }
            if (retval == false) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    retval = true;
                }
            }
        }
        return retval;

    }

    public static boolean isWifiConnected(Context context) {
        boolean retval = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            retval = true; // WIFI
        }
        return retval;

    }

    // Collects the string resource ids declared as fields of StringIds, sorted
    private static int[] getResourceIds() {
        // The instance exists only so getInt has a receiver; reading static fields ignores it.
        StringIds bFile = new StringIds();

        Class cls = StringIds.class;
        // getDeclaredFields returns fields in no guaranteed order, which is why the ids are sorted
        // before the checksum uses them.
        Field fAry[] = cls.getDeclaredFields();
        int ids[] = new int[fAry.length];
        for (int i = 0; i < fAry.length; i++) {
            try {
                // A field that cannot be read as an int leaves 0 in its slot, and after sorting
                // those zeros come first.
                ids[i] = fAry[i].getInt(bFile);
            } catch (Exception e) {

            }
        }
        Arrays.sort(ids);
        return ids;
    }

    public static boolean isMobileConnected(Context context) {
        boolean retval = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected()) {
            retval = true; // MOBILE
        }
        return retval;

    }

    /**
     * Builds an XML string-resources document from every id returned by getResourceIds, escaping
     * apostrophes and double quotes. It passes that text and the package name, together with three
     * drawable ids, to ResourceChecksum.calculate. The result is saved under "resource_checksum"
     * in the "MobileDialer" preferences.
     */
    public static long getResourceChecksum(Context ctx) {
        final String key = "resource_checksum";
        final String packageName = ctx.getPackageName();
        int[] ids = getResourceIds();

        long retVal;

        // The platform line separator is part of the hashed text, so the checksum depends on it as
        // well as on the resource values.
        String line1 = System.getProperty("line.separator");
        String s = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + line1 + "<resources>" + line1 + line1;

        for (int id : ids) {
            String v = ctx.getString(id).replace("'", "\\'").replace("\"", "\\\"");
            s += "    " + "<string name=\"" + ctx.getResources().getResourceEntryName(id) + "\">" + v + "</string>" + line1;
        }
        s += line1 + "</resources>" + line1;

        ctx.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getLong(key, 0);
        int[] ids2 = new int[]{R.drawable.background, R.drawable.icon, R.drawable.splash_bg,};
        String[] strings = new String[]{s, packageName};
        retVal = ResourceChecksum.calculate(ids2, strings, ctx);

        // commit writes synchronously and blocks until the value is stored.
        ctx.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putLong(key, retVal).commit();

        return retVal;

    }

}
