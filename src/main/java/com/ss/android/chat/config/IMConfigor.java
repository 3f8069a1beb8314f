package com.ss.android.chat.config;

import com.ss.android.chat.sdk.im.ImManager;

/**
 * Sets up the IM for the account the app starts with: the IM client re-reads the account from its
 * dependency and goes online with it once the channel is connected.
 */
public class IMConfigor {

    public static void init() {
        ImManager.getInstance().onAccountInfoChanged();
    }
}
