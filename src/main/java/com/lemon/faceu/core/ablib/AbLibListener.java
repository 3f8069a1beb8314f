package com.lemon.faceu.core.ablib;

/**
 * AB Lib 改变的时候的回调
 */
public interface AbLibListener {
    /**
     * Carries no details about which entity changed.
     */
    void onChanged();
}
