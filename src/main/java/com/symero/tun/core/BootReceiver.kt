package com.symero.tun.core

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import com.symero.tun.bg.VpnFdService

/**
 * Restarts the VPN after a reboot. It is enabled only while DataStore.persistAcrossReboot is set.
 */
class BootReceiver : BroadcastReceiver() {
    companion object {
        private val componentName by lazy { ComponentName(Core.app, BootReceiver::class.java) }
        var enabled: Boolean
            get() = Core.app.packageManager.getComponentEnabledSetting(componentName) ==
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            set(value) = Core.app.packageManager.setComponentEnabledSetting(
                componentName,
                if (value) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
    }

    /**
     * The VPN is started only while the user's permission still holds (prepare gives null).
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED && VpnService.prepare(context) == null) {
            context.startService(Intent(context, VpnFdService::class.java))
        }
    }
}
