/* Stand-in for the push SDK's connection state change (not served): from one state to another. */
package com.ss.android.message.push.connection;

public class ConnectionStateChange {

    private final String from;
    private final String to;

    public ConnectionStateChange(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
