/*
 * Loads images into the view by building a new controller for each request and handing it to
 * setController. Every setter starts from getControllerBuilder, which gives the builder the view's
 * current controller before any request data is added. The Image-based setters get ordered
 * ImageRequest arrays from FrescoUtils.createImageRequests and tag the build with a
 * TTCallerContext that maps each request's source URL to its position. Placeholder, scale type and
 * night-mode filter calls go straight to the view's hierarchy.
 */
package com.ss.android.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.drawee.c.d;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.b;
import com.facebook.drawee.d.g;
import com.facebook.drawee.drawable.p;
import com.facebook.drawee.generic.e;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.common.util.UiUtils;
import com.ss.android.image.event.TTControllerListenerProxy;

public class AsyncImageView extends g {
    public AsyncImageView(Context context, e gVMHierarchy) {
        super(context, gVMHierarchy);
    }

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public AsyncImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected d getControllerBuilder() {
        // Every setter in this class builds from what this returns. The instanceof check is needed
        // because Gk exists only on AbstractDraweeControllerBuilder.
        d builder = super.getControllerBuilder();
        if (builder instanceof AbstractDraweeControllerBuilder) {
            ((AbstractDraweeControllerBuilder)builder).Gk();
        }

        builder.c(getController());
        return builder;
    }

    public void setUrl(String url) {
        // A null url becomes a null Uri instead of reaching Uri.parse, which does not accept null.
        setImageURI(url == null ? null : Uri.parse(url));
        // Reassigns the current visibility unchanged after the new controller is set;
        // setImageForLocal and setImage end the same way.
        setVisibility(getVisibility());
    }

    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext) {
        // Because this override also builds through getControllerBuilder, setUrl and plain URI
        // calls start from the current controller, just like the Image setters.
        d controller = getControllerBuilder();
        setController(controller.X(callerContext).s(uri).Gv());
    }

    public void setImage(Image image) {
        setImage(image, null);
    }

    public void setImageForLocal(Image image, int maxWidth, int maxHeight) {
        // Returns without changing the view for a null or non-local image or a non-positive bound.
        // For example, maxWidth 0 keeps whatever image is already shown.
        if (image == null || !image.isLocal() || maxHeight <= 0 || maxWidth <= 0) {
            return;
        }

        d controller = getControllerBuilder();

        ImageRequest[] requests = FrescoUtils.createImageRequests(image, maxWidth, maxHeight);
        if (controller instanceof AbstractDraweeControllerBuilder) {
            ((AbstractDraweeControllerBuilder)controller)
                    .b(getController())
                    .bi(true)
                    .d(requests);
        }
        // getCallerContext returns a new object on every call, so this branch always runs and X
        // always receives a context.
        if(getCallerContext(requests)!=null){
            controller.X(getCallerContext(requests));
        }
        setController(controller.Gv());
        setVisibility(getVisibility());
    }

    /**
     * A null or empty array gives an empty context. With several requests, positions are 1-based,
     * so the third request maps to 3. A lone request maps to 0. Null entries, or entries with no
     * source URI, are skipped but still use up their index: [a, null, c] maps a to 1 and c to 3.
     */
    private TTCallerContext getCallerContext(ImageRequest[] requests){
        TTCallerContext callerContext=new TTCallerContext();
        if(requests!=null){
            if(requests.length>1){
                for (int i = 0; i < requests.length; i++) {
                    if(requests[i]!=null&&requests[i].getSourceUri()!=null){
                        callerContext.setUrlIndex(requests[i].getSourceUri().toString(), i + 1);
                    }
                }
            }else if(requests.length==1&&requests[0]!=null&&requests[0].getSourceUri()!=null){
                callerContext.setUrlIndex(requests[0].getSourceUri().toString(), 0);
            }
        }
        return callerContext;
    }

    public void setImage(Image image, b controllerListener) {
        // With isOpenSystrace set, the caller's listener is wrapped with the image in
        // TTControllerListenerProxy, even when it is null, and the wrapper is what the builder
        // receives.
        if (image == null) return;

        if (image.isOpenSystrace) {
            controllerListener = new TTControllerListenerProxy<>(getContext(), controllerListener, image);
        }

        d controller = getControllerBuilder();

        // These requests follow ImageStrategy's order and carry no size bounds, unlike
        // setImageForLocal.
        ImageRequest[] requests = FrescoUtils.createImageRequests(image);
        if (controller instanceof AbstractDraweeControllerBuilder) {
            ((AbstractDraweeControllerBuilder)controller)
                    .b(getController())
                    .c(controllerListener)
                    .bi(true)
                    .d(requests);
        }

        if(getCallerContext(requests)!=null){
            controller.X(getCallerContext(requests));
        }
        setController(controller.Gv());
        setVisibility(getVisibility());
    }

    public void setPlaceHolderImage(int resourceId) {
        getHierarchy().ek(resourceId);
    }
    public void setPlaceHolderImage(Drawable drawable) {
        getHierarchy().t(drawable);
    }

    public void setActualImageScaleType(p.b scaletype){
        getHierarchy().setActualImageScaleType(scaletype);
    }

    public void onNightModeChanged(boolean isNightMode){
        if(isNightMode){
            getHierarchy().b(UiUtils.getNightColorFilter());
        }else {
            getHierarchy().b(null);
        }
    }
}
