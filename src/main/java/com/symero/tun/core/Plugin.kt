/*
 * Base for plugin entries: subclasses supply label and id; package name, icon, default config and
 * trusted have defaults.
 */
package com.symero.tun.core

import android.graphics.drawable.Drawable

abstract class Plugin {
    abstract val label: CharSequence
    open val packageName get() = ""
    abstract val id: String
    open val icon: Drawable? get() = null
    open val defaultConfig: String? get() = null
    open val trusted get() = true
}
