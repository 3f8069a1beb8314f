/* Stand-in for the maker's smsreader SDK (not served): one message of the SMS provider. */
package com.ss.android.smsreader;

public class SmsEntry {
    private final long id;
    private final String address;
    private final String body;
    private final SmsType type;

    SmsEntry(long id, String address, String body, SmsType type) {
        this.id = id;
        this.address = address;
        this.body = body;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getBody() {
        return body;
    }

    public SmsType getType() {
        return type;
    }
}
