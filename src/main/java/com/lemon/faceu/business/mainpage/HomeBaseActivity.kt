/*
 * Base home-screen activity that fills up to five entry slots from the home settings preferences
 * and sends taps to camera modes, deeplinks or the gallery editor. onStart reports a page show,
 * builds a banner list from preference keys tied to the current mode, and loads each slot's image.
 * It then subscribes to setting-change events and adds a global layout listener that drives
 * updateLayoutMargins; onStop undoes both. cachedItems holds what each slot currently shows, and
 * onItemSelected reads it to choose the deeplink. Subclasses supply the views, the default banners
 * and the margin logic.
 */
package com.lemon.faceu.business.mainpage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.android.maya_faceu_android.router.RouterHolder
import com.android.maya_faceu_android.router.RouterImpl
import com.lemon.faceu.EffectEngineHelper
import com.lemon.faceu.common.core.FuCore
import com.lemon.faceu.common.events.ReqResetCameraAllEvent
import com.lemon.faceu.common.util.ViewUtils
import com.lemon.faceu.contants.Constants
import com.lemon.faceu.core.deeplink.DeeplinkRouter
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.decorate.ActivityDecorateGalleryBase
import com.lemon.faceu.editor.panel.editdata.EditData
import com.lemon.faceu.facade.R
import com.lemon.faceu.gallery.MediaItem
import com.lemon.faceu.gallery.PickCallback
import com.lemon.faceu.gallery.PickerRequest
import com.lemon.faceu.performance.LaunchTimeMonitor
import com.lemon.faceu.plugin.camera.RenderScriptManager
import com.lemon.ltcommon.activity.BaseActivity
import com.lemon.ltcommon.util.NetworkUtils
import com.lm.components.imagecache.ImageCache.ImageLoadListener
import com.lm.components.permission.PermissionChecker
import com.lm.components.permission.PermissionRequest
import com.lm.components.permission.lists.PermissionCallback
import com.lm.components.permission.lists.PermissionLists
import com.lm.components.report.service.AppLogService
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import com.lm.components.utils.CameraModeUtils
import com.lm.components.utils.NotchUtil
import com.lm.components.utils.ToastUtils
import my.maya.android.sdk.service_seek.ServiceLocator
import java.util.LinkedList

abstract class HomeBaseActivity : BaseActivity() {
    /**
     * Base listener whose onEvent does nothing; homeSettingListener overrides it to rebuild and
     * reload the slots.
     */
    open class HomeSettingListener : EventListener {
        override fun onEvent(event: Event) {}
    }

