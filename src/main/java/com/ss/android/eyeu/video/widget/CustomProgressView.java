/*
 * Shows a loading image scaled to frameWidth by frameHeight dp, and animates it with the
 * loading_dialog_animation resource when startLoading is called. Both the bitmap and the default
 * measured size are fixed when the view is constructed. onMeasure honours only an AT_MOST limit
 * and otherwise reports that default size.
 */
package com.ss.android.eyeu.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bytedance.article.common.utility.BitmapUtils;
import com.ss.android.chat.ui.util.ChatUiUtils;
import com.ss.android.eyeu.R;

/**
 * 自定义的loading
 */
public class CustomProgressView extends View {
    private static String TAG = "CustomProgressView";

    /**
     * Sizes in dp, read only by loadBitmap during construction, so changing them affects views
     * created afterwards, not existing ones.
     */
    public static int frameWidth = 40;
    public static int frameHeight = 40;
    private int viewWidth;
    private int viewHeight;
    private Paint paint;

    public CustomProgressView(Context context) {
        super(context);
        initPaint();
        loadBitmap();
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        loadBitmap();
    }

    private void initPaint(){
        paint = new Paint();
    }

    public void startLoading() {
        Animation loadingAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.loading_dialog_animation);
        startAnimation(loadingAnimation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawing target is the view's actual size. If onMeasure
        // clamps the view smaller, the image is scaled down to fit.
        Rect dst = new Rect(0,0,getWidth(),getHeight());
        canvas.drawBitmap(frameBitmap,null,dst,paint);
    }

    Bitmap frameBitmap;

    private void loadBitmap(){
        Bitmap src = BitmapUtils.decodeBitmap(getContext(),R.drawable.mask_loading,Integer.MAX_VALUE,Integer.MAX_VALUE);
        viewWidth = ChatUiUtils.dipToPx(getContext(),frameWidth);
        viewHeight = ChatUiUtils.dipToPx(getContext(),frameHeight);
        // The bitmap is pre-scaled to the default view size in pixels; at a density of 2 that is
        // 80 by 80.
        frameBitmap = BitmapUtils.scaleBitmap(src,viewWidth,viewHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // AT_MOST caps the default size, so an 80 px default under a 60 px limit measures 60.
        // EXACTLY and UNSPECIFIED both get the default, so an exact size from the parent is not
        // applied.
        if(widthMode == MeasureSpec.AT_MOST){
            width = Math.min(viewWidth,widthSize);
        }else{
            width = viewWidth;
        }

        if(heightMode == MeasureSpec.AT_MOST){
            height = Math.min(viewHeight,heightSize);
        }else {
            height = viewHeight;
        }
        setMeasuredDimension(width,height);
    }

    @Override
    protected void finalize() {
        // Runs only when the garbage collector finalises the object, at no set time.
        clearAnimation();
    }


}
