/*
 * Plugin backed by a content provider; metadata and package name come from its provider info,
 * which construction requires.
 */
package com.symero.tun.core

import android.content.pm.ResolveInfo
import android.os.Bundle

class NativePlugin(resolveInfo: ResolveInfo) : ResolvedPlugin(resolveInfo) {
    init {
        check(resolveInfo.providerInfo != null)
    }

    override val metaData: Bundle get() = resolveInfo.providerInfo.metaData

    override val packageName: String get() = resolveInfo.providerInfo.packageName
}
