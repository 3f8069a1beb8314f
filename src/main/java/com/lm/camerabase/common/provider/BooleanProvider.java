package com.lm.camerabase.common.provider;

/**
 * A switch read again on every get(); the value is a Boolean.
 */
public abstract class BooleanProvider {
    public abstract Object get();
}
