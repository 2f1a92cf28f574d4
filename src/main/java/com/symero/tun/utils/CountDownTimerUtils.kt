/*
 * Runs a countdown on a TextView for requesting a verification code. The caller passes the total
 * and tick intervals in milliseconds, then calls start(). Each tick makes the view unclickable and
 * shows the seconds left; finishing restores the prompt text and makes it clickable again.
 */
package com.symero.tun.utils

import android.os.CountDownTimer
import android.text.SpannableString
import android.widget.TextView

import com.symero.tun.App
import com.symero.tun.R

/**
 * 获取验证码倒计时类
 */
class CountDownTimerUtils(private val mTextView: TextView, millisInFuture: Long, countDownInterval: Long)
    : CountDownTimer(millisInFuture, countDownInterval) {


    override fun onTick(millisUntilFinished: Long) {
        mTextView.isClickable = false
        // Integer division truncates, so 59,500 ms left shows "59s".
        mTextView.text = (millisUntilFinished / 1000).toString() + "s"
        mTextView.setTextColor(App.app.getResources().getColor(R.color.text_white))
        val span = SpannableString(mTextView.text.toString())
        mTextView.text = span
    }

    override fun onFinish() {
        mTextView.text = "获取验证码"
        mTextView.isClickable = true
        mTextView.setTextColor(App.app.getResources().getColor(R.color.text_white))
    }
}
