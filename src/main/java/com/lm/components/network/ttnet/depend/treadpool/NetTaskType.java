package com.lm.components.network.ttnet.depend.treadpool;

/**
 * Kind of network-layer task; the host maps it to its own pools.
 */
public enum NetTaskType {
    BACKGROUND, NETWORK, DATABASE, IMMEDIATE, HIGH, NORMAL, LOW, COMPUTE, SCHEDULER
}
