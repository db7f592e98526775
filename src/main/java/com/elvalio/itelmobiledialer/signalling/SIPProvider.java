/*
 * connect sends OPTIONS and waits up to five seconds for the switch's settings. After that,
 * WorkerThread calls receive in a loop, and each packet reaches handle on the handler thread;
 * handle deals with requests itself and passes answers to handleAnswer. Every send is queued on
 * one sender thread, so packets leave in order and close waits for them. The call fields describe
 * at most one call and are changed inside synchronized methods. The static flags share the
 * registration state with the service's classes.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the operator's switch over one UDP socket with a small SIP-like text protocol:
 * a request is "METHOD target SIP/2.0", an answer "SIP/2.0 code reason", both followed by the
 * From, To, Call-ID, CSeq and Content-Length headers, an empty line and the body. Answers are
 * matched to their request by the method in CSeq and by Call-ID.
 */
public class SIPProvider {
    /**
     * Static and volatile so that classes on any thread read them. handleAnswer sets them on a
     * REGISTER answer; unregister and the service's classes clear registered.
     */
    public static volatile boolean registered, smsEnabled, messagingEnabled;
    /**
     * connect builds a new StunInfo and assigns it only after the whole body is parsed, so a
     * reader never sees half-parsed settings.
     */
    private static volatile StunInfo stunInfo = new StunInfo();
    /**
     * smsServerAddress keeps port 0 when the switch names no smsport, and sendSms and the REGISTER
     * answer treat port 0 as having no SMS gateway.
     */
    public InetSocketAddress serverAddress, smsServerAddress;
    /** The switch refused the operator code or the credentials: nothing to retry until they change. */
    public volatile boolean refused;

    private final DialerService service;
    /**
     * A single thread sends every packet, so packets leave in the order send was called, and close
     * queues the socket close behind them.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Volatile because receive runs on the worker thread while close clears it from other threads.
     * While it is null, send and receive do nothing.
     */
    private volatile DatagramSocket socket;
    /**
     * Incremented for each request built and never reset by connect, so the first CSeq is 1 and
     * numbers keep rising across reconnects.
     */
    private int cseq;
    /** SMS waiting for the gateway's answer: Call-ID to {number, text}. */
    private final Map<String, String[]> pendingSms = new HashMap<String, String[]>();

    /**
     * callId is set while a call exists and cleared by endCall; call and the INVITE handler refuse
     * a new call while it is set.
     */
    private String callId, callNumber;
    /**
     * The incoming INVITE, kept so that answer and hangup can reply to it with its own headers.
     */
    private Packet invite;
    private boolean incoming, connected;
    /**
     * callStart is when dialing or ringing began and goes into the call log; answerTime is where
     * the talk duration starts.
     */
    private long callStart, answerTime;
    private Timer ticker;

    public SIPProvider(DialerService service) {
        this.service = service;
    }

    public static StunInfo getStunInfo() {
        return stunInfo;
    }

