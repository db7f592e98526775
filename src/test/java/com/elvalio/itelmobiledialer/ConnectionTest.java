package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void registersAndShowsTheBalance() {
        ITelMobileDialerGUI pad = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
        app.registered();
        TextView balance = pad.findViewById(R.id.balance_text);
        AppHarness.waitFor(() -> balance.getText().toString().contains("25.00"));
        assertTrue(app.phoneSwitch.isRegistered("1001"));
    }
}
