package com.ss.android.eyeu.gallery;

/** Told when a gallery page's own back button leaves the page. */
public interface PageExitListener {
    void onPageExit();
}
