/*
 * Exercises placing and receiving calls from the dial pad against the harness's switch and a
 * scripted SIP peer, as well as routing choices and the interception of native outgoing calls.
 * Each test registers or starts the app, then dials with dial or drives a native call with
 * nativeCall. It catches the activity the app starts with started and opens it with open, which
 * also checks the activity's class. calls flattens the stored call log into "number:type" pairs
 * for comparison. setUp resets static flags of the service and the pad by hand, and tearDown stops
 * the harness.
 */
package com.elvalio.itelmobiledialer;

import static com.elvalio.itelmobiledialer.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    final Application context = RuntimeEnvironment.getApplication();
    AppHarness app;
    ITelMobileDialerGUI pad;

    @Before
    public void setUp() throws Exception {
        // registrationInProgress is private and static, so it is cleared through reflection.
        Field f = DialerService.class.getDeclaredField("registrationInProgress");
        f.setAccessible(true);
        f.set(null, false);
        DialerService.canStartCall = true;
        // Some tests compare infoText by exact text, so it starts empty.
        ITelMobileDialerGUI.infoText = "";
        app = new AppHarness();
        pad = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Dials from the pad; returns the activity the app starts for it. */
    Intent dial(String number) {
        ((TextView) pad.findViewById(R.id.dial_number)).setText(number);
        pad.findViewById(R.id.call).performClick();
        // 10 ms steps let the app's timers fire while the test waits for the start.
        return started(10);
    }

    /** The next activity the app starts, the clock moving on by the given ms a step. */
    Intent started(long step) {
        // The array lets the lambda keep the intent it found; a captured local could not be
        // assigned.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            // Each poll first moves the main looper clock by step ms. Once an intent is found it
            // is kept, and the || stops any further starts being taken from the queue.
            return started[0] != null || (started[0] = shadowOf(context).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the app started some activity other than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    String calls() {
        // Up to 10 calls, each as "number:type" joined by spaces: the test expects "1002:0" for
        // the dialled call and "1002:1" for the peer's call.
        Cursor c = ContactStore.getInstance(context).getCalls(null, 10);
        String s = "";
        while (c.moveToNext()) s += c.getString(c.getColumnIndex("number")) + ":" + c.getInt(c.getColumnIndex("type")) + " ";
        c.close();
        return s.trim();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void voipCallRingsThePeerShowsDurationAndEndsFromTheCallScreen() throws Exception {
        app.registered();
        // A peer for account 1002, closed by try-with-resources when the test ends.
        try (AppHarness.Peer peer = app.new Peer("1002", "secret2")) {
            Intent call = dial("1002");
            // The INVITE is kept so the replies answer that very request.
            String invite = peer.expect("INVITE 1002");
            CallFrameGUIActivity screen = open(CallFrameGUIActivity.class, call);
            // The screen reads Trying until the peer replies.
            assertEquals("1002|Trying", text(screen, R.id.call_number) + "|" + text(screen, R.id.call_status));
            peer.reply(invite, 180, "Ringing");
            waitFor(() -> text(screen, R.id.call_status).equals("Ringing"));
            peer.reply(invite, 200, "OK");
            // The duration line appears only after the 200 OK has answered the call.
            waitFor(() -> text(screen, R.id.call_duration).startsWith("Duration"));
            screen.findViewById(R.id.end_call).performClick();
            AppHarness.idle();
            // The BYE must carry the INVITE's Call-ID, so it ends that very call.
            assertEquals(AppHarness.header(invite, "Call-ID"), AppHarness.header(peer.expect("BYE 1002"), "Call-ID"));
            assertTrue(screen.isFinishing());
            // The call is logged once it ends, as type 0.
            waitFor(() -> calls().equals("1002:0"));
        }
    }

    @Test
    public void peerCallOpensTheCallScreenToAnswerAndThePeersByeEndsIt() throws Exception {
        app.registered();
        try (AppHarness.Peer peer = app.new Peer("1002", "secret2")) {
            // The peer invites the registered 1001, and the app rings back with 180 before any
            // screen is shown.
            peer.send("INVITE", "1001", "c1", "", "");
            peer.expect("SIP/2.0 180");
            // started(0) picks up the screen opened for the incoming call without moving the
            // clock.
            CallFrameGUIActivity screen = open(CallFrameGUIActivity.class, started(0));
            assertEquals("1002", text(screen, R.id.call_number));
            screen.findViewById(R.id.answer_call).performClick();
            AppHarness.idle();
            // Tapping answer sends 200 to the peer.
            peer.expect("SIP/2.0 200");
            waitFor(() -> text(screen, R.id.call_duration).startsWith("Duration"));
            // The peer's BYE in call c1 closes the screen, and the call is logged as type 1.
            peer.send("BYE", "1001", "c1", "", "");
            waitFor(screen::isFinishing);
            waitFor(() -> calls().equals("1002:1"));
        }
    }

    @Test
    public void callToANonUserRefusedBeforeItsScreenIsUpShowsTheReasonAndCloses() {
        app.registered();
        // 5555 has no account on the switch, so the call is refused and logged before its screen
        // is opened.
        Intent call = dial("5555");
        waitFor(() -> calls().equals("5555:0"));
        // Opened after the refusal, the screen still shows the reason and closes at once.
        CallFrameGUIActivity screen = open(CallFrameGUIActivity.class, call);
        assertEquals("Not Found", text(screen, R.id.call_status));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unregisteredCallGoesCallThroughToTheAccessNumber() {
        // A wrong password keeps the app unregistered, which sends the dialled call out as a
        // call-through.
        AppHarness.prefs().edit().putString("username", "1001").putString("password", "wrong").commit();
        app.start();
        waitFor(() -> ITelMobileDialerGUI.infoText.equals("Wrong user name or password"));
        ((TextView) pad.findViewById(R.id.dial_number)).setText("+880 1712-345678");
        pad.findViewById(R.id.call).performClick();
        // The app first broadcasts its call-through request and starts no activity at once; the
        // ACTION_CALL comes later, hence the 300 ms steps.
        waitFor(() -> !shadowOf(context).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(context).getNextStartedActivity());
        Intent call = started(300);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // "+880 1712-345678" is cut down to its digits and placed after the access number and a
        // comma.
        assertEquals("tel:0800123456,8801712345678", call.getData().toString());
        // The app's own call-through dial passes the native interception unchanged.
        assertEquals("0800123456,8801712345678", nativeCall("0800123456,8801712345678"));
    }

    /** A native outgoing call; returns the number it goes on with (null: the app took it over). */
    String nativeCall(String number) {
        String[] result = new String[1];
        // An ordered broadcast whose initial result data is the number. A receiver that takes the
        // call over sets it to null, and the final receiver reads what is left.
        context.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    public void onReceive(Context c, Intent i) {
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        AppHarness.idle();
        return result[0];
    }

    @Test
    public void nativeCallOpensTheDialogueUnlessACallThroughIsStartingOrRunning() {
        app.registered();
        // While registered, a native call to 1002 is taken over: it goes on with null, opens
        // OutgoingCallDialogue and puts 1002 into the pad.
        assertNull(nativeCall("1002"));
        OutgoingCallDialogue dialogue = open(OutgoingCallDialogue.class, shadowOf(context).getNextStartedActivity());
        assertEquals("1002", text(dialogue, R.id.dialogue_number));
        assertEquals("1002", text(pad, R.id.dial_number));

        // After this outgoingcall broadcast the next native call passes through once, and the one
        // after is taken over again.
        context.sendBroadcast(new Intent("com.elvalio.itelmobiledialer.outgoingcall"));
        AppHarness.idle();
        assertEquals("1003", nativeCall("1003"));
        assertNull(nativeCall("1003"));
        // Consumes the dialogue started by the second 1003, so the later null checks see only new
        // starts.
        shadowOf(context).getNextStartedActivity();
        // With canStartCall false the call passes through and no dialogue starts.
        DialerService.canStartCall = false;
        assertEquals("1004", nativeCall("1004"));
        assertNull(shadowOf(context).getNextStartedActivity());
        // integratewithdialer 0 turns interception off even when a call could start.
        AppHarness.prefs().edit().putInt("integratewithdialer", 0).commit();
        DialerService.canStartCall = true;
        assertEquals("1005", nativeCall("1005"));
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void routeCallFollowsDialModeAndNetworkPreferences() {
        DialerService service = app.registered();
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported connected so the Wi-Fi preference decides the route.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With default preferences a call on Wi-Fi goes over VoIP to the call screen.
        assertEquals(CallFrameGUIActivity.class.getName(), dial("5555").getComponent().getClassName());
        // Setting wifion to call-through turns the same call into ACTION_CALL.
        AppHarness.prefs().edit().putInt("wifion", R.id.wifi_on_call_through).commit();
        assertEquals(Intent.ACTION_CALL, dial("5555").getAction());
        // Without Wi-Fi the mobile setting gon decides, which by default is still VoIP.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(CallFrameGUIActivity.class.getName(), dial("5555").getComponent().getClassName());
        AppHarness.prefs().edit().putInt("gon", R.id.g_on_call_through).commit();
        assertEquals(Intent.ACTION_CALL, dial("5555").getAction());
        // dialmode 1 opens OutgoingCallDialogue first and passes the number as phonenumber.
        AppHarness.prefs().edit().putInt("dialmode", 1).commit();
        assertEquals("5555", open(OutgoingCallDialogue.class, dial("5555")).getIntent().getStringExtra("phonenumber"));
    }
}
