package com.lemon.faceu.host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's external storage, mounted. Robolectric's environment shadow reports it removed, so
 * Constants.sdPath was empty and the app's folders (/Android/data, /DCIM, /FaceU ...) stood at the
 * machine's root; mounted, they lie in Robolectric's own external-storage folder.
 */
@Implements(Environment.class)
public class ShadowMountedEnvironment extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
