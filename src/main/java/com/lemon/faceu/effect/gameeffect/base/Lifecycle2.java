/*
 * Start and stop callbacks shared by effect containers and their parts.
 */
package com.lemon.faceu.effect.gameeffect.base;

public interface Lifecycle2 {
    void onStart();

    void onStop();
}
