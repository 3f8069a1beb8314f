package com.lemon.faceu.effect.gameeffect.base;

import android.view.View;

/**
 * A game-effect part that may show a view.
 */
public interface BaseView extends Lifecycle2 {
    View getView();
}
