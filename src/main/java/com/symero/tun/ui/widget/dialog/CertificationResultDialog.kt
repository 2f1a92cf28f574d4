/*
 * Shows a full-screen certification result dialog configured through setResult before it is
 * displayed. Failure swaps in a failure image, texts and a remaining-chances count. The back
 * button dismisses the dialog and then runs the callback given to show.
 */
package com.symero.tun.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.symero.tun.R

class CertificationResultDialog(context: Context) : Dialog(context) {
    /**
     * Defaults to false, so without setResult the failure layout appears with a count of 0.
     */
    private var result = false
    private var countDown = 0
    private var callback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_certification_result, null))
        this.window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // On success nothing is changed, and the layout's own content is shown.
        if (!result) {
            findViewById<ImageView>(R.id.result_picture).setImageResource(R.mipmap.certify_failed)
            findViewById<TextView>(R.id.main_title).setText(R.string.sorry)
            findViewById<TextView>(R.id.message).setText(R.string.certify_failed_message)
            findViewById<TextView>(R.id.chances_left).visibility = View.VISIBLE
            findViewById<TextView>(R.id.chances_left).text = String.format(context.getString(R.string.certifying_chances_left), countDown)
            // For example, a countDown of 2 labels the button re-certify, while 0 labels it back.
            findViewById<TextView>(R.id.back_button).setText(if (countDown > 0) R.string.re_certify else R.string.text_back)
        }
        findViewById<TextView>(R.id.back_button).setOnClickListener {
            // Dismissal happens before the callback, so the callback runs with the dialog already
            // closing.
            dismiss()
            callback?.invoke()
        }
    }

    /**
     * Must be called before the first show, because onCreate reads these fields only once when the
     * dialog is first created.
     */
    fun setResult(result: Boolean, countDown: Int = 0): CertificationResultDialog {
        this.result = result
        this.countDown = countDown
        return this
    }

    fun show(callback: (() -> Unit)) {
        this.callback = callback
        show()
    }
}
