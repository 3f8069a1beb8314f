/*
 * Builds an overlay inside a host container that shows one of several unlock previews for an
 * effect and a share-platform panel that slides in from the bottom. showEffect picks the preview
 * type from the effect's flags and fills the shared shareContent payload; its mediaType later
 * decides whether a panel click goes down the picture path or the link path. One animator drives
 * the panel slide, and isShareLayoutShown sets its direction. The expected order is construct,
 * setListener, showEffect, attachToContainer, and performDestroy at the end; isDestroyed stops
 * deferred share work after that. A companion object reports analytics events and shows a
 * follow-up success dialog.
 */
package com.lemon.faceu.core.deeplink

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.business.web.webjs.bridge.BridgeBizHelper
import com.lemon.faceu.effect.share.ShareDialog
import com.lemon.faceu.effect.share.ShareInfo
import com.lemon.faceu.effect.ui.BitmapShareView
import com.lemon.faceu.effect.ui.ClickableActionView
import com.lemon.faceu.effect.ui.EffectShareItemView
import com.lemon.faceu.effect.ui.ImageShareView
import com.lemon.faceu.effect.ui.StickerUnlockView
import com.lemon.faceu.effect.ui.UnlockPopupCallback
import com.lemon.faceu.libeffect.R
import com.lemon.ltcommon.util.NetworkUtils
import com.lemon.ltcommon.util.runOnUi
import com.lemon.ltui.visibility.isVisible
import com.lm.components.utils.AppInstallUtils
import com.lm.components.utils.ToastUtils
import com.lm.share.ShareConfig
import com.lm.share.ShareDialogHelper
import com.lm.share.ShareHelper
import com.lm.share.ShareStrategyDowngrade
import com.lm.share.pojo.ShareAppType
import com.lm.share.view.ChooseShareLayout
import com.lm.share.view.SharePlatformLayout
import java.lang.ref.WeakReference
import java.util.HashMap

class UnlockShareOverlay(activity: Activity, container: ViewGroup) {

