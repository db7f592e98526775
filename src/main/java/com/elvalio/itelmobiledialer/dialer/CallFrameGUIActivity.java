/*
 * onCreate shows the number from the intent, hides the answer button unless the call is incoming,
 * and registers for local dialer broadcasts. The receiver updates the status and duration lines
 * and closes the screen when the call ends. The buttons send commands to the dialer through
 * sendDialerIntent, and onDestroy unregisters the receiver.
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
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

/**
 * The call screen: the number, the status and duration sent on "broadcastfromdialer", an end
 * button and, for an incoming call, an answer button.
 */
public class CallFrameGUIActivity extends Activity {
    private TextView statusView;
    private TextView durationView;

    private BroadcastReceiver dialerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("display_status")) {
                statusView.setText(intent.getStringExtra("display_status"));
            }
            if (intent.hasExtra("display_duration")) {
                durationView.setText(intent.getStringExtra("display_duration"));
            }
            // Either extra closes the screen, whatever else the intent carries.
            if (intent.hasExtra("call_finish") || intent.hasExtra("stop_dialogue")) {
                finish();
            }
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.end_call:
                SendMessageActivity.sendDialerIntent(this, "endcall", "");
                // Closes right away without waiting for a call_finish broadcast.
                finish();
                break;
            case R.id.answer_call:
                SendMessageActivity.sendDialerIntent(this, "answercall", "");
                // Hidden after answering so the answer command is not sent twice; the screen stays
                // open.
                v.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_call_frame);
        statusView = (TextView) findViewById(R.id.call_status);
        durationView = (TextView) findViewById(R.id.call_duration);
        ((TextView) findViewById(R.id.call_number)).setText(getIntent().getStringExtra("number"));
        // Written with the constant first, so a missing extra counts as not incoming.
        if (!"incoming".equals(getIntent().getStringExtra("from_dialer"))) {
            findViewById(R.id.answer_call).setVisibility(View.GONE);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
                new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
        // Broadcasts sent before registration are missed, so the current status and end state come
        // from DialerService's static fields. A call that ended before this screen opened closes
        // it at once.
        statusView.setText(DialerService.callStatus);
        if (DialerService.callFinished) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
        super.onDestroy();
    }
}
