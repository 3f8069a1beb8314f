package com.lm.camerabase.common.provider;

/**
 * A text setting read again on every get(); the value is a String or null.
 */
public abstract class StringProvider {
    public abstract Object get();
}
