/*
 * Receives adapter positions for item moves and swipes from ItemTouchCallback.
 */
package com.lemon.faceu.filter.view.touch;

public interface ItemTouchListener {

    boolean onMove(int fromPos, int toPos);

    void onSwiped(int pos);
}
