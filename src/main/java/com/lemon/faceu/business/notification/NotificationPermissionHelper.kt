/*
 * Decides whether to ask the user to turn on app notifications, and shows a confirm dialog whose
 * buttons go to the allow and cancel listeners, which call back into this object. The decision
 * reads two integer flags from KVSysConfigStorage and the current notification state. Showing the
 * dialog sets one of those flags, so later calls return false. Each show and click is reported as
 * an event tagged with enterFrom.
 */
package com.lemon.faceu.business.notification

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import android.text.TextUtils
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.facade.R
import com.lemon.faceu.uimodule.view.ConfirmActionDialog
import java.util.HashMap

object NotificationPermissionHelper {

    /**
     * 判断当前应用通知是否开启
     */
    fun isNotificationEnabled(context: Context): Boolean {
        // When this is true, showPermissionGuideIfNeeded never shows the dialog.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    private fun isCameraTipsShown(): Boolean {
        // showPermissionGuideIfNeeded sets this key to 1 after showing the dialog, and the default
        // 0 reads as not yet shown.
        return KVSysConfigStorage.getInstance().getInt("sys_camera_notify_show_tips", 0) == 1
    }

    private fun isFirstSaveOrShareImage(): Boolean {
        // The dialog is offered only when this flag is 1, and a missing key blocks it.
        return KVSysConfigStorage.getInstance().getInt("sys_first_save_or_share_image", 0) == 1
    }

    /**
     * 跳转至系统应用通知开关设置
     */
    internal fun goToNotificationSettings(context: Context?, enterFrom: String) {
        // With a null context the allow click only dismisses the dialog and reports.
        if (context == null) return
        // Android O and later pass the package through EXTRA_APP_PACKAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent()
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            context.startActivity(intent)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val intent = Intent()
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
            context.startActivity(intent)
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + context.packageName)
            context.startActivity(intent)
        } else {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }
    }

    fun showPermissionGuideIfNeeded(context: Context?, tipsMessage: String, enterFrom: String): Boolean {
        // Returns true only when it shows the dialog, which needs a non-null context, the tips
        // flag not yet 1, the save/share flag equal to 1 and notifications off.
        if (context == null
            || isCameraTipsShown()
            || !isFirstSaveOrShareImage()
            || isNotificationEnabled(context)) {
            return false
        }
        val dialog = ConfirmActionDialog(context).apply {
            setPositiveListener(NotificationAllowListener(context, enterFrom))
            setNegativeListener(NotificationCancelListener(enterFrom))
            // An empty tipsMessage falls back to the default guide text.
            setContentText(if (TextUtils.isEmpty(tipsMessage)) {
                context.getString(R.string.str_push_permission_guide_content)
            } else {
                tipsMessage
            })
            setTitleText(context.getString(R.string.str_push_permission_guide_title))
            setNegativeText(context.getString(R.string.str_cancel))
            setPositiveText(context.getString(R.string.str_allow_push_permission))
            setCanceledOnTouchOutside(false)
        }
        dialog.show()
        reportPopupShown(enterFrom)
        // The flag is written whether or not the user clicks, so the next call stops at
        // isCameraTipsShown.
        KVSysConfigStorage.getInstance().setInt("sys_camera_notify_show_tips", 1)
        return true
    }


    private fun reportPopupShown(enterFrom: String) {
        // An empty enterFrom skips the event, and reportPopupClick follows the same rule.
        if (TextUtils.isEmpty(enterFrom)) {
            return
        }
        val map: MutableMap<String, String> = HashMap(2)
        map["permission"] = "notification"
        map["enter_from"] = enterFrom
        ReportManager.getInstance().reportEvent("show_own_access_permission_popup", map, StatsPltf.TOUTIAO, StatsPltf.UM)
    }

    internal fun reportPopupClick(click: String, enterFrom: String) {
        if (TextUtils.isEmpty(enterFrom)) {
            return
        }
        val map: MutableMap<String, String> = HashMap(3)
        map["permission"] = "notification"
        map["enter_from"] = enterFrom
        map["click"] = click
        ReportManager.getInstance().reportEvent("click_own_access_permission_popup", map, StatsPltf.TOUTIAO, StatsPltf.UM)
    }
}
