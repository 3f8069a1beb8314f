/*
 * Generic envelope that every call in these Retrofit interfaces returns: the payload in data, with
 * errcode, message, toast and an optional dialog beside it.
 */
package com.ss.baselibrary.retrofitMode.mode;

public class ResponseData<T> {
    public T data;
    public int errcode;
    public String message;
    public String toast;
    public ResponseDialog dialog;
}
