package com.lm.components.thread.thread;

/**
 * Kind of work a task does; ThreadHelper picks the pool by it.
 */
public enum TaskType {
    IO, NETWORK, DATABASE, IMMEDIATE, HIGH, NORMAL, LOW, BACKGROUND, COMPUTE, SCHEDULER
}
