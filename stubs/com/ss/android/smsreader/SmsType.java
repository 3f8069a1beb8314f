/* Stand-in for the maker's smsreader SDK (not served): the kind of a message, as the SMS provider's "type" column. */
package com.ss.android.smsreader;

public enum SmsType {
    RECEIVED, SENT, OTHER;

    static SmsType of(int providerType) {
        return providerType == 1 ? RECEIVED : providerType == 2 ? SENT : OTHER;
    }
}
