/*
 * Base layout that inflates the layout chosen by a subclass into itself during construction, and
 * passes reload requests on to an optional listener.
 */
package com.lemon.faceu.filter.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class ReloadableContentLayout extends RelativeLayout {

    protected ReloadListener reloadListener;

    public ReloadableContentLayout(Context context) {
        this(context, null);
    }

    public ReloadableContentLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadableContentLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called from the superclass constructor, before subclass fields are initialized, so
        // overrides must not depend on them; a value of zero or less skips inflation.
        int layout = getContentLayout();
        if (layout > 0) {
            LayoutInflater.from(context).inflate(layout, this, true);
        }
    }

    public abstract int getContentLayout();

    /**
     * Does nothing until setReloadListener has been given a listener.
     */
    protected void reload() {
        if (null != reloadListener) {
            reloadListener.onReload();
        }
    }

    public void setReloadListener(ReloadListener listener) {
        reloadListener = listener;
    }

    public interface ReloadListener {

        void onReload();

    }
}
