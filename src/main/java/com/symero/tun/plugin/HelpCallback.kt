package com.symero.tun.plugin

import android.app.Activity
import android.content.Intent

/**
 * A simple base class that displays a help message for a [PluginOptions].
 */
abstract class HelpCallback : HelpActivity() {
    /**
     * Produces the help message to be displayed from a [PluginOptions].
     *
     * @param options The supplied options for this request.
     * @return The help message to be displayed.
     */
    abstract fun produceHelpMessage(options: PluginOptions): CharSequence

    /**
     * Returns the message as a CharSequence extra with RESULT_OK, then finishes at once. setResult
     * must come before finish, or the caller never receives it.
     */
    override fun onInitializePluginOptions(options: PluginOptions) =
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("com.symero.tun.plugin.EXTRA_HELP_MESSAGE", produceHelpMessage(options))
        ).run { finish() }
}
