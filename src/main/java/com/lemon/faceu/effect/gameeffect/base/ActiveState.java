/*
 * Lifecycle base that only records whether onStart ran more recently than onStop.
 */
package com.lemon.faceu.effect.gameeffect.base;

public class ActiveState implements Lifecycle2 {
    private boolean active = false;

    @Override
    public void onStart() {
        active = true;
    }

    @Override
    public void onStop() {
        active = false;
    }
}
