/*
 * Collects a name and ID number, submits them through CertificationViewModel, and shows the
 * outcome in a CertificationResultDialog. The dialog is opened by the observer of
 * certificationResultData. At that point it reads countDownData from the same view model, which
 * the view model posts just before the result. When the dialog is dismissed, the activity closes
 * on success or when the countdown is zero; otherwise it stays open for another submission.
 */
package com.symero.tun.ui.mvvm.certification

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.ui.widget.NavBarView
import com.symero.tun.ui.widget.dialog.CertificationResultDialog
import com.symero.tun.utils.ToastUtil

/**
 * 实名认证
 */
class CertificationActivity: BaseNavbarActivity() {

    //mvvm框架实例
    private val vm by lazy {
        // Scoped to this activity, so the view model survives configuration changes; lazy creation
        // happens on first use in initChildView.
        ViewModelProviders.of(this).get(CertificationViewModel::class.java)
    }

    override fun initChildView(savedInstanceState: Bundle?) {

        //观察实名认证结果
        vm.certificationResultData.observe(this, Observer { result->
            this.showCertificationResultDialog(result)
        })

        //提交实名认证事件
        findViewById<TextView>(R.id.submit_certification_button).setOnClickListener {

            val name = findViewById<EditText>(R.id.input_your_name).text.toString()
            val idNumber = findViewById<EditText>(R.id.input_your_id_number).text.toString()

            // Only empty strings are rejected here, so whitespace-only input is still submitted.
            if (name.isEmpty() || idNumber.isEmpty()) {
                ToastUtil.shortToast(R.string.name_or_id_can_not_be_null)
                return@setOnClickListener
            }

            // No request is sent when either field is empty, because the early return above skips
            // this call.
            vm.requestSubmitCertification(name = name, id = idNumber)
        }

        findViewById<TextView>(R.id.cancel_button).setOnClickListener {
            finish()
        }

    }

    override fun getChlidLayoutId(): Int  = R.layout.activity_certification

    override fun nabBarTitle(): String  = resources.getString(R.string.certification_title)

    override fun initToolBar() {
        super.initToolBar()

        // The navbar and status bar share the same background colour.
        findViewById<NavBarView>(R.id.navbar).setBackgroundResource(R.color.bg_certification_title)
        findViewById<NavBarView>(R.id.navbar).setBackImageResource(R.mipmap.icon_back_white)
        findViewById<NavBarView>(R.id.navbar).setTitleColor(R.color.text_white)

        StatusBarUtils.setStatusBarColor(this,R.color.bg_certification_title)
    }

    /**
     * 显示实名认证结果对话框
     * @param result 实名认证结果，true，false
     */
    private fun showCertificationResultDialog(result: Boolean) {

        // If no countdown has ever been posted, it counts as 0, so the screen closes on dismiss
        // even after a failure.
        val countDownCount = vm.countDownData.value ?: 0
        CertificationResultDialog(this)
                .setResult(result, countDownCount)
                .show {
                    // Example: failure with countdown 3 keeps the screen open; failure with
                    // countdown 0, or any success, finishes it.
                    if (result || (countDownCount == 0)) {
                        this.finish()
                    }
                }
    }

}
