/*
 * Sends one top-up request for the account to the switch over UDP and turns the single reply into
 * text for the user. The request is shaped like a SIP request with method TOPUP, a random Call-ID
 * and the password as its body. The caller blocks until a reply arrives or the five-second timeout
 * passes.
 */
package com.elvalio.itelmobiledialer.topup;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.UUID;

/**
 * Asks the switch's top-up port to top up the account and returns its answer.
 */
public final class TopUpClient {

    public static String start(String user, String password, String host, int port) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(5000);
            // Content-Length counts the UTF-8 bytes of the password, not its characters.
            byte[] body = password.getBytes("UTF-8");
            byte[] data = ("TOPUP " + user + " SIP/2.0\r\nFrom: " + user + "\r\nTo: " + user
                    + "\r\nCall-ID: " + UUID.randomUUID() + "\r\nCSeq: 1 TOPUP\r\nContent-Length: "
                    + body.length + "\r\n\r\n" + password).getBytes("UTF-8");
            socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(host, port)));
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            socket.receive(packet);
            String answer = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
            int split = answer.indexOf("\r\n\r\n");
            // The body is the text for the user; without one the reason phrase of the status line is.
            if (split >= 0 && split + 4 < answer.length()) {
                return answer.substring(split + 4);
            }
            // With no body, the reason phrase is what follows the second space: "SIP/2.0 200 OK"
            // gives "OK". A status line with fewer than two spaces makes the substring start at 0,
            // so the line comes back whole.
            String status = answer.split("\r\n", 2)[0];
            return status.substring(status.indexOf(' ', status.indexOf(' ') + 1) + 1);
        } catch (IOException e) {
            // A receive timeout is an IOException too, so silence from the switch ends here.
            return "No answer from the top-up server";
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
