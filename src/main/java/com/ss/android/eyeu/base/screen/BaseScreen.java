package com.ss.android.eyeu.base.screen;

/** A screen of the edit pages: it lets go of what it holds, and hides or shows its preview. */
public abstract class BaseScreen {

    public abstract void release();

    public abstract void setPreviewHidden(boolean hidden);
}
