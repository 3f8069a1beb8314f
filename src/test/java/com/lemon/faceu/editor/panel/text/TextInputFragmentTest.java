package com.lemon.faceu.editor.panel.text;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The text entry of the picture page: typed text and the picked colour come back with a bitmap of
 * the text; a sticker takes touches within 50dp around its picture and no further.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextInputFragmentTest {

    @Before
    public void setUp() {
        AppSettings.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void confirmedTextComesBackWithColourAndBitmap() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextInputFragment fragment = new TextInputFragment();
        Bundle args = new Bundle();
        args.putString("textContent", "hello");
        args.putInt("colorStr", Color.WHITE);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        final Object[] result = new Object[3];
        fragment.setResultListener((fromButton, text, color, bitmap) -> {
            result[0] = text;
            result[1] = color;
            result[2] = bitmap;
        });

        ColorPicker picker = activity.findViewById(R.id.iv_frag_text_paint_colorview);
        picker.layout(0, 0, 130, 20);
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 25, 10, 0));

        EditText editor = activity.findViewById(R.id.et_frag_text);
        editor.layout(0, 0, 300, 60);
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("hello", result[0]);
        assertEquals(Color.parseColor("#F60A0A"), result[1]);
        assertNotNull(result[2]);
        assertEquals(Color.parseColor("#F60A0A"), editor.getCurrentTextColor());
    }

    @Test
    public void stickerTakesTouchesOnlyNearItsPicture() {
        TouchImageView sticker = new TouchImageView(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        sticker.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        sticker.translate(100, 100);

        // 50dp more in each dimension at density 1: 25px on each side.
        assertTrue(sticker.isPointInsideImage(150, 150));
        assertTrue(sticker.isPointInsideImage(80, 150));
        assertTrue(sticker.isPointInsideImage(310, 80));
        assertFalse(sticker.isPointInsideImage(70, 150));
        assertFalse(sticker.isPointInsideImage(200, 70));
    }

    /**
     * Text tapped at a place on first use (no keyboard height stored yet) moves to the bottom; the
     * keyboard, measured once it is open, then pushes the editor up above it.
     */
    @Test
    public void firstKeyboardHeightLiftsTheMovedEditorAboveTheKeyboard() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextInputFragment fragment = new TextInputFragment();
        Bundle args = new Bundle();
        args.putString("textContent", "hello");
        args.putFloat("locationX", 100f);
        args.putFloat("locationY", 300f);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EditText editor = activity.findViewById(R.id.et_frag_text);
        editor.layout(0, 0, 300, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        java.lang.reflect.Field listener = com.lemon.faceu.editor.panel.keyboard.KeyboardPopup.class.getDeclaredField("heightListener");
        listener.setAccessible(true);
        ((com.lemon.faceu.editor.panel.keyboard.HeightListener) listener.get(fragment.navBarDetector)).onHeightChanged(800, 1000);
        int margin = ((android.widget.RelativeLayout.LayoutParams) editor.getLayoutParams()).bottomMargin;
        assertTrue(String.valueOf(margin), margin >= 800);
    }
}
