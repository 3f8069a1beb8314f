/*
 * Connects each view id in the fragment_gif_edit layout to a field of EditGifFragment, and routes
 * clicks on the back button and on four share buttons to the fragment's two onViewClicked methods.
 * ButterKnife calls bind once when the view is created and unbind when it is destroyed.
 */
package com.ss.android.eyeu.edit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ss.android.eyeu.R;

public class EditGifFragment$$ViewBinder<T extends com.ss.android.eyeu.edit.EditGifFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Looks up every id in the given source view, in a fixed order. findRequiredView fails at once
     * if an id is absent from the layout, so every bound id must exist in it. castView checks that
     * the view has the declared field type, and the description string names the field in the
     * error message.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.gif_simpleDraweeView, "field 'gifSimpleDraweeView'");
        target.gifSimpleDraweeView = finder.castView(view, R.id.gif_simpleDraweeView, "field 'gifSimpleDraweeView'");
        view = finder.findRequiredView(source, R.id.tv_text_add, "field 'textAdd'");
        target.textAdd = finder.castView(view, R.id.tv_text_add, "field 'textAdd'");
        view = finder.findRequiredView(source, R.id.fl_painter_writer_capture_layer, "field 'painterWriterCaptureLayer'");
        target.painterWriterCaptureLayer = finder.castView(view, R.id.fl_painter_writer_capture_layer, "field 'painterWriterCaptureLayer'");
        view = finder.findRequiredView(source, R.id.loading_shelter, "field 'loadingShelter'");
        // This field, like the other fields typed as plain View, takes the found view directly
        // because no narrower type has to be checked.
        target.loadingShelter = view;
        view = finder.findRequiredView(source, R.id.iv_progress, "field 'mProgressView'");
        target.mProgressView = view;
        // The back button calls the no-argument onViewClicked, which goes straight to the
        // fragment's exit confirmation.
        view = finder.findRequiredView(source, R.id.iv_back, "field 'mBack' and method 'onViewClicked'");
        target.mBack = finder.castView(view, R.id.iv_back, "field 'mBack'");
        // DebouncingOnClickListener drops further clicks that arrive before it re-enables itself
        // on the next main-thread pass, so a double tap cannot start two actions.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.iv_water_mark, "field 'mWaterMark'");
        target.mWaterMark = finder.castView(view, R.id.iv_water_mark, "field 'mWaterMark'");
        view = finder.findRequiredView(source, R.id.rv_speed_chooser, "field 'mSpeedChooser'");
        target.mSpeedChooser = finder.castView(view, R.id.rv_speed_chooser, "field 'mSpeedChooser'");
        view = finder.findRequiredView(source, R.id.share_bar, "field 'mShareBar'");
        target.mShareBar = view;
        // Each share button passes the clicked view along, so one fragment method can choose the
        // target platform by view id.
        view = finder.findRequiredView(source, R.id.share_wechat, "field 'mShareWechat' and method 'onViewClicked'");
        target.mShareWechat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_share_wechat, "field 'mShareWechatText'");
        target.mShareWechatText = finder.castView(view, R.id.tv_share_wechat, "field 'mShareWechatText'");
        view = finder.findRequiredView(source, R.id.share_moment, "field 'mShareMoment'");
        target.mShareMoment = view;
        view = finder.findRequiredView(source, R.id.tv_share_moment, "field 'mShareMomentText'");
        target.mShareMomentText = finder.castView(view, R.id.tv_share_moment, "field 'mShareMomentText'");
        view = finder.findRequiredView(source, R.id.share_qq, "field 'mShareQQ' and method 'onViewClicked'");
        target.mShareQQ = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_share_qq, "field 'mShareQQText'");
        target.mShareQQText = finder.castView(view, R.id.tv_share_qq, "field 'mShareQQText'");
        view = finder.findRequiredView(source, R.id.share_qzone, "field 'mShareQzone' and method 'onViewClicked'");
        target.mShareQzone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_share_qzone, "field 'mShareQzoneText'");
        target.mShareQzoneText = finder.castView(view, R.id.tv_share_qzone, "field 'mShareQzoneText'");
        view = finder.findRequiredView(source, R.id.share_save, "field 'mShareSave' and method 'onViewClicked'");
        target.mShareSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_share_save, "field 'mShareSaveText'");
        target.mShareSaveText = finder.castView(view, R.id.tv_share_save, "field 'mShareSaveText'");
        view = finder.findRequiredView(source, R.id.shelter, "field 'shelter'");
        target.shelter = view;
    }

    /**
     * Clears every field that bind set, so the fragment holds no views after its view is
     * destroyed. A field added to bind must also be cleared here.
     */
    @Override public void unbind(T target) {
        target.gifSimpleDraweeView = null;
        target.textAdd = null;
        target.painterWriterCaptureLayer = null;
        target.loadingShelter = null;
        target.mProgressView = null;
        target.mBack = null;
        target.mWaterMark = null;
        target.mSpeedChooser = null;
        target.mShareBar = null;
        target.mShareWechat = null;
        target.mShareWechatText = null;
        target.mShareMoment = null;
        target.mShareMomentText = null;
        target.mShareQQ = null;
        target.mShareQQText = null;
        target.mShareQzone = null;
        target.mShareQzoneText = null;
        target.mShareSave = null;
        target.mShareSaveText = null;
        target.shelter = null;
    }
}
