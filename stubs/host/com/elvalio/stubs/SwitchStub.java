/*
 * A stand-in for the operator's switch, which these machines lack. It speaks the app's small
 * SIP-like text protocol over UDP on 127.0.0.1 only: a main port (stun info, REGISTER, MESSAGE,
 * PUBLISH/NOTIFY presence, SUBSCRIBE user query, BALANCE, INVITE/BYE/CANCEL relay, SIGNUP/VERIFY),
 * an SMS gateway port and a top-up port (billing stand-in: answers unpaid).
 *
 * In-process: new SwitchStub(port, accountsFile).start(); port 0 picks a free one (getPort()).
 * Alone:      java stubs/host/com/elvalio/stubs/SwitchStub.java <port> <accountsfile>
 * Accounts file: "user password balance" a line; "op <code> <key> <value>" lines give the stun
 * answer of an operator code (keys operator, website, access, im, callthrough, autoprovision, ad,
 * and smsport 0 for an operator without SMS); '#' starts a comment.
 */
package com.elvalio.stubs;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class SwitchStub {
    private final DatagramSocket socket, smsSocket, topUpSocket;
    /** user → {password, balance} */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** operator code → stun answer body lines */
    private final Map<String, StringBuilder> operators = new HashMap<>();
    private final Map<String, SocketAddress> registered = new HashMap<>();
    /** user → "state\r\nnote" */
    private final Map<String, String> presence = new HashMap<>();
    /** user → {raw MESSAGE, sender} waiting for the user to register */
    private final Map<String, List<String[]>> queued = new HashMap<>();
    private final Map<String, String> pins = new HashMap<>();
    private final Set<String> calls = new HashSet<>();
    /** each SMS the gateway got: {from, to, text, "sent" or "failed"} */
    private final List<String[]> sms = new ArrayList<>();
    private final Random random = new Random();

    public SwitchStub(int port, File accountsFile) throws IOException {
        for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+", 4);
            if (f[0].equals("op")) {
                operators.computeIfAbsent(f[1], k -> new StringBuilder()).append(f[2]).append(": ").append(f.length > 3 ? f[3] : "").append("\r\n");
            } else {
                accounts.put(f[0], new String[] {f[1], f.length > 2 ? f[2] : "0.00"});
            }
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        socket = new DatagramSocket(new InetSocketAddress(local, port));
        smsSocket = new DatagramSocket(new InetSocketAddress(local, 0));
        topUpSocket = new DatagramSocket(new InetSocketAddress(local, 0));
    }

    public SwitchStub start() {
        for (DatagramSocket s : new DatagramSocket[] {socket, smsSocket, topUpSocket}) {
            Thread t = new Thread(() -> {
                byte[] buf = new byte[8192];
                while (!s.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        s.receive(p);
                        handle(s, new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), p.getSocketAddress());
                    } catch (IOException | RuntimeException e) {
                        if (!s.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }, "switch-stub-" + s.getLocalPort());
            t.setDaemon(true);
            t.start();
        }
        return this;
    }

    public void stop() {
        socket.close();
        smsSocket.close();
        topUpSocket.close();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public synchronized List<String[]> getSms() {
        return new ArrayList<>(sms);
    }

    public synchronized String pinFor(String phone) {
        return pins.get(phone);
    }

    /** "state\r\nnote" as last published, "closed" when the user is offline or never published. */
    public synchronized String presenceOf(String user) {
        return presence.getOrDefault(user, "closed");
    }

    public synchronized boolean isRegistered(String user) {
        return registered.containsKey(user);
    }

    private synchronized void handle(DatagramSocket s, String text, SocketAddress from) throws IOException {
        Packet p = new Packet(text);
        if (p.method == null) {
            // Answers are relayed only inside a call; the rest (200 to NOTIFY, MESSAGE) end here.
            if (calls.contains(p.callId) && registered.containsKey(p.from)) {
                send(s, registered.get(p.from), text);
                if (p.cseqMethod.equals("INVITE") && p.code >= 300) {
                    calls.remove(p.callId);
                }
            }
            return;
        }
        if (s == topUpSocket) {
            String[] account = accounts.get(p.from);
            if (!p.method.equals("TOPUP") || account == null || !account[0].equals(p.body)) {
                reply(s, from, p, 403, "Forbidden", "Wrong user name or password");
            } else {
                reply(s, from, p, 402, "Payment Required", "Top-up not paid");
            }
            return;
        }
        boolean known = p.from != null && from.equals(registered.get(p.from));
        if (s == smsSocket) {
            if (!known) {
                reply(s, from, p, 403, "Forbidden", "Not registered");
            } else {
                boolean ok = routable(p.to);
                sms.add(new String[] {p.from, p.to, p.body, ok ? "sent" : "failed"});
                reply(s, from, p, ok ? 200 : 404, ok ? "OK" : "Not Found", ok ? "SMS sent to " + p.to : "Cannot route SMS to " + p.to);
            }
            return;
        }
        switch (p.method) {
            case "OPTIONS": {
                StringBuilder op = operators.get(p.to);
                if (op == null) {
                    reply(s, from, p, 404, "Not Found", "Unknown operator code " + p.to);
                } else {
                    // The file's lines come last, so its "smsport 0" wins over the gateway's port.
                    reply(s, from, p, 200, "OK", "smsport: " + smsSocket.getLocalPort() + "\r\ntopupport: "
                            + topUpSocket.getLocalPort() + "\r\n" + op);
                }
                return;
            }
            case "REGISTER": {
                if ("0".equals(p.headers.get("Expires"))) {
                    if (known) {
                        registered.remove(p.from);
                        presence.remove(p.from);
                        notifyWatchers(p.from, "closed\r\n");
                    }
                    reply(s, from, p, 200, "OK", "");
                    return;
                }
                String[] account = accounts.get(p.from);
                if (account == null || !account[0].equals(p.body)) {
                    reply(s, from, p, 403, "Forbidden", "Wrong user name or password");
                    return;
                }
                registered.put(p.from, from);
                reply(s, from, p, 200, "OK", "");
                List<String[]> waiting = queued.remove(p.from);
                if (waiting != null) {
                    for (String[] m : waiting) {
                        send(s, from, m[0]);
                        if (registered.containsKey(m[1])) {
                            send(s, registered.get(m[1]), answer(new Packet(m[0]), 200, "Delivered", ""));
                        }
                    }
                }
                return;
            }
            case "SIGNUP": {
                if (!routable(p.to)) {
                    reply(s, from, p, 404, "Not Found", "Cannot send a PIN to " + p.to);
                } else {
                    pins.put(p.to, String.format("%04d", random.nextInt(10000)));
                    reply(s, from, p, 200, "OK", "PIN sent to " + p.to);
                }
                return;
            }
            case "VERIFY": {
                if (pins.containsKey(p.to) && pins.get(p.to).equals(p.body)) {
                    accounts.put(p.to, new String[] {p.body, accounts.containsKey(p.to) ? accounts.get(p.to)[1] : "0.00"});
                    reply(s, from, p, 200, "OK", "Account " + p.to + " created");
                } else {
                    reply(s, from, p, 403, "Forbidden", "Wrong PIN");
                }
                return;
            }
            default:
                break;
        }
        if (!known) {
            reply(s, from, p, 403, "Forbidden", "Not registered");
            return;
        }
        switch (p.method) {
            case "BALANCE":
                reply(s, from, p, 200, "OK", "Balance: " + accounts.get(p.from)[1]);
                break;
            case "PUBLISH":
                presence.put(p.from, p.body);
                reply(s, from, p, 200, "OK", "");
                notifyWatchers(p.from, p.body);
                break;
            case "SUBSCRIBE":
                if (!accounts.containsKey(p.to)) {
                    reply(s, from, p, 404, "Not Found", "");
                } else {
                    reply(s, from, p, 200, "OK", "");
                    send(s, from, request("NOTIFY", p.from, p.to, presenceOf(p.to)));
                }
                break;
            case "MESSAGE":
                if (!accounts.containsKey(p.to)) {
                    reply(s, from, p, 404, "Not Found", "");
                } else if (registered.containsKey(p.to)) {
                    send(s, registered.get(p.to), text);
                    reply(s, from, p, 200, "Delivered", "");
                } else {
                    queued.computeIfAbsent(p.to, k -> new ArrayList<>()).add(new String[] {text, p.from});
                    reply(s, from, p, 100, "Queued", "");
                }
                break;
            case "INVITE":
                if (!accounts.containsKey(p.to)) {
                    reply(s, from, p, 404, "Not Found", "");
                } else if (!registered.containsKey(p.to)) {
                    reply(s, from, p, 480, "Temporarily Unavailable", "");
                } else {
                    calls.add(p.callId);
                    reply(s, from, p, 100, "Trying", "");
                    send(s, registered.get(p.to), text);
                }
                break;
            case "BYE":
            case "CANCEL":
                if (calls.remove(p.callId) && registered.containsKey(p.to)) {
                    send(s, registered.get(p.to), text);
                }
                reply(s, from, p, 200, "OK", "");
                break;
            default:
                reply(s, from, p, 405, "Method Not Allowed", "");
        }
    }

    private void notifyWatchers(String user, String state) throws IOException {
        for (Map.Entry<String, SocketAddress> w : registered.entrySet()) {
            if (!w.getKey().equals(user)) {
                send(socket, w.getValue(), request("NOTIFY", w.getKey(), user, state));
            }
        }
    }

    /** An SMS (or a PIN) goes out only to a number of at least 6 digits. */
    private static boolean routable(String number) {
        return number != null && number.matches("\\+?\\d{6,}");
    }

    private static String request(String method, String to, String fromUser, String body) {
        return method + " " + to + " SIP/2.0\r\nFrom: " + fromUser + "\r\nTo: " + to + "\r\nCall-ID: "
                + UUID.randomUUID() + "\r\nCSeq: 1 " + method + "\r\nContent-Length: "
                + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body;
    }

    /** The answer copies the request's headers (From, To, Call-ID, CSeq, Expires ...). */
    private static String answer(Packet p, int code, String reason, String body) {
        StringBuilder b = new StringBuilder("SIP/2.0 ").append(code).append(' ').append(reason).append("\r\n");
        p.headers.forEach((k, v) -> {
            if (!k.equals("Content-Length")) {
                b.append(k).append(": ").append(v).append("\r\n");
            }
        });
        return b.append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n").append(body).toString();
    }

    private static void reply(DatagramSocket s, SocketAddress to, Packet p, int code, String reason, String body) throws IOException {
        send(s, to, answer(p, code, reason, body));
    }

    private static void send(DatagramSocket s, SocketAddress to, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        s.send(new DatagramPacket(data, data.length, to));
    }

    private static final class Packet {
        String method, from, to, callId, cseqMethod = "", body;
        int code;
        final Map<String, String> headers = new LinkedHashMap<>();

        Packet(String text) {
            int split = text.indexOf("\r\n\r\n");
            body = split < 0 ? "" : text.substring(split + 4);
            String[] lines = (split < 0 ? text : text.substring(0, split)).split("\r\n");
            String[] first = lines[0].split(" ", 3);
            if (first[0].equals("SIP/2.0")) {
                code = Integer.parseInt(first[1]);
            } else {
                method = first[0];
            }
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
                }
            }
            from = headers.get("From");
            to = headers.get("To");
            callId = headers.get("Call-ID");
            String cseq = headers.get("CSeq");
            if (cseq != null) {
                cseqMethod = cseq.substring(cseq.indexOf(' ') + 1);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        SwitchStub stub = new SwitchStub(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("switch stand-in on 127.0.0.1:" + stub.getPort() + " (sms " + stub.smsSocket.getLocalPort()
                + ", top-up " + stub.topUpSocket.getLocalPort() + ")");
        Thread.currentThread().join();
    }
}
