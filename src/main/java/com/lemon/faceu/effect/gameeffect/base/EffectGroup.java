/*
 * Groups the parts of one effect: a recorder host, a view, a component and a view delegate. Each
 * non-null part is wired back to the group through setContainer. Starting or stopping the group
 * first flips its active flag. It then forwards the call to the recorder host, the view and the
 * component, in that order for both directions. The delegate is wired to the group but is never
 * started or stopped by it.
 */
package com.lemon.faceu.effect.gameeffect.base;

import android.view.KeyEvent;

public class EffectGroup extends ActiveState implements EffectContainer {
    private RecorderHost recorderHost;
    private EffectView view;
    private EffectComponent component;
    private FaceStyleItemView delegate;

    public EffectGroup() {
        // All parts start null and can be filled in later through the setters. The component is
        // the exception: only the constructor can set it.
        this(null, null, null, null);
    }

    public EffectGroup(RecorderHost recorderHost, EffectView view, EffectComponent component, FaceStyleItemView delegate) {
        this.recorderHost = recorderHost;
        this.view = view;
        this.component = component;
        this.delegate = delegate;

        if (null != recorderHost) {
            recorderHost.setContainer(this);
        }
        if (null != view) {
            view.setContainer(this);
        }
        if (null != component) {
            component.setContainer(this);
        }
        if (null != delegate) {
            delegate.setContainer(this);
        }

    }

    /**
     * Setters replace a part without stopping the old one or starting the new one, even while the
     * group is active. The old part also keeps its reference to this group.
     */
    public void setRecorderHost(RecorderHost recorderHost) {
        this.recorderHost = recorderHost;
        if (null != recorderHost) {
            recorderHost.setContainer(this);
        }
    }

    @Override
    public RecorderHost getRecorderHost() {
        return recorderHost;
    }

    public void setView(EffectView view) {
        this.view = view;
        if (null != view) {
            view.setContainer(this);
        }
    }

    public EffectView getViewEffect() {
        return view;
    }

    public void setDelegate(FaceStyleItemView delegate) {
        this.delegate = delegate;
        if (null != delegate) {
            delegate.setContainer(this);
        }
    }

    @Override
    public FaceStyleItemView getDelegate() {
        return delegate;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != recorderHost) {
            recorderHost.onStart();
        }
        if (null != view) {
            view.onStart();
        }
        if (null != component) {
            component.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != recorderHost) {
            recorderHost.onStop();
        }
        if (null != view) {
            view.onStop();
        }
        if (null != component) {
            component.onStop();
        }
    }

    /**
     * Always reports the key as not handled, so the caller goes on to process it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
