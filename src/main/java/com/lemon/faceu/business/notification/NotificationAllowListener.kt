/*
 * Handles the dialog's positive button. It dismisses the dialog, opens the system notification
 * settings, and then reports an "allow" click for enterFrom.
 */
package com.lemon.faceu.business.notification

import android.content.Context
import android.content.DialogInterface

internal class NotificationAllowListener internal constructor(private val context: Context, private val enterFrom: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        NotificationPermissionHelper.goToNotificationSettings(context, enterFrom)
        NotificationPermissionHelper.reportPopupClick("allow", enterFrom)
    }
}
