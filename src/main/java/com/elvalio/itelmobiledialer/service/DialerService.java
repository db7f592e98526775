/*
 * Runs in the background and owns the dialer's connection, call routing, message storage and UI
 * updates. onCreate builds a background HandlerThread and loads preferences, then registers
 * receivers and observers, starts the connection and takes CPU and Wi-Fi locks. onDestroy undoes
 * those registrations and locks and starts the stop-connection thread. Helper objects created in
 * field initialisers each get this service instance, so they act on its fields directly. Screens
 * are updated through local broadcasts on a few fixed actions, and routeCall chooses between VoIP
 * and carrier call-through.
 */
package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogObserver;
import com.elvalio.itelmobiledialer.data.CallData;
import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.data.MessageEntry;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.media.MediaManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.topup.TopUpClient;
import com.elvalio.itelmobiledialer.util.AppTracker;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.itelmobiledialer.util.NumberUtil;
import com.elvalio.itelmobiledialer.util.SessionState;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DialerService extends Service {
    /**
     * Set from the package's versionName in onCreate; it stays null if that lookup throws.
     */
    public static String appVersion;
    /**
     * Filled by loadLastContacts and written out by saveLastContacts.
     */
    public static volatile List lastContacts;
    public static volatile SessionState stateHolder;
    /**
     * Cleared in onDestroy; startConnection reports a missing network only while this is false.
     */
    public static volatile boolean isRunning = false;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service instance is
     * live.
     */
    static DialerService instance = null;
    public static volatile boolean ready = true;
    public static volatile boolean busy = false;
    public static Object stateLock = new Object();
    /**
     * Reset in onCreate; initSplash sets it once credentials are found missing, and after that
     * initSplash skips the signup path.
     */
    public static boolean needsSignup = false;
    public static boolean isConnected = false;
    static boolean registrationInProgress = false;
    /**
     * placeCallThrough sets this to true and canStartCall to false in the same step.
     */
    public static boolean callThroughActive = false;
    public static Object contactsLock = new Object();
    public static boolean canStartCall = true;
    /**
     * Holds the last text passed to broadcastStatusText.
     */
    public static volatile String callStatus = "";
    /**
     * Set to false when openCallScreen runs and to true in broadcastCallFinish.
     */
    public static volatile boolean callFinished;
    ContactStore messageDatabase;
    SharedPreferences preferences;
    private ContentResolver contentResolver;
    /**
     * For monitoring new call log in content provider.
     */
    private CallLogObserver callLogObserver;
    /**
     * Taken when the service object is built and read again at the start of initSplash.
     */
    StunInfo stunInfo = SIPProvider.getStunInfo();
    private MediaManager mediaManager;

    private PowerManager.WakeLock cpuWakeLock;
    private WifiManager.WifiLock wifiLock;
    private String operatorName;
    private String operatorWebsite;
    private AppTracker notifier;
    /**
     * Index into the advertisement texts that initSplash uses to pick operatorWebsite.
     */
    int adIndex;
    volatile boolean adRotating;
    SIPProvider sipProvider;
    /**
     * Stays null until onCreate, so any method that posts to it must run after onCreate.
     */
    ServiceHandler handler = null;
    private final IBinder binder = new ServiceBinder(this);
    /**
     * These helpers receive the service in field initialisers, which run before onCreate has set
     * preferences, handler or sipProvider.
     */
    private PhoneStateHandler phoneStateListener = new PhoneStateHandler(this);
    private ConnectRunnable connectRunnable = new ConnectRunnable(this);
    /**
     * Receiver for outgoing calls.
     */
    BroadcastReceiver outgoingCallReceiver = new DialCallReceiver(this);
    /**
     * Receiver for network connectivity change.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    Runnable startRunnable = new StartRunnable(this);
    Runnable stopRunnable = new StopRunnable(this);
    Runnable retryRunnable = new RetryRunnable(this);
    Runnable timeoutRunnable = new TimeoutRunnable(this);
    private BroadcastReceiver dialerGuiReceiver = new DialerGuiReceiver(this);
    /**
     * The same object is passed to CallLogObserver in onCreate and filled in by placeCallThrough.
     */
    private CallData callData = new CallData();
    long lastTime = 0L;
    long lastDuration = 0L;
    long retryDelay = 2000L;
    private final ContentObserver contactsObserver = new ContactsObserver(this);
    private BroadcastReceiver newOutgoingCallReceiver = new OutgoingCallReceiver(this);

    private BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);
    NotificationRunnable notificationRunnable = new NotificationRunnable(this);
    AdRunnable adRunnable = new AdRunnable(this);
    ArrayList pendingList = null;

    /**
     * Synchronized ensures the only single thread would execute code within this block in a synchronized scope.
     */
    synchronized final void startConnection() {
        // There are three outcomes. If the service isn't running and there is no network, the
        // splash screen is told. Otherwise, with no stored operator code, the splash screen is
        // asked for one. Otherwise ConnectRunnable runs on a new thread, so the caller never waits
        // on the network. Example: running, no network, op_code "1234" leads to the thread being
        // started.
        if (!isRunning && !DeviceUtils.isNetworkConnected(this))
            broadcastToSplash("newtork_unavialble", "");
        else if (getOpCode().length() == 0)
            requestOperator();
        else
            new Thread(connectRunnable).start();
    }

    /**
     * A new StopConnectionThread is started on each call, so the stop work never runs on the
     * caller's thread.
     */
    final void stopConnectionThread() {
        new StopConnectionThread(this).start();
    }
    /**
     * Returns an empty string when nothing is stored; saveAccess relies on this to write only
     * once.
     */
    private String getAccess() {
		return this.preferences.getString("access", "");
	}

    // chooses between VoIP and call-through depending on the active network and the user's settings
    static void routeCall(DialerService service, String number) {
        // Without a SIP provider the mode counts as 0, the network-based choice.
        switch (service.sipProvider != null ? service.sipProvider.getDialMode() : 0) {
            // The checks run in order and the first match wins. Example: registered, on Wi-Fi,
            // with wifion unset, the default wifi_on_voip gives VoIP. Registered on mobile data
            // with gon set to g_on_call_through gives call-through. If no branch matches, no call
            // is placed.
            case 0:
                // Call-through is used when SIP is not registered (or has no provider yet), or when
                // there is no network at all.
                if (service.sipProvider == null || !SIPProvider.registered || !DeviceUtils.isNetworkConnected(service)) {
                    service.placeCallThrough(number);
                    break;
                }
                if (DeviceUtils.isWifiConnected(service)
                        && service.preferences.getInt("wifion", R.id.wifi_on_voip) == R.id.wifi_on_voip) {
                    service.placeVoipCall(number);
                    break;
                }
                if (DeviceUtils.isWifiConnected(service)
                        && service.preferences.getInt("wifion", R.id.wifi_on_voip) == R.id.wifi_on_call_through) {
                    service.placeCallThrough(number);
                    break;
                }
                if (DeviceUtils.isMobileConnected(service)
                        && service.preferences.getInt("gon", R.id.g_on_voip) == R.id.g_on_voip) {
                    service.placeVoipCall(number);
                    break;
                }
                if (DeviceUtils.isMobileConnected(service)
                        && service.preferences.getInt("gon", R.id.g_on_voip) == R.id.g_on_call_through) {
                    service.placeCallThrough(number);
                }
                break;
            // Mode 1 hands the choice to DialModeThread; any other mode places nothing.
            case 1:
                new DialModeThread(service).start();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a toast when not registered. It does nothing when there is no provider or no SMS
     * server address, and shows sms_missing_prompt instead of the composer when that address's
     * port is 0.
     */
    static void openSmsComposer(DialerService service, String number) {
        if (!SIPProvider.registered) {
            Toast.makeText(service, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
        } else if (service.sipProvider != null && service.sipProvider.smsServerAddress != null) {
            if (service.sipProvider.smsServerAddress.getPort() == 0) {
                Toast.makeText(service, service.getText(R.string.sms_missing_prompt), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(service, NewSMSActivity.class);
                intent.putExtra("to1", number);
                // NEW_TASK is needed to start an activity from a service.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
            }
        }
    }

    static void openMessageComposer(DialerService service, String number) {
        // This check only shows a toast; whether the composer opens depends only on registration.
        if (!service.stunInfo.IM) {
            Toast.makeText(service, R.string.im_not_available, Toast.LENGTH_LONG).show();
        }
        if (!SIPProvider.registered) {
            Toast.makeText(service, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(service, SendMessageActivity.class);
            intent.putExtra("number", number);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
    }

    /**
     * The four broadcast helpers differ only in their action string. Each sends one key/value
     * extra through LocalBroadcastManager, so only receivers in this app registered for that
     * action get it.
     */
    private void broadcastToDialpad(String key, String value) {
    	Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
    	intent.putExtra(key, value);
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastToDialer(String key, String value) {
    	Intent intent = new Intent("com.elvalio.dialer.broadcastfromdialer");
    	intent.putExtra(key, value);
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    static void startWorkerThread(DialerService service) {
        new WorkerThread(service).start();
    }

    public void broadcastToSignup(String key, String value) {
    	Intent intent = new Intent("com.elvalio.itelmobiledialer.signupintent");
    	intent.putExtra(key, value);
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastToSplash(String key, String value) {
    	Intent intent = new Intent("splash_intent");
    	intent.putExtra(key, value);
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Blanks the shown balance first with an empty value, then asks the provider for a new one if
     * a provider exists.
     */
    static void refreshBalance(DialerService service) {
        service.broadcastBalance("");
        if (service.sipProvider != null) {
            service.sipProvider.requestBalance();
        }
    }

    /**
     * The call thread and the call screen start together; the screen opens as "outgoing" without
     * waiting for the thread.
     */
    final void placeVoipCall(String number) {
        Log.i("MobileDialer", number);
        new OutgoingCallThread(this, number).start();
        openCallScreen("outgoing", number);
    }

    final void placeCallThrough(String number) {
        // Does nothing unless the STUN info allows call-through.
        if (this.stunInfo.CALLTHROUGH) {
            // Records the number, start time and type 3 in the callData shared with the call log
            // observer.
            this.callData.number = number;
            this.callData.startTime = System.currentTimeMillis();
            this.callData.type = 3;
            callThroughActive = true;
            canStartCall = false;
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri uri = Uri.parse("tel:" + NumberUtil.format(number, this.preferences));
            // This app-wide broadcast reaches outgoingCallReceiver, which onCreate registered for
            // this action.
            sendBroadcast(new Intent("com.elvalio.itelmobiledialer.outgoingcall"));
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The dial intent is handed to DelayedCallRunnable and posted 300 ms later on the
            // service's handler thread.
            this.handler.postDelayed(new DelayedCallRunnable(this, intent), 300L);
        }
    }

    /**
     * Messages obtained here target the service handler, so saveIncomingMessage can send them back
     * to it; a null message is ignored.
     */
    public final Message obtainMessage() {return this.handler.obtainMessage();}

    public final void saveIncomingMessage(Message message) {
        if (message != null) {
            this.handler.sendMessage(message);
        }
    }
    public final void saveNewMessage(com.elvalio.itelmobiledialer.newMessaging.Message message) {
        // Stored with direction 0, read 1 and status -1, keyed by the message's call ID.
        MessageEntry e = new MessageEntry();
        e.content = message.getMsgContent();
        e.number = message.getUser();
        e.timestamp = message.getTimeStamp();
        e.direction = 0;
        e.read = 1;
        e.status = -1;
        e.messageId = message.getCallID();
        messageDatabase.insertMessage(e);
    }
	public final void postStatus(String status) {
		// StatusPostRunnable runs on the handler thread, not on the caller's thread.
		this.handler.post(new StatusPostRunnable(this, status));
	}

	public final void updateMessageStatus(String messageId, int status, String errorMessage) {
		this.messageDatabase.updateMessageStatus(messageId, status, errorMessage);
		// Two separate broadcasts go out on the same action, one with changestatus=true and one
		// with the status code, so receivers see each extra on its own.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		Intent intentMsg = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intentMsg.putExtra("status_changed", status);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentMsg);
	}

	public final void handleNewMessage(String messageId, com.elvalio.itelmobiledialer.newMessaging.Message message) {
		SendMessageActivity.sendingMessage = true;
        // Stored with direction 1 and status 200.
        MessageEntry messageEntry = new MessageEntry();
        messageEntry.content = message.getMsgContent();
        messageEntry.number = message.getUser();
        messageEntry.status = 200;
        messageEntry.timestamp = message.getTimeStamp();
        messageEntry.direction = 1;

        // The entry counts as read only when the chat screen is visible for this same number,
        // compared ignoring case.
        if (SendMessageActivity.isVisible && messageEntry.number.equalsIgnoreCase(SendMessageActivity.currentNumber)) {
            messageEntry.read = 1;
        }
        else {
            messageEntry.read = 0;
        }
        messageEntry.messageId=messageId;
        this.messageDatabase.insertMessage(messageEntry);
        broadcastToSplash("show_tab_notification", "");
        // The sender and text are loaded into the notification runnable before it is posted to the
        // handler thread.
        NotificationRunnable.showMessage(this.notificationRunnable, messageEntry.number, messageEntry.content);
        this.handler.post(this.notificationRunnable);
    }

    public final void openCallScreen(String fromDialer, String number) {
        // Reset so the call screen starts out unfinished; broadcastCallFinish sets it back to
        // true.
        callFinished = false;
        Intent intent = new Intent(this, CallFrameGUIActivity.class);
        intent.putExtra("from_dialer", fromDialer);
        intent.putExtra("number", number);
        // NEW_TASK is added because a service is starting the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // homekeyexit is set to false and committed synchronously before the activity is started.
        this.preferences.edit().putBoolean("homekeyexit", false).commit();
        this.startActivity(intent);
    }

    /**
     * Uses the dialpad action but with a boolean extra, unlike the string-valued helpers.
     */
    public final void broadcastRegistrationImage(boolean image) {
        Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        intent.putExtra("isregistered", image);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void startTopUp() {
        // Needs a non-null sipProvider with a resolved server address; the top-up result string
        // goes to the dialpad as info.
        broadcastInfo(TopUpClient.start(getUsername(), getPassword(), this.sipProvider.serverAddress.getAddress().getHostAddress(), this.stunInfo.mobileTopUpServerPort));
    }

    public final void broadcastInfo(String info) {
        broadcastToDialpad("updateinfo", info);
    }

    protected final void notifyMessage(String fromNumber, String message) {
        // The notification is skipped only while the chat screen shows this same sender.
        if (!SendMessageActivity.isVisible || !fromNumber.equalsIgnoreCase(SendMessageActivity.currentNumber)) {
            this.notifier = AppTracker.getInstance(this);
            this.notifier.showMessageNotification(fromNumber, message);
        }
    }

    public final void setMediaEnabled(boolean enabled) {
        this.mediaManager.setEnabled(enabled);
    }

    /**
     * Uses the same key as broadcastNumber, with an empty value.
     */
    public final void broadcastNumberUpdate() {
        broadcastToDialpad("com.elvalio.itelmobiledialer.message.update_number", "");
    }

    public final void broadcastDisplayStatus(String status) {
        broadcastToDialpad("com.elvalio.itelmobiledialer.message.update_display_status", status);
    }

    public final void stopMediaPlayback() {
        this.mediaManager.stop();
    }

    public final void broadcastBalance(String balance) {
        broadcastToDialpad("com.elvalio.itelmobiledialer.message.update_balance", balance);
    }

    public final void broadcastResetText() {
        broadcastToDialpad("com.elvalio.itelmobiledialer.message.reset_text", "");
    }

    public final void broadcastNumber(String number) {
        broadcastToDialpad("com.elvalio.itelmobiledialer.message.update_number", number);
    }

    public final void requestOperator() {
        broadcastToSplash("get_operator", "");
    }

    public final void setOperatorName(final String operatorName) {
        this.operatorName = operatorName;
    }

    public final void onSignupSuccess() {
        // TEMP_PIN becomes the stored password before the signup screen hears "success", so
        // getPassword already returns the new PIN by then.
        String tempPin = this.preferences.getString("TEMP_PIN", "");
		this.preferences.edit().putString("password", tempPin).commit();
        broadcastToSignup("requesttype", "success");
    }

    public final void setOperatorWebsite(final String website) {
        this.operatorWebsite = website;
    }

    public final void broadcastSmsAck() {
        broadcastToSignup("requesttype", "sms_ack");
    }

    public final void storeMessage(String number) {
        // An empty number is not stored.
        if (number.length() > 0) {
            this.messageDatabase.storeNumber(number);
        }
    }

    public final void broadcastStopDialogue() {
        broadcastToDialer("stop_dialogue", "");
    }

    public final void broadcastDisplayDuration(String duration) {
        broadcastToDialer("display_duration", duration);
    }

    public final void broadcastCallFinish() {
        callFinished = true;
        broadcastToDialer("call_finish", "Call End");
    }

    public final void broadcastStatusText(String status) {
        callStatus = status;
        broadcastToDialer("display_status", status);
    }

    public final String getSwitchIp() {
        return this.preferences.getString("switch_ip", "0.0.0.0");
    }

    public final void notifyIfRegistered(String number) {
        if (SIPProvider.messagingEnabled) {
            // Nothing is posted unless messaging is enabled on the SIP provider.
            this.handler.post(new RegisteredRunnable(this, number));
        }
    }

    public final void broadcastRateDuration(String info) {
        broadcastToDialpad("rate_duration", info);
    }

    public final byte[] getIvr() {
        // Returns the stored string's bytes in the platform default charset, or an empty array
        // when nothing is stored.
        return this.preferences.getString("ivr", "").getBytes();
    }

    public final int getSwitchPort() {
        // The stored string is parsed as it is: it defaults to 0, and a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(this.preferences.getString("switch_port", "0"));
    }

    public final void saveAccess(String access) {
        // Writes only once; while a non-empty access is stored, later values are ignored.
        if (getAccess().length() == 0) {
			this.preferences.edit().putString("access", access).commit();
		}
    }

    public final String getUsername() {
        return this.preferences.getString("username", "");
    }

    public final String getPassword() {
        return this.preferences.getString("password", "");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The order matters. instance is set before ContactStore needs it, and the handler and
     * preferences exist before StartupTask, startConnection and the receivers can use them.
     */
    @Override
    public void onCreate() {
        this.mediaManager = new MediaManager(this);
        needsSignup = false;
        this.notifier = AppTracker.getInstance(this);
        this.notifier.attach(this);
        instance = this;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Uses the instance assigned just above.
        this.messageDatabase = ContactStore.getInstance(instance);
        // Handler work runs on this thread, not on the main thread.
        HandlerThread handlerThread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.handler = new ServiceHandler(handlerThread.getLooper());
        this.preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        new StartupTask(this).execute(new Void[0]);

        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.dialerGuiReceiver, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        registerReceiver(this.newOutgoingCallReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        registerReceiver(this.outgoingCallReceiver, new IntentFilter("com.elvalio.itelmobiledialer.outgoingcall"));
        registerReceiver(this.shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
        getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this.contactsObserver);
        // Needs preferences loaded above, because getOpCode reads them.
        startConnection();

        // log observer
        this.contentResolver = getContentResolver();
        // The observer gets the same callData object that placeCallThrough fills, plus a Handler
        // bound to the thread running onCreate.
        this.callLogObserver = new CallLogObserver(new Handler(), this, callData);
        this.contentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, this.callLogObserver);

        // register when no gcm registration id is stored yet
        if (this.getGcmRegistrationId().equals("")) {
            new GcmRegistrationRunnable(this).register();
        }

        // listen network changes
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.connectivityReceiver, filter);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        try {
            // The partial wake lock keeps the CPU on while the screen is off; a failure is only
            // logged.
            this.cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobileDialer");
            this.cpuWakeLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "CpuLock: ", e);
        }
        try {
            // The lock is held for the whole life of the service and released in onDestroy.
            this.wifiLock = ((WifiManager) getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
            this.wifiLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "WifiLock: ", e);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the flag that initSplash set before posting adRunnable.
        this.adRotating = false;
        isRunning = false;
        this.notifier.release();
        this.contentResolver.unregisterContentObserver(this.callLogObserver);
        instance = null;
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.dialerGuiReceiver);
        unregisterReceiver(this.connectivityReceiver);
        unregisterReceiver(this.newOutgoingCallReceiver);
        unregisterReceiver(this.shutdownReceiver);
        unregisterReceiver(this.outgoingCallReceiver);
        getApplicationContext().getContentResolver().unregisterContentObserver(this.contactsObserver);

        // The null and isHeld checks cover locks that onCreate failed to create or acquire.
        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }
        if (this.cpuWakeLock != null && this.cpuWakeLock.isHeld()) {
            this.cpuWakeLock.release();
        }
        stopConnectionThread();
        // quitSafely lets messages already due on the handler thread finish, then ends its looper;
        // this happens after the stop thread has been started.
        this.handler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts the service after it is killed.
        return START_STICKY;
    }

    public final String getPhone() {
        return preferences.getString("phone", "");
    }

    /**
     * An empty value makes startConnection ask the splash screen for an operator.
     */
    public final String getOpCode() {
        return preferences.getString("op_code", "");
    }
	public final String getPrimaryOpcode() {
		return getString(R.string.primary_opcode);
	}
    public final void initSplash() {
        boolean showSplash = true;
        String userName = getUsername();
        String password = getPassword();
        String access = getAccess();
        this.stunInfo = SIPProvider.getStunInfo();

        // Once signup has been flagged, this call skips the signup path.
        if (needsSignup) {
            showSplash = false;
        }

        boolean credentialsMissing = ((userName == null) || (userName.length() == 0)
                || (password == null) || (password.length() == 0));

        // The signup path runs only when signup is not already flagged and the username or
        // password is empty. Example: needsSignup false, username "1001", password "" launches
        // SignupActivity if AUTO_PROVISION is set, then sets needsSignup.
        if (showSplash & credentialsMissing) {
            if (this.stunInfo.AUTO_PROVISION) {
                Intent intent = new Intent(this, SignupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            showSplash = true;
            needsSignup = true;
        } else {
            showSplash = false;
        }
        // At this point showSplash is true exactly when the signup path was taken.
        if (showSplash) {
            this.sipProvider.onCredentialsMissing();
        }
        // The operator name and website go out even when they are still null.
        Intent intent = new Intent("splash_intent");
        intent.putExtra("operator_name", this.operatorName);
        intent.putExtra("operator_website", this.operatorWebsite);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // start rotating the advertisement texts
        if (this.stunInfo.advertisementTexts.size() != 0) {
            this.adRotating = true;
            this.handler.post(this.adRunnable);
            this.operatorWebsite = (String) this.stunInfo.advertisementTexts.get(this.adIndex);
        }

        broadcastToDialer("broadcast_message_stun_processed", "");
    }

    public final String getGcmRegistrationId() {
        return preferences.getString("gcm_registration_id", "");
    }

    public final String getLoginName() {
        return preferences.getString("username", "");
    }

    public final boolean isSmsAuthEnabled() {
        // The sms_auth string resource is compared with "true", ignoring case.
        return getString(R.string.sms_auth).equalsIgnoreCase("true");
    }

    public final void loadLastContacts() {
        // A missing file or unreadable content leaves lastContacts as it was, because both
        // exception branches do nothing.
        try (FileInputStream file = openFileInput("LAST_CONTACT.txt");
                ObjectInputStream inputStream = new ObjectInputStream(file)) {
            lastContacts = (List) inputStream.readObject();
        } catch (IOException e) {

        } catch (Exception e) {

        }
    }

    public final void saveLastContacts() {
        // MODE_PRIVATE replaces the file; errors are only printed.
        try (FileOutputStream file = openFileOutput("LAST_CONTACT.txt", MODE_PRIVATE);
                ObjectOutputStream outputStream = new ObjectOutputStream(file)) {
            outputStream.writeObject(lastContacts);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
