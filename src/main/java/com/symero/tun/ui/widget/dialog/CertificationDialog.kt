/*
 * Reuses the general confirm layout with the certification title, text and button label. It fills
 * the screen on a transparent background and cannot be cancelled, so the user must press a button.
 * Both buttons dismiss it and finish the activity passed in; confirm starts CertificationActivity
 * first.
 */
package com.symero.tun.ui.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.symero.tun.R
import com.symero.tun.ui.mvvm.certification.CertificationActivity

/**
 * Asks for real-name certification before accelerating. Either button closes the acceleration
 * screen; confirm opens CertificationActivity first.
 */
class CertificationDialog(private val activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature must be called before setContentView, or the platform throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(LayoutInflater.from(context).inflate(R.layout.general_confirm_delete, null))
        // The transparent window background lets only the layout's own shapes show over the dimmed
        // screen.
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Back and outside taps don't close it, so one of the two buttons has to be pressed.
        setCancelable(false)

        findViewById<TextView>(R.id.tv_title).setText(R.string.certification_title)
        findViewById<TextView>(R.id.tv_dialog_content).setText(R.string.certification_required)
        findViewById<Button>(R.id.btn_confirm).setText(R.string.to_certify)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Dismissing before finish keeps the dialog's window from staying attached to an
            // activity that is going away.
            dismiss()
            // The next screen is started before this activity finishes, so it takes over as the
            // current screen closes.
            activity.startActivity(Intent(activity, CertificationActivity::class.java))
            activity.finish()
        }
        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
            activity.finish()
        }
    }
}
