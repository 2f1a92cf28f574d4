/*
 * Gives two independent loading indicators. An instance adds a full-size FrameLayout holding a
 * centered ProgressBar to a parent and remembers it in overlay, so showLoading and hideLoading
 * must be paired on the same instance. The companion keeps a single static Dialog shared across
 * the app: showLoading replaces any earlier one and dismiss clears it.
 */
package com.symero.tun.common.utils

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.symero.tun.R

/**
 * An instance lays a spinner over one container (and takes its touches) until hideLoading; the
 * companion shows one app-wide loading dialog.
 */
class LoadingUtils {

    private var overlay: FrameLayout? = null

    fun showLoading(parent: ViewGroup, @ColorRes bgColor: Int) {
        // A second call while an overlay exists is ignored, even with another parent or color.
        if (overlay != null) return
        val context = parent.context
        val view = FrameLayout(context)
        view.setBackgroundColor(ContextCompat.getColor(context, bgColor))
        view.isClickable = true
        view.addView(
            ProgressBar(context),
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
        // Being added as the last child, the overlay is drawn over the parent's earlier children
        // at the same elevation.
        parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        overlay = view
    }

    fun hideLoading() {
        val view = overlay ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        overlay = null
    }

    companion object {
        private var dialog: Dialog? = null

        fun showLoading(activity: Activity) {
            // Dismissing first keeps only one dialog tracked; otherwise the earlier reference
            // would be overwritten and that dialog could no longer be closed.
            dismiss()
            val loading = Dialog(activity, R.style.app_dialog)
            loading.setContentView(ProgressBar(activity))
            loading.setCanceledOnTouchOutside(false)
            loading.show()
            dialog = loading
        }

        fun dismiss() {
            val loading = dialog ?: return
            // Cleared before the checks, so a later dismiss does nothing even when this one skips
            // closing the dialog.
            dialog = null
            // A null ownerActivity counts as not finishing, so the dialog is then dismissed
            // whenever it is showing.
            if (loading.isShowing && !(loading.ownerActivity?.isFinishing ?: false)) {
                loading.dismiss()
            }
        }
    }
}
