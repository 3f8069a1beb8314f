/* Stand-in for the push SDK's shut-down modes (not served): how the push service stops. */
package com.ss.android.pushmanager.app;

public enum ShutPushType {
    BACK_CONTROL
}
