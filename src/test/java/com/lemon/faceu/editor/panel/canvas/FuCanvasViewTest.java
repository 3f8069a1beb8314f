package com.lemon.faceu.editor.panel.canvas;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The picture page's brush: a stroke drawn with the finger is painted into the layer in the chosen
 * colour, and undo takes it away again; a locked canvas takes no strokes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FuCanvasViewTest {

    private static void touch(FuCanvasView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aStrokeIsPaintedAndUndone() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        FuCanvasView canvas = new FuCanvasView(app);
        parent.addView(canvas);
        int exactly = android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY);
        parent.measure(exactly, exactly);
        parent.layout(0, 0, 200, 200);
        final List<String> events = new ArrayList<>();
        canvas.setActionCallback(new FuCanvasView.ActionCallback() {
            @Override
            public void onStrokeStart() {
                events.add("start");
            }

            @Override
            public void onStrokeFinished() {
                events.add("finished");
            }

            @Override
            public void onHistoryChanged(boolean isEmpty) {
                events.add("history " + isEmpty);
            }
        });

        touch(canvas, MotionEvent.ACTION_DOWN, 20, 100);
        touch(canvas, MotionEvent.ACTION_UP, 20, 100);
        assertFalse(canvas.hasStrokes());

        canvas.setTouchAble(true);
        canvas.setPaintColor(Color.RED);
        touch(canvas, MotionEvent.ACTION_DOWN, 20, 100);
        touch(canvas, MotionEvent.ACTION_MOVE, 100, 100);
        touch(canvas, MotionEvent.ACTION_MOVE, 180, 100);
        touch(canvas, MotionEvent.ACTION_UP, 180, 100);
        assertTrue(canvas.hasStrokes());
        Bitmap layer = canvas.getBitmap();
        assertEquals(Color.RED, layer.getPixel(100, 100));
        assertEquals(Color.TRANSPARENT, layer.getPixel(100, 20));

        canvas.undo();
        assertFalse(canvas.hasStrokes());
        assertEquals(Color.TRANSPARENT, layer.getPixel(100, 100));
        assertEquals("start", events.get(0));
        assertEquals("finished", events.get(1));
        assertEquals("history true", events.get(events.size() - 1));
    }

    /** The toolbar's Done completes the canvas; a stroke already lifted is not finished again. */
    @Test
    public void doneAfterALiftedStrokeFinishesItOnce() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        FuCanvasView canvas = new FuCanvasView(app);
        parent.addView(canvas);
        canvas.layout(0, 0, 200, 200);
        final List<String> events = new ArrayList<>();
        canvas.setActionCallback(new FuCanvasView.ActionCallback() {
            @Override
            public void onStrokeStart() {
            }

            @Override
            public void onStrokeFinished() {
                events.add("finished");
            }

            @Override
            public void onHistoryChanged(boolean isEmpty) {
            }
        });
        canvas.setTouchAble(true);
        touch(canvas, MotionEvent.ACTION_DOWN, 20, 100);
        touch(canvas, MotionEvent.ACTION_MOVE, 180, 100);
        touch(canvas, MotionEvent.ACTION_UP, 180, 100);

        canvas.complete();
        assertEquals(1, events.size());
    }

    /** Done hides the pen toolbar itself; the back press after it is left to the page. */
    @Test
    public void backAfterDoneIsNotTakenByTheHiddenToolbar() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        FuCanvasView canvas = new FuCanvasView(app);
        android.view.ViewStub stub = new android.view.ViewStub(app, com.lemon.faceu.editor.R.layout.vs_decorate_pen_canvas);
        parent.addView(canvas);
        parent.addView(stub);
        CanvasToolbarController toolbar = new CanvasToolbarController(stub, canvas, visible -> { });
        toolbar.show();

        parent.findViewById(com.lemon.faceu.editor.R.id.btnDone).performClick();
        assertFalse(toolbar.handleBack());
    }
}
