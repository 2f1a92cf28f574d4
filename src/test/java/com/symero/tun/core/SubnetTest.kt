/*
 * Checks Subnet.fromString against every entry of the bypass_private_route resource and against a
 * set of malformed strings, which must give null rather than throwing.
 */
package com.symero.tun.core

import com.symero.tun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** VpnFdService routes each entry of R.array.bypass_private_route through Subnet.fromString(it)!!. */
@RunWith(RobolectricTestRunner::class)
class SubnetTest {
    @Test
    fun bypassListParses() {
        for (entry in RuntimeEnvironment.getApplication().resources.getStringArray(R.array.bypass_private_route)) {
            // The entry itself is the failure message, so a failure names the entry that did not
            // parse.
            assertNotNull(entry, Subnet.fromString(entry))
        }
        val subnet = Subnet.fromString("192.168.0.0/16")!!
        assertEquals("192.168.0.0", subnet.address.hostAddress)
        assertEquals(16, subnet.prefixSize)
    }

    @Test
    fun badEntriesGiveNull() {
        // The cases are: no prefix, a prefix over 32, a non-numeric prefix, host bits set under an
        // /8 mask, an octet over 255, only three octets, a hostname, and an empty string.
        for (bad in listOf("10.0.0.0", "10.0.0.0/33", "10.0.0.0/x", "10.0.0.1/8", "256.0.0.0/8", "10.0.0/8", "localhost/8", "")) {
            assertNull(bad, Subnet.fromString(bad))
        }
    }
}