    /**
     * Held weakly so the overlay does not keep the activity alive; every use calls get() and skips
     * its work when the result is null.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    /**
     * Also weak, so each preview builder and attach/detach first checks that the container still
     * exists.
     */
    private val containerRef: WeakReference<ViewGroup> = WeakReference(container)
    /**
     * Inflated with attachToRoot false, so it has no parent until attachToContainer adds it.
     */
    private val rootView: View = LayoutInflater.from(activity).inflate(
            R.layout.layout_effects_share_main, container, false)
    /**
     * Runs from 1 to 0 each time it starts; the update listener in init turns that fraction into a
     * slide up or down, depending on isShareLayoutShown at the moment each frame runs.
     */
    private val animator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f)
    // mediaType: 0 = picture share, 2 = link share
    private var shareContent: com.lm.share.ShareInfo = com.lm.share.ShareInfo()
    /**
     * Assigned once in init from the inflated root, so it is set before any other method can reach
     * it.
     */
    private val chooseShareLayout: ChooseShareLayout
    /**
     * Assigned only by the show*Preview builders, and only when the container is still alive, so
     * it can stay uninitialized; performDestroy checks this before releasing.
     */
    private lateinit var preview: EffectShareItemView
    private var listener: UnlockPopupCallback? = null
    /**
     * The effect passed to the latest showEffect call; the deferred share methods read it again
     * when they run.
     */
    private var currentEffect: ShareInfo? = null
    /**
     * Set once by performDestroy; deferred share blocks and the bitmap callback check it and do
     * nothing once it is true.
     */
    private var isDestroyed: Boolean = false
    /**
     * Tracks whether the panel is meant to be up; it is changed before each animator start so
     * frames use the matching branch.
     */
    private var isShareLayoutShown: Boolean = false

    companion object {

        /**
         * Does nothing when activity is null. Otherwise the show event is reported right after the
         * dialog opens, and the click event is reported later from the dialog's share callback.
         */
        fun showUnlockPopup(shareInfo: ShareInfo, activity: Activity?) {
            if (activity != null) {

                val dialog = ShareDialog(activity)
                dialog.setLinkUrl(shareInfo.getLv2Link())
                dialog.setButtonText(shareInfo.getLv2ButtonText())
                dialog.setTextContent(shareInfo.getLv2Text())
                dialog.loadImage(shareInfo.getLv2Image())
                dialog.setListener(object : ShareDialog.OnShareListener {
                    override fun onShareClicked() {
                        sendEvent(
                                "click_unlock_sticker_successed_popup",
                                null,
                                null,
                                shareInfo
                        )
                    }
                })
                dialog.show()
                sendEvent(
                        "show_unlock_sticker_successed_popup",
                        null,
                        null,
                        shareInfo
                )
            }
        }

        /**
         * Each event carries the effect id, name and share link under three fixed keys. An
         * optional extra pair is added on top. For example, key "share_where" with a null value
         * adds "share_where" = "", and a null or empty key adds no extra entry.
         */
        private fun sendEvent(
            event: String,
            key: String?,
            value: String?,
            shareInfo: ShareInfo
        ) {
            val hashMap = HashMap<String, String>()
            hashMap["sticker_id"] = shareInfo.getEffectId()
            hashMap["sticker"] = shareInfo.getName()
            hashMap["sticker_bag"] = shareInfo.getShareLink()
            var eventValue = ""
            if (!TextUtils.isEmpty(value)) {
                // Reached only when value is non-null and non-empty, so its text is copied
                // unchanged.
                eventValue = value.toString()
            }
            if (!TextUtils.isEmpty(key)) {
                // Reached only when key is non-null and non-empty. A key equal to one of the three
                // fixed keys overwrites that entry.
                hashMap[key!!] = eventValue
            }
            // Every event from this class goes through this single call with the same platform
            // constant.
            ReportManager.getInstance().reportEvent(event, hashMap, StatsPltf.TOUTIAO)
        }
    }

    /**
     * Returns a fixed target only for effects flagged tag type 2 or alt tag type 3, testing
     * channels in the order 2, 1, 4, 3, 5, and the first match wins. Null means callers must let
     * the user pick from the panel instead.
     */
    private fun getShareAppType(shareInfo: ShareInfo): ShareAppType? {
        var shareAppType: ShareAppType? = null
        if (shareInfo.isTagType2() || shareInfo.isAltTagType3()) {
            if (shareInfo.isChannel2()) {
                shareAppType = ShareAppType.FRIEND_CIRCLE
            } else if (shareInfo.isChannel1()) {
                shareAppType = ShareAppType.WE_CHAT
            } else if (shareInfo.isChannel4()) {
                shareAppType = ShareAppType.QQ_ZONE
            } else if (shareInfo.isChannel3()) {
                shareAppType = ShareAppType.QQ
            } else if (shareInfo.isChannel5()) {
                shareAppType = ShareAppType.SINA_WEIBO
            }
        }
        return shareAppType
    }

    init {
        // Wires the panel: it starts invisible, uses the configured default platform list, and
        // sends each platform click to shareByType.
        this.chooseShareLayout = rootView.findViewById(R.id.share_items_container) as ChooseShareLayout
        this.chooseShareLayout.setVisibility(View.INVISIBLE)
        this.chooseShareLayout.setCancelVisible(false)
        // This default list stays unless showShareLayoutForFile later replaces it with its own
        // fixed list.
        this.chooseShareLayout.setShareAppTypes(ShareConfig.getSharePanelTypes())
        this.chooseShareLayout.setOnShareItemClickLsn(object :
                SharePlatformLayout.ShareItemClickListener {
            override fun onShareTypeClick(shareAppType: ShareAppType) {
                shareByType(shareAppType)
            }
        })
        // When the panel reports it has hidden, the container is cleared of all its views, the
        // flag is reset, the animator runs in its hide direction, and the listener is told through
        // onLoginClick.
        this.chooseShareLayout.setShowStateChangeLsn { isShow ->
            if (!isShow) {
                detachFromContainer()
                this@UnlockShareOverlay.isShareLayoutShown = false
                animator.start()
                this@UnlockShareOverlay.listener?.onLoginClick()
            }
        }
        // The preview area's bottom edge is tied to this guideline, so moving it keeps the preview
        // just above the panel.
        val guideline = rootView.findViewById(R.id.gl_preview) as Guideline
        (rootView.findViewById(R.id.effect_share_preview) as View).setOnTouchListener(noOpListener)
        // Slides the share panel and moves the preview guideline along with it
        animator.addUpdateListener { updateAnimate ->
            val translation: Int = if (isShareLayoutShown) {
                ((updateAnimate.getAnimatedValue() as Float)
                        * chooseShareLayout.getShareLayoutHeight()).toInt()
            } else {
                ((1.0 - (updateAnimate.getAnimatedValue() as Float).toDouble())
                        * chooseShareLayout.getShareLayoutHeight().toDouble()).toInt()
            }
            // Showing makes translation fall from the full height to 0, and hiding makes it rise
            // from 0 to the full height. With a height of 400 and an animated value of 0.25,
            // showing gives 100, and the guideline end becomes 300.
            chooseShareLayout.setTranslationY(translation.toFloat())
            val layoutParams = guideline
                    .getLayoutParams() as ConstraintLayout.LayoutParams
            // Guide end equals the visible part of the panel, so the preview moves up exactly as
            // far as the panel has slid in.
            layoutParams.guideEnd = chooseShareLayout.getShareLayoutHeight() - translation
            guideline.setLayoutParams(layoutParams)
        }
        // A press anywhere on the backdrop that no child consumed calls exit. Returning true
        // consumes every event, so touches never reach views under the overlay.
        rootView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    listener?.exit()
                }
                return true
            }
        })
    }

    /**
     * Has no backing field and builds a new listener that consumes all events on each read, so
     * init can use it even though it is declared later.
     */
    private val noOpListener: View.OnTouchListener
        get() = View.OnTouchListener { _, _ -> true }

    /**
     * The work is posted through runOnUi and checks destruction, the activity and the current
     * effect again when it runs. The channel always gets the unlock link, and title, description
     * and icon are filled only when the share helper reports onShare.
     */
    private fun shareWithPicture(shareAppType: ShareAppType) {
        runOnUi {
            if (this@UnlockShareOverlay.isDestroyed) {
                return@runOnUi
            }
            val activity = activityRef.get() ?: return@runOnUi
            val effect = currentEffect ?: return@runOnUi
            shareContent.channel = getUnlockLink(effect)
            if (TextUtils.isEmpty(shareContent.channel)) {
                return@runOnUi
            }
            val shareCallback = object : ShareDialogHelper.ShareActionCallback {
                // A completed share counts as an unlock: the listener is told to unlock and exit,
                // a success event is reported, and the panel is resumed for a later use.
                override fun onShare(appType: ShareAppType) {
                    shareContent.title = getShareTitle(effect, activity)
                    shareContent.desc = getShareDesc(effect, activity)
                    shareContent.imageUrl = effect.getShareIcon()
                    ShareHelper.shareRequest(activity, shareContent, shareAppType)
                    this@UnlockShareOverlay.listener?.unlock(true, true)
                    this@UnlockShareOverlay.listener?.exit()
                    sendEvent(
                            "unclock_sticker_successed",
                            "share_where",
                            shareAppType.getShareWhere(),
                            effect
                    )
                    chooseShareLayout.onResume()
                }

                // Dismissing without sharing exits first and then reports unlock(false).
                override fun onDismiss() {
                    this@UnlockShareOverlay.listener?.exit()
                    this@UnlockShareOverlay.listener?.unlock(false)
                    chooseShareLayout.onResume()
                }
            }
            // The only difference from shareWithLink is this call; the link path uses the
            // token-checking variant.
            ShareDialogHelper.share(activity, shareAppType, shareCallback)
        }
    }

    /**
     * Falls back to a fixed deep link when the effect has none, so the result is never empty.
     */
    private fun getUnlockLink(shareInfo: ShareInfo): String {
        var lv1Link = shareInfo.getLv1Link()
        if (TextUtils.isEmpty(lv1Link)) {
            lv1Link = "faceu://web?url=http://links.example/Un9v/"
        }
        return lv1Link
    }

    /**
     * Uses the effect's subtitle when present, otherwise a string resource.
     */
    private fun getShareDesc(shareInfo: ShareInfo, context: Context): String {
        var shareDescription = shareInfo.getSubtitle()
        if (TextUtils.isEmpty(shareDescription)) {
            shareDescription = context.getString(R.string.str_effects_share_sub_tilte)
        }
        return shareDescription
    }

    /**
     * Uses the effect's own title when present, otherwise a string resource.
     */
    private fun getShareTitle(shareInfo: ShareInfo, context: Context): String {
        var title = shareInfo.title
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.str_effects_share_tilte)
        }
        return title
    }

    /**
     * The order of checks matters. Tag type 2 builds a picture preview only when a bitmap is
     * supplied; without one it falls through to the later tests. Login actions win over link and
     * follow types. When nothing matches, no preview is built.
     */
    fun showEffect(shareInfo: ShareInfo, unlockState: Int, bitmap: Bitmap?) {
        currentEffect = shareInfo
        if (shareInfo.isTagType2() && bitmap != null) {
            showPicturePreview(shareInfo, unlockState, bitmap)
        } else if (shareInfo.isLoginAction()) {
            showStickerUnlockPreview(shareInfo)
        } else if (shareInfo.isAltTagType3() || shareInfo.isTagType5()) {
            showLinkPreview(shareInfo)
        } else if (shareInfo.isTagType4() || shareInfo.isTagType6()) {
            showFollowPreview(shareInfo)
        }
        // The show event is reported for every type except login actions, including effects for
        // which no preview was built.
        if (!shareInfo.isLoginAction()) {
            sendEvent("show_unclock_sticker_popup", null, null, shareInfo)
        }
    }

    /**
     * Only fills the view from the level-one text, button text and image; it sets no callback and
     * leaves shareContent alone.
     */
    private fun showStickerUnlockPreview(shareInfo: ShareInfo) {
        val viewGroup = containerRef.get()
        if (viewGroup != null) {
            preview = StickerUnlockView(viewGroup, shareInfo)
            preview.applyLayout()
            val description = shareInfo.getLv1Text()
            preview.setDescription(description)
            val actionText = shareInfo.getLv1ButtonText()
            preview.setActionText(actionText)
            val lv1Image = shareInfo.getLv1Image()
            preview.loadImage(lv1Image)
        }
    }

    /**
     * Marks the payload as a picture. The view's callback gets a file path once the user acts:
     * with no fixed platform, the panel opens with that file; otherwise a network connection is
     * required before sharing the picture and exiting.
     */
    private fun showPicturePreview(shareInfo: ShareInfo, unlockState: Int, bitmap: Bitmap) {
        val viewGroup = containerRef.get()
        if (viewGroup != null) {
            preview = BitmapShareView(viewGroup)
            preview.applyLayout()
            val actionText = shareInfo.getLv1ButtonText()
            preview.setActionText(actionText)
            val description = shareInfo.getLv1Text()
            preview.setDescription(description)
            (preview as BitmapShareView).showBitmap(bitmap, unlockState)
            shareContent.mediaType = 0
            (preview as BitmapShareView).setCallback { filePath ->
                val shareAppType = getShareAppType(shareInfo)
                if (this@UnlockShareOverlay.isDestroyed) {
                    return@setCallback
                }
                if (shareAppType == null) {
                    showShareLayoutForFile(shareInfo, filePath)
                    return@setCallback
                }
                shareContent.filePath = filePath
                if (NetworkUtils.isConnected()) {
                    if (activityRef.get() != null) {
                        shareContent.mediaType = 0
                        shareContent.filePath = filePath
                        shareWithPicture(shareAppType)
                        this@UnlockShareOverlay.listener?.exit()
                    }
                } else {
                    val activity = activityRef.get()
                    if (activity != null) {
                        ToastUtils.makeText(
                                activity,
                                activity.getString(R.string.str_net_error_tips),
                                Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Marks the payload as a link and sets the preview image from the share icon; the callback
     * decides among direct deep link, platform panel and immediate link share.
     */
    private fun showLinkPreview(shareInfo: ShareInfo) {
        val viewGroup = containerRef.get()
        if (viewGroup != null) {
            preview = ImageShareView(viewGroup)
            preview.applyLayout()
            val description = shareInfo.getLv1Text()
            preview.setDescription(description)
            val actionText = shareInfo.getLv1ButtonText()
            preview.setActionText(actionText)
            val lv1Image = shareInfo.getLv1Image()
            preview.loadImage(lv1Image)
            (preview as ImageShareView).setImageUrl(shareInfo.getShareIcon())
            shareContent.mediaType = 2
            (preview as ImageShareView).setCallback { imagePath ->
                val activity = activityRef.get()
                if (activity != null) {
                    // Tag type 5 effects do not share at all: they open their unlock link as a
                    // deep link and count as unlocked right away.
                    if (shareInfo.isTagType5()) {
                        val link = getUnlockLink(shareInfo)
                        DeeplinkHelper(Uri.parse(link)).openUri(activity)
                        this@UnlockShareOverlay.listener?.unlock(true, true)
                        this@UnlockShareOverlay.listener?.exit()
                        return@setCallback
                    }
                    val shareAppType = getShareAppType(shareInfo)
                    if (shareAppType == null) {
                        // Leaves shareContent as it is; a later panel click goes through
                        // shareByType, which finds mediaType 2 and takes the link path.
                        showShareLayoutIfPlatforms(shareInfo)
                        return@setCallback
                    }
                    // Unlock and the success event are reported before shareWithLink runs, so they
                    // are recorded even if the share dialog is later dismissed.
                    if (NetworkUtils.isConnected()) {
                        sendEvent(
                                "click_unclock_sticker_share", "share_where",
                                shareAppType.getShareWhere(), shareInfo
                        )
                        shareContent.imageUrl = shareInfo.getShareIcon()
                        shareContent.channel = getUnlockLink(shareInfo)
                        shareContent.filePath = imagePath
                        shareContent.mediaType = 2
                        this@UnlockShareOverlay.listener?.unlock(true, true)
                        sendEvent(
                                "unclock_sticker_successed", "share_where",
                                shareAppType.getShareWhere(), shareInfo
                        )
                        this@UnlockShareOverlay.listener?.exit()
                        shareWithLink(shareAppType)
                    } else {
                        val currentActivity = activityRef.get()
                        if (currentActivity != null) {
                            ToastUtils.makeText(
                                    currentActivity,
                                    currentActivity.getString(R.string.str_net_error_tips),
                                    Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds nothing unless both the container and the activity are still alive; the activity
     * captured here is reused by the click action.
     */
    private fun showFollowPreview(shareInfo: ShareInfo) {
        val viewGroup = containerRef.get()
        if (viewGroup != null) {
            val activity = activityRef.get()
            if (activity != null) {
                preview = ClickableActionView(viewGroup)
                preview.applyLayout()
                val description = shareInfo.getLv1Text()
                preview.setDescription(description)
                val actionText = shareInfo.getLv1ButtonText()
                preview.setActionText(actionText)
                val lv1Image = shareInfo.getLv1Image()
                preview.loadImage(lv1Image)
                (preview as ClickableActionView).setOnClickAction {
                    // Only tag types 6 and 4 have a target; any other effect returns before
                    // reporting or unlocking.
                    val shareWhere: String
                    when {
                        shareInfo.isTagType6() -> shareWhere = "attention.douyin"
                        shareInfo.isTagType4() -> shareWhere = "attention.weibo"
                        else -> return@setOnClickAction
                    }
                    sendEvent(
                            "click_unclock_sticker_share",
                            "share_where", shareWhere, shareInfo
                    )
                    sendEvent(
                            "unclock_sticker_successed", "share_where",
                            shareWhere, shareInfo
                    )
                    var lv1Link = shareInfo.getLv1Link()
                    var lv1AlternativeLink = shareInfo.getLv1AlternativeLink()
                    // The link may carry "link$$alternativeLink"
                    val split = lv1Link.split("\$\$")
                    if (split.size >= 2) {
                        lv1Link = split[0]
                        lv1AlternativeLink = split[1]
                    }
                    val appInstalled = if (shareInfo.isTagType6()) {
                        AppInstallUtils.isAppInstalled(activity, "com.ss.android.ugc.aweme")
                    } else {
                        AppInstallUtils.isAppInstalled(activity, "com.sina.weibo")
                    }
                    // The direct link opens in an external activity, which needs a new task flag
                    // here. Without the app, the alternative link opens in an in-app web view.
                    // When neither applies, nothing opens, but the effect is still unlocked below.
                    if (appInstalled && !TextUtils.isEmpty(lv1Link)) {
                        val intent = Intent("android.intent.action.VIEW", Uri.parse(lv1Link))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                    } else if (!TextUtils.isEmpty(lv1AlternativeLink)) {
                        BridgeBizHelper.openWebview(
                                activity,
                                lv1AlternativeLink
                        )
                    }
                    this@UnlockShareOverlay.listener?.unlock(true, true)
                    this@UnlockShareOverlay.listener?.exit()
                }
            }
        }
    }

    /**
     * Calling this twice without detaching would add a view that already has a parent, which
     * Android rejects with an exception. It also asks the share strategy to refresh if expired,
     * using the application context.
     */
    fun attachToContainer() {
        val viewGroup = containerRef.get()
        viewGroup?.addView(rootView)
        val context = rootView.getContext()
        ShareStrategyDowngrade.pullIfExpired(context.getApplicationContext())
    }

    /**
     * Removes every child of the container, not only this overlay's root.
     */
    fun detachFromContainer() {
        val viewGroup = containerRef.get()
        viewGroup?.removeAllViews()
    }

    val isVisible: Boolean
        get() {
            val viewGroup = containerRef.get()
            // True only when the container is still alive, the root counts as visible, and the
            // root's direct parent is that container.
            return viewGroup != null && isVisible(rootView) && rootView.getParent() == viewGroup
        }

    /**
     * Releases the preview only if showEffect built one; otherwise it just marks the overlay
     * destroyed.
     */
    fun performDestroy() {
        // Set before releasing, so share blocks already posted to the UI thread see it and stop.
        isDestroyed = true
        if (::preview.isInitialized) {
            preview.release()
        }
    }

    /**
     * Returns false when the panel is not up, so the caller knows nothing was handled. The flag is
     * cleared before the animator starts so that frames slide the panel down.
     */
    fun hideShareLayout(): Boolean {
        if (!isShareLayoutShown) {
            return false
        }
        isShareLayoutShown = false
        chooseShareLayout.hide()
        animator.start()
        return true
    }

    /**
     * Stores the file and picture type first, so a later panel click goes to the picture path.
     * When the activity is gone the platform list is null, and the panel still shows with its
     * current types.
     */
    private fun showShareLayoutForFile(shareInfo: ShareInfo, filePath: String) {
        val platforms = getSharePlatforms(shareInfo)
        shareContent.filePath = filePath
        shareContent.mediaType = 0
        showShareLayout()
        chooseShareLayout.setCancelVisible(false)
        if (platforms == null) {
            return
        }
        chooseShareLayout.setShareAppTypes(platforms)
    }

    /**
     * Opens the panel only while the activity is alive.
     */
    private fun showShareLayoutIfPlatforms(shareInfo: ShareInfo) {
        if (getSharePlatforms(shareInfo) != null) {
            showShareLayout()
        }
    }

    /**
     * Ignores shareInfo and returns the same five platforms; the result is null only when the
     * activity has been collected.
     */
    private fun getSharePlatforms(shareInfo: ShareInfo): Array<ShareAppType>? {
        val activity = activityRef.get()
        return if (activity != null) {
            arrayOf(
                    ShareAppType.WE_CHAT,
                    ShareAppType.FRIEND_CIRCLE,
                    ShareAppType.SINA_WEIBO,
                    ShareAppType.QQ,
                    ShareAppType.QQ_ZONE
            )
        } else null
    }

    /**
     * Does nothing if already shown. The flag is set before the animator starts so frames slide
     * the panel up, and the listener is told through onCancelClick.
     */
    private fun showShareLayout() {
        if (!isShareLayoutShown) {
            isShareLayoutShown = true
            chooseShareLayout.setVisibility(View.VISIBLE)
            chooseShareLayout.setCancelVisible(false)
            animator.start()
            listener?.onCancelClick()
        }
    }

    /**
     * Only one listener is kept, and a new one replaces the old. Every callback is called
     * null-safely, so events before this do nothing.
     */
    fun setListener(unlockPopupCallback: UnlockPopupCallback) {
        listener = unlockPopupCallback
    }

    /**
     * Same steps as shareWithPicture, except that the share goes through the token-checking
     * variant of the dialog helper.
     */
    private fun shareWithLink(shareAppType: ShareAppType) {
        runOnUi {
            if (this@UnlockShareOverlay.isDestroyed) {
                return@runOnUi
            }
            val activity = activityRef.get() ?: return@runOnUi
            val effect = currentEffect ?: return@runOnUi
            shareContent.channel = getUnlockLink(effect)
            if (TextUtils.isEmpty(shareContent.channel)) {
                return@runOnUi
            }
            val shareCallback = object : ShareDialogHelper.ShareActionCallback {
                override fun onShare(appType: ShareAppType) {
                    shareContent.title = getShareTitle(effect, activity)
                    shareContent.desc = getShareDesc(effect, activity)
                    shareContent.imageUrl = effect.getShareIcon()
                    ShareHelper.shareRequest(activity, shareContent, shareAppType)
                    this@UnlockShareOverlay.listener?.unlock(true, true)
                    this@UnlockShareOverlay.listener?.exit()
                    sendEvent(
                            "unclock_sticker_successed",
                            "share_where",
                            shareAppType.getShareWhere(),
                            effect
                    )
                    chooseShareLayout.onResume()
                }

                override fun onDismiss() {
                    this@UnlockShareOverlay.listener?.exit()
                    this@UnlockShareOverlay.listener?.unlock(false)
                    chooseShareLayout.onResume()
                }
            }
            ShareDialogHelper.shareWithTokenCheck(activity, shareAppType, shareCallback)
        }
    }

    /**
     * Dispatches panel clicks by the payload type that the preview last set; any other mediaType
     * value is ignored.
     */
    private fun shareByType(shareAppType: ShareAppType) {
        if (shareContent.mediaType == 0) {
            shareWithPicture(shareAppType)
            return
        }
        if (shareContent.mediaType == 2) {
            shareWithLink(shareAppType)
        }
    }

}