    /**
     * Closes any previous socket first, so a reconnect never keeps the old one. Returns true only
     * when the switch answers the OPTIONS with a 200 within five seconds.
     */
    public boolean connect() {
        close();
        refused = false;
        try {
            serverAddress = new InetSocketAddress(service.getSwitchIp(), service.getSwitchPort());
            socket = new DatagramSocket();
            // Limits the wait for the OPTIONS answer; receive turns the timeout into null, which
            // makes connect fail.
            socket.setSoTimeout(5000);
            send(serverAddress, request("OPTIONS", service.getOpCode(), newId(), "", ""));
            String text = receive();
            if (text == null) {
                close();
                return false;
            }
            // Back to waiting without limit, so the worker's receive loop ends only when the
            // socket is closed.
            socket.setSoTimeout(0);
            Packet answer = new Packet(text);
            if (answer.code != 200) {
                close();
                // refused tells TimeoutRunnable not to retry; it stays set until the next connect.
                refused = true;
                service.broadcastInfo(answer.info());
                service.requestOperator();
                return false;
            }
            StunInfo info = new StunInfo();
            // Port 0 here means there is no SMS gateway, until an smsport line sets a port.
            smsServerAddress = new InetSocketAddress(serverAddress.getAddress(), 0);
            // Body lines are "key: value", and lines without a colon or with unknown keys are
            // skipped. Example: "smsport: 5070" sends SMS to the switch's host at port 5070. Each
            // "ad" line adds one advertisement text.
            for (String line : answer.body.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (key.equals("operator")) {
                    service.setOperatorName(value);
                } else if (key.equals("website")) {
                    service.setOperatorWebsite(value);
                } else if (key.equals("access")) {
                    service.saveAccess(value);
                } else if (key.equals("smsport")) {
                    smsServerAddress = new InetSocketAddress(serverAddress.getAddress(), Integer.parseInt(value));
                } else if (key.equals("topupport")) {
                    info.mobileTopUpServerPort = Integer.parseInt(value);
                } else if (key.equals("im")) {
                    info.IM = Boolean.parseBoolean(value);
                } else if (key.equals("callthrough")) {
                    info.CALLTHROUGH = Boolean.parseBoolean(value);
                } else if (key.equals("autoprovision")) {
                    info.AUTO_PROVISION = Boolean.parseBoolean(value);
                } else if (key.equals("ad")) {
                    info.advertisementTexts.add(value);
                }
            }
            stunInfo = info;
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    /**
     * Blocks for one packet; null once the socket is closed (or, while connecting, on timeout).
     */
    public String receive() {
        // A local copy, so a concurrent close cannot set the field to null between the check and
        // the receive.
        DatagramSocket s = socket;
        if (s == null) {
            return null;
        }
        try {
            // The datagram is read into 8192 bytes; any longer datagram is cut to that length.
            DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
            s.receive(packet);
            return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Synchronized with call, answer and hangup, so the call fields change under one lock. A
     * packet with no method is an answer; requests other than MESSAGE, NOTIFY, INVITE, BYE and
     * CANCEL get no reply.
     */
    public synchronized void handle(String text) {
        Packet p = new Packet(text);
        if (p.method == null) {
            handleAnswer(p);
        } else if (p.method.equals("MESSAGE")) {
            service.handleNewMessage(p.callId, new Message(p.from, p.body, System.currentTimeMillis(), p.callId));
            reply(p, 200, "OK");
        } else if (p.method.equals("NOTIFY")) {
            // The body is a status line followed by an optional note. Example: "away\r\nat lunch"
            // gives state 3 and the note "at lunch"; an unknown status gives 4.
            String[] presence = p.body.split("\r\n", 2);
            int state = presence[0].equals("available") ? 1 : presence[0].equals("busy") ? 2
                    : presence[0].equals("away") ? 3 : 4;
            ContactStore.getInstance(service).updatePresence(p.from, state, presence.length > 1 ? presence[1] : "");
            Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
            intent.putExtra("changestatus", true);
            LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
            reply(p, 200, "OK");
        } else if (p.method.equals("INVITE")) {
            // One call at a time: a second INVITE gets 486 and leaves the current call as it is.
            if (callId != null) {
                reply(p, 486, "Busy Here");
                return;
            }
            callId = p.callId;
            callNumber = p.from;
            invite = p;
            incoming = true;
            connected = false;
            callStart = System.currentTimeMillis();
            // 180 only reports ringing; the 200 is sent later by answer.
            reply(p, 180, "Ringing");
            DialerService.callStatus = "";
            service.openCallScreen("incoming", callNumber);
        } else if (p.method.equals("BYE") || p.method.equals("CANCEL")) {
            reply(p, 200, "OK");
            // A BYE or CANCEL for another Call-ID is still acknowledged but changes nothing. A
            // talking call is logged by its direction, 0 for outgoing and 1 for incoming; one that
            // never connected is logged as 2.
            if (p.callId.equals(callId)) {
                endCall(connected ? (incoming ? 1 : 0) : 2);
            }
        }
    }

    private void handleAnswer(Packet p) {
        // cseqMethod is "" when CSeq is missing, so such an answer matches no branch.
        if (p.cseqMethod.equals("REGISTER")) {
            // An answer carrying Expires: 0 belongs to unregister and is ignored.
            if ("0".equals(p.headers.get("Expires"))) {
                return;
            }
            boolean ok = p.code == 200;
            registered = ok;
            // A failed REGISTER sets refused, so TimeoutRunnable does not retry before the next
            // connect.
            refused = !ok;
            service.broadcastRegistrationImage(ok);
            if (ok) {
                messagingEnabled = stunInfo.IM;
                // SMS is enabled only when connect found an smsport.
                smsEnabled = smsServerAddress != null && smsServerAddress.getPort() != 0;
                service.broadcastInfo("Registered as " + p.from);
                // After each successful registration, the stored presence is published again and
                // the balance is requested.
                publishStatus(service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("presence_status", "available"),
                        service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("presence_note", ""));
                requestBalance();
            } else {
                service.broadcastInfo(p.info());
            }
        } else if (p.cseqMethod.equals("MESSAGE")) {
            service.updateMessageStatus(p.callId, p.code, p.reason);
        } else if (p.cseqMethod.equals("SUBSCRIBE")) {
            if (p.code == 200) {
                service.storeMessage(p.to);
            }
        } else if (p.cseqMethod.equals("BALANCE")) {
            if (p.code == 200) {
                service.broadcastBalance(p.body);
            } else {
                service.broadcastInfo(p.info());
            }
        } else if (p.cseqMethod.equals("SMS")) {
            // remove means a repeated answer for the same Call-ID stores nothing. The SMS is
            // stored with status 0 on a 200 and with 1 otherwise, the same 1 sendSms uses when
            // there is no gateway.
            String[] sms = pendingSms.remove(p.callId);
            if (sms != null) {
                ContactStore.getInstance(service).insertSms(sms[0], sms[1], p.code == 200 ? 0 : 1);
                service.broadcastInfo(p.info());
            }
        } else if (p.cseqMethod.equals("SIGNUP")) {
            if (p.code == 200) {
                service.broadcastSmsAck();
            } else {
                service.broadcastToSignup("updateinfo", p.info());
            }
        } else if (p.cseqMethod.equals("VERIFY")) {
            if (p.code == 200) {
                // On a 200 the To header is committed as the username before register runs.
                service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", p.to).commit();
                service.onSignupSuccess();
                register();
            } else {
                service.broadcastToSignup("updateinfo", p.info());
            }
        } else if (p.cseqMethod.equals("INVITE") && p.callId.equals(callId) && !incoming) {
            if (p.code == 200) {
                service.broadcastStatusText("Connected");
                startTalking();
            } else {
                service.broadcastStatusText(p.reason);
                // Answers below 300 other than 200 only update the status text; 300 and above end
                // the call, logged as outgoing.
                if (p.code >= 300) {
                    endCall(0);
                }
            }
        }
    }

    public void register() {
        String user = service.getUsername();
        // With no username nothing is sent and the missing credentials are reported. The password
        // goes out as the REGISTER body.
        if (user.length() == 0) {
            onCredentialsMissing();
            return;
        }
        send(serverAddress, request("REGISTER", user, newId(), service.getPassword(), "Expires: 3600\r\n"));
    }

    public void unregister() {
        send(serverAddress, request("REGISTER", service.getUsername(), newId(), "", "Expires: 0\r\n"));
        // Cleared at once, without waiting for the switch's answer.
        registered = false;
    }

    public void close() {
        // Can be called again: a second call finds socket null and only stops the ticker.
        stopTicker();
        final DatagramSocket s = socket;
        // Cleared before the close is queued, so send stops queuing new packets and receive
        // returns null.
        socket = null;
        if (s != null) {
            // Closed after the packets already queued (an unregister) have gone out.
            sender.execute(new Runnable() {
                public void run() {
                    s.close();
                }
            });
        }
    }

    public int getDialMode() {
        return service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getInt("dialmode", 0);
    }

    public void requestBalance() {
        send(serverAddress, request("BALANCE", service.getUsername(), newId(), "", ""));
    }

    public void onCredentialsMissing() {
        registered = false;
        service.broadcastRegistrationImage(false);
        service.broadcastInfo(service.getString(R.string.credentials_missing));
    }

    public void sendMessage(String number, String text) {
        // The new id becomes the message's Call-ID, and updateMessageStatus later matches the
        // switch's answer to it.
        Message msg = new Message(target(number), text, System.currentTimeMillis(), newId());
        service.saveNewMessage(msg);
        send(serverAddress, request("MESSAGE", msg.getUser(), msg.getCallID(), text, ""));
    }

    public void sendSms(String[] numbers, String text) {
        // Each number is handled on its own. With no SMS port the message is only stored, with
        // status 1. Otherwise it is kept under its Call-ID until the gateway answers.
        for (String number : numbers) {
            String to = target(number);
            if (smsServerAddress == null || smsServerAddress.getPort() == 0) {
                ContactStore.getInstance(service).insertSms(to, text, 1);
                continue;
            }
            String id = newId();
            // Locked because handle, which removes entries under the same lock, runs on the
            // handler thread.
            synchronized (this) {
                pendingSms.put(id, new String[] {to, text});
            }
            send(smsServerAddress, request("SMS", to, id, text, ""));
        }
    }

    public void publishStatus(String status, String note) {
        // The body is the status, a CRLF and the note, the same layout handle reads from a NOTIFY
        // body.
        send(serverAddress, request("PUBLISH", service.getUsername(), newId(), status + "\r\n" + note, ""));
    }

    public void queryUser(String number) {
        send(serverAddress, request("SUBSCRIBE", target(number), newId(), "", ""));
    }

    /**
     * Does nothing while another call exists. The new Call-ID links later INVITE answers to this
     * call, and connected stays false until a 200 arrives.
     */
    public synchronized void call(String number) {
        if (callId != null) {
            return;
        }
        callId = newId();
        callNumber = target(number);
        incoming = false;
        connected = false;
        callStart = System.currentTimeMillis();
        service.broadcastStatusText("Calling");
        send(serverAddress, request("INVITE", callNumber, callId, "", ""));
    }

    public synchronized void answer() {
        // Only an incoming call not yet answered can be answered; the 200 copies the stored
        // INVITE's headers.
        if (callId != null && incoming && !connected) {
            reply(invite, 200, "OK");
            service.broadcastStatusText("Connected");
            startTalking();
        }
    }

    /**
     * A talking call sends BYE. An incoming call not yet answered is declined with 486 and logged
     * as 2. An outgoing one not yet answered is cancelled. Each case logs the call and clears the
     * call state.
     */
    public synchronized void hangup() {
        if (callId == null) {
            return;
        }
        if (connected) {
            send(serverAddress, request("BYE", callNumber, callId, "", ""));
            endCall(incoming ? 1 : 0);
        } else if (incoming) {
            reply(invite, 486, "Busy Here");
            endCall(2);
        } else {
            send(serverAddress, request("CANCEL", callNumber, callId, "", ""));
            endCall(0);
        }
    }

    public void signup(String phone) {
        // From and To are both the normalized phone, not the stored username.
        send(serverAddress, request("SIGNUP", target(phone), newId(), "", "", target(phone)));
    }

    public void verifyPin(String phone, String pin) {
        send(serverAddress, request("VERIFY", target(phone), newId(), pin, "", target(phone)));
    }

    /**
     * Marks the call as talking, turns media on and broadcasts the elapsed time every second,
     * starting at once. Example: 65 s after the answer, the tick sends formatDuration of 65000 ms.
     */
    private void startTalking() {
        connected = true;
        answerTime = System.currentTimeMillis();
        service.setMediaEnabled(true);
        // Copied to a final local, so the TimerTask keeps this start even if answerTime changes
        // later.
        final long since = answerTime;
        ticker = new Timer();
        ticker.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                service.broadcastDisplayDuration(DeviceUtils.formatDuration(System.currentTimeMillis() - since).toString());
            }
        }, 0L, 1000L);
    }

    private void stopTicker() {
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
    }

    /**
     * type: 0 outgoing, 1 incoming, 2 missed.
     */
    private void endCall(int type) {
        // The duration is 0 for a call never connected. callNumber is logged before callId is
        // cleared, and clearing callId frees the line for the next call.
        stopTicker();
        long duration = connected ? System.currentTimeMillis() - answerTime : 0L;
        service.setMediaEnabled(false);
        service.broadcastCallFinish();
        ContactStore.getInstance(service).insertCall(callNumber, duration, type, callStart);
        callId = null;
        invite = null;
        connected = false;
    }

    private String target(String number) {
        return ContactStore.getInstance(service).normalizeNumber(number);
    }

    /**
     * A random UUID, used as the Call-ID and as the key for pending SMS.
     */
    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private String request(String method, String to, String id, String body, String headers) {
        return request(method, to, id, body, headers, service.getUsername());
    }

    /**
     * Synchronized so that cseq increments from different threads never collide. Example: the
     * third request, a BALANCE to user u with no body, is "BALANCE u SIP/2.0", then From, To,
     * Call-ID, "CSeq: 3 BALANCE", "Content-Length: 0" and an empty line. Extra headers must end in
     * CRLF themselves.
     */
    private synchronized String request(String method, String to, String id, String body, String headers, String from) {
        return method + " " + to + " SIP/2.0\r\nFrom: " + from + "\r\nTo: " + to + "\r\nCall-ID: " + id
                + "\r\nCSeq: " + (++cseq) + " " + method + "\r\n" + headers + "Content-Length: "
                + Packet.length(body) + "\r\n\r\n" + body;
    }

    private void reply(Packet p, int code, String reason) {
        // Replies always go to the switch address, not to the packet's sender, and copy From, To,
        // Call-ID and the whole CSeq so the peer can match them.
        send(serverAddress, "SIP/2.0 " + code + " " + reason + "\r\nFrom: " + p.from + "\r\nTo: " + p.to
                + "\r\nCall-ID: " + p.callId + "\r\nCSeq: " + p.headers.get("CSeq") + "\r\nContent-Length: 0\r\n\r\n");
    }

    private void send(final InetSocketAddress to, String text) {
        final DatagramSocket s = socket;
        // Drops the packet without notice when not connected or when the address is null, for
        // example an SMS before any connect.
        if (s == null || to == null) {
            return;
        }
        // The bytes are taken now, while the send itself happens on the sender thread; an error
        // there is only shown as info.
        final byte[] data = text.getBytes(StandardCharsets.UTF_8);
        sender.execute(new Runnable() {
            public void run() {
                try {
                    s.send(new DatagramPacket(data, data.length, to));
                } catch (IOException e) {
                    service.broadcastInfo(e.toString());
                }
            }
        });
    }

    /**
     * One parsed packet: a request (method set) or an answer (code and reason set).
     */
    private static final class Packet {
        String method, reason, from, to, callId, cseqMethod, body;
        int code;
        final Map<String, String> headers = new HashMap<String, String>();

        Packet(String text) {
            // Everything after the first empty line is the body. Example: "SIP/2.0 486 Busy Here"
            // gives code 486, reason "Busy Here" and no method; "BYE u SIP/2.0" gives method BYE.
            int split = text.indexOf("\r\n\r\n");
            body = split < 0 ? "" : text.substring(split + 4);
            String[] lines = (split < 0 ? text : text.substring(0, split)).split("\r\n");
            String[] first = lines[0].split(" ", 3);
            if (first[0].equals("SIP/2.0")) {
                code = Integer.parseInt(first[1]);
                reason = first.length > 2 ? first[2] : "";
            } else {
                method = first[0];
            }
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                // colon > 0 skips lines with no header name, and a repeated header replaces the
                // earlier one.
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
                }
            }
            from = headers.get("From");
            to = headers.get("To");
            callId = headers.get("Call-ID");
            String cseq = headers.get("CSeq");
            // "CSeq: 7 REGISTER" gives "REGISTER", and a missing CSeq gives "".
            cseqMethod = cseq == null ? "" : cseq.substring(cseq.indexOf(' ') + 1);
        }

        /** The text for the user: the body, or the reason phrase when there is none. */
        String info() {
            return body.length() > 0 ? body : reason;
        }

        static int length(String body) {
            // Content-Length counts UTF-8 bytes, not chars, so "é" counts 2.
            return body.getBytes(StandardCharsets.UTF_8).length;
        }
    }
}
