/*
 * Wraps a short Snackbar so styling calls can be chained: each styling method changes the
 * Snackbar's view in place and returns the same wrapper. show() must come last to display it.
 */
package com.symero.tun.common

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import com.google.android.material.snackbar.Snackbar

/**
 * Builder over a Snackbar: SnackbarUtils.Short(view, text).backColor(color).messageCenter().show().
 */
class SnackbarUtils private constructor(private val snackbar: Snackbar) {

    fun backColor(@ColorInt color: Int): SnackbarUtils {
        snackbar.view.setBackgroundColor(color)
        return this
    }

    fun messageCenter(): SnackbarUtils {
        // Looks up the message TextView by the Material library's id; both gravity and text
        // alignment are set so the text centres.
        val message = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        message.gravity = Gravity.CENTER
        message.textAlignment = View.TEXT_ALIGNMENT_CENTER
        return this
    }

    fun show() {
        snackbar.show()
    }

    companion object {
        fun Short(view: View, message: String): SnackbarUtils {
            return SnackbarUtils(Snackbar.make(view, message, Snackbar.LENGTH_SHORT))
        }
    }
}
