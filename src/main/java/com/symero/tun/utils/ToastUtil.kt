/*
 * Shows long or short toasts. The showLong overloads run on the caller's thread with the context
 * they are given, so they need a thread that has a looper. LongToast and shortToast post to the
 * main looper with the application context, so any thread can call them.
 */
package com.symero.tun.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.symero.tun.App

object ToastUtil {

    fun showLong(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }

    fun showLong(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
    }

    fun LongToast(text: String) {
        // Posting defers the toast, so it appears after this call returns.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(App.app, text, Toast.LENGTH_LONG).show()
        }
    }

    fun LongToast(stringId: Int) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(App.app, stringId, Toast.LENGTH_LONG).show()
        }
    }

    fun shortToast(text: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(App.app, text, Toast.LENGTH_SHORT).show()
        }
    }

    fun shortToast(stringId: Int) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(App.app, stringId, Toast.LENGTH_SHORT).show()
        }
    }
}
