/*
 * RecyclerView that slows horizontal flings to 60% and offers a smooth scroll with a duration
 * chosen by the caller. To do that, it reaches the private mLayout and mViewFlinger fields of the
 * support RecyclerView through reflection. It then calls the flinger's own smoothScrollBy with a
 * linear interpolator. Any reflection failure is printed and the scroll is skipped.
 */
package com.ss.android.eyeu.video;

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
     * Only the one-argument constructor sets this; the others leave it null.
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
        // For example, a velocityX of 1000 becomes 600, and the cast truncates toward zero;
        // velocityY passes through unchanged.
        int v = (int) (velocityX * 0.6);
        Logger.e("fling", "" + v);

        return super.fling(v, velocityY);
    }

    /**
     * 反射解析方法
     *
     * @param dx       水平滑动距离
     * @param dy       垂直滑动距离
     * @param duration 滑动时间
     */
    public void smoothScrollByReflection(int dx, int dy, int duration) {
        try {
            Class<?> recyclerViewClass;
            try {
                // The class is named explicitly because getDeclaredField finds only fields
                // declared on that exact class, not on this subclass.
                recyclerViewClass = Class.forName("android.support.v7.widget.RecyclerView");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }

            Field layoutField = recyclerViewClass.getDeclaredField("mLayout");
            layoutField.setAccessible(true);

            LayoutManager mLayout;
            try {
                mLayout = (LayoutManager) layoutField.get(this);
                // With no layout manager there is nothing to scroll.
                if (mLayout == null) {
                    return;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }

            // Axes the layout manager cannot scroll are zeroed, so the flinger is only asked to
            // move along allowed axes.
            if (!mLayout.canScrollHorizontally()) {
                dx = 0;
            }
            if (!mLayout.canScrollVertically()) {
                dy = 0;
            }

            Field mViewFlingerField = recyclerViewClass.getDeclaredField("mViewFlinger");
            mViewFlingerField.setAccessible(true);

            try {
                Class<?> viewFlingerClass;
                try {
                    // Resolves the flinger's class from the field's declared type, so its private
                    // method can be looked up.
                    viewFlingerClass = Class.forName(mViewFlingerField.getType().getName());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return;
                }

                //调用本方法的反射调用！
                Method smoothScrollBy = viewFlingerClass.getDeclaredMethod("smoothScrollBy", int.class, int.class, int.class, Interpolator.class);
                // If this four-argument signature is absent from the support library in use,
                // NoSuchMethodException is printed and nothing scrolls.
                smoothScrollBy.setAccessible(true);
                // A request that moves zero on both axes does nothing.
                if (dx != 0 || dy != 0) {
                    Logger.d("MySmoothScrollBy", "dx=" + dx + " dy=" + dy);
                    try {
                        // The interpolator returns its input unchanged, so the scroll moves at
                        // constant speed over the full duration.
                        Interpolator sQuinticInterpolator = new Interpolator() {

                            @Override
                            public float getInterpolation(float input) {
                                return input;
                            }
                        };
                        smoothScrollBy.invoke(mViewFlingerField.get(this), dx, dy, duration, sQuinticInterpolator);

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
