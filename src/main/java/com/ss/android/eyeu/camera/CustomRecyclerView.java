/*
 * Adds two behaviours to RecyclerView: horizontal flings lose 40% of their speed, and
 * smoothScrollByWithDuration scrolls by a given distance over a set time. That method reaches
 * RecyclerView's private fields mLayout and mViewFlinger by reflection and calls the flinger's
 * private smoothScrollBy with a linear interpolator. Each reflective step that fails prints its
 * stack trace and returns without scrolling.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.bytedance.article.common.utility.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomRecyclerView extends RecyclerView {

    /**
     * Only the one-argument constructor assigns this; the layout-inflation constructors leave it
     * null.
     */
    Context context;

    public CustomRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int mVelocityX = (int) (velocityX * 0.6);
        Logger.e("fling", mVelocityX + "");
        return super.fling(mVelocityX, velocityY);
    }

    /**
     * Smooth scroll with a given duration and a linear interpolator, through the
     * private view flinger of RecyclerView.
     */
    public void smoothScrollByWithDuration(final int dx, final int dy, int duration) {
        try {
            Class c = null;
            try {
                c = Class.forName("android.support.v7.widget.RecyclerView");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }

            // mLayout is read through reflection on the support-library class, so this depends on
            // that field name existing in the linked RecyclerView version.
            Field field = c.getDeclaredField("mLayout");
            field.setAccessible(true);

            LayoutManager mLayout = null;
            try {
                mLayout = (LayoutManager) field.get(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }

            // Without a layout manager there is nothing to ask about scroll directions, so the
            // call does nothing.
            if (mLayout == null) {
                return;
            }

            // Distance along an axis the layout manager cannot scroll is dropped, as the public
            // smoothScrollBy also does.
            int tdx = dx;
            if (!mLayout.canScrollHorizontally()) {
                tdx = 0;
            }
            int tdy = dy;
            if (!mLayout.canScrollVertically()) {
                tdy = 0;
            }

            Field viewFlingerfield = c.getDeclaredField("mViewFlinger");
            viewFlingerfield.setAccessible(true);
            Class viewFlinger = null;
            try {
                // The flinger's class is found from the field's declared type, so its name does
                // not need to be written here.
                viewFlinger = Class.forName(viewFlingerfield.getType().getName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
            Method smoothScrollBy = null;
            try {
                smoothScrollBy = viewFlinger.getDeclaredMethod("smoothScrollBy", new Class[]{int.class, int.class, int.class, Interpolator.class});
                smoothScrollBy.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return;
            }

            // When both distances end up zero, no scroll is started and nothing is logged.
            if (tdx != 0 || tdy != 0) {
                Logger.d("MySmoothScrollBy", "dx=" + tdx + " dy=" + tdy);

                try {
                    // An identity interpolator gives constant speed over the whole duration.
                    Interpolator interpolator = new Interpolator() {
                        public float getInterpolation(float input) {
                            return input;
                        }
                    };
                    smoothScrollBy.invoke(viewFlingerfield.get(this), tdx, tdy, duration, interpolator);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
