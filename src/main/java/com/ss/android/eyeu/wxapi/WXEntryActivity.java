package com.ss.android.eyeu.wxapi;

/**
 * The app's WeChat callback screen: WeChat returns share and login results to
 * {@code <application id>.wxapi.WXEntryActivity}.
 */
public class WXEntryActivity extends com.lm.components.share.wechat.WXEntryActivity {
}
