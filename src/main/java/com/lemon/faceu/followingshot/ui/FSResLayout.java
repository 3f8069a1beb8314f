/*
 * RelativeLayout for following-shot resource data, with setters for the data, deep-link id, action
 * listener and parent fragment, plus refresh and pause hooks. The shorter constructors chain to
 * the three-argument one, which calls init once after super. All of the methods have empty bodies.
 */
package com.lemon.faceu.followingshot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lemon.faceu.followingshot.FsResActionListener;
import com.lemon.faceu.followingshot.manager.FsResData;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;

public class FSResLayout extends RelativeLayout {

    public FSResLayout(Context context) {
        this(context, null);
    }

    public FSResLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FSResLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initialisers and constructor body.
     */
    protected void init(Context context) {
    }

    public void setData(final FsResData data) {

    }

    public void refresh() {

    }

    public void setDeepLinkResId(long deepLinkResId) {

    }

    public void setFsResActionLsn(FsResActionListener lsn) {


    }

    public void setParent(FullScreenFragment parent) {

    }

    public void onPause() {

    }

    public void setNeedUpdatePager(boolean update) {

    }



}
