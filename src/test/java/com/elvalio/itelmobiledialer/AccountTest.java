/*
 * Robolectric tests that run the dial pad, signup, top-up, advertisements, contact details and the
 * resource checksum against an AppHarness, which holds the switch and the DialerService. setUp
 * gives each test a fresh harness and dial pad, and tearDown stops the harness. app.start or
 * app.registered decides whether the service runs unregistered or as user 1001. Most checks poll
 * through waitFor, because replies come back asynchronously.
 */
package com.elvalio.itelmobiledialer;

import static com.elvalio.itelmobiledialer.AppHarness.prefs;
import static com.elvalio.itelmobiledialer.AppHarness.waitFor;
import static com.elvalio.itelmobiledialer.ConnectionTest.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    AppHarness app;
    Application context = RuntimeEnvironment.getApplication();
    /**
     * Records the activities started from the application. peek looks at the next one without
     * taking it, and get takes it.
     */
    ShadowApplication started = shadowOf(context);
    ITelMobileDialerGUI pad;
    TextView info;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        // infoText is static, so it is cleared before the dial pad is built, which keeps one
        // test's text out of the next.
        ITelMobileDialerGUI.infoText = "";
        pad = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
        info = pad.findViewById(R.id.info_text);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Polls the dial pad's info line until it shows exactly the given text.
     */
    void waitForInfo(String text) {
        waitFor(() -> info.getText().toString().equals(text));
    }

    @Test
    public void freshInstallSignsUpWithPhoneAndPinThenRegisters() {
        app.start();
        waitFor(() -> started.peekNextStartedActivity() != null);
        Intent intent = started.getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), intent.getComponent().getClassName());
        // The connect intent is sent only after the push id is stored. While unregistered, the pad
        // shows an advertisement, and the assertNull checks that no further activity was started.
        waitFor(() -> prefs().getString("gcm_registration_id", "").length() > 0);
        SendMessageActivity.sendDialerIntent(context, "connect", "");
        waitForInfo("Top up your account today");
        assertNull(started.getNextStartedActivity());

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        TextView signupInfo = signup.findViewById(R.id.info);
        EditText phone = signup.findViewById(R.id.signup_phone);
        // A two-digit number is refused with a message instead of getting a PIN.
        phone.setText("12");
        signup.findViewById(R.id.signup_button).performClick();
        waitFor(() -> signupInfo.getText().toString().equals("Cannot send a PIN to 12"));
        phone.setText("5550001234");
        signup.findViewById(R.id.signup_button).performClick();
        waitFor(() -> signup.findViewById(R.id.pin_layout).getVisibility() == View.VISIBLE);
        EditText pin = signup.findViewById(R.id.signup_pin);
        // The switch's PIN with one digit appended is wrong, and no username may be stored after
        // it.
        pin.setText(app.phoneSwitch.pinFor("5550001234") + "1");
        signup.findViewById(R.id.pin_button).performClick();
        waitFor(() -> signupInfo.getText().toString().equals("Wrong PIN"));
        assertEquals("", prefs().getString("username", ""));
        // The right PIN finishes signup and leaves the number registered at the switch.
        pin.setText(app.phoneSwitch.pinFor("5550001234"));
        signup.findViewById(R.id.pin_button).performClick();
        waitFor(() -> SIPProvider.registered);
        assertTrue(signup.isFinishing());
        assertTrue(app.phoneSwitch.isRegistered("5550001234"));
    }

    @Test
    public void topUpShowsTheUnpaidAnswer() {
        // Registered user 1001 presses top-up, and the switch's answer text reaches the info line.
        app.registered();
        pad.findViewById(R.id.top_up).performClick();
        waitForInfo("Top-up not paid");
    }

    @Test
    public void advertisementTextChangesOverTime() throws Exception {
        app.registered();
        waitForInfo("Registered as 1001");
        // later(10) from ConnectionTest is called between the steps. Each step expects the next
        // advertisement text after the registration message.
        later(10);
        waitForInfo("Top up your account today");
        later(10);
        waitForInfo("Call your friends for less");
    }

    @Test
    public void contactDetailsFromTheChatListItsNumbersAndATapOffersCallSmsAndIm() {
        // Ann has two numbers. Opening details from the chat's contact image lists both, and row 1
        // holds the second number.
        AppHarness.contacts().addContact("Ann", new String[] {"5550001", "5550002"}, null);
        app.registered();
        Robolectric.buildActivity(SendMessageActivity.class, new Intent().putExtra("number", "5550001")).setup().get()
                .findViewById(R.id.contact_image).performClick();
        ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class,
                started.getNextStartedActivity()).setup().get();
        ListView numbers = details.findViewById(R.id.number_list);
        assertEquals(2, numbers.getAdapter().getCount());
        View row = numbers.getAdapter().getView(1, null, numbers);
        assertEquals("5550002", ((TextView) row.findViewById(R.id.number)).getText().toString());
        // Tapping a row reveals the call, SMS and IM buttons. IM starts an activity that carries
        // that row's number.
        row.performClick();
        View options = details.findViewById(R.id.options_buttons);
        assertEquals(View.VISIBLE, options.getVisibility());
        assertTrue(options.findViewById(R.id.call_button).isShown() && options.findViewById(R.id.sms_button).isShown());
        options.findViewById(R.id.ims_button).performClick();
        waitFor(() -> started.peekNextStartedActivity() != null);
        assertEquals("5550002", started.getNextStartedActivity().getStringExtra("number"));
    }

    @Test
    public void checksumIsStableAndFollowsTheStrings() {
        // Two calls on the same resources must agree.
        long sum = DeviceUtils.getResourceChecksum(context);
        assertEquals(sum, DeviceUtils.getResourceChecksum(context));
        Resources res = context.getResources();
        // These Resources return a different text only for today through getText. The sum must
        // then differ, so the string text is part of the checksum.
        Resources changed = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public CharSequence getText(int id) {
                return id == R.string.today ? "Heute" : super.getText(id);
            }
        };
        assertNotEquals(sum, DeviceUtils.getResourceChecksum(new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return changed;
            }
        }));
    }
}
