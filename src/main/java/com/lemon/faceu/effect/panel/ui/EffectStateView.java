/*
 * Abstract RelativeLayout for a loading/error state area. Each subclass supplies a layout ID,
 * which is inflated into the view during construction. Subclasses implement the three state
 * switches, loading, error and hidden, and call reload() when the user asks to retry. reload()
 * passes that on to the registered ReloadListener.
 */
package com.lemon.faceu.effect.panel.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class EffectStateView extends RelativeLayout {
    protected ReloadListener reloadListener;

    public EffectStateView(Context context) {
        this(context, null);
    }

    public EffectStateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getContentLayout runs inside the superclass constructor, before subclass field
        // initializers, so implementations must not depend on their own instance fields. A value
        // of 0 or less skips inflation.
        int layout = getContentLayout();
        if(layout > 0)
            LayoutInflater.from(context).inflate(layout, this, true);
    }

    public abstract int getContentLayout();

    public abstract void updateErrorVisibility();

    public abstract void startLoading();

    public abstract void hideAll();

    /**
     * 如果子View的实现有“重新加载”按钮，则应该调用这个方法向外回调
     */
    protected void reload() {
        // With no listener registered, a retry tap does nothing.
        if(reloadListener != null) {
            reloadListener.onReload();
        }
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public interface ReloadListener {
        void onReload();
    }
}
