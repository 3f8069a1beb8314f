/*
 * Hosts one editing page for a media file picked from the gallery before publishing: a picture, a
 * video or a GIF, chosen by the action_module extra. onContentReady reads the extras, builds the
 * matching fragment with an argument Bundle and puts it into the page container. Each Bundle holds
 * the media path and a camera_ratio. The picture and video Bundles work that ratio out from the
 * media's width and height and add the shared keys from putCommonArgs. Every page fragment gets
 * the companion PublishListener when it is built.
 */
package com.lemon.faceu.core.camera.publisher

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.widget.FrameLayout
import com.lemon.faceu.business.decorate.DecorateVideoFragment
import com.lemon.faceu.business.decorate.FragmentDecorateBase
import com.lemon.faceu.business.decorate.FragmentDecoratePicture
import com.lemon.faceu.business.decorate.gif.DecorateGifFragment
import com.lemon.faceu.common.media.MediaCodecUtils
import com.lemon.faceu.common.settings.FeatureSwitch
import com.lemon.faceu.common.util.BitmapUtils
import com.lemon.faceu.decorate.listener2.PublishListener
import com.lemon.faceu.facade.R
import com.lemon.faceu.filter.report.FilterTags
import com.lemon.faceu.uimodule.fragment.BaseFuActivity
import com.lemon.faceu.uimodule.fragment.FullScreenFragment
import com.lm.components.utils.CameraModeUtils
import com.lm.components.utils.StringUtils2
import java.util.UUID

/**
 * 美化编辑页面　Activity
 */
class PublishGalleryDecorateActivity : BaseFuActivity() {

    /**
     * Set from the extras in initData; it is null when the intent has no extras.
     */
    private var mediaPath: String? = null
    private var contentFragment: FullScreenFragment? = null

    /**
     * Stays 0 until initData runs. After that it is null if the intent has no extras, or 0 if the
     * key is missing, since Bundle.getInt falls back to 0.
     */
    private var actionType: Int? = 0

    private var conversationId: String? = ""

    /**
     * Makes shouldUseImmersive return true whatever the feature switch says.
     */
    private val alwaysImmersive = true
    override fun getContentLayout(): Int {
        return R.layout.activity_publish_gallery_layout
    }

    override fun onContentReady(contentLayout: FrameLayout?, savedInstanceState: Bundle?) {
        initData()
        // After the activity is recreated, the fragment manager restores the page it held, so this
        // lookup finds it and no second page is built.
        contentFragment = supportFragmentManager.findFragmentById(R.id.rl_publish_gallery_page) as? FullScreenFragment

        if (contentFragment == null) {
            // action_module: 0 picture, 1 video, 2 gif
            contentFragment = when (actionType) {
                // Any value other than 0, 1 or 2, including null when the intent has no extras,
                // falls through to the picture page.
                2 -> createDecorateGif()
                0 -> createDecorateActivity() as FullScreenFragment
                1 -> createDecorateVideo() as FullScreenFragment
                else -> createDecorateActivity() as FullScreenFragment
            }

            if (contentFragment == null) {
                finish()
            }
            // The page is this screen's top fragment: marked visible (it takes effect once resumed), as the
            // other hosts of a page do, so that what it starts over itself (the GIF share sheet) opens.
            contentFragment?.setFragmentVisible()
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            transaction.replace(R.id.rl_publish_gallery_page, contentFragment as Fragment)
            // commit() is asynchronous, so the page is attached after this method returns.
            transaction.commit()
        }
    }

    private fun shouldUseImmersive(): Boolean {
        return FeatureSwitch.isEnabled() || alwaysImmersive
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (shouldUseImmersive()) {
            CameraModeUtils.updateImmersiveMode(this, hasFocus)
        }
    }

    override fun shouldFitSystemWindows(): Boolean {
        // Always false here, because shouldUseImmersive is always true.
        return !shouldUseImmersive()
    }

    private fun initData() {
        val intent = intent
        val args = intent.extras
        actionType = args?.getInt("action_module")
        mediaPath = args?.getString("publish_gallery_decorate_path")
        conversationId = args?.getString("publish_conversationId")
    }

    private fun createDecorateActivity(): FragmentDecorateBase {
        val args = createPictureArgs()
        val fragmentDecoratePicture = FragmentDecoratePicture()
        fragmentDecoratePicture.arguments = args
        fragmentDecoratePicture.addVisibilityListener(decorateCallback)
        fragmentDecoratePicture.setSceneFlag(true)
        fragmentDecoratePicture.setFromScene(2)
        return fragmentDecoratePicture
    }

    private fun createDecorateGif(): FullScreenFragment {
        val args = createGifArgs()
        val decorateGifFragment = DecorateGifFragment()
        decorateGifFragment.setArguments(args)
        decorateGifFragment.setDecorateCallback(decorateCallback)
        return decorateGifFragment
    }

