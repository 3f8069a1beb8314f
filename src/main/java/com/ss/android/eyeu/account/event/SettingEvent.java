package com.ss.android.eyeu.account.event;

/**
 * Posted on the message bus when the app settings have been fetched (the server device id is
 * known from then on).
 */
public class SettingEvent {
}
