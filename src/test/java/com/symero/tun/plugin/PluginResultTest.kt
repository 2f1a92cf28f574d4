/*
 * Launches two small plugin activities built on the library's HelpCallback and
 * ConfigurationActivity, each started with options in the EXTRA_OPTIONS extra. The help one must
 * finish with RESULT_OK and return its message as EXTRA_HELP_MESSAGE. The configure one adds a
 * port and saves, and the saved string must parse back into the same map.
 */
package com.symero.tun.plugin

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A plugin's help message and its saved options reach the host through the activity result. */
@RunWith(RobolectricTestRunner::class)
class PluginResultTest {
    class Help : HelpCallback() {
        override fun produceHelpMessage(options: PluginOptions) = "mode: ${options["mode"]}"
    }

    class Configure : ConfigurationActivity() {
        override fun onInitializePluginOptions(options: PluginOptions) {
            options["port"] = "443"
            saveChanges(options)
        }
    }

    /**
     * Options are key=value pairs split by ';'; a bare key such as obfs carries no value.
     */
    private val launch = Intent().putExtra("com.symero.tun.plugin.EXTRA_OPTIONS", "mode=fast;obfs")

    @Test
    fun helpMessageComesBack() {
        val activity = Robolectric.buildActivity(Help::class.java, launch).setup().get()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The message is built from the parsed launch options, so "fast" here comes from the mode
        // entry.
        assertEquals("mode: fast", result.resultIntent.getCharSequenceExtra("com.symero.tun.plugin.EXTRA_HELP_MESSAGE").toString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun savedOptionsComeBack() {
        val activity = Robolectric.buildActivity(Configure::class.java, launch).setup().get()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val saved = result.resultIntent.getStringExtra("com.symero.tun.plugin.EXTRA_OPTIONS")
        // Saving keeps the launch options in order and appends port after them.
        assertEquals("mode=fast;obfs;port=443", saved)
        // Parsing maps the bare obfs key to null rather than dropping it.
        assertEquals(mapOf("mode" to "fast", "obfs" to null, "port" to "443"), PluginOptions(saved))
    }
}
