package com.ss.android.medialib.illustrator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.medialib.illustrator.stickers.AbsSticker;
import com.ss.android.medialib.illustrator.stickers.CornerStickerView;
import com.ss.android.medialib.illustrator.stickers.StickerInfo;
import com.ss.android.medialib.illustrator.stickers.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A text sticker on the editor's sticker layer: added, dragged, and deleted through its corner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StickersFrameLayoutTest {

    @Test
    public void textStickerMovesAndIsDeletedByItsCorner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickersFrameLayout layer = new StickersFrameLayout(activity);
        final int[] action = {0};
        final AbsSticker[] acted = {null};
        layer.setStickerListener(new StickersFrameLayout.OnStickerListener() {
            @Override
            public void onStickerAction(int code, AbsSticker sticker) {
                action[0] = code;
                acted[0] = sticker;
            }
        });
        StickerInfo info = new StickerInfo();
        info.text = "hello";
        TextSticker sticker = (TextSticker) layer.addSticker(AbsSticker.StickersType.TEXT, info);
        assertTrue(sticker instanceof CornerStickerView);
        assertEquals("hello", sticker.getText());
        layout(layer);

        RectF rect = new RectF(sticker.getMiddleRect());
        assertTrue(rect.width() > 40);
        touch(layer, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(layer, MotionEvent.ACTION_MOVE, rect.centerX() + 30, rect.centerY() + 20);
        touch(layer, MotionEvent.ACTION_UP, rect.centerX() + 30, rect.centerY() + 20);
        assertEquals(rect.left + 30, sticker.getMiddleRect().left, 0.01f);
        assertEquals(rect.top + 20, sticker.getMiddleRect().top, 0.01f);
        assertSame(sticker, layer.getSeletedStickers());

        RectF moved = sticker.getMiddleRect();
        touch(layer, MotionEvent.ACTION_DOWN, moved.left, moved.top);
        assertEquals(3, action[0]);
        assertSame(sticker, acted[0]);
        assertEquals(0, layer.getChildCount());
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        view.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
