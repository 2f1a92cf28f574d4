package com.symero.tun.plugin

import android.app.Activity
import android.os.Bundle

/**
 * Hands the options the host put in the launching intent to the subclass, once its onCreate has
 * run.
 */
abstract class OptionsCapableActivity : Activity() {
    abstract fun onInitializePluginOptions(options: PluginOptions)

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        onInitializePluginOptions(PluginOptions(intent.getStringExtra("com.symero.tun.plugin.EXTRA_OPTIONS")))
    }
}
