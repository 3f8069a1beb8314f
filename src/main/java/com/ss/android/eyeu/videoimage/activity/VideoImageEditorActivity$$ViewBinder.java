/*
 * Copies ten views from a VideoImageEditorActivity layout into the activity's fields, and later
 * clears them. bind finds each view by resource id in source through the finder, casts it to the
 * field's type and stores it on the target. unbind sets the same ten fields back to null. bind
 * must run before the activity reads these fields, and after unbind they read as null.
 */
package com.ss.android.eyeu.videoimage.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class VideoImageEditorActivity$$ViewBinder<T extends VideoImageEditorActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails on a missing id instead of returning null. The quoted field text
        // is what its error names. castView then checks the view against the field's declared
        // type.
        view = finder.findRequiredView(source, R.id.iv_back, "field 'mBackImageView'");
        target.mBackImageView = finder.castView(view, R.id.iv_back, "field 'mBackImageView'");
        view = finder.findRequiredView(source, R.id.iv_writer, "field 'mWriter'");
        target.mWriter = finder.castView(view, R.id.iv_writer, "field 'mWriter'");
        view = finder.findRequiredView(source, R.id.iv_painter, "field 'mPainter'");
        target.mPainter = finder.castView(view, R.id.iv_painter, "field 'mPainter'");
        view = finder.findRequiredView(source, R.id.simpledraweeview_image, "field 'mImage'");
        target.mImage = finder.castView(view, R.id.simpledraweeview_image, "field 'mImage'");
        view = finder.findRequiredView(source, R.id.actionBar, "field 'mActionBar'");
        target.mActionBar = finder.castView(view, R.id.actionBar, "field 'mActionBar'");
        view = finder.findRequiredView(source, R.id.fl_editor_painter_writer, "field 'mWriterPainterTotalLayout'");
        target.mWriterPainterTotalLayout = finder.castView(view, R.id.fl_editor_painter_writer, "field 'mWriterPainterTotalLayout'");
        view = finder.findRequiredView(source, R.id.fl_painter_writer_capture_layer, "field 'mWriterPainterCapturingLayer'");
        target.mWriterPainterCapturingLayer = finder.castView(view, R.id.fl_painter_writer_capture_layer, "field 'mWriterPainterCapturingLayer'");
        view = finder.findRequiredView(source, R.id.fl_painter_main_layout, "field 'mPainterTotalLayout'");
        target.mPainterTotalLayout = finder.castView(view, R.id.fl_painter_main_layout, "field 'mPainterTotalLayout'");
        view = finder.findRequiredView(source, R.id.operation_bar, "field 'mOperationLayout'");
        target.mOperationLayout = finder.castView(view, R.id.operation_bar, "field 'mOperationLayout'");
        view = finder.findRequiredView(source, R.id.send2, "field 'mSend2'");
        target.mSend2 = finder.castView(view, R.id.send2, "field 'mSend2'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields bind filled, so the activity keeps no view references after
        // unbinding.
        target.mBackImageView = null;
        target.mWriter = null;
        target.mPainter = null;
        target.mImage = null;
        target.mActionBar = null;
        target.mWriterPainterTotalLayout = null;
        target.mWriterPainterCapturingLayer = null;
        target.mPainterTotalLayout = null;
        target.mOperationLayout = null;
        target.mSend2 = null;
    }
}
