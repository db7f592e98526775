/*
 * Fills the shared ContactStore with messages, a known contact and a presence, then opens the IMS
 * tab activity and the chat screen under Robolectric and checks their rows. History is checked in
 * full and under two search filters, the friends page for note, unread count and icon, and the
 * chat for its messages, after which the number's unread count must be zero.
 */
package com.elvalio.itelmobiledialer;

import static com.elvalio.itelmobiledialer.CallLogTest.page;
import static com.elvalio.itelmobiledialer.CallLogTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.data.MessageEntry;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * The one store the helper writes to and the last assertion reads.
     */
    final ContactStore store = ContactStore.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Inserts one message as given; in the assertions below direction 0 shows as the user's own
     * message and 1 as the other side's, and read 0 counts as unread.
     */
    void message(String number, String text, int direction, long date, int read) {
        MessageEntry e = new MessageEntry();
        e.number = number;
        e.content = text;
        e.direction = direction;
        e.timestamp = date;
        e.read = read;
        store.insertMessage(e);
    }

    /** Row pos of a list as "name|number|text|unread" (unread "" when hidden). */
    static String row(ListView list, int pos) {
        // A null convert view makes the adapter build a fresh row, and the notification text is
        // reported only when that view is visible.
        View v = list.getAdapter().getView(pos, null, list);
        View unread = v.findViewById(R.id.notification);
        return text(v, R.id.pcl_name) + "|" + text(v, R.id.pcl_number) + "|" + text(v, R.id.pcl_duration) + "|"
                + (unread.getVisibility() == View.VISIBLE ? text(v, R.id.notification) : "");
    }

    @Test
    public void historyFriendsAndChatShowTheStoredRows() {
        AppHarness.contacts().addContact("Bob", new String[] {"5552222"}, null);
        long t = System.currentTimeMillis() - 60000;
        // Bob's number gets three messages: the two incoming ones with read 0 give the unread
        // count 2, and the newest, "ok then", is his row text; his row comes first because t+3000
        // is later than the other number's t.
        message("5553333", "lunch today?", 1, t, 1);
        message("5552222", "hi bob", 0, t + 1000, 1);
        message("5552222", "see you", 1, t + 2000, 0);
        message("5552222", "ok then", 1, t + 3000, 0);
        store.storeNumber("5552222");
        store.updatePresence("5552222", 3, "out for lunch");

        IMSFragmentActivity ims = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
        ListView history = page(ims, 0, R.id.ims_history, 2);
        assertEquals("Bob|5552222|ok then|2", row(history, 0));
        assertEquals("5553333|Unknown|lunch today?|", row(history, 1));
        EditText search = ims.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0")
                .getView().findViewById(R.id.searchText);
        search.setText("lunch");
        AppHarness.waitFor(() -> history.getAdapter().getCount() == 1);
        assertEquals("5553333|Unknown|lunch today?|", row(history, 0));
        // Searching "2222" matches Bob by his number, which none of his texts contain.
        search.setText("2222");
        AppHarness.waitFor(() -> row(history, 0).startsWith("Bob"));
        assertEquals("Bob|5552222|ok then|2", row(history, 0));

        ims.onClick(ims.findViewById(R.id.friends));
        ListView friends = page(ims, 1, R.id.friend_list, 1);
        View friend = friends.getAdapter().getView(0, null, friends);
        assertEquals("Bob|out for lunch|2", text(friend, R.id.name) + "|" + text(friend, R.id.status) + "|"
                + text(friend, R.id.notification));
        assertEquals(android.R.drawable.presence_away,
                shadowOf(friend.findViewById(R.id.state).getBackground()).getCreatedFromResId());

        // The dialled form "+555-2222" still finds Bob's name and three messages.
        SendMessageActivity chat = Robolectric.buildActivity(SendMessageActivity.class,
                new Intent().putExtra("number", "+555-2222")).setup().get();
        ListView messages = chat.findViewById(R.id.message_list);
        AppHarness.waitFor(() -> messages.getAdapter().getCount() == 3);
        assertEquals("Bob", text(chat.getWindow().getDecorView(), R.id.name));
        assertEquals("hi bob", text(messages.getAdapter().getView(0, null, messages), R.id.message_me));
        assertEquals("ok then", text(messages.getAdapter().getView(2, null, messages), R.id.message_he));
        assertEquals(0, store.getUnreadMessageCount("5552222"));
    }
}
