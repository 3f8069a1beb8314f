package com.lm.components.imagecache;

import com.facebook.drawee.view.DraweeHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host never tells a drawee view that its window is visible: with Robolectric's legacy
 * graphics no window is (and drawing them there is not dependable), so each drawee's drawable
 * hears "not visible" and its controller never fetches the image. Here a drawee holder takes its
 * window as visible, as it is on a device, and loads and draws its image.
 */
@Implements(DraweeHolder.class)
public class ShadowDraweeHolder {

    @RealObject
    private DraweeHolder<?> holder;

    @Implementation
    protected void onVisibilityChange(boolean isVisible) {
        reflector(HolderReflector.class, holder).onVisibilityChange(true);
    }

    @ForType(DraweeHolder.class)
    interface HolderReflector {
        @Direct
        void onVisibilityChange(boolean isVisible);
    }
}
