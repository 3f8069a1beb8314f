/*
 * Hooks a view holder implements to learn when ItemTouchCallback selects it and later releases it.
 */
package com.lemon.faceu.filter.view.touch;

public interface ItemStateListener {

    void onDragStart();

    void onDragEnd();
}
