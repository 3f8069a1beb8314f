package com.android.maya_faceu_android.net;

/** The handle of a request that a NetService runs. */
public interface NetCallback {
}
