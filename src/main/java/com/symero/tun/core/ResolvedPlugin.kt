package com.symero.tun.core

import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.os.Bundle

/**
 * A plugin found through PackageManager. Its id and default config come from the component's
 * meta-data, its label and icon from the component itself.
 */
abstract class ResolvedPlugin(protected val resolveInfo: ResolveInfo) : Plugin() {
    abstract val metaData: Bundle

    override val id: String get() = metaData.getString("com.symero.tun.plugin.id")!!
    override val label: CharSequence get() = resolveInfo.loadLabel(Core.app.packageManager)
    override val icon: Drawable? get() = resolveInfo.loadIcon(Core.app.packageManager)
    override val defaultConfig: String? get() = metaData.getString("com.symero.tun.plugin.default_config")
}
