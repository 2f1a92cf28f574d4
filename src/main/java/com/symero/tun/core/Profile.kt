package com.symero.tun.core

import android.content.Context

class Profile(val id: Long = 0) {
    var name: String? = null
    var host: String = ""
    var remotePort: Int = 0
    var password: String = ""
    var method: String = ""
    /**
     * "all", "bypass-china" or "custom-rules" send everything through the tunnel; any other value
     * also routes the private ranges around it.
     */
    var route: String = "all"
    var remoteDns: String = ""
    /**
     * Package names joined by newlines.
     */
    var individual: String = ""
    var ipv6: Boolean = false
    var plugin: String? = null
    var proxyApps: Boolean = false
    var bypass: Boolean = false
    var udpdns: Boolean = false
    var metered: Boolean = false

    /**
     * The name, or "host:port" when the name is empty.
     */
    val formattedName: String get() = if (name.isNullOrEmpty()) "$host:$remotePort" else name!!

    private val store get() = Core.app.getSharedPreferences("profile_$id", Context.MODE_PRIVATE)

    internal val isSaved get() = store.contains("route")

    /**
     * Writes the fields to this profile's preference file; deserialize reads them back.
     */
    fun serialize() {
        store.edit()
            .putString("name", name)
            .putString("host", host)
            .putInt("remotePort", remotePort)
            .putString("password", password)
            .putString("method", method)
            .putString("route", route)
            .putString("remoteDns", remoteDns)
            .putString("individual", individual)
            .putBoolean("ipv6", ipv6)
            .putString("plugin", plugin)
            .putBoolean("proxyApps", proxyApps)
            .putBoolean("bypass", bypass)
            .putBoolean("udpdns", udpdns)
            .putBoolean("metered", metered)
            .apply()
    }

    /**
     * Fields that were never saved keep their values.
     */
    fun deserialize() {
        val store = store
        name = store.getString("name", name)
        host = store.getString("host", host)!!
        remotePort = store.getInt("remotePort", remotePort)
        password = store.getString("password", password)!!
        method = store.getString("method", method)!!
        route = store.getString("route", route)!!
        remoteDns = store.getString("remoteDns", remoteDns)!!
        individual = store.getString("individual", individual)!!
        ipv6 = store.getBoolean("ipv6", ipv6)
        plugin = store.getString("plugin", plugin)
        proxyApps = store.getBoolean("proxyApps", proxyApps)
        bypass = store.getBoolean("bypass", bypass)
        udpdns = store.getBoolean("udpdns", udpdns)
        metered = store.getBoolean("metered", metered)
    }
}
