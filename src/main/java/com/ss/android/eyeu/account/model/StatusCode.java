/*
 * Wraps a single int status; the constructor always overwrites the -1 default.
 */
package com.ss.android.eyeu.account.model;

public class StatusCode {
    public int value = -1;

    public StatusCode(int pValue) {
        this.value = pValue;
    }
}
