/*
 * Finds the IPv4 gateway of a default route through ConnectivityManager, and checks whether a
 * string is a dotted IPv4 address.
 */
package com.symero.tun.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import com.blankj.utilcode.util.Utils
import java.net.Inet4Address

object UseNetIP {
    private val IPV4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

    /**
     * The IPv4 gateway of the default route of the active network (else of any network), "" when
     * there is none.
     */
    fun getGateWay(): String {
        val cm = Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networks = mutableListOf<Network>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The active network goes first so that its gateway wins. allNetworks may list it
            // again, which only repeats the scan.
            cm.activeNetwork?.let { networks.add(it) }
        }
        networks.addAll(cm.allNetworks)
        for (network in networks) {
            val routes = cm.getLinkProperties(network)?.routes ?: continue
            for (route in routes) {
                val gateway = route.gateway
                if (route.isDefaultRoute && gateway is Inet4Address && !gateway.isAnyLocalAddress) {
                    // A null host address moves on to the network's next route, not to the next
                    // network.
                    return gateway.hostAddress ?: continue
                }
            }
        }
        return ""
    }

    fun isIP(s: String): Boolean = IPV4.matches(s)
}
