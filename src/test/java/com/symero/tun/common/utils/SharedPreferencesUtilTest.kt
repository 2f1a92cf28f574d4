package com.symero.tun.common.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The defaults App and the consent dialog read before anything was stored. */
@RunWith(RobolectricTestRunner::class)
class SharedPreferencesUtilTest {

    @Test
    fun missingKeysGiveTheCallersDefaults() {
        assertTrue(SharedPreferencesUtil.getBoolean("user_protocol", true))
        assertFalse(SharedPreferencesUtil.getBoolean("caoc_config_key", false))
        assertEquals(0L, SharedPreferencesUtil.getLong("user_agreement_agree_time", 0))
        assertEquals("", SharedPreferencesUtil.getString("search_history"))
    }

    @Test
    fun savedValuesReadBackUntilRemoved() {
        SharedPreferencesUtil.saveValue("user_protocol", false)
        SharedPreferencesUtil.saveValue("user_agreement_agree_time", 1700000000000L)
        SharedPreferencesUtil.saveValue("search_history", "a,b")
        assertFalse(SharedPreferencesUtil.getBoolean("user_protocol", true))
        assertEquals(1700000000000L, SharedPreferencesUtil.getLong("user_agreement_agree_time", 0))
        SharedPreferencesUtil.remove("search_history")
        assertEquals("", SharedPreferencesUtil.getString("search_history"))
    }
}
