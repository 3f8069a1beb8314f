/*
 * Connects a GalleryActivity to the views of its layout. The constructor looks up each required
 * view in source by id, stores it in the activity's fields and routes clicks on the options button
 * to onOptionsBtnClick. unbind clears those fields and removes the listener again. The constructor
 * must run before the activity uses these fields, and unbind may be called only once.
 */
package com.ss.android.eyeu.gallery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;

public class GalleryActivity_ViewBinding implements Unbinder {
    private GalleryActivity target;

    /**
     * Kept apart from the target's field so that unbind can still detach the click listener after
     * the target's fields are nulled.
     */
    private View viewOptionsButton;

    @UiThread
    public GalleryActivity_ViewBinding(final GalleryActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.options_button, "field 'mOptionsBtn' and method 'onOptionsBtnClick'");
        target.mOptionsBtn = view;
        viewOptionsButton = view;
        // ButterKnife's debouncing listener ignores a second click that arrives in the same frame
        // as the first, so a double tap opens the options only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOptionsBtnClick();
            }
        });
        target.mOptionStub = Utils.findRequiredViewAsType(source, R.id.gallery_options_stub, "field 'mOptionStub'", ViewStub.class);
        target.mImageSelectPopupStub = Utils.findRequiredViewAsType(source, R.id.image_select_popup_stub, "field 'mImageSelectPopupStub'", ViewStub.class);
        target.mSingleSelectPopupStub = Utils.findRequiredViewAsType(source, R.id.single_select_popup_stub, "field 'mSingleSelectPopupStub'", ViewStub.class);
        target.mCollageSelectPopupStub = Utils.findRequiredViewAsType(source, R.id.collage_select_popup_stub, "field 'mCollageSelectPopupStub'", ViewStub.class);
        target.mGalleryPage = Utils.findRequiredViewAsType(source, R.id.gallery_page, "field 'mGalleryPage'", GalleryPage.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GalleryActivity target = this.target;
        // A second unbind call fails here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mOptionsBtn = null;
        target.mOptionStub = null;
        target.mImageSelectPopupStub = null;
        target.mSingleSelectPopupStub = null;
        target.mCollageSelectPopupStub = null;
        target.mGalleryPage = null;

        viewOptionsButton.setOnClickListener(null);
        viewOptionsButton = null;
    }
}
