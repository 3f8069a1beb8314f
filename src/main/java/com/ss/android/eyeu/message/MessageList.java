package com.ss.android.eyeu.message;

import com.ss.android.eyeu.model.ugc.Msg;

import java.util.List;

/** A page of the message center's list: its messages, the cursor of the next page and whether it is the last. */
public class MessageList {
    public List<Msg> messages;
    public long cursor;
    public boolean over;
}
