/*
 * Narrows the multi-camera screen to a photo-only capture used in two entry modes, read from the
 * "action_module" argument: 2 for the IM publisher and 1 for avatar creation. newInstance records
 * config key 20001 and the camera size before the fragment is shown, and onDestroy writes them
 * back together with the grid struct captured in restoreState. restoreState and many overrides
 * hide the settings, ratio, gallery and camera-type controls and reset cameraRatio to 0 after the
 * base class changes it. In mode 1 a taken picture is written to a cache file on a worker thread
 * and handed to editorCallback on the main thread, after which the fragment finishes.
 */
package com.lemon.faceu.core.camera.publisher

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.android.maya_faceu_android.record.view.ViewFactory
import com.lemon.faceu.business.bizshutter.ShutterResourceLoader
import com.lemon.faceu.common.core.FuCore
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.util.BitmapUtils
import com.lemon.faceu.common.util.CaptureSettings
import com.lemon.faceu.contants.VolatileCacheNames
import com.lemon.faceu.core.camera.CameraAction
import com.lemon.faceu.core.camera.MultiCameraFragment
import com.lemon.faceu.decorate.data.FaceuPublisherData
import com.lemon.faceu.editor.EditorCallback
import com.lemon.faceu.facade.R
import com.lemon.faceu.gallery.MediaItem
import com.lemon.faceu.plugin.camera.decorate.DecorateManager
import com.lemon.faceu.plugin.camera.grid.GridCameraManager
import com.lemon.faceu.plugin.camera.grid.GridStruct
import com.lemon.faceu.uimodule.fragment.FuFragment
import com.lemon.faceu.uimodule.view.EffectsButton
import com.lemon.ltcommon.extension.roundToPixelInt
import com.lm.components.log.AppLogger
import com.lm.components.thread.ThreadHelper
import my.maya.android.sdk.service_seek.ServiceLocator
import org.json.JSONObject
import java.io.File
import java.util.UUID

class CameraPublishFragment : MultiCameraFragment() {

    /**
     * Set only by newInstance; onUndo runs when the view is created and onRedo when it is
     * destroyed, so the two calls come in pairs for each view.
     */
    private var effectEditor: EditorCallback? = null
    /**
     * The grid struct the manager held when restoreState ran; onDestroy gives it back to the
     * manager.
     */
    private var gridCallback: GridStruct? = null
    private var backButton: EffectsButton? = null
    private var backGroup: ViewGroup? = null
    private var imTipsView: RelativeLayout? = null
    private var publishSendContainer: RelativeLayout? = null
    private var imTipsGroup: ViewGroup? = null
    private var viewCache: HashMap<Any, Any>? = null
    // 2: entered from the IM publisher, 1: entered for avatar creation
    private var actionModule: Int? = 2
    /**
     * Holds mRatioMode as it was before loadDefaultGrid forces it to 1.
     */
    private var previousMode: Int? = 0
    /**
     * Value of config 20001 at creation, defaulting to 1 when unset. It is written back only in
     * mode 1, because only that mode overwrites the key.
     */
    private var savedOption: Int? = 0
    /**
     * Camera size at creation; onDestroy restores it in every mode.
     */
    private var cameraSetting: Int? = 0

