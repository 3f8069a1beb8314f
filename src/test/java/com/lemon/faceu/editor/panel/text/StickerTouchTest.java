package com.lemon.faceu.editor.panel.text;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.ViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerTouchTest {

    @Before
    public void setUp() {
        AppSettings.initialize(RuntimeEnvironment.getApplication());
    }

    /** An emoji sticker starts in the middle of the picture; a tap selects it, a drag moves it. */
    @Test
    public void emojiStickerIsSelectedByTapAndMovedByDrag() {
        final List<String> events = new ArrayList<>();
        EmojiItem item = new EmojiItem(RuntimeEnvironment.getApplication(), 100, 1000);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        item.setBitmap(bitmap);
        item.setFirstLocation(bitmap);
        item.setEditing(true);
        item.setTouchAble(true);
        item.setListIndex(3);
        item.setTouchOnClk(new TouchImageView.TouchEventListener() {
            @Override
            public void onImageClick() {
            }

            @Override
            public void onStateChanged(int state) {
                events.add("selected " + state);
            }
        });
        item.setTouchMoveLsn(new EmojiItem.StickerTouchMoveListener() {
            @Override
            public void onStickerMoved() {
                events.add("moved");
            }
        });
        float centreX = ViewUtils.getScreenWidth() / 2f;
        assertEquals(centreX, item.getCentrePointX(), 0.5f);
        assertEquals(100 + 500f, item.getCentrePointY(), 0.5f);

        touch(item, MotionEvent.ACTION_DOWN, centreX, 600);
        touch(item, MotionEvent.ACTION_UP, centreX, 600);
        touch(item, MotionEvent.ACTION_DOWN, centreX, 600);
        touch(item, MotionEvent.ACTION_MOVE, centreX + 40, 640);
        touch(item, MotionEvent.ACTION_UP, centreX + 40, 640);

        assertEquals("[selected 3, moved]", events.toString());
        assertEquals(centreX + 40, item.getCentrePointX(), 0.5f);
        assertEquals(640f, item.getCentrePointY(), 0.5f);
    }

    /** A text sticker dragged upwards stops once three quarters of it are above the area. */
    @Test
    public void textStickerStopsAtTheTopEdge() {
        TextTouchView view = new TextTouchView(RuntimeEnvironment.getApplication());
        view.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.setUpLayoutHeight(1000);
        view.setLocation(0);
        view.setTouchAble(true);

        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        for (int y = 40; y >= -250; y -= 10) {
            touch(view, MotionEvent.ACTION_MOVE, 50, y);
        }
        // The top stops at -80, the first step past -75.
        assertEquals(-80 + 50f, view.getCentrePointY(), 0.5f);

        touch(view, MotionEvent.ACTION_MOVE, 50, -150);
        assertEquals(-80 + 50 + 100f, view.getCentrePointY(), 0.5f);
        touch(view, MotionEvent.ACTION_UP, 50, -150);
    }

    private static void touch(TouchImageView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
