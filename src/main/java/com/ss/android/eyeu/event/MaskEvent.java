package com.ss.android.eyeu.event;

/** Posted on the message bus when the masks the camera offers have changed. */
public class MaskEvent {
}
