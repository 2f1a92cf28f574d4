package com.symero.tun.core

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Accelerator state kept in one preference file, each value under its property's name, so it
 * outlives the activity and the process.
 */
object DataStore {
    private val prefs by lazy { Core.app.getSharedPreferences("DataStore", Context.MODE_PRIVATE) }

    var xmgameidLog by pref("")
    var systemTimeConnect by pref(0L)
    var speedUpBeforeLatency by pref(0)
    var pingServerPostBefore by pref("")
    var pingServerPostAfter by pref("")
    var bestServerNodeId by pref(0)
    var bestServerAddress by pref("")
    var bestServerLatency by pref(0)
    var xmServerIdLog by pref("")
    var editingId by pref(0L)
    var profileId by pref(0L)
    /**
     * Only "vpn" starts the VPN, and nothing sets another mode.
     */
    var serviceMode by pref("vpn")
    var xmSSModel by pref("")
    var xmtraceconnectlog by pref("")
    var persistAcrossReboot by pref(false)

    /**
     * The default's type (String, Int, Long or Boolean) picks the getter and setter.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> pref(default: T) = object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T = when (default) {
            is String -> prefs.getString(property.name, default)
            is Int -> prefs.getInt(property.name, default)
            is Long -> prefs.getLong(property.name, default)
            else -> prefs.getBoolean(property.name, default as Boolean)
        } as T

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            val editor = prefs.edit()
            when (value) {
                is String -> editor.putString(property.name, value)
                is Int -> editor.putInt(property.name, value)
                is Long -> editor.putLong(property.name, value)
                else -> editor.putBoolean(property.name, value as Boolean)
            }
            editor.apply()
        }
    }
}
