/*
 * Handles the dialog's negative button. It dismisses the dialog and reports a "cancel" click for
 * enterFrom, without opening any settings.
 */
package com.lemon.faceu.business.notification

import android.content.DialogInterface

internal class NotificationCancelListener internal constructor(private val enterFrom: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        NotificationPermissionHelper.reportPopupClick("cancel", enterFrom)
    }
}
