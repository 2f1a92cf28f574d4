/*
 * Shows a full-screen confirm dialog whose title, content, button labels and button style come
 * from chained setters. The setters only store values. onCreate copies the non-empty ones into the
 * inflated layout, so values set after the first show never reach the views. Either button
 * dismisses the dialog and then calls the matching method of the optional OnClickListener.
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
import android.widget.TextView
import com.symero.tun.R

class GeneralConfirmDialog(context: Context): Dialog(context), View.OnClickListener {

    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var btnCancel: Button? = null
    private var btnConfirm: Button? = null

    /**
     * An empty value keeps the text from the layout; the same holds for the three fields below.
     */
    private var title = ""
    private var content = ""
    private var mCancelText = ""
    private var mConfirmText = ""

    /**
     * Optional; when it is null the buttons only dismiss.
     */
    private var mClickListener: OnClickListener? = null

    /**
     * 用这个变量来控制后面按钮的背景样式
     */
    private var mConfirmAsDefault: Boolean = false

    interface OnClickListener {
        fun confirm()
        fun cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(R.layout.general_confirm_delete, null)
        setContentView(view)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        tvTitle = findViewById(R.id.tv_title)
        tvContent = findViewById(R.id.tv_dialog_content)
        btnCancel = findViewById(R.id.btn_cancel)
        btnConfirm = findViewById(R.id.btn_confirm)

        if (title.isNotEmpty()) {
            tvTitle?.text = title
        }

        if (content.isNotEmpty()) {
            tvContent?.text = content
        }

        if (mCancelText.isNotEmpty()) {
            btnCancel?.text = mCancelText
        }

        if (mConfirmText.isNotEmpty()) {
            btnConfirm?.text = mConfirmText
        }

        // When true, cancel gets blue text on the white selector and confirm gets white text on
        // the blank selector; when false the layout's own styling stays.
        if (mConfirmAsDefault) {
            btnCancel?.setTextColor(context.resources.getColor(R.color.text_blue))
            btnCancel?.background = context.resources.getDrawable(R.drawable.btn_white_selector)
            btnConfirm?.setTextColor(context.resources.getColor(R.color.text_white))
            btnConfirm?.background = context.resources.getDrawable(R.drawable.btn_blank_selector)
        }



        // Both buttons share onClick, which tells them apart by view id.
        btnCancel!!.setOnClickListener(this)
        btnConfirm!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val vId = v!!.id
        when (vId) {
            R.id.btn_cancel -> {
                // Both branches dismiss before notifying the listener.
                dismiss()
                mClickListener?.cancel()
            }
            R.id.btn_confirm -> {
                dismiss()
                mClickListener?.confirm()
            }
        }

    }

    /**
     * Stored for onCreate to apply, so like every setter here it must be called before the dialog
     * is first shown.
     */
    fun setTitle(title: String): GeneralConfirmDialog {
        this.title = title
        return this
    }

    fun setContent(content: String): GeneralConfirmDialog {
        this.content = content
        return this
    }

    fun setConfirmText(title: String): GeneralConfirmDialog {
        mConfirmText = title
        return this
    }

    fun setCancelText(content: String): GeneralConfirmDialog {
        mCancelText = content
        return this
    }

    fun setOnClickListener(listener: OnClickListener): GeneralConfirmDialog {
        mClickListener = listener
        return this
    }

    fun setConfirmAsDefault(isDefault: Boolean): GeneralConfirmDialog {
        mConfirmAsDefault = isDefault
        return this
    }

    /**
     * super.onKeyDown is not called; back returns false and every other key returns true.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            false
        } else true
    }

}
