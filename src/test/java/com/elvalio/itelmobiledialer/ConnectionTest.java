/*
 * Checks how the app starts up and reaches the switch. It covers the launcher starting the service
 * and its tabs, registration and its display, retries and their error reasons, the operator code
 * prompt and waiting for the network. Tests edit preferences through AppHarness.prefs, start the
 * service with app.start or app.registered, and then wait on texts, toasts, dialogs or
 * SIPProvider.registered. launch opens RootActivity as the launcher would. later moves the main
 * looper clock in small steps and gives background threads real time between them.
 */
package com.elvalio.itelmobiledialer;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static com.elvalio.itelmobiledialer.AppHarness.prefs;
import static com.elvalio.itelmobiledialer.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        // infoText is static and checked by exact text, so each test clears it.
        ITelMobileDialerGUI.infoText = "";
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Built with the MAIN/LAUNCHER intent the home screen sends.
     */
    static RootActivity launch() {
        return Robolectric.buildActivity(RootActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Lets the app's clock run on by the given seconds, a quarter second at a time. */
    static void later(int seconds) throws Exception {
        // Four 250 ms steps per second, each followed by a 20 ms real sleep: later(3) is 12 steps
        // that move the clock 3 s over about 240 ms.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }

    @Test
    public void launcherStartsTheServiceAndShowsItsFourTabs() {
        RootActivity root = launch();
        // Creating the root starts DialerService.
        assertEquals(DialerService.class.getName(),
                shadowOf(root.getApplication()).getNextStartedService().getComponent().getClassName());
        String[] tags = {"dialpad", "calllog", "messages", "sms"};
        Class[] tabs = {ITelMobileDialerGUI.class, CallLogActivity.class, IMSFragmentActivity.class,
                SMSHistoryFragmentActivity.class};
        for (int i = 0; i < tags.length; i++) {
            // Each tab's content is an intent naming its activity, read back from the TabHost spec
            // by its tag.
            Intent intent = shadowOf(shadowOf(root.getTabHost()).getSpecByTag(tags[i])).getContentAsIntent();
            assertEquals(tabs[i].getName(), intent.getComponent().getClassName());
            ActivityController<Activity> child = Robolectric.buildActivity(tabs[i], intent);
            // The child gets root as its parent, as inside a tab, before it is set up.
            shadowOf(child.get()).setParent(root);
            ViewGroup content = child.setup().get().findViewById(android.R.id.content);
            assertTrue(tags[i], content.getChildCount() > 0);
        }
    }

    @Test
    public void registersAndShowsTheBalance() {
        // Built before registration; these screens must still end up showing the registered state.
        ITelMobileDialerGUI pad = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
        Activity sms = Robolectric.buildActivity(SMSHistoryFragmentActivity.class).setup().get();
        app.registered();
        TextView balance = pad.findViewById(R.id.balance_text);
        // The balance arrives after registration, so the test waits for it.
        waitFor(() -> balance.getText().toString().contains("25.00"));
        assertTrue(app.phoneSwitch.isRegistered("1001"));
        // A chat opened after registration must show the registered state as well.
        Activity chat = Robolectric.buildActivity(SendMessageActivity.class, new Intent().putExtra("number", "1002"))
                .setup().get();
        AppHarness.idle();
        assertEquals(R.drawable.active, shadowOf(((ImageView) pad.findViewById(R.id.registration_image)).getDrawable())
                .getCreatedFromResId());
        for (Activity screen : new Activity[] {pad, sms, chat}) {
            // The pad shows its info in info_text and the other screens in info; those others also
            // set registration_status to the active drawable.
            assertEquals("Registered as 1001", ((TextView) screen.findViewById(
                    screen == pad ? R.id.info_text : R.id.info)).getText().toString());
            if (screen != pad)
                assertEquals(R.drawable.active, shadowOf(screen.findViewById(R.id.registration_status).getBackground())
                        .getCreatedFromResId());
        }
    }

    @Test
    public void triesAgainWhileTheSwitchIsAwayAndKeepsTheReasonOfAWrongPassword() throws Exception {
        TextView info = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get().findViewById(R.id.info_text);
        // The configured port is kept for later; port 1 makes attempts fail to reach the switch.
        String port = prefs().getString("switch_port", "");
        prefs().edit().putString("switch_port", "1").putString("username", "1001").putString("password", "wrong").commit();
        app.start();
        // Four seconds of real time for the failed attempt before the failure text is awaited.
        Thread.sleep(4000);
        waitFor(() -> info.getText().toString().equals(info.getContext().getString(R.string.connection_failed)));
        prefs().edit().putString("switch_port", port).commit();
        // With the port restored, three seconds on the app's clock bring the next attempt, which
        // reaches the switch and is refused for the password.
        later(3);
        waitFor(() -> info.getText().toString().equals("Wrong user name or password"));
        assertFalse(SIPProvider.registered);
        List<String> shown = new ArrayList<>();
        // From here on, every info update sent to the dial pad is recorded.
        LocalBroadcastManager.getInstance(info.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                shown.add(i.getStringExtra("updateinfo"));
            }
        }, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        // Thirteen more seconds of retries must never bring back connection_failed, so the
        // wrong-password reason stays.
        later(13);
        assertFalse(shown.contains(info.getContext().getString(R.string.connection_failed)));
        prefs().edit().putString("password", "secret1").commit();
        // "connect" makes the service try again with the corrected password.
        SendMessageActivity.sendDialerIntent(info.getContext(), "connect", "");
        waitFor(() -> SIPProvider.registered);
    }

    @Test
    public void launcherAsksForTheOperatorCodeAgainWhenTheSwitchRefusesItThenConnects() {
        // An empty op_code makes the launcher ask for one.
        prefs().edit().putString("op_code", "").putString("username", "1001").putString("password", "secret1").commit();
        TextView info = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get().findViewById(R.id.info_text);
        launch();
        app.start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = (EditText) shadowOf(dialog).getView();
        // The prompt is prefilled with primary_opcode.
        assertEquals(dialog.getContext().getString(R.string.primary_opcode), code.getText().toString());
        code.setText("9999");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once 9999 is refused, a new dialog replaces this one and the info line gives the reason.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("Unknown operator code 9999", info.getText().toString());
        // Confirming the new dialog as it comes leads to registration.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> SIPProvider.registered);
    }

    @Test
    public void withoutNetworkTheLauncherIsToldAndTheServiceConnectsWhenItIsBack() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Both the active network and the mobile network are removed, so the app sees no network
        // at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(TYPE_MOBILE, null);
        prefs().edit().putString("username", "1001").putString("password", "secret1").commit();
        launch();
        app.start();
        waitFor(() -> context.getString(R.string.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        // A topup request while offline is answered with the not-registered toast.
        SendMessageActivity.sendDialerIntent(context, "topup", "");
        waitFor(() -> context.getString(R.string.dialer_not_registered).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(cm).setActiveNetworkInfo(network);
        // The network returns, and the connectivity broadcast makes the service connect.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> SIPProvider.registered);
    }
}
