/* Stand-in for the maya thread-pool service SDK (com.android.maya_faceu_android.threadpool):
 * the task types its ThreadService takes. */
package com.android.maya_faceu_android.threadpool;

public enum TaskType {
    IO, NETWORK, DATABASE, IMMEDIATE, HIGH, NORMAL, LOW, BACKGROUND, COMPUTE, SCHEDULER
}
