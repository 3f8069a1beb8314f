/*
 * Wraps Fresco image loading for SimpleDraweeView. init must run first: it stores the application
 * context and derives two ResizeOptions from the screen size, and until then the getters and
 * display wrappers throw a RuntimeException. Each wrapper ends in displayInternal, which builds an
 * image request, may set a placeholder or turn off fading on the view's hierarchy, and then
 * installs a new controller.
 */
package com.ss.android.mediaselector.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader {

    private static ResizeOptions maxResizeOptions;
    private static ResizeOptions thumbResizeOptions;
    private static boolean inited;
    private static Context appContext;

    public static void init(@NonNull Context context) {
        inited = true;
        appContext = context.getApplicationContext();
        // 根据屏幕大小进行采样
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // On a 1080x1920 screen, ratio 8 gives 135x240 for maxResizeOptions, while ratio 1 keeps
        // the full 1080x1920 for thumbResizeOptions.
        maxResizeOptions = buildResizeOptions(8, displayMetrics.widthPixels,
                displayMetrics.heightPixels);
        thumbResizeOptions = buildResizeOptions(1, displayMetrics.widthPixels,
                displayMetrics.heightPixels);
    }

    private static void checkInited() {
        if (!inited) {
            throw new RuntimeException("Image loader is not inited");
        }
    }

    public static void reset() {
    }

    public static ResizeOptions getMaxResizeOptions() {
        checkInited();
        return maxResizeOptions;
    }

    public static ResizeOptions getThumbResizeOptions() {
        checkInited();
        return thumbResizeOptions;
    }

    /**
     * Passes no resize options, so the image is requested without downsampling. Fading is also
     * switched off because crossFade is false.
     */
    public static void displayPlaceholder(String uri, SimpleDraweeView view, @DrawableRes int placeholder) {
        checkInited();
        displayInternal(uri, view, placeholder, false, true, null, null);
    }

    public static void display(String uri, SimpleDraweeView view,
                               ResizeOptions resizeOptions) {
        checkInited();
        displayWithFade(uri, view, false, resizeOptions);
    }

    /**
     * With fade true the hierarchy keeps its current fade duration; with false the duration is set
     * to 0.
     */
    public static void displayWithFade(String uri, SimpleDraweeView view, boolean fade,
                                       ResizeOptions resizeOptions) {
        checkInited();
        displayInternal(uri, view, 0, fade, true, resizeOptions, null);
    }

    public static void displayWithListener(String uri, SimpleDraweeView view,
                                           ResizeOptions resizeOptions, ControllerListener callback) {
        checkInited();
        displayInternal(uri, view, 0, false, true, resizeOptions, callback);
    }

    /**
     * A direct call skips the init check. Null resize options, or options with a zero side, mean
     * the request is made without resizing.
     */
    public static void displayInternal(String uri, SimpleDraweeView view, int placeHolder, boolean crossFade, boolean animatable,
                                       ResizeOptions resizeOptions, ControllerListener<? super ImageInfo> callback) {
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri));
        // resize options有值的话就采样
        if (resizeOptions != null && resizeOptions.width != 0 && resizeOptions.height != 0) {
            // A copy of the options is set, and auto-rotation is enabled only on this resized
            // path.
            requestBuilder.setResizeOptions(new ResizeOptions(resizeOptions.width, resizeOptions.height));
            requestBuilder.setAutoRotateEnabled(true);
        }

        // Only a positive resource id counts as a placeholder. The 0 that each wrapper except
        // displayPlaceholder passes leaves the placeholder unchanged.
        if (placeHolder > 0) {
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            if (hierarchy == null) {
                hierarchy = new GenericDraweeHierarchyBuilder(appContext.getResources())
                        .setPlaceholderImage(null, ScalingUtils.ScaleType.FIT_CENTER)
                        .build();
            }
            hierarchy.setPlaceholderImage(placeHolder);
            view.setHierarchy(hierarchy);
        }

        // With crossFade false the fade duration is set to 0, so the image appears at once. A
        // missing hierarchy is built first.
        if (!crossFade) {
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            if (hierarchy == null) {
                hierarchy = new GenericDraweeHierarchyBuilder(appContext.getResources())
                        .build();
            }
            hierarchy.setFadeDuration(0);
            view.setHierarchy(hierarchy);
        }

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setImageRequest(requestBuilder.build())
                .setControllerListener(callback)
                .setAutoPlayAnimations(animatable);
        view.setController(builder.build());
        // Clears any controller overlay on the view's hierarchy after the new controller is
        // attached.
        view.getHierarchy().setControllerOverlay(null);
    }

    /**
     * Returns null when either dimension is below 1 or ratio is 0. Otherwise it integer-divides
     * both sides, so 1080/8 gives 135.
     */
    private static ResizeOptions buildResizeOptions(int ratio, int width, int height) {
        if (width < 1 || height < 1 || ratio == 0) {
            return null;
        }
        return new ResizeOptions(width / ratio, height / ratio);
    }

}
