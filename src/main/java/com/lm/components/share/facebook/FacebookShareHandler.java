/*
 * Supplies the base share handler with the target app's package id and inherits all other sharing
 * behavior.
 */
package com.lm.components.share.facebook;

import com.lm.components.share.handler.BaseShareHandler;

public class FacebookShareHandler extends BaseShareHandler {

    @Override
    protected String getPackageName() {
        return "com.facebook.katana";
    }
}
