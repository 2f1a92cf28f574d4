package com.symero.tun.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.symero.tun.R

/**
 * Tells the user the network is gone; closes on its button or when the network is back.
 */
class NonetDialog(context: Context) : Dialog(context, R.style.app_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_nonet)
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener { cancel() }
    }
}
