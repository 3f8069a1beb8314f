/*
 * Gives the shared BaseShareHandler logic WhatsApp's package name.
 */
package com.lm.components.share.whatsapp;

import com.lm.components.share.handler.BaseShareHandler;

public class WhatsAppShare extends BaseShareHandler {

    @Override
    protected String getPackageName() {
        return "com.whatsapp";
    }

}
