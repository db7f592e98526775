/*
 * onCreate binds the views, restores the last info line and the SIP registration icon, and
 * registers for the dial-pad local broadcast. The receiver checks each extra on its own, so one
 * intent can carry several updates. Clicks send call, balance-refresh or top-up commands to the
 * service through sendDialerIntent. The back key is handed to the parent RootActivity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

/**
 * The dial pad tab: a number field and a call button, and what the service sends on the dial-pad
 * intent. infoText keeps the last info line for the SMS screens; isActive is true while the pad is
 * on screen.
 */
public class ITelMobileDialerGUI extends Activity {
    /**
     * Static, so it outlives this activity; onCreate shows it again and other screens can read it.
     */
    public static String infoText = "";
    /**
     * Set by onResume and cleared by onPause.
     */
    public static boolean isActive;

    private EditText numberField;
    private TextView infoView;
    private TextView balanceView;
    private TextView statusView;
    private ImageView registrationImage;

    private BroadcastReceiver dialpadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The static field is updated before the view so that it is current even when read
            // elsewhere.
            if (intent.hasExtra("updateinfo")) {
                infoText = intent.getStringExtra("updateinfo");
                infoView.setText(infoText);
            }
            if (intent.hasExtra("isregistered")) {
                showRegistration(intent.getBooleanExtra("isregistered", false));
            }
            if (intent.hasExtra("com.elvalio.itelmobiledialer.message.update_balance")) {
                balanceView.setText(intent.getStringExtra("com.elvalio.itelmobiledialer.message.update_balance"));
            }
            if (intent.hasExtra("com.elvalio.itelmobiledialer.message.update_number")) {
                String number = intent.getStringExtra("com.elvalio.itelmobiledialer.message.update_number");
                // An empty number is ignored, so the text already typed in the field stays.
                if (number.length() > 0) {
                    numberField.setText(number);
                }
            }
            if (intent.hasExtra("com.elvalio.itelmobiledialer.message.update_display_status")) {
                statusView.setText(intent.getStringExtra("com.elvalio.itelmobiledialer.message.update_display_status"));
            }
            if (intent.hasExtra("com.elvalio.itelmobiledialer.message.reset_text")) {
                numberField.setText("");
            }
            // This writes the same status line as update_display_status, so when both extras come
            // in one intent rate_duration wins.
            if (intent.hasExtra("rate_duration")) {
                statusView.setText(intent.getStringExtra("rate_duration"));
            }
        }
    };

    private void showRegistration(boolean registered) {
        registrationImage.setImageResource(registered ? R.drawable.active : R.drawable.inactive);
    }

    public void onClick(View v) {
        String number = numberField.getText().toString();
        // With an empty field, tapping call does nothing.
        if (v.getId() == R.id.call && number.length() > 0) {
            SendMessageActivity.sendDialerIntent(this, "call", number);
        } else if (v.getId() == R.id.balance_text) {
            SendMessageActivity.sendDialerIntent(this, "refreshbalance", "");
        } else if (v.getId() == R.id.top_up) {
            SendMessageActivity.sendDialerIntent(this, "topup", "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_dialpad);
        numberField = (EditText) findViewById(R.id.dial_number);
        infoView = (TextView) findViewById(R.id.info_text);
        balanceView = (TextView) findViewById(R.id.balance_text);
        statusView = (TextView) findViewById(R.id.status_text);
        registrationImage = (ImageView) findViewById(R.id.registration_image);
        // Shows state the receiver could not deliver, because broadcasts sent before registration
        // are lost.
        infoView.setText(infoText);
        showRegistration(SIPProvider.registered);
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Assumes the pad runs embedded in a RootActivity. Returning true consumes the key, so the
        // activity is not finished by default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((RootActivity) getParent()).handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