    companion object {

        /**
         * Only the action and the IM name go into the arguments; restoreState reads actionModule
         * again from there, while the other fields are set only on this instance.
         */
        fun newInstance(action: Int, imName: String?, editor: EditorCallback?): CameraPublishFragment {
            // config value 20001 is remembered here and restored in onDestroy
            val option = KVSysConfigStorage.getInstance().getInt(20001, 1)
            // Avatar mode forces the key to 1 for the session. For example, a stored 3 becomes
            // savedOption 3, the key is set to 1, and onDestroy writes 3 back.
            if (action == 1) {
                KVSysConfigStorage.getInstance().setInt(20001, 1)
            }
            val camera = CaptureSettings.getCameraSize()
            val fragment = CameraPublishFragment()
            val bundle = Bundle()
            bundle.putInt("action_module", action)
            bundle.putString("send_im_name", imName)
            fragment.actionModule = action
            fragment.savedOption = option
            fragment.cameraSetting = camera
            fragment.arguments = bundle
            fragment.effectEditor = editor
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        pendingVisibleRefresh = true
        effectEditor?.onUndo()
        // The shutter resource cache stays off while this fragment's view exists; onDestroyView
        // turns it back on.
        ShutterResourceLoader.cacheEnabled = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        ShutterResourceLoader.cacheEnabled = true
        effectEditor?.onRedo()
        super.onDestroyView()
        // Runs after super.onDestroyView, so the cache is cleared only once the base class has
        // torn the view down.
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        setFragmentVisible()
    }

    override fun onPause() {
        super.onPause()
        setFragmentInvisible()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Puts back the grid struct taken before super.restoreState, undoing any grid this screen
        // loaded.
        GridCameraManager.getInstance().setGridStruct(gridCallback)
        if (actionModule == 1) {
            KVSysConfigStorage.getInstance().setInt(20001, savedOption!!)
        }
        CaptureSettings.setCameraSize(cameraSetting!!)
    }

    override fun onFragmentInvisible(fuFragment: FuFragment?, isPanelShow: Boolean) {
        super.onFragmentInvisible(fuFragment, isPanelShow)
        // The back and tips controls hide while a panel is shown. onFragmentVisible makes them visible
        // again.
        backGroup?.visibility = View.GONE
        backButton?.visibility = View.GONE
        imTipsGroup?.visibility = View.GONE
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        backGroup?.visibility = View.VISIBLE
        backButton?.visibility = View.VISIBLE
        imTipsGroup?.visibility = View.VISIBLE
        mBtnShutter?.reset(2)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // Captured before super.restoreState runs, so it reflects the grid that was active before
        // this screen.
        gridCallback = GridCameraManager.getInstance().getGridStruct()
        // The safe cast yields null when the argument is missing; then neither mode branch below
        // runs, and sourceTag keeps whatever the base class set.
        actionModule = arguments?.get("action_module") as? Int
        super.restoreState(savedInstanceState)
        // Set after super.restoreState so any ratio restored by the base class is replaced by 0.
        cameraRatio = 0
        mBtnSetting?.visibility = View.GONE
        mBtnRatio?.visibility = View.GONE
        mCameraTypeView?.visibility = View.GONE
        mCameraAction = CameraAction.PICTURE
        galleryPreviewContainer?.visibility = View.GONE
        mBtnOpenGallery?.visibility = View.GONE
        initViews()
        if (actionModule == 2) {
            sourceTag = "im_publisher"
            imTipsView = rootView.findViewById<RelativeLayout>(R.id.tv_im_tips)
            imTipsGroup = rootView.findViewById<ViewGroup>(R.id.tv_im_tips_group)
            imTipsGroup?.visibility = View.VISIBLE
            imTipsView?.visibility = View.VISIBLE
            mConversationId = arguments?.get("send_im_name") as? String
            mCameraAction = CameraAction.NORMAL
            // The tips view is filled only when a context is attached and the conversation id is
            // non-empty; otherwise the tips area is shown empty.
            if (mConversationId != null && mConversationId!!.isNotEmpty()) {
                context?.let {
                    val view = ServiceLocator.get(ViewFactory::class.java)?.createView(it, 14f, mConversationId, this)
                    activity?.let {
                        ServiceLocator.get(ViewFactory::class.java)?.setActivityVisible(it, false)
                    }
                    imTipsView?.addView(view)
                }
            }
        } else if (actionModule == 1) {
            sourceTag = "create_avatar"
        }
        mBtnSwitchEffectView.setDynamicIcon(false)
        filterButton.setDynamicIcon(false)
    }

    private fun initViews() {
        backGroup = rootView.findViewById<ViewGroup>(R.id.fl_back_group)
        backButton = rootView.findViewById<EffectsButton>(R.id.btn_back)
        backGroup?.visibility = View.VISIBLE
        backButton?.visibility = View.VISIBLE
        backButton?.setBackgroundResource(R.drawable.editor_ic_return_w)
        backButton?.setOnClickEffectButtonListener { activity?.onBackPressed() }
        publishSendContainer = rootView.findViewById<RelativeLayout>(R.id.publish_send_container)
        publishSendContainer?.visibility = View.GONE
        adjustButtonLayout()
    }

    private fun adjustButtonLayout() {
        val buttonSize = 32.roundToPixelInt().toInt()
        // Both buttons must be found and sit in a RelativeLayout; otherwise the cast throws. They
        // get the same width, with 30 as the outer margin on each side, after roundToPixelInt
        // converts the values.
        var layoutParams = backButton?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = buttonSize
        layoutParams.leftMargin = 30.roundToPixelInt().toInt()
        backButton?.layoutParams = layoutParams
        layoutParams = switchCameraButton?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = buttonSize
        layoutParams.rightMargin = 30.roundToPixelInt().toInt()
        switchCameraButton?.layoutParams = layoutParams
    }

    override fun loadDefaultGrid() {
        super.loadDefaultGrid()
        // Stores the mode chosen by the base class before forcing mode 1.
        previousMode = mRatioMode
        mRatioMode = 1
    }

    override fun initH5Entrance() {
        followH5BtnContainer?.visibility = View.GONE
        mH5EntranceBtn?.visibility = View.GONE
        mH5entranceIcon?.visibility = View.GONE
        galleryPreviewContainer.setOnClickListener { openGalleryImport(1) }
        // cameraRatio is reset to 0 in restoreState and updateCameraRatio, so once either has run,
        // the white icon is chosen.
        val iconRes = if (cameraRatio == 2) R.drawable.camera_ic_photo_b else R.drawable.camera_ic_photo_w
        mBtnOpenGallery.setBackgroundResource(iconRes)
        mBtnOpenGallery.setOnClickEffectButtonListener { openGalleryImport(1) }
    }

    /**
     * Left empty so the base class's zoom button updates do not happen here.
     */
    override fun updateZoomAddSubButtons() {
    }

    /**
     * Left empty so listeners passed in by the base class are never attached.
     */
    override fun addLayoutChangeListener(listener: View.OnLayoutChangeListener) {
    }

    override fun restoreControls() {
        super.restoreControls()
        mBtnSetting.visibility = View.GONE
        mBtnRatio.visibility = View.GONE
    }

    override fun shouldShowEffectPanel(): Boolean {
        return false
    }

    override fun onPanelToggled(fromShownToClose: Boolean) {
        super.onPanelToggled(fromShownToClose)
        mBtnRatio.visibility = View.GONE
        mBtnSetting.visibility = View.GONE
    }

    override fun updateCameraRatio(ratio: Int, tipsUser: Boolean) {
        super.updateCameraRatio(ratio, tipsUser)
        // Whatever ratio super applied, the field goes back to 0 afterwards.
        cameraRatio = 0
    }

    override fun updateCameraTypeView() {
        super.updateCameraTypeView()
        mCameraTypeView.visibility = View.GONE
        followH5BtnContainer.visibility = View.GONE
    }

    override fun onPreviewStart() {
        val core = FuCore.getCore()
        // Marked ready before super.onPreviewStart so the base start-up sees the app as ready.
        core.isAppReady = true
        super.onPreviewStart()
        val time = CaptureSettings.getTimeA()
        val eventId = CaptureSettings.getEventId()
        // A positive time goes to the effect panel together with its event id. Zero or negative
        // selects it alone.
        if (time > 0L) {
            effectPanel.selectEffectInGroup(time, eventId)
        } else {
            effectPanel.selectEffect(time)
        }
    }

    override fun initCameraParams() {
        super.initCameraParams()
    }

    override fun setGalleryVisible(visible: Boolean) {
        super.setGalleryVisible(visible)
        mBtnOpenGallery?.visibility = View.GONE
        galleryButton?.visibility = View.GONE
    }

    override fun setRecentMediaItem(mediaItem: MediaItem?) {
        super.setRecentMediaItem(mediaItem)
        this.mBtnOpenGallery.visibility = View.GONE
    }

    override fun buildDecorateArgs(): Bundle {
        val decorateArgs = super.buildDecorateArgs()
        decorateArgs.putBoolean("is_publish_enter_type", true)
        return decorateArgs
    }

    override fun openDecorateFragment() {
        if (actionModule != 1) {
            super.openDecorateFragment()
        }
    }

    override fun putCommonArgs(data: Bundle?): Bundle {
        val commonArgs = super.putCommonArgs(data)
        commonArgs.putBoolean("is_publish_enter_type", true)
        return commonArgs
    }

    override fun onPictureSaved(takePhotoBmp: Bitmap?, cameraId: Int, rotation: Int, skedId: String?, ratio: Float) {
        // The shutter is hidden before super runs, so it stays hidden during the save below.
        mBtnShutter.visibility = View.INVISIBLE
        super.onPictureSaved(takePhotoBmp, cameraId, rotation, skedId, ratio)
        // This branch also runs when actionModule is null, not only in mode 1.
        if (actionModule != 2) {
            DecorateManager.getInstance().loadContent()
            // Bound to the main looper so the delivery below runs on the main thread even though
            // it is posted from the worker.
            val h = Handler(Looper.getMainLooper())
            ThreadHelper.post(Runnable {
                val d = DecorateManager.getInstance()
                val src = d.getTakePictureBitmap()
                // A random UUID gives each capture its own file name, so earlier avatars are not
                // overwritten.
                val destName = "/avatar_${UUID.randomUUID()}.png"
                val dest = VolatileCacheNames.volatileCacheB + destName
                // When saving fails, nothing is delivered and the fragment stays open.
                if (BitmapUtils.saveJpeg(src, File(dest))) {
                    AppLogger.d("CameraPublishFragment", "save success")
                    // Checked again because the outer branch also covers null and other values;
                    // only mode 1 hands the file back, and only when a callback exists.
                    if (actionModule == 1 && editorCallback != null) {
                        // Posted at the front of the main queue so delivery and finish run before
                        // other pending messages.
                        h.postAtFrontOfQueue(Runnable {
                            AppLogger.d("CameraPublishFragment", "path = %s", dest)
                            val photoData = FaceuPublisherData(dest, 0)
                            editorCallback.removeDecorate(photoData)
                            finish()
                        })
                    }
                }
            }, "load_picture_thread")
        }
    }

    override fun createReportObject(eventId: Int): JSONObject {
        val reportObj = super.createReportObject(eventId)
        if (actionModule == 2) {
            // Mode 2 is reported as "publisher" and mode 1 as "create_avatar"; any other value
            // leaves the base object as it is.
            reportObj.put("enter_from", "publisher")
        } else if (actionModule == 1) {
            reportObj.put("enter_from", "create_avatar")
        }
        return reportObj
    }

    override fun isSnapshotInProgress(): Boolean {
        // Always false, so snapshots are never reported as in progress on this screen.
        return false
    }

    override fun isShutterFlashEnabled(): Boolean {
        // Always false, so the shutter flash is turned off for this screen.
        return false
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
