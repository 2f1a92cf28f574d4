/*
 * Builds and maintains a single foreground notification for a VpnService, showing the profile name
 * and, after each trafficUpdated call, formatted upload and download speeds. The builder is
 * created once and reused: each update changes its text and reposts it through startForeground
 * with the fixed id 1, replacing the previous notification. Tapping it opens Panda2Activity;
 * destroy leaves the foreground state and removes the notification.
 */
package com.symero.tun.bg

import android.app.PendingIntent
import android.content.Intent
import android.net.VpnService
import android.text.format.Formatter
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.symero.tun.R
import com.symero.tun.ui.mvvm.panda.Panda2Activity

class VpnServiceNotification(
        private val service: VpnService,
        profileName: String, channel: String, visible: Boolean = false
) {
    private val builder = NotificationCompat.Builder(service, channel)
            .setWhen(0)
            .setColor(ContextCompat.getColor(service, R.color.material_primary_500))
            .setTicker(service.getString(R.string.forward_success))
            .setContentTitle(profileName)
            .setSmallIcon(R.mipmap.logo)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setPriority(if (visible) NotificationCompat.PRIORITY_LOW else NotificationCompat.PRIORITY_MIN)


    init {
        val intent=Intent()
        intent.setClass(service,Panda2Activity::class.java)
        // The init block runs after the builder is initialised, so the notification is already in
        // the foreground when the constructor returns.
        builder.setContentIntent(PendingIntent.getActivity(service, 0, intent, 0))
        show()
    }

    fun trafficUpdated(up:Long, down:Long) {
        Log.d("通知更新了","trafficUpdated ："+ up + " ;down: "+down)
        builder.setContentText(service.getString(R.string.traffic,
                service.getString(R.string.speed, Formatter.formatFileSize(service, up)),
                service.getString(R.string.speed, Formatter.formatFileSize(service, down))))
        show()
    }

    private fun show() = service.startForeground(1, builder.build())

    fun destroy() = service.stopForeground(true)
}
