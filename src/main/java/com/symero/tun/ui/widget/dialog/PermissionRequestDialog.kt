package com.symero.tun.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.symero.tun.R

/**
 * Tells the user why a permission is needed before the system asks for it. The callback gets true
 * when the user goes on, false when the dialog is cancelled.
 */
class PermissionRequestDialog(
    context: Context,
    private val title: String,
    private val usage: String,
    @DrawableRes private val icon: Int = R.mipmap.logo,
    private val callback: (Boolean) -> Unit
) : Dialog(context, R.style.app_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_permission_request)
        findViewById<ImageView>(R.id.iv_icon).setImageResource(icon)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_content).text = usage
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            dismiss()
            callback(true)
        }
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener { cancel() }
        setOnCancelListener { callback(false) }
    }
}
