/*
 * Base for activities that wraps each subclass layout in a shared root holding a fake status bar
 * view and a base_container frame. onCreate sets the root and inflates the subclass layout into
 * the container. A layout with its own id_fake_status_bar takes over from the root one. Then the
 * action bar is hidden, the status bar is set up, and handleIntent and initContentView run in that
 * order. Subclasses supply getLayoutId and initContentView and may override handleIntent and
 * statusBarColor. Lookups by id go through findCachedView, which keeps found views in a map
 * created on first use.
 */
package com.lemon.ltcommon.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.CallSuper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lemon.faceu.ktcommon.R
import com.lemon.ltcommon.extension.hideNavigationBar
import com.lemon.ltcommon.extension.hideStatusBar
import com.lemon.ltcommon.extension.isFullScreenMode
import com.lemon.ltcommon.extension.isNavigationBarShown
import com.lemon.ltcommon.extension.setStatusBarLightMode
import com.lemon.ltcommon.util.DisplayUtil

abstract class BaseActivity : Activity() {

    private val uiHandler: Handler by lazyOf(Handler(Looper.getMainLooper()))

    private var immersive = false

    /**
     * Returns the private flag read by setupStatusBar, which starts as false.
     */
    override fun isImmersive(): Boolean = immersive

    /**
     * Semi-transparent black by default; a subclass returning Color.TRANSPARENT hides the fake bar
     * and gives it zero height.
     */
    protected open val statusBarColor: Int = 0xbd000000.toInt()

    private lateinit var vContent: View

    private var fakeStatusBar: View? = null
    private var hasInnerStatusBar = false
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Stays -1 until setupStatusBar picks a height on the immersive path.
     */
    private var statusBarHeight = -1
    private val initialStatusBarHeight = statusBarHeight

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_activity_root)
        fakeStatusBar = findViewById(R.id.id_fake_status_bar)
        // With attachToRoot true, inflate returns the root passed in, which is base_container
        // itself, so vContent and the search below cover the whole container.
        layoutInflater.inflate(getLayoutId(), findCachedView(R.id.base_container) as FrameLayout, true).apply {
            vContent = this
            // When the subclass layout has its own fake status bar, the root one is hidden, the
            // inner one takes its place, and the container later gets no top padding.
            vContent.findViewById<View>(R.id.id_fake_status_bar)?.let {
                fakeStatusBar?.visibility = View.GONE
                fakeStatusBar = it
                hasInnerStatusBar = true
            }
        }

        actionBar?.hide()

        // Runs after inflation so that fakeStatusBar already points at the inner view when there
        // is one.
        setupStatusBar()
        handleIntent(intent)
        initContentView(findCachedView(R.id.base_container) as FrameLayout)
    }

    private fun setupStatusBar() {
        // Starts from full-screen mode; when the activity flag is also set, the result also needs
        // the navigation bar shown, and only then is light status-bar mode applied. For example,
        // full screen with the flag on and the navigation bar hidden gives false.
        var isImmersive = isFullScreenMode
        if (isImmersive && this.isImmersive()) {
            isImmersive = if (isNavigationBarShown) {
                setStatusBarLightMode(this.isImmersive())
                true
            } else {
                false
            }
        }

        if (isImmersive) {
            hideStatusBar()
            hideNavigationBar()
            fakeStatusBar?.visibility = if (statusBarColor != Color.TRANSPARENT) View.VISIBLE else View.GONE
            fakeStatusBar?.setBackgroundColor(statusBarColor)
            // Uses the system status bar height, or 0 for a transparent color, so content is not
            // pushed down under an invisible bar.
            statusBarHeight = if (statusBarColor != Color.TRANSPARENT) DisplayUtil.helper.statusBarHeight else 0
            fakeStatusBar?.layoutParams?.height = statusBarHeight
            // Only a root-level fake bar needs the container padded down; an inner bar already
            // sits inside the subclass layout.
            if (!hasInnerStatusBar)
                (findCachedView(R.id.base_container) as FrameLayout).setPadding(0, statusBarHeight, 0, 0)
        } else {
            fakeStatusBar?.visibility = View.GONE
        }

    }

    open fun findCachedView(viewId: Int): View? {
        val map = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        var view = map[viewId]
        // Only views that are found get cached, so a missing id is searched again on every call.
        if (null == view) {
            view = findViewById(viewId)
            view?.also {
                map[viewId] = view
            }
        }

        return view
    }

    protected abstract fun getLayoutId(): Int
    protected open fun handleIntent(intent: Intent?) {}
    protected abstract fun initContentView(container: ViewGroup)

}
