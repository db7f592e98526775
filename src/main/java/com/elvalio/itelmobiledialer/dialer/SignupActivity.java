/*
 * Two-step sign-up screen. The signup button asks the service for "signup" with the typed number.
 * The local receiver listens on the signupintent action. On "sms_ack" it reveals the PIN layout,
 * on "success" it closes the screen, and otherwise it shows any "updateinfo" text. The PIN button
 * broadcasts the number and the PIN together on the dialer GUI action.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

/**
 * Sign-up: the phone number is sent first; once the switch has sent the PIN by SMS ("sms_ack"),
 * the PIN is asked for and sent with the number.
 */
public class SignupActivity extends Activity {
    private EditText phoneField;
    private EditText pinField;

    private BroadcastReceiver signupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equals on the constant lets a missing requesttype (null) simply fall
            // through. The updateinfo extra is only used when requesttype is neither value.
            if ("sms_ack".equals(intent.getStringExtra("requesttype"))) {
                findViewById(R.id.pin_layout).setVisibility(View.VISIBLE);
            } else if ("success".equals(intent.getStringExtra("requesttype"))) {
                finish();
            } else if (intent.hasExtra("updateinfo")) {
                ((TextView) findViewById(R.id.info)).setText(intent.getStringExtra("updateinfo"));
            }
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signup_button:
                // The number is sent as typed, with no trimming or check for an empty field.
                SendMessageActivity.sendDialerIntent(this, "signup", phoneField.getText().toString());
                break;
            case R.id.pin_button:
                // The phone field is read again at PIN time, so if the user edits it after
                // sign-up, the PIN goes with the new text.
                Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                // The array order is fixed: index 0 is the phone number and index 1 is the PIN.
                intent.putExtra("pin", new String[] { phoneField.getText().toString(), pinField.getText().toString() });
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_signup);
        phoneField = (EditText) findViewById(R.id.signup_phone);
        pinField = (EditText) findViewById(R.id.signup_pin);
        // The receiver is registered only after both fields are found, because its handling reads
        // views of this layout.
        LocalBroadcastManager.getInstance(this).registerReceiver(signupReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signupReceiver);
        super.onDestroy();
    }
}
