/*
 * Adapts a VpnService to IProtected, narrowing the Long descriptor to Int before protecting it.
 */
package com.symero.tun.bg

import android.net.VpnService

import inter.IProtected

class ProtecteFd(private val vpnService: VpnService):IProtected {
    override fun protect(fd: Long): Boolean {
        return vpnService.protect(fd.toInt())
    }
}
