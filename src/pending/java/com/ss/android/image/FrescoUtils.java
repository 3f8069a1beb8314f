/*
 * Static helpers around the Fresco image pipeline: one-time setup, building ImageRequest arrays
 * from an Image, binding loaded images into plain ImageViews, prefetching, and cache lookups and
 * clearing. initFrescoLib is guarded by hasFrescoInit so it configures the pipeline only once,
 * then releases sInitLock. The deprecated binding path runs bindImage, ImageBinder, bindImageUri,
 * DataSubscriberWrapper, bindImageResult and createDrawable in that order, and ImageBinder moves
 * to the next URL after each null result. ImageCallback results are delivered by posting to the
 * main looper.
 */
package com.ss.android.image;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.concurrent.SimpleThreadFactory;
import com.bytedance.common.utility.tools.SafelyLibraryLoader;
import com.facebook.cache.disk.h;
import com.facebook.common.internal.f;
import com.facebook.common.internal.i;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.references.a_2;
import com.facebook.datasource.b;
import com.facebook.drawee.backends.pipeline.c;
import com.facebook.drawee.d.e;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.b.q_2;
import com.facebook.imagepipeline.core.g;
import com.facebook.imagepipeline.core.j;
import com.facebook.imagepipeline.core.k;
import com.facebook.imagepipeline.e.d;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.soloader.SoLoader;
import com.ss.android.image.event.TTImageSystraceRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class FrescoUtils {

    /**
     * Pass this as bindImageUri's defaultImageResId to leave the view's current image in place
     * while loading.
     */
    public static final int NULL_IMAGE_RESOURCE = -1;
    /**
     * Set to true only near the end of initFrescoLib; later calls to initFrescoLib see it and
     * return at once.
     */
    public static boolean hasFrescoInit;
    /**
     * The application context captured by initFrescoLib; null until that runs.
     */
    public static Context sApplicationContext;

    /**
     * Created with a count of 1 and counted down once, as the last step of initFrescoLib, so
     * await() returns only after setup has finished.
     */
    public static final CountDownLatch sInitLock = new CountDownLatch(1);

    public static Context getContext() {
        return sApplicationContext;
    }

    /**
     * Forwards each event to delegate, but passes sourceWrapper instead of the data source that
     * raised the event, so the delegate only ever sees the wrapper.
     */
    private static class TTInternalDataSubscriber<T> implements com.facebook.datasource.d<T> {
        private com.facebook.datasource.d<T> delegate;
        private b<T> sourceWrapper;

        public TTInternalDataSubscriber(com.facebook.datasource.d<T> delegate, b<T> sourceWrapper) {
            this.delegate = delegate;
            this.sourceWrapper = sourceWrapper;
        }
        @Override
        public void onNewResult(b<T> dataSource) {
            delegate.onNewResult(sourceWrapper);
        }

        @Override
        public void onFailure(b<T> dataSource) {
            delegate.onFailure(sourceWrapper);
        }

        @Override
        public void onCancellation(b<T> dataSource) {
            delegate.onCancellation(sourceWrapper);
        }

        @Override
        public void onProgressUpdate(b<T> dataSource) {
            delegate.onProgressUpdate(sourceWrapper);
        }
    }

    public interface ImageCallback {
        /**
         * Called on completion of loading, regardless of success or failure.
         * Implement this to customize the action after load.
         *
         * @param drawable the image loaded, if it was successfully loaded;
         *            otherwise null
         */
        public void onCompleted(@Nullable Drawable drawable);

        /**
         * Called on download progress updates. Implement this to display
         * download progress.
         *
         * @param progress the download progress.
         */
        public void onProgress(float progress);
    }

    /**
     * Both methods do nothing, so a subclass can override only the one it needs.
     */
    public static class SimpleImageCallback implements ImageCallback {

        @Override
        public void onCompleted(@Nullable Drawable drawable) {
            // left to be implemented by subclass
        }

        @Override
        public void onProgress(float progress) {
            // left to be implemented by subclass
        }

    }

    @Deprecated
    public static void bindImage(
            ImageView imageView,
            Image image,
            int placeHolderImageResId,
            boolean autoPlay,
            @Nullable ImageCallback callback) {
        // Returns right after starting the first load; ImageBinder keeps its own URL index and
        // retries on its own.
        ImageBinder binder = new ImageBinder(
                imageView, image, placeHolderImageResId, autoPlay, callback);
        binder.bind();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Deprecated
    public static void bindImageUri(
            final ImageView imageView,
            final Uri uri,
            int defaultImageResId,
            boolean autoPlay,
            @Nullable ImageCallback callback) {
        // The first request is built with ImageRequest.y; if its data source reports Fj() true,
        // the result is bound straight away and the placeholder step is skipped.
        ImageRequest request = ImageRequest.y(uri);
        g _imagePipeline = c.FF();

        b<a_2<com.facebook.imagepipeline.e.c>> result =
                c.FF().d(request, null);

        if (result.Fj()) {
            bindImageResult(imageView, result.getResult(), autoPlay, callback);
            return;
        }

        // Only reached when the first check fails, so the placeholder is shown only when the image
        // is not already there.
        if (defaultImageResId != NULL_IMAGE_RESOURCE) {
            imageView.setImageResource(defaultImageResId);
        }

        // The second request is built through ImageRequestBuilder. Below HONEYCOMB its subscriber
        // runs on whichever thread delivers the event, because the inline executor calls run()
        // directly.
        result = _imagePipeline.e(
                ImageRequestBuilder.A(uri).Mu(), null);
        result.a(new DataSubscriberWrapper(imageView, autoPlay, callback),
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        ? AsyncTask.THREAD_POOL_EXECUTOR
                        : new Executor() {
                    @Override
                    public void execute(@NonNull Runnable command) {
                        command.run();
                    }
                });
    }


    public static void downLoadImage(final Uri uri) {
        downLoadImage(uri, null);
    }

    public static void downLoadImage(final Uri uri, final com.facebook.imagepipeline.c.b subscriber) {
        // The request is built with bt(true). A caller's subscriber is attached with the ED()
        // executor; without one, a no-op subscriber is attached.
        ImageRequest request = ImageRequestBuilder.A(uri)
                .bt(true).Mu();
        com.facebook.datasource.b<a_2<com.facebook.imagepipeline.e.c>> result =
                c.FF().e(request, null);
        if (subscriber != null) {
            result.a(subscriber, com.facebook.common.b.a_2.ED());
        } else {
            result.a(new com.facebook.datasource.a_2<a_2<com.facebook.imagepipeline.e.c>>() {
                @Override
                protected void onNewResultImpl(com.facebook.datasource.b<a_2<com.facebook.imagepipeline.e.c>> dataSource) {
                    // the base subscriber closes the finished data source
                }

                @Override
                protected void onFailureImpl(com.facebook.datasource.b<a_2<com.facebook.imagepipeline.e.c>> dataSource) {
                    // the base subscriber closes the failed data source
                }
            }, com.facebook.common.b.a_2.ED());
        }
    }

    /**
     * Carries the view, autoplay flag and callback into the pipeline's callbacks. Progress and
     * failure are posted to the main looper, and bindImageResult does that posting for results.
     */
    static class DataSubscriberWrapper extends com.facebook.datasource.a_2<a_2<com.facebook.imagepipeline.e.c>> {
        final ImageView mImageView;
        final boolean mAutoPlay;
        final ImageCallback mCallback;
        final Resources mResources;

        DataSubscriberWrapper(ImageView imageView, boolean autoPlay, ImageCallback callback) {
            mImageView = imageView;
            mAutoPlay = autoPlay;
            mCallback = callback;
            mResources = mImageView.getResources();
        }

        @Override
        public void onProgressUpdate(final com.facebook.datasource.b<a_2<com.facebook.imagepipeline.e.c>> dataSource) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) mCallback.onProgress(dataSource.getProgress());
                }
            });
        }

        @Override
        protected void onNewResultImpl(com.facebook.datasource.b<a_2<com.facebook.imagepipeline.e.c>> dataSource) {
            // Intermediate results are dropped, so only the finished result reaches the view and
            // the callback.
            if (!dataSource.isFinished()) {
                return;
            }
            // bindImageResult passes this reference to a_2.c in its finally block, whether or not
            // the drawable was built.
            bindImageResult(mImageView, dataSource.getResult(), mAutoPlay, mCallback);
        }

        @Override
        protected void onFailureImpl(com.facebook.datasource.b<a_2<com.facebook.imagepipeline.e.c>> dataSource) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) mCallback.onCompleted(null);
                }
            });
        }
    }

    private static void bindImageResult(final ImageView imageView,
                                        a_2<com.facebook.imagepipeline.e.c> result,
                                        final boolean autoPlay,
                                        final ImageCallback callback) {
        // If building the drawable throws, including for an unrecognized image type, the callback
        // is called with null on the main looper.
        try {
            // The drawable is built on the delivering thread; only setting it on the view and
            // calling the callback are posted to the main looper.
            final Drawable drawable = createDrawable(
                    imageView.getContext(),
                    imageView.getResources(),
                    result);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageDrawable(drawable);
                    // Only an AnimatedDrawable2 is started, and only when autoPlay is set; static
                    // images ignore the flag.
                    if (autoPlay && drawable instanceof AnimatedDrawable2) {
                        ((AnimatedDrawable2) drawable).start();
                    }

                    if (callback != null) callback.onCompleted(drawable);
                }
            });
        } catch (Throwable e) {
            // failures while creating the drawable are reported as a null result
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onCompleted(null);
                }
            });
        } finally {
            // This runs after the drawable is built. That is safe for static images because
            // createDrawable wraps a separate bitmap copy.
            a_2.c(result);
        }
    }

    private static Drawable createDrawable(Context context, Resources res, a_2<com.facebook.imagepipeline.e.c> result) {
        f.checkState(a_2.a(result));
        com.facebook.imagepipeline.e.c image = result.get();
        // Static images are copied through createBitmap before wrapping, so the BitmapDrawable
        // does not hold the pipeline's own bitmap.
        if (image instanceof d) {
            d ci = (d) image;
            Bitmap bitmap = createBitmap(ci.Kp());
            return new BitmapDrawable(res, bitmap);
        }

        if (image instanceof com.facebook.imagepipeline.e.a_2) {
            return j.Jt().getAnimatedDrawableFactory(context).createDrawable(image);
        }

        // Reaches bindImageResult's catch, so the view is left untouched and the callback gets null.
        throw new UnsupportedOperationException("Unrecognized image class: " + image);
    }

    /**
     * Returns a bitmap one pixel larger in each direction with filtering off; for example, 100×80
     * becomes 101×81. Because the target size always differs from the source, a new Bitmap object
     * is created.
     */
    private static Bitmap createBitmap(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(
                bitmap,
                bitmap.getWidth() + 1,
                bitmap.getHeight() + 1,
                false);
    }

    /**
     * Acts as the callback for its own bindImageUri calls. mCurrentIndex stores how far through
     * url_list the retries have got, and it lasts across those calls.
     */
    static class ImageBinder implements ImageCallback {
        final ImageView mImageView;
        final Image mImage;
        final int mDefaultImage;
        final boolean mAutoPlay;
        final ImageCallback mCallback;
        int mCurrentIndex;

        ImageBinder(
                ImageView view,
                Image image,
                int defaultImage,
                boolean autoPlay,
                ImageCallback callback) {
            mImageView = view;
            mImage = image;
            mDefaultImage = defaultImage;
            mAutoPlay = autoPlay;
            mCallback = callback;
            mCurrentIndex = 0;
        }

        public void bind() {
            // Uses the url_list entry at mCurrentIndex when the list has items. Otherwise it uses
            // url, or local_uri when url is empty.
            Uri uri = mImage.url_list != null && !mImage.url_list.isEmpty()
                    ? Uri.parse(mImage.url_list.get(mCurrentIndex).url)
                    : Uri.parse(TextUtils.isEmpty(mImage.url) ? mImage.local_uri : mImage.url);

            bindImageUri(mImageView, uri, mDefaultImage, mAutoPlay, this);
        }

        @Override
        public void onCompleted(@Nullable Drawable drawable) {
            // A drawable is passed on only if a callback exists. A null result retries while the
            // index is below size - 1. With three URLs, failures at 0 and 1 retry and a failure at
            // 2 reports null. With a null or empty url_list, a null result is reported at once.
            if (drawable != null && mCallback != null) {
                mCallback.onCompleted(drawable);
            } else if (drawable == null) {
                if (mImage.url_list != null && mCurrentIndex < mImage.url_list.size() - 1) {
                    mCurrentIndex++;
                    bind();
                } else {
                    if (mCallback != null) mCallback.onCompleted(null);
                }
            }
        }

        @Override
        public void onProgress(float progress) {
            if (mCallback != null) mCallback.onProgress(progress);
        }
    }

    /**
     * A null image gives an empty array. With no url_list, one request is made from url, or
     * local_uri when url is empty. Otherwise there is one request per list entry.
     */
    public static ImageRequest[] createImageRequests(Image image) {
        if (image == null) return new ImageRequest[0];
        ImageRequest[] requests;
        if (image.url_list == null || image.url_list.isEmpty()) {
            requests = new ImageRequest[]{ImageRequest.ed(TextUtils.isEmpty(image.url) ? image.local_uri : image.url)};
        } else {
            requests = new ImageRequest[image.url_list.size()];
            // The entries are sorted in a copy, so image.url_list keeps its own order; the array
            // length still matches because the copy has the same size.
            List<Image.UrlItem> urlList = new ArrayList<Image.UrlItem>();
            urlList.addAll(image.url_list);
            // let the image strategy order the urls
            ImageStrategy.getInstance().sortImageUrlList(urlList);

            for (int i = 0; i < urlList.size(); i++) {
                requests[i] = ImageRequest.ed(urlList.get(i).url);
            }
        }
        return requests;
    }

    /**
     * Picks and orders URLs the same way as the one-argument version, but builds each request with
     * bs(true) and a common.d of maxWidth by maxHeight. The bounds are not checked here; callers
     * such as setImageForLocal check them first.
     */
    public static ImageRequest[] createImageRequests(Image image, int maxWidth, int maxHeight) {
        if (image == null) return new ImageRequest[0];
        ImageRequest[] requests;
        if (image.url_list == null || image.url_list.isEmpty()) {
            requests = new ImageRequest[]{
                    ImageRequestBuilder.A(Uri.parse(TextUtils.isEmpty(image.url) ? image.local_uri : image.url))
                            .bs(true).c(new com.facebook.imagepipeline.common.d(maxWidth, maxHeight)).Mu()};
        } else {
            requests = new ImageRequest[image.url_list.size()];
            List<Image.UrlItem> urlList = new ArrayList<Image.UrlItem>();
            urlList.addAll(image.url_list);
            // let the image strategy order the urls
            ImageStrategy.getInstance().sortImageUrlList(urlList);

            for (int i = 0; i < urlList.size(); i++) {
                requests[i] = ImageRequestBuilder.A(Uri.parse(urlList.get(i).url))
                        .bs(true).c(new com.facebook.imagepipeline.common.d(maxWidth, maxHeight))
                        .Mu();
            }
        }
        return requests;
    }

    public static void displayImage(e gVMDraweeView, String localPath, int maxWidth, int maxHeight) {
        // Does nothing for a null view, an empty path or a non-positive bound.
        if (gVMDraweeView == null || StringUtils.isEmpty(localPath)  || maxWidth <= 0 || maxHeight <= 0) {
            return;
        }
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.A(Uri.parse(localPath))
                .bs(true).c(new com.facebook.imagepipeline.common.d(maxWidth, maxHeight));
        // The view's current controller is passed to the builder along with the new request before
        // Gr produces the controller that is set.
        gVMDraweeView.setController(c.FD()
                .W(imageRequestBuilder.Mu())
                .b(gVMDraweeView.getController())
                .Gr());
    }

    public static boolean isInDiskCache(Uri uri) {
        // Only the DEFAULT cache choice is checked, so entries stored under the small-image choice
        // are not found by this method.
        return j.Jt().FF().a(
                uri, ImageRequest.CacheChoice.DEFAULT);
    }

    public static boolean isImageDownloaded(Uri uri) {
        // A null uri returns false without touching the pipeline.
        if (uri == null) {
            return false;
        }

        // The cache key comes from a plain request for the uri, so it ignores any options the
        // original download used.
        com.facebook.cache.common.b cacheKey = com.facebook.imagepipeline.b.j.HP()
                .c(ImageRequest.y(uri), null);
        j imagePipelineFactory = j.Jt();
        h defaultCache = imagePipelineFactory.JA();
        h smallImageCache = imagePipelineFactory.JF();

        // The default cache is checked first, then the small-image cache; a null cache counts as a
        // miss.
        boolean ret = defaultCache != null && defaultCache.g(cacheKey)
                || smallImageCache != null && smallImageCache.g(cacheKey);

        return ret;
    }

    public static void clearMemoryCaches() {
        j.Jt().FF().clearMemoryCaches();
    }

    public static void clearDiskCaches() {
        j.Jt().FF().clearDiskCaches();
    }

    public static void clearCaches() {
        j.Jt().FF().clearCaches();
    }

    /**
     * Uses the same key and order as isImageDownloaded; on a hit in both caches, the default
     * cache's entry is the one used. A null uri, a miss, or a resource that is not a
     * com.facebook.a.b gives null.
     */
    public static File getCachedImageOnDisk(Uri uri) {
        if (uri != null) {
            com.facebook.cache.common.b cacheKey = com.facebook.imagepipeline.b.j.HP()
                    .c(ImageRequest.y(uri), null);
            com.facebook.imagepipeline.core.j imagePipelineFactory = com.facebook.imagepipeline.core.j.Jt();
            com.facebook.cache.disk.h defaultCache = imagePipelineFactory.JA();
            h smallImageCache = imagePipelineFactory.JF();

            com.facebook.a.a_2 resource = null;
            if (defaultCache != null && defaultCache.g(cacheKey)) {
                resource = defaultCache.d(cacheKey);
            } else if (smallImageCache != null && smallImageCache.g(cacheKey)) {
                resource = smallImageCache.d(cacheKey);
            }

            if (resource instanceof com.facebook.a.b) {
                com.facebook.a.b binary = (com.facebook.a.b) resource;
                return binary.getFile();
            }
        }

        return null;
    }

    /**
     * A null builder or null supplier makes this a no-op. Otherwise all four executors from the
     * supplier are given thread factories, which initFrescoLib does before passing the config to
     * c.a.
     */
    public static void assignThreadPoolName(com.facebook.imagepipeline.core.h configBuilder) {
        if (configBuilder == null) {
            return;
        }

        com.facebook.imagepipeline.core.e supplier = configBuilder.IJ();
        if (supplier == null) {
            return;
        }

        // This counter is shared by every pool that gets this factory, so thread names are unique
        // across them; the first thread made in any of those pools gets the suffix 1.
        ThreadFactory factory = new k(10) {
            private AtomicInteger threadSeq = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = super.newThread(r);
                t.setName("Fresco-Background-" + threadSeq.incrementAndGet());
                return t;
            }
        };
        ThreadFactory simpleFactory = new SimpleThreadFactory("Fresco");

        assignExecutorThreadFactory(supplier.Iu(), factory, simpleFactory);
        assignExecutorThreadFactory(supplier.Iw(), factory, simpleFactory);
        assignExecutorThreadFactory(supplier.Ix(), factory, simpleFactory);
        assignExecutorThreadFactory(supplier.Iy(), factory, simpleFactory);
    }

    /**
     * Executors that are not a ThreadPoolExecutor are left alone. A pool whose current factory is
     * a k gets the naming factory; any other pool gets defaultFactory.
     */
    private static void assignExecutorThreadFactory(Executor executor,
                                                    ThreadFactory threadFactory,
                                                    ThreadFactory defaultFactory) {
        if (!ThreadPoolExecutor.class.isInstance(executor)) {
            return;
        }

        if (!k.class.isInstance(((ThreadPoolExecutor) executor).getThreadFactory())) {
            threadFactory = defaultFactory;
        }

        if (threadFactory == null) {
            return;
        }
        ((ThreadPoolExecutor) executor).setThreadFactory(threadFactory);
    }

    public static void initFrescoLib(final Context context, com.facebook.imagepipeline.core.e config) {
        // A second call only logs and returns, so its config is ignored.
        if (hasFrescoInit) {
            Logger.d("FrescoUtils", "Fresco already init");
            return;
        }
        final Context appContext = context.getApplicationContext();
        sApplicationContext = appContext;

        // Each native library is loaded through SafelyLibraryLoader with the context passed in,
        // not appContext, and each success or failure is reported.
        SoLoader.a(new com.facebook.soloader.j() {
            @Override
            public void loadLibrary(String soName) {
                boolean result = SafelyLibraryLoader.loadLibrary(context, soName);
                uploadSoLoadMonitor(soName, result);
            }
        });

        Set<com.facebook.imagepipeline.f.c> requestListeners = new HashSet<>();
        requestListeners.add(new TTImageSystraceRequestListener());
        requestListeners.add(new com.facebook.imagepipeline.f.d());
        com.facebook.imagepipeline.core.h pipelineConfig = com.facebook.imagepipeline.core.h.ci(context)
                .a(new com.facebook.b.c())
                .b(new i<q_2>() {

                    // The cache is limited to 256 entries; the other limits are set to
                    // Integer.MAX_VALUE and so are unbounded.
                    private int MAX_CACHE_ENTRIES = 256;
                    private int MAX_EVICTION_QUEUE_SIZE = Integer.MAX_VALUE;
                    private int MAX_EVICTION_QUEUE_ENTRIES = Integer.MAX_VALUE;
                    private int MAX_CACHE_ENTRY_SIZE = Integer.MAX_VALUE;
                    private ActivityManager mActivityManager;

                    @Override
                    public q_2 get() {
                        // Below LOLLIPOP the tier value is doubled, and from O onward it is capped
                        // at 64 MiB. For example, 48 MB below LOLLIPOP gives 6 MiB doubled to 12
                        // MiB, and 512 MB on O gives 128 MiB, cut to 64 MiB.
                        int MAX_CACHE_SIZE = getMaxCacheSize();

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            MAX_CACHE_SIZE *= 2;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                                MAX_CACHE_SIZE > 64 * 1024 * 1024) {
                            MAX_CACHE_SIZE = 64 * 1024 * 1024;
                        }

                        return new q_2(MAX_CACHE_SIZE, MAX_CACHE_ENTRIES, MAX_EVICTION_QUEUE_SIZE, MAX_EVICTION_QUEUE_ENTRIES,
                                MAX_CACHE_ENTRY_SIZE);
                    }

                    // The ActivityManager is fetched on the first call and reused after that. A
                    // memory class below 32 MB gives 4 MiB, below 64 MB gives 6 MiB, and before
                    // HONEYCOMB gives 8 MiB. For example, 256 MB gives 64 MiB.
                    private int getMaxCacheSize() {
                        if (mActivityManager == null) {
                            mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                        }

                        final int MAX_SIZE = Integer.MAX_VALUE;
                        int memoryClass = Math.min(mActivityManager.getMemoryClass() * 1024 * 1024, MAX_SIZE);
                        if (memoryClass < 32 * 1024 * 1024) {
                            return 4 * 1024 * 1024;
                        } else if (memoryClass < 64 * 1024 * 1024) {
                            return 6 * 1024 * 1024;
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            return 8 * 1024 * 1024;
                        } else {
                            // a quarter of the app's memory class
                            return memoryClass / 4;
                        }
                    }
                })
                .a(config)
                .c(com.facebook.cache.disk.b.ce(context)
                        .a(TTCacheEventListener.getInstance())
                        .Er())
                .bn(true)
                .e(requestListeners)
                .Ja();
        assignThreadPoolName(pipelineConfig);

        c.a(context, pipelineConfig);
        com.facebook.drawee.d.g.initialize(c.FC());

        // Memory caches are cleared only when the trim ratio matches one of these three types; any
        // other ratio leaves the caches alone. The check compares ratios, so any type with the
        // same ratio as one of the three also clears the caches.
        com.facebook.common.memory.d.EO().a(new com.facebook.common.memory.b() {
            @Override
            public void trim(MemoryTrimType memoryTrimType) {
                final double suggestedTrimRatio = memoryTrimType.getSuggestedTrimRatio();

                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio
                        ) {
                    Logger.i("FrescoUtils clearMemoryCaches!");
                    clearMemoryCaches();
                }
            }
        });

        hasFrescoInit = true;

        // Released after all the steps above, so a thread waiting on sInitLock continues only once
        // the pipeline and the trim listener are set up.
        sInitLock.countDown();

    }

    /**
     * Reports 1 or 0 under soload, tagged with soName. Any exception is swallowed, so a reporting
     * failure never affects library loading.
     */
    private static void uploadSoLoadMonitor(String soName, boolean loadSuccess) {
        try {
            JSONObject json = new JSONObject();
            json.put("soName", soName);
            if (loadSuccess) {
                com.bytedance.article.common.monitor.MonitorUtils.monitorStatusRate("soload", 1, json);
            } else {
                com.bytedance.article.common.monitor.MonitorUtils.monitorStatusRate("soload", 0, json);
            }
        } catch (Throwable t) {
            // ignored
        }
    }

}
