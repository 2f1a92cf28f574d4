/*
 * Finds the first non-loopback address of the requested family on any network interface that is
 * up, scanning in the order the system lists them.
 */
package com.symero.tun.utils

import java.net.NetworkInterface
import java.net.SocketException

object NetIpAdressTool {

    /**
     * Returns the address text, or null when nothing matches or listing the interfaces throws
     * SocketException.
     */
    fun getIPAddress(useIPv4: Boolean): String? {

        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val ni = interfaces.nextElement()
                if (!ni.isUp) continue
                val addresses = ni.inetAddresses
                while (addresses.hasMoreElements()) {
                    val addr = addresses.nextElement()
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress
                        // IPv6 text contains a colon and dotted IPv4 text does not, so this test
                        // splits the families.
                        val isIPv4 = sAddr.indexOf(':') < 0

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr
                        } else {
                            if (!isIPv4) {
                                val delim = sAddr.indexOf('%') // drop IPv6 zone index suffix
                                // For example, fe80::1%wlan0 becomes FE80::1.
                                return if (delim < 0) sAddr.toUpperCase() else sAddr.substring(0, delim).toUpperCase()
                            }
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return null
    }
}
