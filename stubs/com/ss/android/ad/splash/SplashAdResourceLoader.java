/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): the app side that puts ad images into views */
package com.ss.android.ad.splash;

import android.widget.ImageView;

public interface SplashAdResourceLoader {
    void setSplashAdImageDrawable(ImageView imageView, String imagePath, int adType, SplashAdImageLoadedCallBack loadedCallBack);
}
