/*
 * Adjusts an activity's status bar: its background color, dark or light icons, content drawn
 * underneath, and the bar's height in pixels.
 */
package com.symero.tun.common.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object StatusBarUtils {

    fun setStatusBarColor(activity: Activity, @ColorRes colorId: Int) {
        val window = activity.window
        // statusBarColor is only drawn when the translucent flag is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(activity, colorId)
    }

    /**
     * dark = true draws dark icons and text on the status bar (for light backgrounds); from Android 6.
     */
    fun setStatusTextColor(dark: Boolean, activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            val flags = decorView.systemUiVisibility
            decorView.systemUiVisibility = if (dark) {
                // OR sets only the light-bar bit and keeps every other visibility flag already on
                // the decor view.
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // AND with the inverted bit clears only the light-bar bit, leaving the rest.
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    /**
     * Lets the content draw under the status bar.
     */
    fun setLayoutFullscreen(activity: Activity) {
        val decorView = activity.window.decorView
        // Reading the current flags first keeps a light-bar bit set by setStatusTextColor, so the
        // two methods can be called in either order.
        decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the platform has no such dimen, and the height is then 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}
