package com.lemon.faceu.editor.panel.text;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Edit field that reports the back key pressed while the soft keyboard is up (before the IME
 * takes it), so the page can close text input.
 */
public class KeyDownEditText extends AppCompatEditText {

    public interface KeyDownListener {
        void onBackKeyDown();

        void onBackKeyUp();
    }

    private KeyDownListener keyDownListener;

    public KeyDownEditText(Context context) {
        super(context);
    }

    public KeyDownEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyDownEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyDownLsn(KeyDownListener listener) {
        keyDownListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyDownListener != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyDownListener.onBackKeyDown();
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                keyDownListener.onBackKeyUp();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
