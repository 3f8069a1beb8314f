package com.ss.android.medialib.illustrator.painter;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.ss.android.medialib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The painter: a stroke drawn shows undo, undo takes it back, and a stroke size is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PainterFragmentTest {

    @Test
    public void drawsUndoesAndReportsTheStrokeSize() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(android.R.id.custom);
        activity.setContentView(content);
        PainterFragment painter = PainterFragment.newInstance(0, null, 20f, Color.RED, 0);
        final List<Bundle> events = new ArrayList<>();
        painter.setEventListener(events::add);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, painter).commitNow();
        View root = painter.getView();
        View sheet = root.findViewById(R.id.sketch_view);
        View undo = root.findViewById(R.id.ll_undo);

        int before = events.size();
        touch(sheet, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sheet, MotionEvent.ACTION_MOVE, 60, 80);
        touch(sheet, MotionEvent.ACTION_UP, 90, 120);
        assertEquals(View.VISIBLE, undo.getVisibility());
        assertEquals(before + 3, events.size());

        undo.performClick();
        assertEquals(View.INVISIBLE, undo.getVisibility());

        ((RadioGroup) root.findViewById(R.id.stroke_size_radio_group)).check(R.id.stroke_size_big);
        Bundle style = events.get(events.size() - 1);
        assertEquals(60f, style.getFloat("stoke_size_key"), 0f);
        assertEquals(Color.RED, style.getInt("stoke_color_key"));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
