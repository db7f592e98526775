package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

/**
 * Dialog that offers to place a call through the app, as VoIP or as a call-through, or to cancel
 * it. The choice is sent as "callvoip" / "callthrough", so dial mode 1, which opens this dialog
 * from routeCall, does not open it again.
 */
public class OutgoingCallDialogue extends Activity {
    private String number;

    /**
     * Every click closes the dialog, including cancel and any other id; only the two call buttons
     * send anything.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_voip:
                SendMessageActivity.sendDialerIntent(this, "callvoip", number);
                break;
            case R.id.call_through:
                SendMessageActivity.sendDialerIntent(this, "callthrough", number);
                break;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outgoing_call_dialogue);
        // Null if the extra is missing; the number is sent as it is.
        number = getIntent().getStringExtra("phonenumber");
        ((TextView) findViewById(R.id.dialogue_number)).setText(number);
    }
}
