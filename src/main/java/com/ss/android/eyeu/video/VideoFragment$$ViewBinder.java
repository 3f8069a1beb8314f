/*
 * Wires a VideoFragment's eight view fields from a source looked up by resource id, and attaches a
 * debounced click handler to the close_face view that calls the fragment's closeFace. bind must
 * run before the fragment reads those fields; unbind later sets each one back to null so the
 * fragment stops holding the views.
 */
package com.ss.android.eyeu.video;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ss.android.eyeu.R;

public class VideoFragment$$ViewBinder<T extends VideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is absent, and the quoted text
    // names the field in that failure message.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_video_root, "field 'mmRoot'");
    target.mmRoot = finder.castView(view, R.id.fragment_video_root, "field 'mmRoot'");
    view = finder.findRequiredView(source, R.id.button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.button, "field 'mButton'");
    view = finder.findRequiredView(source, R.id.reverse, "field 'mReverse'");
    target.mReverse = finder.castView(view, R.id.reverse, "field 'mReverse'");
    view = finder.findRequiredView(source, R.id.flash, "field 'mFlash'");
    target.mFlash = finder.castView(view, R.id.flash, "field 'mFlash'");
    view = finder.findRequiredView(source, R.id.close_face, "field 'mCloseFace' and method 'closeFace'");
    target.mCloseFace = finder.castView(view, R.id.close_face, "field 'mCloseFace'");
    // The listener goes on the looked-up view itself, so clicks reach closeFace through doClick,
    // which is debounced against rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.closeFace();
      }
    });
    view = finder.findRequiredView(source, R.id.surfaceView, "field 'mSurfaceView'");
    target.mSurfaceView = finder.castView(view, R.id.surfaceView, "field 'mSurfaceView'");
    view = finder.findRequiredView(source, R.id.customProgressButton, "field 'mCustomProgressButton'");
    target.mCustomProgressButton = finder.castView(view, R.id.customProgressButton, "field 'mCustomProgressButton'");
  }

  /**
   * Only the fields are cleared; the click listener stays set on the close_face view.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mmRoot = null;
    target.mButton = null;
    target.mReverse = null;
    target.mFlash = null;
    target.mCloseFace = null;
    target.mSurfaceView = null;
    target.mCustomProgressButton = null;
  }
}
