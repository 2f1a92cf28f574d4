/*
 * Checks that the agreement time strings in ServerConfig become comparable millisecond values, and
 * that a malformed string throws ParseException on read.
 */
package com.symero.tun

import com.belvitec.sharedcommon.ktx.privacyAgreementLastModifiedTime
import com.belvitec.sharedcommon.ktx.userAgreementLastModifiedTime
import com.belvitec.sharedcommon.model.databean.ServerConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.ParseException

/** The server's agreement times decide whether the consent dialog comes back at the start. */
@RunWith(RobolectricTestRunner::class)
class AgreementTimeTest {
    /**
     * ServerConfig takes privacy as its fourth argument and agreement as its fifth, the reverse of
     * this helper's order.
     */
    private fun config(agreement: String, privacy: String) = ServerConfig("0", "0", "0", privacy, agreement)

    @Test
    fun agreementTimesParseAndOrder() {
        val older = config("2024-01-01 00:00:00", "2024-01-01 00:00:00")
        val newer = config("2024-01-01 00:00:01", "2025-06-01 12:00:00")
        assertTrue(newer.userAgreementLastModifiedTime > older.userAgreementLastModifiedTime)
        // Times one second apart differ by 1000, so the values are milliseconds.
        assertEquals(1000L, newer.userAgreementLastModifiedTime - older.userAgreementLastModifiedTime)
        assertTrue(newer.privacyAgreementLastModifiedTime > older.privacyAgreementLastModifiedTime)
    }

    @Test(expected = ParseException::class)
    fun malformedTimeThrows() {
        // The exception comes from reading the property. The empty privacy string is never parsed
        // here.
        config("2024/01/01", "").userAgreementLastModifiedTime
    }
}
