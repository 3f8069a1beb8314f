/*
 * Loads images through the Fresco pipeline and hands decoded bitmaps to a listener, with prefetch
 * and cache-clearing helpers. The public load methods turn a string or resource id into a Uri
 * through ImageUriResolver, and all of them end in the private loadUri, which builds the request
 * and subscribes on the UI-thread executor. getBitmapSync reuses that path with a caller-thread
 * executor and a latch so it can block until a result arrives, but only after confirming that the
 * image is already in a disk cache.
 */
package com.lm.components.imagecache

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.common.Priority
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

object ImageCache {

    interface ImageLoadListener {
        fun onLoaded(uri: String, bitmap: Bitmap)
        fun onFailed()
    }

    /**
     * Returns silently with a null context; otherwise warms the bitmap memory cache and, at low
     * priority, the disk cache for the same request.
     */
    fun prefetch(context: Context?, uriString: String) {
        context ?: return
        val request = ImageRequest.fromUri(uriString)
        Fresco.getImagePipeline().prefetchToBitmapCache(request, context)
        Fresco.getImagePipeline().prefetchToDiskCache(request, context, Priority.LOW)
    }

    fun loadString(context: Context?, uriString: String, listener: ImageLoadListener?) {
        loadUri(context, ImageUriResolver.parseUri(uriString), listener, 0, 0)
    }

    fun loadStringSized(context: Context?, uriString: String, listener: ImageLoadListener?, width: Int, height: Int) {
        loadUri(context, ImageUriResolver.parseUri(uriString), listener, width, height)
    }

    fun loadResource(context: Context?, resId: Int, listener: ImageLoadListener?) {
        loadUri(context, ImageUriResolver.getResourceUri(resId), listener, 0, 0)
    }

    /**
     * Asynchronous: callbacks arrive through the UI-thread immediate executor.
     */
    fun loadUri(context: Context?, uri: Uri, listener: ImageLoadListener?, width: Int, height: Int) {
        loadUri(context, uri, listener, width, height, UiThreadImmediateExecutorService.getInstance())
    }

    /**
     * width and height are applied only when both are positive, so the 0, 0 passed by loadString
     * means decoding at full size. Auto-rotation is always enabled, and a null context drops the
     * request without calling the listener.
     */
    private fun loadUri(context: Context?, uri: Uri, listener: ImageLoadListener?, width: Int, height: Int, executor: Executor) {
        context ?: return
        val realUri = uri
        val request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setAutoRotateEnabled(true)
                .also { builder ->
                    if (width > 0 && height > 0) {
                        builder.setResizeOptions(ResizeOptions(width, height))
                    }
                }
                .build()
        val dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, context)

        val dataSubscriber = object : BaseBitmapDataSubscriber() {
            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                listener?.onFailed()
            }

            // A successful result without a bitmap is reported as a failure, so onLoaded only ever
            // receives a non-null bitmap.
            override fun onNewResultImpl(bitmap: Bitmap?) {
                if (bitmap == null) {
                    listener?.onFailed()
                    return
                }

                listener?.onLoaded(realUri.toString(), bitmap)
            }
        }
        dataSource.subscribe(dataSubscriber, executor)
    }

    /**
     * Returns null without loading when the context is null or the image is not found on disk in
     * either Fresco file cache, so this does not wait on an image that is absent from those
     * caches.
     */
    fun getBitmapSync(context: Context?, uriString: String): Bitmap? {
        context ?: return null
        var bitmap: Bitmap? = null
        val cacheFile = getCachedImageOnDisk(Uri.parse(uriString))
        if (fileExists(cacheFile).not()) {
            return null
        }
        // Counted down once by either callback; the caller-thread executor runs them on whatever
        // thread delivers the result instead of posting to the UI thread.
        val countDownLatch = CountDownLatch(1)
        loadUri(context, ImageUriResolver.parseUri(uriString), object : ImageLoadListener {
            override fun onLoaded(uri: String, bmp: Bitmap) {
                // The bitmap passed to the subscriber is only valid during the callback, so an
                // immutable copy is kept.
                bitmap = bmp.copy(Bitmap.Config.ARGB_8888, false)
                countDownLatch.countDown()
            }

            override fun onFailed() {
                countDownLatch.countDown()
            }

        }, 0, 0, CallerThreadExecutor.getInstance())
        // The timeout result is ignored: after 3000 ms with no callback, the method returns null.
        countDownLatch.await(3000, TimeUnit.MILLISECONDS)
        return bitmap;
    }

    /**
     * The main cache is checked before the small-image cache. Returns null when neither holds the
     * key or the resource is not a FileBinaryResource.
     */
    private fun getCachedImageOnDisk(loadUri: Uri?): File? {
        var cacheFile: File? = null
        loadUri?.let { uri ->
            val imageRequest = ImageRequest.fromUri(uri)
            // Encoded key of a plain request for the URI, with no caller context.
            val cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null)

            val instance = ImagePipelineFactory.getInstance()
            val mainFileCache = instance.mainFileCache
            val smallImageFileCache = instance.smallImageFileCache

            val resource =
                    when {
                        mainFileCache != null && mainFileCache.hasKey(cacheKey) -> {
                            mainFileCache.getResource(cacheKey)
                        }
                        smallImageFileCache != null && smallImageFileCache.hasKey(cacheKey) -> {
                            smallImageFileCache.getResource(cacheKey)
                        }
                        else -> null
                    }

            if (resource is FileBinaryResource) {
                cacheFile = resource.file
            }
        }
        return cacheFile
    }

    private fun fileExists(file: File?): Boolean {
        return file?.exists() ?: false
    }

    /**
     * Memory and disk caches are cleared together, so afterwards getBitmapSync returns null until
     * an image is fetched again.
     */
    fun clearCache() {
        with(Fresco.getImagePipeline()) {
            clearMemoryCaches()
            clearDiskCaches()
            clearCaches()
        }
    }
}
