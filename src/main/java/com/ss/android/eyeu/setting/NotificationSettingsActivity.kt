/*
 * Lets the user turn the notification toolbar on or off: the switch shows the stored flag, and
 * each change stores the new value and then starts ToolbarService.
 */
package com.ss.android.eyeu.setting

import android.content.Intent
import android.os.Bundle
import android.widget.Switch
import com.ss.android.eyeu.R
import butterknife.ButterKnife
import com.ss.android.eyeu.base.BackActivity
import com.ss.android.eyeu.common.main.AppInfoHelper
import com.ss.android.eyeu.notification.ToolbarService

class NotificationSettingsActivity : BackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification_settings)
        ButterKnife.bind(this)
        setToolbarTitle(getString(R.string.settings))

        val toggleShortcut = findViewById<Switch>(R.id.shortcut_switch)
        // Set before the listener is attached, so opening the screen neither stores the flag nor
        // starts the service.
        toggleShortcut.isChecked = AppInfoHelper.getInstance().isNotificationBarOn

        // The flag is stored first because the service reads it on start, and the off case also
        // starts the service, since that path is what removes the notification.
        toggleShortcut.setOnCheckedChangeListener { buttonView, isChecked ->
            AppInfoHelper.getInstance().setNotificationBarOn(isChecked)
            startService(Intent(applicationContext, ToolbarService::class.java))
        }
    }
}
