/* Stand-in for the push SDK's API error (not served): a failed request to the push server. */
package com.ss.android.pushmanager.app;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
