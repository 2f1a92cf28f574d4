/*
 * Resolves the automatic-language string lazily, so App.mInstance must be initialized before the
 * first read.
 */
package com.symero.tun.common.constant

import com.symero.tun.App
import com.symero.tun.R

object Settings {

    val languageValue by lazy {
        App.mInstance.getString(R.string.language_auto_value)
    }
}
