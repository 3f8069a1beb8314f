package com.ss.android.eyeu.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

/** The editor's page of media: the surface a video plays on, and the cover that shows the picture until then. */
public class EditPager extends FrameLayout {

    public static class Page {
        public Surface surface;
        public View coverView;
        public boolean pendingShow;
        public boolean useAnimation;
    }

    private Page mCurrentPage;

    public EditPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows coverView as the current page. */
    public Page setPage(View coverView, Surface surface) {
        removeAllViews();
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCurrentPage = new Page();
        mCurrentPage.coverView = coverView;
        mCurrentPage.surface = surface;
        return mCurrentPage;
    }

    public Page getCurrentPage() {
        return mCurrentPage;
    }
}
