package com.lm.components.share.twitter;

import com.lm.components.share.handler.BaseShareHandler;

public class TwitterShareHandler extends BaseShareHandler {

    @Override
    protected String getPackageName() {
        return "com.twitter.android";
    }
}
