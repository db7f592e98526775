package com.elvalio.itelmobiledialer;

import static com.elvalio.itelmobiledialer.CallLogTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity;
import com.elvalio.itelmobiledialer.sms.ShowSMSDetailsActivity;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;
import com.elvalio.stubs.ContactsProviderStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /**
     * Set only in the first test, so tearDown stops a harness only when one was made.
     */
    AppHarness app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    /** add_contact with no typed number, answered by the picker with that contact. */
    static void pick(NewSMSActivity sms, long contactId) {
        // With the number field empty, add_contact starts a picker for a result; the test answers
        // it with the contact's uri, as a contacts pick does.
        sms.findViewById(R.id.add_contact).performClick();
        shadowOf(sms).receiveResult(shadowOf(sms).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void smsToATypedAndAPickedNumberIsSentAndListedWithItsStatus() throws Exception {
        app = new AppHarness();
        // The spaced, signed number reaches the gateway as 8801711223344.
        long carol = AppHarness.contacts().addContact("Carol", new String[] {"+880 1711-223344"}, null);
        app.registered();
        NewSMSActivity sms = Robolectric.buildActivity(NewSMSActivity.class).setup().get();
        pick(sms, carol);
        type(sms, R.id.recipient_number, "5551");
        type(sms, R.id.message_body, "meet at 6");
        sms.findViewById(R.id.send_sms).performClick();
        AppHarness.waitFor(() -> app.phoneSwitch.getSms().size() == 2);
        assertEquals("[1001, 8801711223344, meet at 6, sent]|[1001, 5551, meet at 6, failed]",
                Arrays.toString(app.phoneSwitch.getSms().get(0)) + "|"
                        + Arrays.toString(app.phoneSwitch.getSms().get(1)));

        SMSHistoryFragmentActivity history = Robolectric.buildActivity(SMSHistoryFragmentActivity.class).setup().get();
        ListView list = history.findViewById(R.id.sms_history);
        AppHarness.waitFor(() -> list.getAdapter().getCount() == 2);
        // Rows are told apart by name, not position, so the check doesn't rest on the list's
        // order.
        View sent = null;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Lets pending main-looper work finish before the row is read.
            AppHarness.idle();
            // No contact has 5551, so its row shows the number as the name and "Unknown" below.
            boolean failed = text(row, R.id.pcl_name).equals("5551");
            assertEquals(failed ? "5551|Unknown" : "Carol|8801711223344",
                    text(row, R.id.pcl_name) + "|" + text(row, R.id.pcl_number));
            assertEquals(failed ? R.drawable.sms_failed : R.drawable.sms_successful,
                    shadowOf(row.findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId());
            if (!failed) sent = row;
        }
        sent.performClick();
        ShowSMSDetailsActivity details = Robolectric.buildActivity(ShowSMSDetailsActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        View d = details.getWindow().getDecorView();
        assertEquals("Carol|8801711223344|Today|meet at 6|Successful", text(d, R.id.contact_name) + "|"
                + text(d, R.id.contact_number) + "|" + text(d, R.id.sms_sent_time) + "|" + text(d, R.id.sms_text)
                + "|" + text(d, R.id.sms_sent_status));
    }

    @Test
    public void noRecipientIsRefusedPickerAsksAmongSeveralAndRemoveDropsTheEntry() {
        ContactsProviderStub book = AppHarness.contacts();
        // A contact without numbers: picking it gives the "No number found" toast.
        long none = book.addContact("Nobody", new String[0], null);
        long dave = book.addContact("Dave", new String[] {"555 1111", "555-2222"}, null);
        List<String[]> sent = new ArrayList<>();
        ActivityController<NewSMSActivity> screen = Robolectric.buildActivity(NewSMSActivity.class).setup();
        NewSMSActivity sms = screen.get();
        // Captures the "to1" recipients that sending hands on in a local broadcast; no switch runs
        // in this test.
        LocalBroadcastManager.getInstance(sms).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                sent.add(i.getStringArrayExtra("to1"));
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        ViewGroup numbers = sms.findViewById(R.id.numbers);

        // Sending with no recipients makes the first of the two toasts; nothing is added or
        // broadcast.
        sms.findViewById(R.id.send_sms).performClick();
        pick(sms, none);
        AppHarness.idle();
        assertEquals("No number found", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, numbers.getChildCount() + sent.size());

        pick(sms, dave);
        // A rotation: the platform then recreates the managed dialog, which Robolectric's recreate leaves out.
        sms = screen.recreate().get();
        sms.showDialog(R.id.add_contact);
        // The recreated activity has new views, so the list is looked up again.
        numbers = sms.findViewById(R.id.numbers);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names Dave after the recreate, so the picked contact outlives the first
        // instance.
        assertEquals("Dave", shadowOf(ask).getTitle());
        assertArrayEquals(new String[] {"555 1111", "555-2222"}, shadowOf(ask).getItems());
        shadowOf(ask).clickOnItem(1);
        assertNull(shadowOf(sms).getDialogById(R.id.add_contact));
        // The typed 5551111 is matched to Dave's "555 1111", so both entries are labelled Dave:
        // first the picked 555-2222, then the typed number.
        type(sms, R.id.recipient_number, "5551111");
        sms.findViewById(R.id.add_contact).performClick();
        assertEquals("Dave|Dave", text(numbers.getChildAt(0), R.id.number) + "|" + text(numbers.getChildAt(1), R.id.number));

        numbers.getChildAt(1).findViewById(R.id.remove_button).performClick();
        assertEquals(1, numbers.getChildCount());
        sms.findViewById(R.id.send_sms).performClick();
        AppHarness.idle();
        // Only the picked 555-2222 is left, sent with its dash stripped, in one broadcast.
        assertArrayEquals(new String[] {"5552222"}, sent.get(0));
        assertEquals(1, sent.size());
    }
}
