package com.ss.android.chat.sdk;

/**
 * The IM config that ImManager.init takes: its flag turns the debug checks of LogRouter on.
 */
public class BoolHolder {
    private boolean flag = false;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
