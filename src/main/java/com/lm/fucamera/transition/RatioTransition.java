package com.lm.fucamera.transition;

import android.graphics.RectF;

/**
 * A change of the shown preview area from one rectangle (screen pixels) to another, with the
 * colour that fills the rest, optionally cropped to a square. Built with Builder.
 */
public class RatioTransition {
    public final float[] backgroundColor;
    public final RectF from;
    public final RectF to;
    public final boolean cropSquare;
    public final TransitionListener listener;

    private RatioTransition(Builder builder) {
        backgroundColor = builder.backgroundColor;
        from = builder.from;
        to = builder.to;
        cropSquare = builder.cropSquare;
        listener = builder.listener;
    }

    public static class Builder {
        private float[] backgroundColor = {0, 0, 0, 1};
        private RectF from = new RectF();
        private RectF to = new RectF();
        private boolean cropSquare;
        private TransitionListener listener;

        public Builder setBackgroundColor(float r, float g, float b, float a) {
            backgroundColor = new float[]{r, g, b, a};
            return this;
        }

        public Builder setRect(RectF from, RectF to) {
            this.from = new RectF(from);
            this.to = new RectF(to);
            return this;
        }

        public Builder setCropSquare(boolean cropSquare) {
            this.cropSquare = cropSquare;
            return this;
        }

        public Builder setListener(TransitionListener listener) {
            this.listener = listener;
            return this;
        }

        public RatioTransition build() {
            return new RatioTransition(this);
        }
    }
}
