package com.symero.tun.core

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.symero.tun.R
import kotlin.reflect.KClass

object Core {
    lateinit var app: Application
        private set
    private lateinit var configureClass: KClass<out Activity>

    /**
     * The current profile and its fallback; null until a profile is switched to and saved. No
     * fallback profile is kept, so the second is always null.
     */
    val currentProfile: Pair<Profile, Profile?>?
        get() = ProfileManager.getProfile(DataStore.profileId)?.let { Pair(it, null) }

    /**
     * Opens the activity given to init, e.g. from the system's VPN settings.
     */
    fun configureIntent(context: Context): PendingIntent = PendingIntent.getActivity(
        context, 0, Intent(context, configureClass.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0
    )

    /**
     * Must run before any notification is shown, because on API 26 and later a notification on a
     * channel that does not exist is dropped.
     */
    fun init(app: Application, configureClass: KClass<out Activity>) {
        this.app = app
        this.configureClass = configureClass
        updateNotificationChannels()
    }

    /**
     * Creating an existing channel again only updates its name, so this also follows a language
     * change.
     */
    fun updateNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification = app.getSystemService(NotificationManager::class.java)
            notification.createNotificationChannel(
                NotificationChannel("service-vpn", app.getText(R.string.service_vpn), NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    /**
     * Makes the saved profile with this id current, or a new one when none is saved yet.
     */
    fun switchProfile(id: Long): Profile {
        val profile = ProfileManager.getProfile(id) ?: Profile(id)
        DataStore.profileId = id
        return profile
    }
}
