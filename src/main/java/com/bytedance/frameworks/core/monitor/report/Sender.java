/*
 * Contract for a report channel that accepts messages and says whether sending is paused.
 */
package com.bytedance.frameworks.core.monitor.report;

public interface Sender {
    boolean send(String msg);

    boolean isBlocked();
}
