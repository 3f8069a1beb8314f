/*
 * Supplies the base share handler with this target app's package id; everything else is inherited.
 */
package com.lm.components.share.instagram;

import com.lm.components.share.handler.BaseShareHandler;

public class InstagramShareHandler extends BaseShareHandler {

    @Override
    protected String getPackageName() {
        return "com.instagram.android";
    }

}
