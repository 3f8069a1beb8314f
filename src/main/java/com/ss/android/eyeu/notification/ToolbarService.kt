/*
 * Shows a persistent notification toolbar of app shortcuts while a stored preference allows it. On
 * each start the service reads the notification-bar flag from AppInfoHelper. When the flag is on,
 * it builds a RemoteViews layout whose six buttons each get their own PendingIntent, creates the
 * notification channel on Android O and later, and runs in the foreground with that layout. When
 * the flag is off, it drops the foreground notification, so callers show or hide the toolbar by
 * changing the flag and starting the service again.
 */
package com.ss.android.eyeu.notification

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import com.bytedance.common.utility.Logger
import com.ss.android.eyeu.MainActivity
import com.ss.android.eyeu.R
import com.ss.android.eyeu.camera.qrScanner.QrCodeScannerActivity
import com.ss.android.eyeu.common.main.AppInfoHelper
import com.ss.android.eyeu.gallery.GalleryActivity
import com.ss.android.eyeu.setting.NotificationSettingsActivity

class ToolbarService : Service() {

    private val logTag = "ToolbarService"

    /**
     * A fixed id means each start replaces the same notification instead of adding another.
     */
    private val notificationId = 888
    /**
     * Used both for the channel created on Android O and for the notification builder, so the two
     * must match.
     */
    private val channelId = "LemoCam Notification Channel"

    /**
     * The camera and filter intents target the same activity and differ only in extras, which
     * PendingIntent matching ignores. With a shared request code they would become one
     * PendingIntent, and FLAG_UPDATE_CURRENT would overwrite one button's extras with the other's.
     */
    private val cameraRequestCode = 258
    private val galleryRequestCode = 259
    private val collageRequestCode = 260
    private val filterRequestCode = 261
    private val qrCodeRequestCode = 262
    private val moreRequestCode = 263

    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    /**
     * The annotation only silences lint about the channel API; the SDK check below keeps older
     * devices off that path.
     */
    @TargetApi(Build.VERSION_CODES.O)
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.e(logTag, "onStartCommand isNotificationBarOn=" + AppInfoHelper.getInstance().isNotificationBarOn)

        // The flag is read on every start, so the toolbar follows whatever value was stored last.
        if (AppInfoHelper.getInstance().isNotificationBarOn) {
            val views = RemoteViews(packageName, R.layout.notification_toolbar)

            val cameraIntent = Intent(this, MainActivity::class.java)
            cameraIntent.putExtra("send_event",
                    "notification_camera")
            cameraIntent.putExtra("from", "notification")
            cameraIntent.flags = cameraIntent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
            views.setOnClickPendingIntent(R.id.btn_camera,
                    PendingIntent.getActivity(this,
                            cameraRequestCode,
                            cameraIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT))

            // Gallery and collage use implicit action strings, so they open whichever activity
            // answers those actions.
            val galleryIntent = Intent("com.ss.android.eyeu.GALLERY")
            galleryIntent.putExtra("send_event",
                    "notification_gallery")
            galleryIntent.putExtra("from", "notification")
            galleryIntent.flags = galleryIntent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
            views.setOnClickPendingIntent(R.id.btn_gallery,
                    PendingIntent.getActivity(this,
                            galleryRequestCode,
                            galleryIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT))

            val collageIntent = Intent("com.ss.android.eyeu.COLLAGE")
            collageIntent.putExtra("landing_page", GalleryActivity.LANDING_COLLAGE)
            collageIntent.putExtra("launch_mode",
                    GalleryActivity.LAUNCH_MODE_DIRECTED)
            collageIntent.putExtra("send_event",
                    "notification_collage")
            collageIntent.putExtra("from", "notification")
            collageIntent.flags = collageIntent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
            views.setOnClickPendingIntent(R.id.btn_collage,
                    PendingIntent.getActivity(this,
                            collageRequestCode,
                            collageIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT))

            val filterIntent = Intent(this, MainActivity::class.java)
            // This button targets the same activity as the camera button, and only these extras
            // tell the two apart.
            filterIntent.putExtra("navigate_action",
                    2)
            filterIntent.putExtra("send_event",
                    "notification_filter")
            filterIntent.putExtra("from", "notification")
            filterIntent.flags = filterIntent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
            views.setOnClickPendingIntent(R.id.btn_filter,
                    PendingIntent.getActivity(this,
                            filterRequestCode,
                            filterIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT))

            val qrCodeIntent = Intent(this, QrCodeScannerActivity::class.java)
            qrCodeIntent.putExtra("send_event",
                    "notification_qr")
            qrCodeIntent.putExtra("from", "notification")
            qrCodeIntent.flags = qrCodeIntent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
            views.setOnClickPendingIntent(R.id.btn_qrcode,
                    PendingIntent.getActivity(this,
                            qrCodeRequestCode,
                            qrCodeIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT))

            val moreIntent = Intent(this, NotificationSettingsActivity::class.java)
            moreIntent.putExtra("send_event",
                    "notification_more")
            moreIntent.flags = moreIntent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
            views.setOnClickPendingIntent(R.id.btn_more,
                    PendingIntent.getActivity(this, moreRequestCode,
                            moreIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT))

            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every start is fine.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as
                        NotificationManager
                val channel = NotificationChannel(channelId,
                        getString(R.string.shortcuts_in_notification_bar),
                        NotificationManager.IMPORTANCE_DEFAULT)
                channel.description = getString(R.string.camera)
                notificationManager.createNotificationChannel(channel)
            }

            val notification = NotificationCompat.Builder(applicationContext,
                    channelId)
                    .setContent(views)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_notification_eyeu)
                    .build()

            // A repeat call with the same id updates the ongoing notification in place.
            startForeground(notificationId, notification)

            // The system may restart a sticky service with a null intent, which this method never
            // reads.
            return Service.START_STICKY
        } else {
            // Passing true also removes the toolbar notification, and START_NOT_STICKY stops the
            // system from restarting the service on its own.
            stopForeground(true)
            return Service.START_NOT_STICKY
        }

    }
}
