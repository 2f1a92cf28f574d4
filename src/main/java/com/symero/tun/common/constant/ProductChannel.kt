/*
 * Channel identifiers kept as compile-time string constants.
 */
package com.symero.tun.common.constant

object ProductChannel {
    const val MEI_ZU = "meizu"
    const val HUA_WEI = "huawei"
    const val WAN_DOU_JIA = "wandoujia"
}
