package com.ss.android.eyeu.model.ugc;

/** One message of the message center: who did it (a like or a follow), what it says and when. */
public class Msg {
    public long id;
    public String user;
    public String content;
    public long time;
}
