package com.lm.components.network.ttnet.depend.treadpool;

/**
 * The host's thread pools, given to the network layer.
 */
public interface ThreadPoolCallback {

    void postTask(Runnable task, String taskName, NetTaskType type);
}
