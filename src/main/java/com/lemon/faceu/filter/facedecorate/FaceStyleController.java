/*
 * Drives a FaceStyleLayout from a FaceStyleState. The fluent setters only write fields of the
 * state, and nothing reaches the layout until apply() passes the whole state to setData, so
 * callers chain the setters and then call apply. The whole-style button dims while pressed and
 * toggles the panel on click. open and close expand or collapse the layout, update state.opened
 * and tell the listener.
 */
package com.lemon.faceu.filter.facedecorate;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.faceu.filter.report.FilterPageReport;

import java.util.List;

public class FaceStyleController {
    private FaceStyleLayout styleLayout;
    private FaceStyleState state;

    public FaceStyleController(FaceStyleLayout styleLayout) {
        this.styleLayout = styleLayout;
        state = new FaceStyleState();
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void init() {
        styleLayout.setWholeBtnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A disabled controller gives no press feedback. Returning false in every case
                // lets the view's own handling, and so the click listener, still run.
                if (!state.enabled) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        styleLayout.setWholeBtnAlpha(0.5F);
                        break;
                    case MotionEvent.ACTION_UP:
                        styleLayout.setWholeBtnAlpha(1.0F);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        styleLayout.setWholeBtnAlpha(1.0F);
                        break;
                }
                return false;
            }
        });

        styleLayout.setWholeBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is not gated on state.enabled. Because opened starts true, the first
                // click closes the panel unless setOpened(false) ran first.
                if (state.opened) {
                    close();
                    FilterPageReport.reportShapeCategory("entirety_close");
                } else {
                    open();
                    FilterPageReport.reportShapeCategory("entirety_open");
                }
            }
        });
    }

    public FaceStyleController setItems(List<FaceStyleData> list) {
        state.items = list;
        return this;
    }

    public FaceStyleController setFaceStyleId(long faceStyleId) {
        state.faceStyleId = faceStyleId;
        return this;
    }

    public FaceStyleController setEnabled(boolean enabled) {
        state.enabled = enabled;
        return this;
    }

    public FaceStyleController setSelectedIndex(int selectedIndex) {
        state.selectedIndex = selectedIndex;
        return this;
    }

    public FaceStyleController setEditable(boolean editable) {
        state.editable = editable;
        return this;
    }

    public FaceStyleController setListener(FaceStyleListener listener) {
        state.listener = listener;
        return this;
    }

    /**
     * Writes the flag only; it neither expands nor collapses the layout, nor calls onOpenChanged.
     */
    public FaceStyleController setOpened(boolean opened) {
        state.opened = opened;
        return this;
    }

    public FaceStyleController setShowPreview(boolean showPreview) {
        state.showPreview = showPreview;
        return this;
    }

    public FaceStyleController setOffset(int x, int y) {
        state.offsetX = x;
        state.offsetY = y;
        return this;
    }

    /**
     * Expands only from the closed state. When already open, it asks the layout to re-notify the
     * selected item instead.
     */
    public void open() {
        if (!state.opened) {
            styleLayout.expand();
            state.opened = true;
            if (state.listener != null) state.listener.onOpenChanged(true);
        } else {
            styleLayout.notifyItemSelected();
        }
    }

    /**
     * Does nothing when already closed, so the listener hears onOpenChanged(false) once per actual
     * collapse.
     */
    public void close() {
        if (state.opened) {
            styleLayout.collapse();
            state.opened = false;
            if (state.listener != null) state.listener.onOpenChanged(false);
        }
    }

    public void apply() {
        if (styleLayout != null) {
            styleLayout.setData(state);
        }
    }

    /**
     * Mutable holder written by the controller's setters and passed whole to
     * FaceStyleLayout.setData.
     */
    public static class FaceStyleState {
        public List<FaceStyleData> items;
        public long faceStyleId;
        public boolean enabled;
        public int selectedIndex;
        public boolean editable;
        public FaceStyleListener listener;
        /**
         * Starts true, so open() on a fresh controller does not expand and instead re-notifies the
         * selected item.
         */
        public boolean opened = true;
        public int offsetX;
        public int offsetY;
        public boolean showPreview;
    }

    public interface FaceStyleListener {
        void onStyleChanged(boolean selectable, long styleId, String itemName, int offsetX, int offsetY);

        void onTransitionStart();

        void onTransitionEnd();

        void onOpenChanged(boolean open);
    }
}
