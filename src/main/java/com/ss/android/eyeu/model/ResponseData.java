package com.ss.android.eyeu.model;

/** The older app's API envelope: the payload under "data". */
public class ResponseData<T> {
    public T data;
}
