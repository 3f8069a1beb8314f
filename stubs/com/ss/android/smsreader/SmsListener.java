/* Stand-in for the maker's smsreader SDK (not served): told of new and changed messages. */
package com.ss.android.smsreader;

public interface SmsListener {
    void onSmsChanged(SmsEntry sms);

    void onSmsAdded(SmsEntry sms);
}
