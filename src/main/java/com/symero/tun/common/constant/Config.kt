/*
 * Exposes build flavor and device values, each read once on first access; every "internal_" in the
 * flavor is removed, so internal builds still match OFFICIAL.
 */
package com.symero.tun.common.constant

import android.os.Build
import com.symero.tun.BuildConfig

object Config {
    //渠道
    val FLAVOR = BuildConfig.FLAVOR.replace("internal_", "")

    val OFFICIAL = FLAVOR == "official"

    val SDK_INT = Build.VERSION.SDK_INT
    val SDK_VERSION: String = Build.VERSION.RELEASE!!
    val DEVICE_NAME = Build.MODEL ?: "unknown"

    const val XAPK_VERSION = 0

}
