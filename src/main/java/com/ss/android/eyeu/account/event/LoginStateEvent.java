package com.ss.android.eyeu.account.event;

/**
 * Posted on the message bus when the login state changes; WelcomeActivity reads the state.
 */
public class LoginStateEvent {
    public final int state;

    public LoginStateEvent(int state) {
        this.state = state;
    }
}
