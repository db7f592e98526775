package com.elvalio.itelmobiledialer.newMessaging;

/**
 * One instant message: the other party, the text, when it was sent or received and the Call-ID
 * that names it on the switch.
 */
public class Message {
    /**
     * All fields are final; there are no setters.
     */
    private final String user;
    private final String content;
    private final long timeStamp;
    private final String callId;

    /**
     * Nothing is checked, so any argument may be null.
     */
    public Message(String user, String content, long timeStamp, String callId) {
        this.user = user;
        this.content = content;
        this.timeStamp = timeStamp;
        this.callId = callId;
    }

    public String getMsgContent() {
        return content;
    }

    public String getUser() {
        return user;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getCallID() {
        return callId;
    }
}
