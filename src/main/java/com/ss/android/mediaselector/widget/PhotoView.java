package com.ss.android.mediaselector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.mediaselector.widget.photoview.PhotoTapListener;

/**
 * A Fresco image view for one previewed photo: keeps the photo's aspect once its size is known,
 * and reports a single tap on it with where it fell.
 */
public class PhotoView extends SimpleDraweeView {

    private PhotoTapListener photoTapListener;
    private final GestureDetector tapDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener == null || getWidth() == 0 || getHeight() == 0) {
                    return false;
                }
                photoTapListener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** The decoded photo's size: the view shows it whole at that aspect. */
    public void update(int imageWidth, int imageHeight) {
        if (imageWidth > 0 && imageHeight > 0) {
            setAspectRatio((float) imageWidth / imageHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean tapped = tapDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || tapped || photoTapListener != null;
    }
}
