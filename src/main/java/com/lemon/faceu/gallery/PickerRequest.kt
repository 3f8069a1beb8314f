/*
 * Holds the options for one picker launch. Its setters are private, so values come only through
 * the nested classes. PickerRequestInitializer creates the request and a single
 * PickerRequestBuilder over it. Its callback methods fill the request and return that builder,
 * whose methods change the same object and return the builder for chaining. build() returns that
 * instance, and launch() passes it to GalleryLauncher.start.
 */
package com.lemon.faceu.gallery

import android.content.Context

/**
 * 加载选择器请求构造类
 *
 */
class PickerRequest private constructor() {

    /**
     * This is set only by withResultCallback, together with isMultiSelect.
     */
    var resultCallback: PickCallback? = null
        private set

    var errorCallback: ErrorCallback? = null
        private set

    /* 是否多选，默认单选 */
    var isMultiSelect: Boolean = false
        private set

    /* 是否需要剪切 */
    var isCropEnabled: Boolean = false
        private set

    /* 初始已选择的图片数 */
    var selectedCount = 0
        private set

    /* 最多可以选择图片数 */
    var maxCount = 15
        private set

    /* 在选择框内是否可预览大图 */
    var canPreview = true
        private set

    /* 最大允许图片文件大小，默认不限制 */
    var maxSize = -1
        /**
         * -1 is the default value.
         */
        private set

    /* 列表列数 */
    var columnCount = 3
        private set

    /* 选择器模式、顶部留白（设置页相册：模式 1，留出刘海高度） */
    var mode = 0
        private set
    var topPadding = 0
        private set

    fun launch(context: Context) {
        GalleryLauncher.start(context, this)
    }

    class PickerRequestInitializer {

        private val request = PickerRequest()

        private val builder = PickerRequestBuilder(request)

        /**
         * Calling both callback methods on one initializer returns the same builder, so both
         * settings land on one request.
         */
        fun withResultCallback(multiSelect: Boolean
                               , callback: PickCallback): PickerRequestBuilder {
            request.isMultiSelect = multiSelect
            request.resultCallback = callback
            return builder
        }

        fun withErrorCallback(callback: ErrorCallback): PickerRequestBuilder {
            request.errorCallback = callback
            return builder
        }

    }

    class PickerRequestBuilder(private val request: PickerRequest) {

        fun withMaxCount(maxCount: Int): PickerRequestBuilder {
            request.maxCount = maxCount
            return this
        }

        fun withMaxSize(maxSize: Int): PickerRequestBuilder {
            request.maxSize = maxSize
            return this
        }

        fun withSelectedCount(selectedCount: Int): PickerRequestBuilder {
            request.selectedCount = selectedCount
            return this
        }

        fun setMode(mode: Int): PickerRequestBuilder {
            request.mode = mode
            return this
        }

        fun setTopPadding(topPadding: Int): PickerRequestBuilder {
            request.topPadding = topPadding
            return this
        }

        fun withCropEnabled(cropEnabled: Boolean): PickerRequestBuilder {
            request.isCropEnabled = cropEnabled
            return this
        }

        /**
         * This returns the shared instance, not a copy, so builder calls made after build still
         * change it.
         */
        fun build(): PickerRequest {
            return request
        }
    }

    companion object {

    }
}
