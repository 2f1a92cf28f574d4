/*
 * Plugin entry meaning no plugin: empty id and the localized disabled label.
 */
package com.symero.tun.core

import com.symero.tun.R

object NoPlugin : Plugin() {
    override val label: CharSequence get() = Core.app.getText(R.string.plugin_disabled)

    override val id get() = ""
}
