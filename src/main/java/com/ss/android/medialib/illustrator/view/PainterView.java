package com.ss.android.medialib.illustrator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.medialib.illustrator.model.SketchData;
import com.ss.android.medialib.illustrator.model.StrokeItem;
import com.ss.android.medialib.illustrator.painter.PainterFragment;

/**
 * The painter's sheet: each finger stroke becomes a StrokeItem of the current sketch, drawn with
 * the stroke colour and size of the moment it began; undo takes the last one back. Every touch is
 * also handed to the event listener.
 */
public class PainterView extends View {

    public interface OnDrawChangedListener {
        void onDrawChanged();
    }

    public interface OnEventChangedListener {
        void onEventChanged(MotionEvent event);
    }

    public interface TextWindowCallback {
        void onShowTextWindow(View v, StrokeItem stroke);
    }

    private SketchData sketchData = new SketchData();
    private int strokeColor;
    private float strokeSize;
    private int strokeKind;
    private StrokeItem current;
    private OnDrawChangedListener drawChangedListener;
    private OnEventChangedListener eventChangedListener;
    private TextWindowCallback textWindowCallback;
    private PainterFragment fragment;

    public PainterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSketchData(SketchData sketchData) {
        this.sketchData = sketchData;
        invalidate();
    }

    public void setDefaultColor(int color) {
        strokeColor = color;
    }

    public void setDefaultSize(float size) {
        strokeSize = size;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    /** The size of the strokes to come, and their kind (the painter's mode). */
    public void setStrokeSize(float size, int kind) {
        strokeSize = size;
        strokeKind = kind;
    }

    public int getStrokeRecordCount() {
        return sketchData.strokes.size();
    }

    public void undo() {
        if (!sketchData.strokes.isEmpty()) {
            sketchData.strokes.remove(sketchData.strokes.size() - 1);
            invalidate();
            notifyDrawChanged();
        }
    }

    public void setOnDrawChangedListener(OnDrawChangedListener listener) {
        this.drawChangedListener = listener;
    }

    public void setOnEventChangedListener(OnEventChangedListener listener) {
        this.eventChangedListener = listener;
    }

    public void setTextWindowCallback(TextWindowCallback callback) {
        this.textWindowCallback = callback;
    }

    public void setFragment(PainterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (eventChangedListener != null) {
            eventChangedListener.onEventChanged(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new StrokeItem(strokeKind);
                current.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                current.paint.setStyle(Paint.Style.STROKE);
                current.paint.setStrokeCap(Paint.Cap.ROUND);
                current.paint.setStrokeJoin(Paint.Join.ROUND);
                current.paint.setColor(strokeColor);
                current.paint.setStrokeWidth(strokeSize);
                current.path = new Path();
                current.path.moveTo(x, y);
                current.posX = (int) x;
                current.posY = (int) y;
                sketchData.strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.path.lineTo(x, y);
                    current.bounds = new RectF();
                    current.path.computeBounds(current.bounds, true);
                    current = null;
                    notifyDrawChanged();
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sketchData.background != null) {
            canvas.drawBitmap(sketchData.background, 0, 0, null);
        }
        for (StrokeItem stroke : sketchData.strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    private void notifyDrawChanged() {
        if (drawChangedListener != null) {
            drawChangedListener.onDrawChanged();
        }
    }
}
