package com.lemon.faceu.editor.panel.keyboard;

import android.app.Activity;
import android.graphics.Point;

import com.lm.components.utils.SoftKeyboardPopup;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Measures the soft keyboard for the text input page through the components' keyboard popup and
 * hands the height to a HeightListener.
 */
public class KeyboardPopup {

    final Activity activity;
    final SoftKeyboardPopup popup;
    HeightListener heightListener;

    public KeyboardPopup(Activity activity) {
        this.activity = activity;
        this.popup = new SoftKeyboardPopup(activity);
    }

    public void setHeightListener(HeightListener listener) {
        this.heightListener = listener;
    }

    /**
     * Passes each measured keyboard height on to the listener set with setHeightListener.
     */
    public void addKeyboardListener() {
        popup.setObserver(new Function2<Integer, Integer, Unit>() {
            @Override
            public Unit invoke(Integer offset, Integer orientation) {
                if (heightListener != null) {
                    Point screen = new Point();
                    activity.getWindowManager().getDefaultDisplay().getSize(screen);
                    heightListener.onHeightChanged(offset, screen.y - offset);
                }
                return Unit.INSTANCE;
            }
        });
    }

    public void start() {
        popup.start();
    }

    public void close() {
        heightListener = null;
        popup.close();
    }
}
