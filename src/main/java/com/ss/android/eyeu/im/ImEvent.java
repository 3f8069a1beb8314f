/*
 * Carries an integer status code that is posted on the message bus.
 */
package com.ss.android.eyeu.im;

public class ImEvent {
    public int code;

    public ImEvent(int code) {
        this.code = code;
    }
}
