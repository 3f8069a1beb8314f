package com.bytedance.libthread.handler;

/**
 * Looper thread a handler from HandlerManager runs on.
 */
public enum HandlerType {
    IMMEDIATE, BACKGROUND, MAIN, NORMAL
}
