/*
 * Tests instant messaging between the registered 1001 and a scripted peer 1002: sending with
 * delivery status, receiving with unread counts and notifications, and presence with a friend list
 * drawn from contacts. Before each test, setUp resets static tracking and chat visibility,
 * registers the app and opens the peer; tearDown closes the peer before it stops the harness. chat
 * opens a chat screen for a number, statuses reads a chat's stored delivery codes, and row draws a
 * row of any adapter view once it exists. OwnerProfile answers the owner's profile query and keeps
 * that cursor so a test can check it was closed.
 */
package com.elvalio.itelmobiledialer;

import static com.elvalio.itelmobiledialer.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.util.AppTracker;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;
import com.elvalio.stubs.ContactsProviderStub;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImTest {
    AppHarness app;
    AppHarness.Peer peer;

    @Before
    public void setUp() throws Exception {
        // AppTracker's private static instance is set to null so no earlier test's tracker is
        // carried into this one.
        Field tracker = AppTracker.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        tracker.set(null, null);
        // isVisible is static; the second test sets it together with currentNumber.
        SendMessageActivity.isVisible = false;
        app = new AppHarness();
        app.registered();
        peer = app.new Peer("1002", "secret2");
    }

    @After
    public void tearDown() {
        peer.close();
        app.stop();
    }

    static ActivityController<SendMessageActivity> chat(String number) {
        return Robolectric.buildActivity(SendMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SendMessageActivity.class).putExtra("number", number)).setup();
    }

    /** deliverystatus of each stored message of the chat, oldest first. */
    static String statuses(String number) {
        // Up to 50 messages. The test expects 200 once a message has reached its peer and 404 for
        // a number with no account, so two received messages read "200 200".
        Cursor c = ContactStore.getInstance(RuntimeEnvironment.getApplication()).getMessages(number, 50);
        String s = "";
        while (c.moveToNext()) s += c.getInt(c.getColumnIndex("deliverystatus")) + " ";
        c.close();
        return s.trim();
    }

    static View row(Activity a, int list, int position) {
        AdapterView<?> v = a.findViewById(list);
        // Waits until the adapter has a row at position, then draws a fresh view so the result
        // does not depend on the list's layout.
        waitFor(() -> v.getAdapter().getCount() > position);
        return v.getAdapter().getView(position, null, v);
    }

    @Test
    public void sentMessageReachesThePeerAndTurnsDeliveredOrFailed() throws Exception {
        ActivityController<SendMessageActivity> c = chat("1002");
        SendMessageActivity a = c.get();
        TextView input = a.findViewById(R.id.message_out);
        input.setText("hi ");
        // The emoticon button shows the emo_pad grid; tapping its first cell appends ":)" to "hi
        // ".
        a.findViewById(R.id.button_emoticon).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.emo_pad).getVisibility());
        row(a, R.id.emo_pad, 0).performClick();
        assertEquals("hi :)", input.getText().toString());
        a.findViewById(R.id.button_send).performClick();
        AppHarness.idle();
        // The peer receives the text form, "hi :)".
        assertEquals("hi :)", AppHarness.body(peer.expect("MESSAGE 1002")));
        waitFor(() -> statuses("1002").equals("200"));
        // A second tap on send; the later check of "200" for 1002 shows it stores no new message.
        a.findViewById(R.id.button_send).performClick();
        // Row 0's delivery icon turns to success once the 200 is stored.
        waitFor(() -> shadowOf(((ImageView) row(a, R.id.message_list, 0).findViewById(R.id.delivery_status))
                .getDrawable()).getCreatedFromResId() == R.drawable.ims_sending_success);
        CharSequence text = ((TextView) row(a, R.id.message_list, 0).findViewById(R.id.message_me)).getText();
        // In the chat row the ":)" is drawn as exactly one ImageSpan.
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);
        // The first chat is paused before a chat for 5555 is opened.
        c.pause();

        ActivityController<SendMessageActivity> over = chat("5555");
        TextView other = over.get().findViewById(R.id.message_out);
        other.setText("anyone?");
        // The IME send action sends just like the button.
        other.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // 5555 has no account, so its message ends as 404 while 1002's stays 200.
        waitFor(() -> statuses("5555").equals("404"));
        assertEquals("200", statuses("1002"));
        over.pause();
        // The first chat resumes and the other is destroyed; sending from the first must still
        // work.
        c.resume();
        over.stop().destroy();
        input.setText("back");
        a.findViewById(R.id.button_send).performClick();
        AppHarness.idle();
        assertEquals("back", AppHarness.body(peer.expect("MESSAGE 1002")));
        // The new message becomes row 1, after "hi :)".
        waitFor(() -> ((TextView) row(a, R.id.message_list, 1).findViewById(R.id.message_me)).getText().toString()
                .equals("back"));
    }

    @Test
    public void peerMessageShowsUnreadWithNotificationUnlessItsChatIsOpen() throws Exception {
        RootActivity root = ConnectionTest.launch();
        IMSFragmentActivity ims = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
        // A chat is shown for 1003, not 1002, so a message from 1002 still raises a notification.
        SendMessageActivity.isVisible = true;
        SendMessageActivity.currentNumber = "1003";
        peer.send("MESSAGE", "1001", "m1", "hello :D", "");
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        View r = row(ims, R.id.ims_history, 0);
        assertEquals("1002", ((TextView) r.findViewById(R.id.pcl_name)).getText().toString());
        // The conversation row shows one unread, and the messages tab label switches to
        // tab_messages_new.
        assertEquals("1", ((TextView) r.findViewById(R.id.notification)).getText().toString());
        assertEquals(ims.getString(R.string.tab_messages_new), ((TextView) shadowOf(shadowOf(root.getTabHost())
                .getSpecByTag("messages")).getIndicatorAsView()).getText().toString());

        nm.cancelAll();
        // With 1002's chat shown, a second message adds neither a notification nor an unread, so
        // the count stays at 1.
        SendMessageActivity.currentNumber = "1002";
        peer.send("MESSAGE", "1001", "m2", "again", "");
        waitFor(() -> statuses("1002").equals("200 200"));
        // Gives the app 100 ms of real time after the message is stored, before the counts are
        // read.
        Thread.sleep(100);
        AppHarness.idle();
        assertEquals(1, ContactStore.getInstance(ims).getUnreadMessageCount("1002"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // Opening the chat shows the first received message in the peer's bubble (he).
        View m = row(chat("1002").get(), R.id.message_list, 0);
        assertEquals(View.VISIBLE, m.findViewById(R.id.he).getVisibility());
        assertEquals("hello :D", ((TextView) m.findViewById(R.id.message_he)).getText().toString());
    }

    /** The contacts stand-in, answering the owner's profile with a row that has no photo. */
    public static class OwnerProfile extends ContactsProviderStub {
        /**
         * Static so the test can check afterwards that the app closed it.
         */
        static MatrixCursor profile;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only paths under /profile get the one-row answer; every other query goes to the
            // parent.
            if (!uri.getPath().startsWith("/profile")) return super.query(uri, projection, selection, args, order);
            profile = new MatrixCursor(projection);
            // A single null value, so the projection the app asks for must have exactly one
            // column.
            profile.addRow(new Object[] {null});
            return profile;
        }
    }

    @Test
    public void friendsComeFromContactsAndStatusTravelsBothWays() throws Exception {
        // Set up on the contacts authority, so both the friend list and the owner's profile query
        // come from it.
        ContactsProviderStub book = Robolectric.setupContentProvider(OwnerProfile.class, "com.android.contacts");
        IMSFragmentActivity ims = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
        book.addContact("Bob", new String[] {"1002"}, null);
        View r = row(ims, R.id.friend_list, 0);
        assertEquals("Bob", ((TextView) r.findViewById(R.id.name)).getText().toString());
        // A PUBLISH body of state, CRLF and note: busy sets the presence icon and "In a meeting"
        // sets the status line.
        peer.send("PUBLISH", "1002", "p1", "busy\r\nIn a meeting", "");
        waitFor(() -> ((TextView) row(ims, R.id.friend_list, 0).findViewById(R.id.status)).getText().toString()
                .equals("In a meeting"));
        assertEquals(android.R.drawable.presence_busy, shadowOf(row(ims, R.id.friend_list, 0)
                .findViewById(R.id.state).getBackground()).getCreatedFromResId());

        // Opening the status choice reads the owner's profile, and that cursor must be closed
        // afterwards.
        ims.onClick(ims.findViewById(R.id.status));
        AppHarness.idle();
        assertTrue(OwnerProfile.profile.isClosed());
        ims.findViewById(R.id.ims_status_away_chek).performClick();
        AppHarness.idle();
        String notify;
        // Earlier NOTIFYs are skipped until one arrives whose body starts with away.
        do notify = peer.expect("NOTIFY 1002"); while (!AppHarness.body(notify).startsWith("away"));
        // That NOTIFY must come from 1001.
        assertTrue(AppHarness.header(notify, "From").contains("1001"));
    }
}
