/*
 * Initialises Core with the Robolectric application before each test, then checks the notification
 * channel it creates and how profiles become current. A profile from switchProfile is not current
 * until ProfileManager.updateProfile saves it. After that, currentProfile returns it paired with a
 * null fallback.
 */
package com.symero.tun.core

import android.app.Activity
import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What VpnFdService rests on: the "service-vpn" channel and the profile the view model saved. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {
    @Before
    fun init() = Core.init(RuntimeEnvironment.getApplication(), Activity::class)

    @Test
    fun vpnChannelExists() {
        assertNotNull(Core.app.getSystemService(NotificationManager::class.java).getNotificationChannel("service-vpn"))
    }

    @Test
    fun savedProfileBecomesCurrent() {
        // switchProfile(0L) hands back a profile but does not make it current, as the next
        // assertion expects.
        val profile = Core.switchProfile(0L)
        assertNull(Core.currentProfile)
        profile.route = "all"
        profile.individual = "a.game\nb.game"
        ProfileManager.updateProfile(profile)
        // currentProfile is a pair of the main profile and a fallback profile.
        val (current, fallback) = Core.currentProfile!!
        assertEquals("a.game\nb.game", current.individual)
        assertEquals("all", current.route)
        assertNull(fallback)
    }
}
