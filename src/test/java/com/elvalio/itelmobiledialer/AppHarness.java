/*
 * Sets up and tears down what each test needs: a SwitchStub on the port it reports, settings
 * pointing the app at it, and the DialerService. It also offers polling helpers and Peer, a second
 * user that talks to the switch over its own UDP socket. Construct the harness before building any
 * activity, call start or registered to create the service, and call stop at the end. stop also
 * resets shared state so the next test does not inherit it.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.stubs.ContactsProviderStub;
import com.elvalio.stubs.SwitchStub;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Starts the switch stand-in and the service for a test, and plays a second user at the switch. */
public final class AppHarness {
    public final SwitchStub phoneSwitch;
    public ServiceController<DialerService> service;

    public AppHarness() throws Exception {
        phoneSwitch = new SwitchStub(0, new File("stubs/host/accounts.txt")).start();
        // SIPProvider.registered is static, and resetting it stops a wait on it from passing
        // because of an earlier test.
        SIPProvider.registered = false;
        // commit writes synchronously, so the service can read these values as soon as it is
        // created.
        prefs().edit().putString("switch_ip", "127.0.0.1")
                .putString("switch_port", String.valueOf(phoneSwitch.getPort()))
                .putString("op_code", "1234").commit();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    }

    public static ContactsProviderStub contacts() {
        return Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
    }

    /** Creates the service as user 1001 and waits until it is registered. */
    public DialerService registered() {
        // The credentials are stored first, because start creates the service immediately.
        prefs().edit().putString("username", "1001").putString("password", "secret1").commit();
        DialerService s = start();
        waitFor(() -> SIPProvider.registered);
        return s;
    }

    public DialerService start() {
        service = Robolectric.buildService(DialerService.class).create();
        return service.get();
    }

    public void stop() {
        if (service != null) service.destroy();
        phoneSwitch.stop();
        // Drains the main looper so that work posted during teardown runs now.
        idle();
        try {
            // LocalBroadcastManager keeps a static singleton. Clearing mInstance by reflection
            // drops the receivers registered during this test.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Makes up to 250 tries of 20 ms, about five seconds, idling the main looper after each
        // sleep so posted work runs. The final assert fails the test if the condition is still
        // false.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** A second user at the switch, speaking its protocol over its own socket. */
    public final class Peer implements AutoCloseable {
        final DatagramSocket socket = new DatagramSocket();
        final String user;
        int cseq;

        /**
         * Registers on creation with a one-hour expiry, and fails unless a 200 reply comes back.
         */
        public Peer(String user, String password) throws Exception {
            this.user = user;
            socket.setSoTimeout(5000);
            send("REGISTER", user, "reg-" + user, password, "Expires: 3600\r\n");
            assertTrue(expect("SIP/2.0 200").length() > 0);
        }

        public void send(String method, String to, String callId, String body, String headers) throws Exception {
            byte[] length = body.getBytes(StandardCharsets.UTF_8);
            // CSeq is incremented before use, so the REGISTER gets 1. Each extra header must end
            // in CRLF, and Content-Length counts UTF-8 bytes.
            String text = method + " " + to + " SIP/2.0\r\nFrom: " + user + "\r\nTo: " + to + "\r\nCall-ID: "
                    + callId + "\r\nCSeq: " + (++cseq) + " " + method + "\r\n" + headers + "Content-Length: "
                    + length.length + "\r\n\r\n" + body;
            raw(text);
        }

        public void reply(String packet, int code, String reason) throws Exception {
            // Answers a received packet by copying its From, To, Call-ID and CSeq lines. Any of
            // these that is missing is simply left out.
            raw("SIP/2.0 " + code + " " + reason + "\r\n" + header(packet, "From") + header(packet, "To")
                    + header(packet, "Call-ID") + header(packet, "CSeq") + "Content-Length: 0\r\n\r\n");
        }

        private void raw(String text) throws Exception {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length,
                    new InetSocketAddress("127.0.0.1", phoneSwitch.getPort())));
        }

        /** The next packet that starts with the given text; others are skipped. */
        public String expect(String start) throws Exception {
            // Blocks until a matching packet arrives. With the five-second timeout it throws
            // SocketTimeoutException instead of waiting forever.
            while (true) {
                DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (text.startsWith(start)) return text;
            }
        }

        @Override
        public void close() {
            socket.close();
        }
    }

    /**
     * Returns the whole header line with its CRLF, or "" if there is none, so results can be
     * concatenated directly.
     */
    public static String header(String packet, String name) {
        for (String line : packet.split("\r\n"))
            if (line.startsWith(name + ":")) return line + "\r\n";
        return "";
    }

    public static String body(String packet) {
        // Without a blank line, indexOf gives -1 and the result starts at the fourth character.
        return packet.substring(packet.indexOf("\r\n\r\n") + 4);
    }
}
