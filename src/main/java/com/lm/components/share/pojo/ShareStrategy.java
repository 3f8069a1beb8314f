package com.lm.components.share.pojo;

/**
 * How a platform share goes out: through the platform SDK, through the system share intent to the
 * platform's app, or by copying a share token to the clipboard and opening the app.
 */
public enum ShareStrategy {
    SDK,
    SYSTEM,
    TOKEN
}
