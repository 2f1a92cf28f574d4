package com.symero.tun.core

import java.net.InetAddress
import java.net.UnknownHostException

class Subnet(val address: InetAddress, val prefixSize: Int) {
    companion object {
        /**
         * Parses "address/prefix", e.g. "10.0.0.0/8". Anything else gives null: a missing or
         * out-of-range prefix, an address that is not a literal (so no name is ever looked up),
         * or one with bits set past the prefix, which VpnService.Builder.addRoute rejects.
         */
        fun fromString(value: String): Subnet? {
            val parts = value.split('/')
            if (parts.size != 2) return null
            val address = if (parts[0].contains(':')) {
                try {
                    InetAddress.getByName(parts[0])
                } catch (e: UnknownHostException) {
                    return null
                }
            } else {
                val bytes = parts[0].split('.').map { it.toIntOrNull()?.takeIf { b -> b in 0..255 } ?: return null }
                if (bytes.size != 4) return null
                InetAddress.getByAddress(ByteArray(4) { bytes[it].toByte() })
            }
            val bits = address.address.size * 8
            val prefixSize = parts[1].toIntOrNull() ?: return null
            if (prefixSize !in 0..bits) return null
            for (bit in prefixSize until bits) {
                if (address.address[bit / 8].toInt() and (0x80 ushr (bit % 8)) != 0) return null
            }
            return Subnet(address, prefixSize)
        }
    }
}
