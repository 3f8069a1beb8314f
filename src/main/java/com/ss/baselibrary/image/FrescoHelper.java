/*
 * Sets up and uses the Fresco image pipeline once per process. initialize installs a
 * native-library loading hook and builds a pipeline config with an OkHttp-backed
 * SafeNetworkFetcher, a bitmap memory cache sized from the device's memory class, and
 * downsampling. It then starts Fresco and sets the initialized flag, so later calls do nothing.
 * loadImage asks Fresco for a controller builder, so it relies on initialize having run first.
 */
package com.ss.baselibrary.image;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import com.bytedance.article.common.utility.nativelib.NativeLibraryLoader;
import com.facebook.common.internal.Supplier;
import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.atomic.AtomicInteger;

public class FrescoHelper {

    /**
     * Guards initialize against repeat calls; it is set only after Fresco.initialize returns.
     */
    public static boolean initialized = false;

    /**
     * Loads an image into a drawee view.
     *
     * @param simpleDraweeView drawee view
     * @param path             url or uri
     */
    public static void loadImage(SimpleDraweeView simpleDraweeView, String path) {
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path)).setAutoRotateEnabled(true);
        // Handing over the view's current controller lets Fresco reuse it when the view is
        // rebound, as in recycled list rows, instead of allocating a new one.
        PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequestBuilder.build())
                .setOldController(simpleDraweeView.getController());
        simpleDraweeView.setController(pipelineDraweeControllerBuilder.build());
    }

    public static void createExecutorThreadFactory(ImagePipelineConfig imagePipelineConfig) {
        if (imagePipelineConfig != null && imagePipelineConfig.getExecutorSupplier() != null) {
            // The factory is created but not handed to the pipeline
            new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND) {

                private AtomicInteger counter = new AtomicInteger();

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread th = super.newThread(runnable);
                    // Each thread gets a distinct name from the shared counter:
                    // Fresco-Background-1, then Fresco-Background-2, and so on.
                    th.setName("Fresco-Background-" + counter.incrementAndGet());
                    return th;
                }

            };
        }
    }

    public static void initialize(final Context context) {
        if (!initialized) {
            // The handler must be installed before Fresco.initialize so that Fresco's native
            // libraries load through NativeLibraryLoader with this context.
            SoLoaderShim.setHandler(new SoLoaderShim.Handler() {
                @Override
                public void loadLibrary(String lib) {
                    NativeLibraryLoader.loadLibrary(context, lib);
                }
            });
            OkHttpClient okHttpClient = new OkHttpClient();
            ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(context).setNetworkFetcher(new SafeNetworkFetcher(okHttpClient)).setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {

                private ActivityManager activityManager;

                @Override
                public MemoryCacheParams get() {
                    return createMemoryCacheParams();
                }

                public MemoryCacheParams createMemoryCacheParams() {
                    // Caps the cache at 256 entries and leaves the eviction-queue and per-entry
                    // limits unbounded, so only the byte size varies by device.
                    return new MemoryCacheParams(calculateCacheSize(), 256, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
                }

                private int calculateCacheSize() {
                    // The ActivityManager is fetched on the first call and reused on later ones.
                    if (activityManager == null) {
                        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    }
                    // The memory class is in megabytes and is converted to bytes. For example, 48
                    // gives 50331648 bytes, which falls in the 6 MB tier, while 128 falls through
                    // to one eighth, which is 16 MB.
                    int maxSize = Math.min(activityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);
                    int cacheSize;
                    if (maxSize < 32 * 1024 * 1024) {
                        cacheSize = 4 * 1024 * 1024;
                    } else if (maxSize < 64 * 1024 * 1024) {
                        cacheSize = 6 * 1024 * 1024;
                    } else {
                        // Before Honeycomb, large heaps get a fixed 8 MB instead of one eighth.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            cacheSize = 8 * 1024 * 1024;
                        } else {
                            cacheSize = maxSize / 8;
                        }
                    }
                    return cacheSize;
                }
            }).setDownsampleEnabled(true).build();
            createExecutorThreadFactory(imagePipelineConfig);
            // If this throws, the flag below stays false, so the next initialize call tries again.
            Fresco.initialize(context, imagePipelineConfig);
            initialized = true;
        }
    }

}