    private fun createDecorateVideo(): FragmentDecorateBase {

        val args = Bundle()
        args.putString("video_path", mediaPath)

        val infoVals = IntArray(3)
        // probeVideoInfo fills the array in place. The code reads index 0 as width, 1 as height
        // and 2 as rotation in degrees.
        MediaCodecUtils.probeVideoInfo(mediaPath, infoVals)
        var previewWidth = infoVals[0]
        var previewHeight = infoVals[1]
        val degree = infoVals[2]

        // A clip stored sideways is measured upright, so width and height swap. For example,
        // 1280x720 at 90 degrees becomes 720x1280.
        if (degree == 90 || degree == 270) {
            val temp = previewHeight
            previewHeight = previewWidth
            previewWidth = temp
        }

        // The float comparison is exact. 720x1280 gives 0.5625 and camera_ratio 0, 960x1280 gives
        // 0.75 and 1, and a square clip gives 2. A height of 0 gives Infinity or NaN, which
        // matches neither value and maps to 0.
        val contentRatio = previewWidth.toFloat() / previewHeight
        args.putInt(
            "camera_ratio", if (contentRatio == 0.75f) 1 else if (contentRatio == 1.0f)
                2
            else
                0
        )
        args.putFloat("content_ratio", contentRatio)
        args.putBoolean("is_Gif", false)
        args.putBoolean("control_volume", false)
        args.putBoolean("control_finish_parent", true)
        args.putBoolean("is_mix_audio", false)
        args.putBoolean("is_watermark_already_add", true)
        args.putInt("fragment_container_id", R.id.fl_fragment_content_container)

        // Runs after the video keys, so any key set in both places, such as control_finish_parent,
        // takes the common value.
        putCommonArgs(args)

        val decorateVideoFragment = DecorateVideoFragment()
        decorateVideoFragment.arguments = args
        decorateVideoFragment.addVisibilityListener(decorateCallback)
        decorateVideoFragment.setSceneFlag(true)
        decorateVideoFragment.setFromScene(2)
        args.putInt("phoneOrigDegress", 0)
        return decorateVideoFragment
    }

    private fun createPictureArgs(): Bundle {
        val args = Bundle()
        args.putString("decorate_pic_path", mediaPath)
        val natureFilterId = FilterTags.getFilterIdByType(5)
        if (!TextUtils.isEmpty(natureFilterId)) {
            // toLong() throws NumberFormatException if the id is not a plain number.
            args.putLong("filter_id", natureFilterId.toLong())
        }
        val bmOptions = BitmapUtils.getBitMapOptions(mediaPath)
        // Uses the same mapping as the video page, but from the decoded bitmap bounds and without
        // a rotation swap. For example, 3000x4000 gives 0.75 and camera_ratio 1.
        val widthHeightRatio = bmOptions.outWidth.toFloat() / bmOptions.outHeight
        args.putInt(
            "camera_ratio",
            if (widthHeightRatio == 0.75f) 1 else if (widthHeightRatio == 1.0f) 2 else 0
        )
        args.putFloat("content_ratio", widthHeightRatio)
        args.putBoolean("is_flipped", false)
        args.putBoolean("is_from_main_shot_page", true)
        args.putString("take_picture_uuid", UUID.randomUUID().toString())
        //美图不需要采集面部数据
        args.putBoolean("is_need_collect_facial_data", false)
        // Runs after is_flipped was put, and it writes the same false again.
        putCommonArgs(args)
        if (!TextUtils.isEmpty(mediaPath)) {
            // Read only for a non-empty path; otherwise phoneOrigDegress is absent from the
            // Bundle.
            val orientation = StringUtils2.getImageDegree(mediaPath)
            args.putInt("phoneOrigDegress", orientation)
        }
        return args
    }

    private fun putCommonArgs(args: Bundle): Bundle {
        // Shared by the picture and video pages. The GIF Bundle does not get these keys, so it
        // carries no conversation id.
        args.putInt("send_type", 0)
        args.putInt("send_exit", 0)
        args.putString("effect_name", "")
        args.putLong("effect_id", -1L)
        args.putString("face_mode_name", "")
        args.putString("face_mode_level", "0.0")
        args.putBoolean("come_from_multi_camera", true)
        args.putBoolean("is_publish_enter_type", true)
        args.putInt(
            "grid_id",
            1
        )
        args.putInt("phoneDirection", 0)
        args.putBoolean("control_finish_parent", true)
        args.putString("publish_receive_conversationid", conversationId)

        args.putBoolean("is_flipped", false)
        return args
    }

    private fun createGifArgs(): Bundle {
        val args = Bundle()
        args.putString("video_path", mediaPath)
        args.putString("effect_name", "")
        args.putLong("effect_id", -1L)
        // The GIF page uses phoneDirection 1 and a fixed camera_ratio of 2 instead of measuring
        // the file.
        args.putInt("phoneDirection", 1)
        args.putInt("phoneOrigDegress", 0)
        args.putBoolean("is_Gif", true)
        args.putString("face_mode_name", "")
        args.putString("face_mode_level", "")
        args.putBoolean("control_volume", false)
        args.putInt("camera_ratio", 2)
        return args
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set by the caller before the screen starts and shared in the companion across instances;
        // bound here and cleared in onDestroy.
        if (decorateCallback != null) {
            decorateCallback!!.bindActivity(this)
        }
        if (shouldUseImmersive()) {
            CameraModeUtils.enterImmersiveMode(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared callback, so a later launch of this screen has no listener unless one
        // is set again.
        decorateCallback = null
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so the exit animation applies to this closing. It also runs
        // on the finish() call in onContentReady.
        overridePendingTransition(
            com.lemon.faceu.libdecorate.R.anim.anim_stay,
            com.lemon.faceu.libdecorate.R.anim.anim_down_out
        )
    }

    companion object {

        @JvmStatic
        var decorateCallback: PublishListener? = null
    }
}
