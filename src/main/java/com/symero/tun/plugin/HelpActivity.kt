package com.symero.tun.plugin

/**
 * The base class for help activities.
 */
abstract class HelpActivity : OptionsCapableActivity() {
    /**
     * Options are ignored by default; subclasses override this to use them.
     */
    override fun onInitializePluginOptions(options: PluginOptions) = Unit
}
