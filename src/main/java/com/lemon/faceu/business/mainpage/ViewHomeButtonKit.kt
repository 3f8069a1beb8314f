/*
 * Wires a home button inside a supplied icon group, reports its clicks and returns to a home
 * activity picked by the fixed type. attachTo must run first: it stores weak references to the
 * group and the button, and setMode, setRatio and setVisible then act on them, doing nothing while
 * unset or after the views are collected. A click reports the type as ab_group, runs
 * dismissPanels, then calls goHome.
 */
package com.lemon.faceu.business.mainpage

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.lemon.faceu.common.util.CaptureSettings
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.facade.R
import com.lemon.faceu.uimodule.view.EffectsButton
import java.lang.ref.WeakReference
import java.util.HashMap

internal class ViewHomeButtonKit(private val type: Int) : HomeLayoutDelegate {

    override fun getCurrentMode(): Int {
        return type
    }

    /**
     * Weak references keep this kit from holding the views alive once their screen is gone.
     */
    private var iconRef: WeakReference<ViewGroup>? = null

    private var buttonRef: WeakReference<View>? = null

    override fun setMode(mode: Int) {
        // The mode is applied directly as the group's visibility value.
        iconRef?.get()?.visibility = mode
    }

    override fun setRatio(ratio: Float) {
        iconRef?.get()?.alpha = ratio
    }

    override fun setVisible(show: Boolean) {
        // Shows the b drawable when show is true and the w drawable otherwise.
        buttonRef?.get()?.setBackgroundResource(if (show) {
            R.drawable.camera_ic_home_b
        } else {
            R.drawable.camera_ic_home_w
        })
    }

    override fun attachTo(activity: Activity?, icon: ViewGroup, dismissPanels: () -> Unit) {
        // With no activity nothing is stored, so the later setters stay no-ops.
        activity ?: return
        iconRef = WeakReference(icon)
        val button: EffectsButton = icon.findViewById(R.id.btn_goto_home)
        buttonRef = WeakReference(button)
        button.setOnClickEffectButtonListener(object : EffectsButton.ClickEffectListener {
            override fun onEffectClick() {
                val params = HashMap<String, String>()

                params["ab_group"] = "" + getCurrentMode()
                ReportManager.getInstance().reportEvent("click_return_home_page", params, StatsPltf.TOUTIAO)

                dismissPanels()
                goHome(activity)
            }
        })
    }

    // Restarts the home screen that belongs to the current mode and closes the given activity.
    fun goHome(activity: Activity?): Boolean {
        // Returns true after navigating, false when the activity is null.
        if (activity != null) {
            val it = Intent()
            // CLEAR_TOP drops activities above an existing instance of the target.
            it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            if (getCurrentMode() == 1) {
                it.setClass(activity, HomeActivity::class.java)
            } else if (getCurrentMode() == 2) {
                it.setClass(activity, HomeActivity2::class.java)
            }
            activity.startActivity(it)
            activity.overridePendingTransition(R.anim.anim_activity_fadein, R.anim.anim_activity_fadeout)
            // Finishes the calling screen after starting home, then resets the capture event and
            // effect ids.
            activity.finish()
            CaptureSettings.setEventId(-1)
            CaptureSettings.setEffectId(-413)
            return true
        }
        return false
    }

}