    /**
     * Set when a gallery pick opens the decorate screen, so the next picker cancel skips the quit
     * report; onCancel clears it again.
     */
    private var launchedFromGallery: Boolean = false
    override val statusBarColor: Int = 0
    /**
     * Screen height over width. For example, 2160 by 1080 gives 2.0, equal to ratio9x18.
     */
    protected val ratio: Float =
        CameraModeUtils.getScreenHeight().toFloat() / ViewUtils.getScreenWidth().toFloat()
    /**
     * Upper bound on the slots loadItems fills; it matches the size of cachedItems and the five
     * entries buildItems produces.
     */
    protected val itemCount: Int = 5
    /**
     * Thresholds for ratio. For example, 1920 by 1080 gives 1.7777778, equal to ratio9x16.
     */
    protected val ratio9x16: Float = 1.7777778f
    protected val ratio9x18: Float = 2.0f
    protected val ratio9x19Half: Float = 2.1666667f
    /**
     * Last container height passed to updateLayoutMargins.
     */
    private var layoutHeight: Int = 0
    /**
     * Together with lastBackPressTime, this tracks the double-press-to-leave state in onKeyDown.
     */
    private var backPressCount: Int = 0
    private var lastBackPressTime: Long = 0
    /**
     * Created on the first findCachedView call.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * What each slot last showed, indexed like itemImages. An entry stays null until the slot is
     * first filled, and onItemSelected then falls back to defaultData.
     */
    private val cachedItems: Array<MainPageBanner?> = arrayOfNulls(5)
    /**
     * While subscribed, between onStart and onStop, each HomeSettingChangeEvent rebuilds the list
     * from preferences and reloads any slots that changed.
     */
    private val homeSettingListener: HomeSettingListener = object : HomeSettingListener() {
        override fun onEvent(event: Event) {
            loadItems(buildItems())
        }
    }
    /**
     * Calls updateLayoutMargins only when the container height changes. layoutHeight starts at
     * 0, so the first non-zero layout always triggers it.
     */
    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        if (layoutHeight != container.height) {
            layoutHeight = container.height
            updateLayoutMargins(container.height)
        }
    }

    /**
     * One label per slot; a null entry means that slot has no text view to update.
     */
    protected abstract val itemTexts: Array<TextView?>

    /**
     * Fallback banners. buildItems, loadItems and onItemSelected index them from 0 to 4, so five
     * are needed.
     */
    protected abstract val defaultData: Array<MainPageBanner>

    /**
     * One image view per slot, filled by loadItems with either the loaded bitmap or the default
     * banner's resource.
     */
    protected abstract val itemImages: Array<ImageView>

    /**
     * View whose height drives updateLayoutMargins; its root view's tree observer carries the
     * layout listener.
     */
    protected abstract val container: View


    /**
     * Scales width directly while it is at least limit times the screen width, and otherwise also
     * subtracts half the shortfall. Example: screen 1080 and limit 0.8 give maxWidth 864. Width
     * 900 with scale 0.5 returns 450. Width 800 returns 0.5*864 - (864-800)/2 = 432 - 32 = 400.
     */
    protected fun computeMargin(
        width: Int,
        scale: Float,
        limit: Float
    ): Int {
        val maxWidth: Float = ViewUtils.getScreenWidth() * limit
        var width: Float = width.toFloat()
        if (maxWidth <= width) {
            width *= scale
        } else {
            width = scale * maxWidth - (maxWidth - width) / 2f
        }
        return width.toInt()
    }


    /**
     * Called from the layout listener with the new container height, and only when that height has
     * changed.
     */
    protected abstract fun updateLayoutMargins(height: Int)

    /**
     * Runs on every return to the foreground, so the slots are rebuilt from preferences each time.
     */
    override fun onStart() {
        super.onStart()
        ReportManager.getInstance().reportEvent(
            "show_home_page",
            mapOf(
                Pair(
                    "ab_group",
                    kit.getCurrentMode().toString()
                )
            ),
            StatsPltf.TOUTIAO
        )
        loadItems(buildItems())
        EventBus.getInstance().subscribe("HomeSettingChangeEvent", homeSettingListener)
        // Removed again in onStop, so the layout listener only runs while the activity is started.
        container.rootView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * Fade animation applied after each navigation away from the home page.
     */
    private fun applyFadeTransition() {
        overridePendingTransition(R.anim.anim_activity_fadein, R.anim.anim_activity_fadeout)
    }

    /**
     * Fills slot i from itemDataList[i]. A banner outside its time window is replaced by
     * defaultData[i]. The image is loaded only when the banner differs from what the slot already
     * holds; the load callbacks then update the views and record the result in cachedItems.
     */
    private fun loadItems(
        itemDataList:
        List<MainPageBanner>
    ) {
        val currentTime = System.currentTimeMillis()
        // Takes the smaller of the list size and itemCount, so a short list leaves the remaining
        // slots untouched.
        val finalLen: Int = if (itemDataList.size < itemCount) itemDataList.size else itemCount

        for (i: Int in 0..<finalLen) {
            val data: MainPageBanner = itemDataList.get(i).run {
                if (this.isInTimeWindow(currentTime)) {
                    return@run this
                } else {
                    defaultData[i]
                }
            }

            // Unchanged slots skip the image load and are only stored again.
            if (data.differsFrom(cachedItems.get(i))) {
                data.loadImage(
                    this,
                    object : ImageLoadListener {
                        // On failure the slot shows the default banner's image and text, and
                        // cachedItems records the default, so a later tap uses the default
                        // deeplink.
                        override fun onFailed() {
                            defaultData[i].run {
                                itemImages[i].setImageResource(this.imageId)
                                itemTexts[i]?.let {
                                    it.text = this.text
                                }
                                cachedItems[i] = this
                            }
                        }

                        override fun onLoaded(
                            url: String,
                            bitmap: Bitmap
                        ) {
                            itemImages[i].setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false))
                            itemTexts[i]?.let {
                                it.text = data.text
                            }
                            cachedItems[i] = data
                        }
                    }
                ) {
                    // This block is the last argument to loadImage; it reports the slot as shown
                    // under the name position plus its index.
                    reportPositionShow(
                        positionName = "position$i", projectName = data.projectName
                    )
                }
            } else {
                cachedItems[i] = data
            }
        }
    }


    /**
     * Sends show_home_page_entrance with position set to the given name.
     */
    private fun reportPositionShow(
        positionName: String,
        projectName: String?
    ) = reportHomeEvent(
        paramName = "position",
        paramValue = positionName,
        projectName = projectName,
        eventName = "show_home_page_entrance"
    )

    /**
     * Sends click_home_page_entrance; the argument becomes the value of the click field.
     */
    private fun reportClick(
        paramName: String,
        projectName: String? = null
    ) = reportHomeEvent(
        paramName = "click",
        paramValue = paramName,
        projectName = projectName,
        eventName = "click_home_page_entrance"
    )

    /**
     * Every home event carries ab_group from the current mode, and a null project is sent as an
     * empty string.
     */
    private fun reportHomeEvent(
        paramName: String,
        paramValue: String,
        projectName: String?,
        eventName: String
    ) {
        val map = mapOf<String, String>(
            Pair(
                "ab_group",
                kit.getCurrentMode().toString()
            ),
            Pair(paramName, paramValue),
            Pair("project", projectName ?: "")
        )
        ReportManager.getInstance().reportEvent(
            eventName, map, StatsPltf.TOUTIAO
        )
    }

    /**
     * Builds five banners: slot 0 from the bg_ keys and slots 1 to 4 from item keys 0 to 3. Each
     * slot falls back to the matching defaultData entry when its stored values are incomplete.
     */
    private fun buildItems(): LinkedList<MainPageBanner> = LinkedList<MainPageBanner>().also {
        val settings =
            FuCore.getCore().context.getSharedPreferences(Constants.homeSettingsName, 0)

        // Keys end with the current mode, so each mode keeps its own set; saveConfig writes modes
        // 1 and 2.
        var imageUrl: String? = settings.getString("bg_url_" + kit.getCurrentMode(), "")
        var deeplink: String? = settings.getString("bg_deeplink_" + kit.getCurrentMode(), "")

        // The background banner needs both an image URL and a deeplink; its text is always null.
        it.add(
            if (!imageUrl.isNullOrEmpty() && !deeplink.isNullOrEmpty()) MainPageBanner(
                imageUrl = imageUrl,
                deeplink = deeplink,
                text = null,
                projectName = settings.getString(
                    "bg_project_" + kit.getCurrentMode(),
                    null
                ),
                startTime = settings.getString(
                    "bg_start_time_" + kit.getCurrentMode(),
                    null
                ),
                endTime = settings.getString(
                    "bg_end_time_" + kit.getCurrentMode(),
                    null
                )
            )
            else
                defaultData[0]
        )

        // In mode 2 an item also needs non-empty text to replace its default.
        val requiredText: Boolean = (kit.getCurrentMode() == 2)

        // Preference item i fills slot i + 1. For example, if item_image_1_2 is empty, slot 3 gets
        // defaultData[3].
        for (i: Int in 0..3) {
            imageUrl = settings.getString(
                "item_image_" + kit.getCurrentMode() + "_" + i, ""
            )
            deeplink = settings.getString(
                "item_deeplink_" + kit.getCurrentMode() + "_" + i,
                ""
            )
            val text: String? = settings.getString(
                "item_text_" + kit.getCurrentMode() + "_" + i,
                null
            )
            it.add(
                if (imageUrl.isNullOrEmpty() || deeplink.isNullOrEmpty() || (requiredText && text.isNullOrEmpty())) defaultData[i + 1]
                else MainPageBanner(
                    imageUrl = imageUrl,
                    deeplink = deeplink,
                    text = text,
                    projectName = settings.getString(
                        "item_project_" + kit.getCurrentMode() + "_" + i,
                        null
                    ),
                    startTime = settings.getString(
                        "item_start_time_" + kit.getCurrentMode() + "_" + i,
                        null
                    ),
                    endTime = settings.getString(
                        "item_end_time_" + kit.getCurrentMode() + "_" + i,
                        null
                    )
                )
            )
        }
    }

    /**
     * Opens the capture screen through the shell router. If getShellRouter returns null, nothing
     * opens, but the launch time, the click report and the fade still happen.
     */
    protected fun onShutterClick() {
        markLaunchTime()
        reportClick("picture")
        (ServiceLocator.getService(RouterHolder::class.java) as RouterImpl)
            .getShellRouter()
            ?.onRouteOpen(
                this@HomeBaseActivity, null
            )
        applyFadeTransition()
    }

    /**
     * Opens the camera in long-video mode through the deeplink router.
     */
    protected fun openVideoCamera() {
        markLaunchTime()
        reportClick("video")
        DeeplinkRouter.open(
            this@HomeBaseActivity, "faceu://main/camera?mode=longvideo"
        )
        applyFadeTransition()
    }

    /**
     * Opens the camera in gif mode through the deeplink router.
     */
    protected fun openEmojiCamera() {
        markLaunchTime()
        reportClick("emoji")
        DeeplinkRouter.open(
            this@HomeBaseActivity, "faceu://main/camera?mode=gif"
        )
        applyFadeTransition()
    }

    /**
     * An index of -1 means no slot and is ignored.
     */
    protected fun onItemSelected(index: Int) {
        if (index == -1) {
            return
        }

        // Uses what the slot currently shows, which may be a default after a failed load.
        val itemData: MainPageBanner = cachedItems.get(index) ?: defaultData.get(index)
        reportClick("position${index}", itemData.projectName)

        // The editor entry does not go through the router; it asks for storage permission and then
        // opens the gallery.
        if (itemData.deeplink == "faceu://editor") {
            requestStoragePermission()
            return
        }

        val uri: Uri = Uri.parse(itemData.deeplink)
        // Web links and empty deeplinks need a network connection; when offline, a centred error
        // toast is shown instead of opening them.
        if ((uri.host == "web" || itemData.deeplink.length == 0) && !NetworkUtils.isConnected()) {
            ToastUtils.makeText(
                this@HomeBaseActivity, getString(R.string.net_err), 0
            ).apply {
                this.setGravity(Gravity.CENTER, 0, 0)
            }.show()
        } else {
            // Only in-app camera routes record the launch time.
            if (itemData.deeplink.startsWith("faceu://main")) {
                markLaunchTime()
            }
            DeeplinkRouter.open(this@HomeBaseActivity, itemData.deeplink)
            applyFadeTransition()
        }
    }

    /**
     * Records the current time in LaunchTimeMonitor.displayAdEnd before the camera routes open.
     */
    private fun markLaunchTime() {
        LaunchTimeMonitor.displayAdEnd = System.currentTimeMillis()
    }

    /**
     * Requests write access to external storage for this activity, then continues in the callback.
     */
    private fun requestStoragePermission() {
        PermissionRequest.ofSingle(
            "normal", "android.permission.WRITE_EXTERNAL_STORAGE"
        ).apply {
            withActivity(this@HomeBaseActivity)
        }.run {
            PermissionChecker.request(this, object : PermissionCallback {
                override fun onPermissionResult(
                    result: PermissionLists
                ) {
                    // Opens the gallery only when no permission was denied or ignored.
                    if (!(result.deniedPermissions.isEmpty() && result.ignoredPermissions.isEmpty())) {
                        return
                    }

                    openGallery()
                }
            })
        }
    }

    /**
     * Makes sure RenderScript is initialised, launches the media picker with checks on the chosen
     * item, then posts a camera reset event and fades out.
     */
    private fun openGallery() {
        if (!RenderScriptManager.getInstance().canUseRenderScript()) {
            RenderScriptManager.getInstance().init()
        }

        PickerRequest.PickerRequestInitializer()
            .withResultCallback(
                false,
                object : PickCallback {
                    override fun onCancel() {
                        // A cancel is reported as a quit only when no item was sent to the editor
                        // since the last cancel.
                        if (!launchedFromGallery) {
                            ReportManager.getInstance().reportEvent(
                                "click_album_select_quit_option", StatsPltf.TOUTIAO
                            )
                        }
                        launchedFromGallery = false
                    }

                    override fun showActionDialog(
                        activity: Activity,
                        mediaData: MediaItem,
                        view: View,
                        confirm: (Boolean) -> Unit
                    ) {
                        // Chosen items are ignored while the effect engine is singly occupied or
                        // when the item has no path.
                        if (EffectEngineHelper.isSingleOccupied() || mediaData.path == null) {
                            return
                        }

                        // Type 1 items with a during value under 1000 are rejected with a duration
                        // toast.
                        if (mediaData.type == 1 && mediaData.during < 1000) {
                            ToastUtils.makeText(
                                activity, R.string.gallery_video_duration_limit, 0
                            ).show()
                            return
                        }

                        // Files ending in .gif or .GIF are rejected with a format toast.
                        if (mediaData.path!!.endsWith(".gif") || mediaData.path!!.endsWith(".GIF")) {
                            ToastUtils.makeText(
                                activity, R.string.gallery_format_limit, 0
                            ).show()
                            return
                        }

                        // The item is confirmed before the editor starts, and the flag is set so
                        // the later cancel is not reported as a quit.
                        confirm(false)

                        launchedFromGallery = true
                        activity.startActivity(
                            Intent().apply {
                                setClass(activity, ActivityDecorateGalleryBase::class.java)
                                putExtra(
                                    "edit_data", EditData(
                                        mediaData.type, mediaData.path, false, "", 0, "", "import_album"
                                    )
                                )
                            }
                        )
                        activity.overridePendingTransition(
                            R.anim.anim_right_in, R.anim.anim_stay
                        )
                    }
                }
            ).withMaxSize(0).withMaxCount(13).withCropEnabled(true)
            .let {
                it.withSelectedCount(
                    NotchUtil.getNotchHeight(this@HomeBaseActivity)
                ).build()
            }
            .launch(this@HomeBaseActivity)

        // Posted right after the picker launches, so the camera is reset as the home page is left.
        EventBus.getInstance().post(ReqResetCameraAllEvent())
        applyFadeTransition()
    }

    /**
     * The create, resume and pause hooks each forward this activity to AppLogService after the
     * superclass runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogService.getInstance().onActivityCreate(this)
    }

    override fun onResume() {
        super.onResume()
        AppLogService.getInstance().onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        AppLogService.getInstance().onActivityPause(this)
    }

    /**
     * Undoes the onStart subscription and layout listener before the superclass stops.
     */
    override fun onStop() {
        EventBus.getInstance().unsubscribe("HomeSettingChangeEvent", homeSettingListener)
        container.rootView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onStop()
    }

    /**
     * Looks up each id with findViewById once and serves later calls from viewCache.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }

        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Example: a back press at 0 ms shows the exit toast. A second press at 2000 ms is under 3000,
     * so the task moves to the background. If the second press comes at 4000 ms instead, the
     * counter resets and the toast shows again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event)
        }
        // A second back press within 3 seconds sends the task to the background
        if (backPressCount == 1) {
            backPressCount = 0
            if (SystemClock.uptimeMillis() - lastBackPressTime < 3000) {
                moveTaskToBack(true)
                return true
            }
        }
        // Reached on a first press, or on a second press that came too late and starts a new pair.
        backPressCount++
        lastBackPressTime = SystemClock.uptimeMillis()
        ToastUtils.makeText(this@HomeBaseActivity, getString(R.string.faceu_exit), 0).show()
        return true
    }
}
