package com.lm.camerabase.common.provider;

/**
 * A value read again on every get().
 */
public interface ValueProvider {
    Object get();
}
