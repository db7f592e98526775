/*
 * Drives the call log screens against a real ContactStore and checks what they show and what a tap
 * does, then checks that a call-through is recorded from the system call log. The first test fills
 * the store and builds the root, dial pad and call log activities. It then reads pager pages
 * through page and flattens each drawn row into one comparable string through row. The second test
 * sets up SystemCallLog on the call log authority, so the app's observer queries a real SQLite
 * table, and adds calls to it with systemCall. setUp and tearDown give each test its own
 * AppHarness.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
    AppHarness app;
    ContactStore store;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        // getInstance on the application context; the test uses this store both to insert calls
        // and to read back what the service stored.
        store = ContactStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The list listId of pager page i (FragmentPagerAdapter's tag), once it holds n rows. */
    static ListView page(FragmentActivity a, int i, int listId, int n) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so page i is found through the fragment manager; that fragment must already have a view.
        ListView list = (ListView) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i).getView().findViewById(listId);
        // Lists fill asynchronously and in batches, so this waits for the exact count n: 50 for
        // the first batch here, 60 once the rest has loaded.
        AppHarness.waitFor(() -> list.getAdapter().getCount() == n);
        return list;
    }

    /** Row pos drawn by the list's adapter, as "header|name|number|duration" (header "" when hidden). */
    static String row(ListView list, int pos) {
        // A fresh view (convertView null) is drawn for pos, so the result does not depend on which
        // rows the ListView has laid out.
        View v = list.getAdapter().getView(pos, null, list);
        AppHarness.idle();
        // The date header is read only when header_spec is visible; a row that shares its day with
        // the row above yields "" here, as row 4 below shows.
        return (v.findViewById(R.id.header_spec).getVisibility() == View.VISIBLE ? text(v, R.id.header) : "") + "|"
                + text(v, R.id.pcl_name) + "|" + text(v, R.id.pcl_number) + "|" + text(v, R.id.pcl_duration);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void eachPageShowsItsCallsAndATapDialsTheNumber() {
        app.registered();
        AppHarness.contacts().addContact("Alice", new String[] {"5551234"}, null);
        // Calls are placed today, yesterday, on a fixed older date and 57 times on an older day
        // still; with 60 rows in all, the list first loads 50.
        long now = System.currentTimeMillis();
        // 125000 ms is 125 s, shown as 02m:05s.
        store.insertCall("5551234", 125000, 0, now);
        // 3723000 ms is 3723 s = 1 h 2 m 3 s, shown as 1h:02m:03s.
        store.insertCall("5559999", 3723000, 2, now - DateUtils.DAY_IN_MILLIS);
        store.insertCall("5550000", 9000, 3, 1583406000000L);
        // These dates lie only 1 ms apart; the test expects the first of them (row 3) to carry the
        // header and row 4 to have it hidden.
        for (int i = 0; i < 57; i++) store.insertCall("5550001", 0, 1, 1500000000000L - i);

        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The pad is built so that a tapped log row can put its number into the pad's dial field.
        ITelMobileDialerGUI pad = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
        ActivityController<CallLogActivity> c = Robolectric.buildActivity(CallLogActivity.class);
        // The call log runs as a tab, so it gets root as its parent before setup.
        shadowOf(c.get()).setParent(root);
        CallLogActivity log = c.setup().get();

        // Page 0 lists every call, newest first.
        ListView all = page(log, 0, android.R.id.list, 50);
        assertEquals("Today|Alice|5551234|Duration: 02m:05s", row(all, 0));
        // An unknown number takes the name slot, and the number slot shows "Unknown".
        assertEquals("Yesterday|5559999|Unknown|Duration: 1h:02m:03s", row(all, 1));
        assertEquals("05, Mar 2020|5550000|Unknown|Duration: 09s", row(all, 2));
        assertEquals("|5550001|Unknown|Duration: 00s", row(all, 4));
        // Drawing the last loaded row makes the adapter load the remaining 10, which the next line
        // waits for.
        row(all, 49);
        page(log, 0, android.R.id.list, 60);
        // Tapping row 0 must land Alice's number in the pad's dial_number.
        all.getAdapter().getView(0, null, all).findViewById(R.id.log_item).performClick();
        AppHarness.idle();
        assertEquals("5551234", text(pad.getWindow().getDecorView(), R.id.dial_number));

        log.onClick(log.findViewById(R.id.voip_log));
        // Page 1 also fills a first batch of 50, so it lists type 1 calls as well as the type 2
        // call at row 1.
        ListView voip = page(log, 1, android.R.id.list, 50);
        assertEquals("Yesterday|5559999|Unknown|Duration: 1h:02m:03s", row(voip, 1));
        // access_number_log switches to page 2, which holds only the single type 3 call.
        log.onClick(log.findViewById(R.id.access_number_log));
        assertEquals("05, Mar 2020|5550000|Unknown|Duration: 09s", row(page(log, 2, android.R.id.list, 1), 0));

    }

    /** The system call log: a table the observer's query really runs against. */
    public static class SystemCallLog extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database (create(null)) made in onCreate, so the table starts empty
            // whenever the provider is set up.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (number TEXT, duration INTEGER, date INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The app's projection, selection and order go straight to the table, so the
            // observer's own query decides which rows it sees.
            return db.query("calls", columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("calls", null, values);
            // notifyChange on the uri is what wakes the app's observer on the call log; without it
            // the inserted call would go unnoticed.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // delete and update change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /**
     * Adds one call to the system log with its duration in seconds; ContactStore keeps
     * milliseconds, as 65 s read back as 65000 below shows.
     */
    static void systemCall(String number, long seconds, long date) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("duration", seconds);
        v.put("date", date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    @Test
    public void aCallThroughIsStoredFromTheSystemCallLog() {
        // Set up first, so the call log authority already answers when the service is registered.
        Robolectric.setupContentProvider(SystemCallLog.class, CallLog.AUTHORITY);
        DialerService service = app.registered();
        // Logged before any call-through has begun; it must not be stored.
        systemCall("0800123456", 30, System.currentTimeMillis() - 60000);
        // The dial pad's request for a call-through to 5557777; callThroughActive turns true once
        // the service acts on it.
        LocalBroadcastManager.getInstance(service).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("callthrough", "5557777"));
        AppHarness.waitFor(() -> DialerService.callThroughActive);
        // Dated a minute back, this call is logged during the call-through yet still not stored,
        // as the count of 0 shows.
        systemCall("0800123456", 30, System.currentTimeMillis() - 60000);
        AppHarness.idle();
        assertEquals(0, store.getCalls(null, 10).getCount());
        // A call dated now ends the call-through. It is stored as type 3 under the dialled
        // 5557777, not the logged number, with 65 s turned into 65000.
        systemCall("0800123456", 65, System.currentTimeMillis());
        AppHarness.waitFor(() -> !DialerService.callThroughActive);
        Cursor c = store.getCalls(new int[] {3}, 10);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals("5557777", c.getString(c.getColumnIndex("number")));
        assertEquals(65000, c.getLong(c.getColumnIndex("duration")));
        // Both flags end reset, so a new call may start.
        assertFalse(DialerService.callThroughActive);
        assertTrue(DialerService.canStartCall);
    }
}
