package com.symero.tun.plugin

import android.app.Activity
import android.content.Intent

/**
 * The base class for activities that allow users to configure Tun plugin options.
 */
abstract class ConfigurationActivity : OptionsCapableActivity() {
    fun discardChanges() {
        // Does not finish the activity; the caller decides when to close.
        setResult(Activity.RESULT_CANCELED)
    }

    fun saveChanges(options: PluginOptions) {
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("com.symero.tun.plugin.EXTRA_OPTIONS", options.toString())
        )
    }

    /**
     * Fallback to the manual editor to configure plugin options.
     * Calling this will finish the activity.
     */
    fun fallbackToManualEditor() {
        // Code 1 equals Activity.RESULT_FIRST_USER, distinct from OK and CANCELED, to signal the
        // manual-editor fallback.
        setResult(Activity.RESULT_FIRST_USER)
        finish()
    }

}
