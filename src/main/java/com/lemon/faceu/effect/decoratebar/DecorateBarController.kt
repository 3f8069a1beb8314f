/*
 * Shows an effect's business banner inside a RelativeLayout and handles its clicks, position and
 * fades. bind inflates the banner once and reuses it, replacing its click handler, text, icon and
 * backgrounds with the new effect's values, and reports a show event each time. A click reports
 * the event, checks the network, and tries to open the schema in another app; if that fails it
 * passes the deeplink to callback. layoutBar sets the vertical position from the screen height and
 * bottomFetcher, and can pin the bar near the bottom of a 1:1 preview area. The hide and show
 * animators delegate to DecorateBarAnimator and swap the icon between its paired and standalone
 * backgrounds.
 */
package com.lemon.faceu.effect.decoratebar

import android.animation.Animator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lemon.faceu.common.core.FuCore
import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.common.util.ViewUtils
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.libeffect.R
import com.lemon.ltcommon.extension.tint
import com.lemon.ltcommon.util.NetworkUtils
import com.lm.components.imagecache.ImageCache
import com.lm.components.utils.AppInstallUtils
import com.lm.components.utils.CameraModeUtils
import com.lm.components.utils.NotchUtil
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * 封装贴纸广告条的逻辑
 *
 */
class DecorateBarController(private val parent: RelativeLayout,
                            private val callback: (String) -> Unit,
                            private val bottomFetcher: () -> Int,
                            private val adjustPreviewWin: () -> Boolean,
                            private val toaster: (Int) -> Unit) {

    /**
     * This uses the same formula as BarHeights for ONE_TO_ONE. It is computed once at
     * construction, so a later change of multi-camera mode or notch is not reflected. Example: a
     * 1080 px wide screen with no notch and no multi-camera mode gives 1260.
     */
    private val topLimit = (if (CameraModeUtils.isMultiCameraMode()) FuCore.getCore().context.resources.getDimension(R.dimen.multi_camera_frag_top_tool_bar_height).toInt() else 0) +
            NotchUtil.getNotchHeight(parent.context) + ViewUtils.getScreenWidth() / 6 * 7
    private val barHeight = ViewUtils.dpToPx(36f)
    private var bannerView: View? = null

    private val barRightMargin = ViewUtils.dpToPx(12f)

    /**
     * Links with the first scheme are rewritten to the second in openSchema.
     */
    private val schemeSource = "sslocal"
    private val schemeTarget = "ulike"

    @ColorInt
    private val translucentColor = Color.parseColor("#7F000000")
    @ColorInt
    private val darkColor = Color.parseColor("#BA303333")
    /**
     * The text's right piece gets a translucent tint and the icon's left piece a dark tint. The
     * full background is used when the icon stands alone after a hide.
     */
    private val rightBackground = getDrawable(R.drawable.bg_effect_decorate_bar_right).tint(translucentColor)
    private val leftBackground = getDrawable(R.drawable.bg_effect_decorate_bar_left).tint(darkColor)
    private val background = getDrawable(R.drawable.bg_effect_decorate_bar).tint(darkColor)

    private fun getDrawable(@DrawableRes res: Int): Drawable = parent.context.resources.getDrawable(res)

    /**
     * A show event is reported on every call, including when an existing banner is reused.
     */
    fun bind(effect: EffectInfo, from: String) {
        val context = parent.context
        val iconUrl = effect.businessIcon
        val text = effect.businessText
        val schema = effect.businessSchema
        val deeplink = effect.businessDeeplink
        val name = effect.name

        reportShow(name, from)

        var banner = bannerView
        if (banner == null) {
            // Inflating with parent but without attaching gives the view
            // RelativeLayout.LayoutParams, which layoutBar casts to; the view is then added
            // explicitly.
            banner = LayoutInflater.from(context).inflate(R.layout.vs_effect_decorate_bar, parent, false)
            parent.addView(banner)
            bannerView = banner
        }

        banner?.apply {
            // The listener is replaced on each bind, so it captures the current effect's schema,
            // deeplink and name.
            setOnClickListener {
                reportClick(name, from)
                if (!NetworkUtils.instance.isConnected()) {
                    toaster(R.string.str_network_tip_invalid)
                    return@setOnClickListener
                }
                // 如果当前本地没有安装该应用对应的 APP，会 fallback 到 deeplink
                if (!TextUtils.isEmpty(schema)) {
                    // If the schema cannot be opened, control falls through to callback with the
                    // deeplink, or an empty string when the deeplink is null.
                    if (openSchema(schema)) {
                        return@setOnClickListener
                    }
                }
                callback(deeplink ?: "")
            }

            // The bar is positioned before it is made visible, so the fade-in starts at the right
            // place.
            layoutBar(this)
            showView(this)
            val icon = findViewById<ImageView>(R.id.iv_effect_decorate_bar_icon)
            val tv = findViewById<TextView>(R.id.tv_effect_decorate_bar_text)

            // The icon loads asynchronously, and IconLoadCallback sets it when it arrives.
            ImageCache.loadString(context, iconUrl, IconLoadCallback(icon))

            tv.text = text
            // These lines restore the expanded state in case an earlier hide animation left the
            // text GONE and the icon on its standalone background.
            tv.visibility = View.VISIBLE
            icon.background = leftBackground
            tv.background = rightBackground
        }
    }

    /**
     * This restores the same expanded visuals as bind without rebinding data, and does nothing
     * when no banner exists.
     */
    fun refreshBackground() {
        val banner = bannerView ?: return
        val icon = banner.findViewById<ImageView>(R.id.iv_effect_decorate_bar_icon)
        val tv = banner.findViewById<TextView>(R.id.tv_effect_decorate_bar_text)
        tv.visibility = View.VISIBLE
        icon.background = leftBackground
        tv.background = rightBackground
    }

    fun fadeOut() {
        // The view stays in parent and can be shown again through resetLayout.
        bannerView?.let { hideView(it) }
    }

    fun removeBanner() {
        parent.removeView(bannerView)
        // Clearing the reference makes the next bind inflate and add a new banner.
        bannerView = null
    }

    fun resetLayout() {
        bannerView?.let {
            layoutBar(it)
            showView(it)
        }
    }

    /**
     * Returns null if there is no banner or its text is already hidden. The lambda turns the
     * animator's flag into one of the two icon backgrounds.
     */
    fun getHideAnimator(): Animator? {
        val banner = bannerView ?: return null
        val icon = banner.findViewById<ImageView>(R.id.iv_effect_decorate_bar_icon)
        val tv = banner.findViewById<TextView>(R.id.tv_effect_decorate_bar_text)
        return DecorateBarAnimator.hideAnimator(icon, tv,
                {showBg -> icon.background = if (showBg) leftBackground else background})
    }

    fun getShowAnimator(): Animator? {
        val banner = bannerView ?: return null
        // The bar is repositioned and made visible before the expand animation, in case it was
        // faded out or the bottom area changed.
        resetLayout()
        val tv = banner.findViewById<TextView>(R.id.tv_effect_decorate_bar_text)
        val icon = banner.findViewById<ImageView>(R.id.iv_effect_decorate_bar_icon)
        return DecorateBarAnimator.showAnimator(icon, tv,
                {showBg -> icon.background = if (showBg) leftBackground else background})
    }

    private fun showView(v: View) {
        // The early return keeps an already visible view from restarting its fade.
        if (v.visibility == View.VISIBLE) {
            return
        }

        val fadeIn = FuCore.getCore().context.let { AnimationUtils.loadAnimation(it, R.anim.fadein) }
        fadeIn.duration = 200
        v.animation = fadeIn
        v.visibility = View.VISIBLE
    }

    private fun hideView(v: View) {
        // The view is marked GONE at once, and the attached 200 ms fade-out covers the
        // disappearance.
        if (v.visibility == View.GONE) {
            return
        }

        val fadeOut = FuCore.getCore().context.let { AnimationUtils.loadAnimation(it, R.anim.fadeout) }
        fadeOut.duration = 200
        v.animation = fadeOut
        v.visibility = View.GONE
    }

    /**
     * @param schema 启动其他 app 的 schema
     * @return 是否成功打开了其他 app
     */
    private fun openSchema(schema: String): Boolean {
        var localSchema = schema
        // A link with the "sslocal" scheme is opened with the "ulike" scheme instead.
        if (Uri.parse(schema).scheme == schemeSource) {
            localSchema = schemeTarget + schema.substring(schemeSource.length)
        }
        try {
            val uri = Uri.parse(localSchema)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri

            // The activity is launched only when something can handle the intent; otherwise the
            // method returns false and the caller falls back to the deeplink.
            if (AppInstallUtils.isIntentAvailable(intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                FuCore.getCore().context.startActivity(intent)
                return true
            }
        } catch (e: Exception) {
            // Any failure while parsing or launching counts as not opened.
            return false
        }
        return false
    }

    private fun reportShow(projectName: String, enterFrom: String) {
        ReportManager.getInstance().reportEvent("show_commercialize_option", buildReportJson(projectName, enterFrom), StatsPltf.TOUTIAO)
    }

    private fun reportClick(projectName: String, enterFrom: String) {
        ReportManager.getInstance().reportEvent("click_commercialize_option", buildReportJson(projectName, enterFrom), StatsPltf.TOUTIAO)
    }

    /**
     * If put fails, the partly filled object is still returned and reported.
     */
    private fun buildReportJson(projectName: String, enterFrom: String): JSONObject {
        val data = JSONObject()
        try {
            data.put("project", projectName)
            data.put("enter_from", enterFrom)
        } catch (e: JSONException) {
            // ignore
        }
        return data
    }

    /**
     * Example with a 2340 px tall screen, barHeight 108 px (36 dp at 3x) and topLimit 1260: a 600
     * px bottom gives available 1740 and margin 1632, which stays as is. A 1000 px bottom gives
     * available 1340 and margin 1232, which is at or below 1260, so with adjustPreviewWin() true
     * the margin becomes 1260 - 108 + 24 = 1176.
     */
    private fun layoutBar(bar: View) {
        val layoutParams = bar.layoutParams as RelativeLayout.LayoutParams

        val windowHeight = ViewUtils.getScreenHeight()

        val bottomHeight = bottomFetcher()

        val availableHeight = windowHeight - bottomHeight
        var barTopMargin = availableHeight - barHeight

        // The bar is pinned only when the space above the bottom area still reaches topLimit but
        // the bar's default top would sit at or above it.
        if (adjustPreviewWin() && availableHeight >= topLimit && barTopMargin <= topLimit) {
            // 需要调整预览窗口时，把广告条放到 1:1 预览区域的底部
            barTopMargin = topLimit - barHeight + ViewUtils.dpToPx(8f)
        }

        layoutParams.topMargin = barTopMargin
        layoutParams.rightMargin = barRightMargin
        // The bar is horizontally anchored to the parent's right edge, inset by 12 dp.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        bar.layoutParams = layoutParams
    }

    internal class IconLoadCallback(private val icon: ImageView) : ImageCache.ImageLoadListener {

        override fun onLoaded(url: String, bitmap: Bitmap) {
            // The icon gets a new immutable ARGB_8888 copy rather than the bitmap handed over by
            // the cache.
            icon.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false))
        }

        /**
         * On failure the icon keeps whatever image it already had.
         */
        override fun onFailed() {
        }
    }
}
