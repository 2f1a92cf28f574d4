/*
 * Full-screen confirmation dialog with cancel and confirm buttons that passes the choice to a
 * caller-supplied OnClickListener and then dismisses itself.
 */
package com.symero.tun.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import com.symero.tun.R

class StopSpeedDialog(context: Context) : Dialog(context), View.OnClickListener {

    /**
     * Set through setOnClickListener; with no listener set, both buttons only dismiss the dialog.
     */
    interface OnClickListener {
        //取消
        fun cancel()

        //确定
        fun confirm()
    }

    private var mClickListener: OnClickListener? = null
    private var btnCancel: Button? = null
    private var btnConfirm: Button? = null

    /**
     * The buttons are looked up only after setContentView, because findViewById searches the
     * inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_stop_speed, null)
        setContentView(view)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        btnCancel = findViewById(R.id.btn_cancel)
        btnConfirm = findViewById(R.id.btn_confirm)

        btnCancel!!.setOnClickListener(this)
        btnConfirm!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_cancel -> {
                mClickListener?.cancel()
                dismiss()
            }
            R.id.btn_confirm -> {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                mClickListener?.confirm()
                dismiss()
            }
        }
    }

    fun setOnClickListener(listener: OnClickListener): StopSpeedDialog {
        this.mClickListener = listener
        return this
    }

    /**
     * Does not call the base Dialog handler: returns false for the back key and reports every
     * other key as handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return keyCode != KeyEvent.KEYCODE_BACK//点击返回
    }
}
