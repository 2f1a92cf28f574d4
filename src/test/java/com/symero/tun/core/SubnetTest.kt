package com.symero.tun.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** VpnFdService routes each entry of R.array.bypass_private_route through Subnet.fromString(it)!!. */
class SubnetTest {
    @Test
    fun parsesAddressAndPrefix() {
        val subnet = Subnet.fromString("192.168.0.0/16")!!
        assertEquals("192.168.0.0", subnet.address.hostAddress)
        assertEquals(16, subnet.prefixSize)
        assertEquals(0, Subnet.fromString("0.0.0.0/0")!!.prefixSize)
    }

    @Test
    fun badEntriesGiveNull() {
        for (bad in listOf("10.0.0.0", "10.0.0.0/33", "10.0.0.0/x", "10.0.0.1/8", "256.0.0.0/8", "10.0.0/8", "localhost/8", "")) {
            assertNull(bad, Subnet.fromString(bad))
        }
    }
}
