/*
 * Binds the edit screen's views into an EditFragment and routes share-button clicks to it. bind
 * looks up each required view by id in the source, casts it to the field's type where the field is
 * narrower than View, and stores it on the target. It also attaches one debouncing click listener
 * per share button, each forwarding to target.onShareClick. unbind nulls the same seventeen fields
 * that bind assigns. bind must run before any of those fields are read.
 */
package com.ss.android.eyeu.edit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ss.android.eyeu.R;

/**
 * The generic bound lets bind write EditFragment's package-private fields directly on any subclass
 * instance.
 */
public class EditFragment$$ViewBinder<T extends EditFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the quoted field when the id is absent, so a
   * layout missing any of these views breaks binding at once rather than leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mBackImageView'");
    target.mBackImageView = finder.castView(view, R.id.iv_back, "field 'mBackImageView'");
    view = finder.findRequiredView(source, R.id.simpledraweeview_image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.simpledraweeview_image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.actionBar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.actionBar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.fl_painter_writer_capture_layer, "field 'mWriterPainterCapturingLayer'");
    target.mWriterPainterCapturingLayer = finder.castView(view, R.id.fl_painter_writer_capture_layer, "field 'mWriterPainterCapturingLayer'");
    view = finder.findRequiredView(source, R.id.fl_painter_main_layout, "field 'mPainterTotalLayout'");
    target.mPainterTotalLayout = finder.castView(view, R.id.fl_painter_main_layout, "field 'mPainterTotalLayout'");
    view = finder.findRequiredView(source, R.id.share_bar, "field 'mShareBar'");
    // The field is declared as plain View, so no cast is needed; the same holds for the five share
    // button containers below.
    target.mShareBar = view;
    view = finder.findRequiredView(source, R.id.share_wechat, "field 'mShareWechat' and method 'onShareClick'");
    target.mShareWechat = view;
    // The debouncing listener ignores further clicks until the current one has been dispatched, so
    // a quick double tap does not start two MediaPrepareTask runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onShareClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share_wechat, "field 'mShareWechatText'");
    target.mShareWechatText = finder.castView(view, R.id.tv_share_wechat, "field 'mShareWechatText'");
    view = finder.findRequiredView(source, R.id.share_moment, "field 'mShareMoment' and method 'onShareClick'");
    target.mShareMoment = view;
    // All five share buttons call the same onShareClick, which tells them apart by the clicked
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onShareClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share_moment, "field 'mShareMomentText'");
    target.mShareMomentText = finder.castView(view, R.id.tv_share_moment, "field 'mShareMomentText'");
    view = finder.findRequiredView(source, R.id.share_qq, "field 'mShareQQ' and method 'onShareClick'");
    target.mShareQQ = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onShareClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share_qq, "field 'mShareQQText'");
    target.mShareQQText = finder.castView(view, R.id.tv_share_qq, "field 'mShareQQText'");
    view = finder.findRequiredView(source, R.id.share_qzone, "field 'mShareQzone' and method 'onShareClick'");
    target.mShareQzone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onShareClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share_qzone, "field 'mShareQzoneText'");
    target.mShareQzoneText = finder.castView(view, R.id.tv_share_qzone, "field 'mShareQzoneText'");
    view = finder.findRequiredView(source, R.id.share_save, "field 'mShareSave' and method 'onShareClick'");
    target.mShareSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onShareClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share_save, "field 'mShareSaveText'");
    target.mShareSaveText = finder.castView(view, R.id.tv_share_save, "field 'mShareSaveText'");
    view = finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.video_view, "field 'mVideoView'");
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views, which still hold
   * the target through their closures.
   */
  @Override public void unbind(T target) {
    target.mBackImageView = null;
    target.mImage = null;
    target.mActionBar = null;
    target.mWriterPainterCapturingLayer = null;
    target.mPainterTotalLayout = null;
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
    target.mVideoView = null;
  }
}
