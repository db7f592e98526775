/*
 * Launcher activity with four tabs (dial pad, call log, messages, SMS), each running its own
 * activity through a content Intent. It also starts and binds DialerService and relays
 * "splash_intent" broadcasts into the UI. Those broadcasts can show a network toast, open the
 * operator-code dialog, fill the operator name and website views, or relabel the messages tab. The
 * tabLabels list is filled in the same order as the tabs, so list index 2 is always the messages
 * tab. Other screens call selectNumber, goBack and handleBackKey to move the user back to the dial
 * pad.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: hosts the dial pad, call log, messages and SMS tabs, starts and binds the service and
 * receives its "splash_intent" broadcasts.
 */
public class RootActivity extends TabActivity {
    private TabHost tabHost;
    private TextView operatorNameView;
    private TextView operatorWebsiteView;
    /**
     * Each indicator view is kept in the order addTab was called, so a list index is also a tab
     * index; setTabText and the messages-tab checks depend on this.
     */
    private final List<TextView> tabLabels = new ArrayList<TextView>();

    /**
     * Both callbacks do nothing; the connection is kept in a field only so that onDestroy can
     * unbind the same object it bound.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private BroadcastReceiver splashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is checked on its own, so one intent can, for example, carry both
            // operator_name and operator_website and update both views.
            if (intent.hasExtra("newtork_unavialble")) {
                Toast.makeText(RootActivity.this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
            }
            if (intent.hasExtra("get_operator")) {
                askOperator();
            }
            if (intent.hasExtra("operator_name")) {
                operatorNameView.setText(intent.getStringExtra("operator_name"));
            }
            if (intent.hasExtra("operator_website")) {
                operatorWebsiteView.setText(intent.getStringExtra("operator_website"));
            }
            // The label is only marked as new when the user is not already on the messages tab;
            // opening that tab restores the plain label through the tab-change listener.
            if (intent.hasExtra("show_tab_notification") && tabHost.getCurrentTab() != 2) {
                setTabText(2, R.string.tab_messages_new);
            }
        }
    };

    /**
     * The Intent content makes TabActivity start activityClass inside the tab, and the TextView
     * becomes the tab's indicator.
     */
    private void addTab(String tag, int labelId, Class activityClass) {
        TextView label = new TextView(this);
        label.setText(labelId);
        label.setGravity(Gravity.CENTER);
        tabLabels.add(label);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label)
                .setContent(new Intent(this, activityClass)));
    }

    /**
     * The index must be below the number of tabs added (4 after onCreate), or ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    private void setTabText(int index, int textId) {
        tabLabels.get(index).setText(textId);
    }

    /**
     * The field is prefilled from R.string.primary_opcode. On OK, commit writes op_code to the
     * "MobileDialer" preferences synchronously, before the "connect" request is sent. There is no
     * cancel button; dismissing the dialog with back leaves the stored code unchanged.
     */
    final void askOperator() {
        final EditText opCodeEdit = new EditText(this);
        opCodeEdit.setText(getString(R.string.primary_opcode));
        new AlertDialog.Builder(this)
                .setTitle(R.string.operator_code)
                .setView(opCodeEdit)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                                .putString("op_code", opCodeEdit.getText().toString()).commit();
                        SendMessageActivity.sendDialerIntent(RootActivity.this, "connect", "");
                    }
                })
                .show();
    }

    /**
     * The activity switches to the dial pad first, then sends the number as a local broadcast on
     * the dial pad's action, so it arrives at the tab that is now showing.
     */
    public void selectNumber(String number) {
        tabHost.setCurrentTab(0);
        Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        intent.putExtra("com.elvalio.itelmobiledialer.message.update_number", number);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void goBack() {
        tabHost.setCurrentTab(0);
    }

    /**
     * On the dial pad tab the whole task goes to the background instead of finishing. On any other
     * tab, the user returns to the dial pad.
     */
    public void handleBackKey() {
        if (tabHost.getCurrentTab() == 0) {
            moveTaskToBack(true);
        } else {
            goBack();
        }
    }

    public void showDialerTabs() {
        tabHost.getTabWidget().setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_layout);
        operatorNameView = (TextView) findViewById(R.id.operator_name);
        operatorWebsiteView = (TextView) findViewById(R.id.operator_website);

        tabHost = getTabHost();
        addTab("dialpad", R.string.tab_dialpad, ITelMobileDialerGUI.class);
        addTab("calllog", R.string.tab_calllog, CallLogActivity.class);
        addTab("messages", R.string.tab_messages, IMSFragmentActivity.class);
        addTab("sms", R.string.tab_sms, SMSHistoryFragmentActivity.class);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The tabId is the tag passed to addTab, so "messages" matches tab index 2.
                if (tabId.equals("messages")) {
                    setTabText(2, R.string.tab_messages);
                }
            }
        });

        // Registered before the service starts, so its first broadcasts (e.g. get_operator) arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));
        // The service is started as well as bound, so unbinding in onDestroy does not by itself
        // stop it.
        Intent serviceIntent = new Intent(this, DialerService.class);
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the activity is torn down, so no later broadcast touches
        // views that are gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
