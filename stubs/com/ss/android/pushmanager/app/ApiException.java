/* Stand-in for the push SDK's API error (not served): a failed request to the push server. */
package com.ss.android.pushmanager.app;

import java.io.IOException;

public class ApiException extends IOException {

    public ApiException(String message) {
        super(message);
    }

    /** The push server's HTTP status. */
    private int statusCode;

    public ApiException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }
}
