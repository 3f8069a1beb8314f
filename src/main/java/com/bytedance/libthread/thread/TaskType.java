package com.bytedance.libthread.thread;

/**
 * Pool selector of ThreadPoolManager.getExecutor.
 */
public enum TaskType {
    IO, NETWORK, DATABASE, IMMEDIATE, HIGH, NORMAL, LOW, BACKGROUND, COMPUTE, SCHEDULER
}
