/*
 * Plain holder of a code, a message and a success flag, with no logic.
 */
package com.ss.android.eyeu.account.model;

public class ApiResult {
    public int code;
    public String message;
    public boolean success;
}
