/*
 * Counts down three seconds on a button, then launches a game by package name, letting the user
 * choose when several matching installs are found.
 */
package com.symero.tun.speedup

import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import com.symero.tun.modelaction.LocalGameAction
import com.symero.tun.ui.widget.dialog.OpenSelectDialog

// 3秒，每1秒回调一次
class CountDownTimerImpl(context: Context, btnFirst: Button, pkgname: String) : CountDownTimer(3000, 1000) {
    private val mBtnFirst: Button = btnFirst
    private val mContext: Context = context
    private val mPkgname: String = pkgname

    override fun onTick(millisUntilFinished: Long) {
        // The remaining milliseconds use integer division, so a tick at 2999 ms shows 2s.
        mBtnFirst.setText("正在为您打开游戏..." + "(" + millisUntilFinished / 1000 + "s)")
    }

    // 完成
    override fun onFinish() {
        val executeList = LocalGameAction.localGameListQuery(mPkgname)

        // 判断大于1说明存在分身应用
        if (executeList!!.size > 1) {
            // More than one entry means copies of the app exist, so a dialog lets the user choose
            // which package to launch.
            OpenSelectDialog(executeList, mContext).setOnStateListener(object : OpenSelectDialog.OnStateListener {
                override fun state(packgeName: String) {
                    mContext.startActivity(mContext.packageManager
                            .getLaunchIntentForPackage(packgeName))
                }
            }).show()
        } else if (!executeList.isEmpty()) {
            // A single entry is launched directly, and an empty list launches nothing.
            mContext.startActivity(mContext.packageManager
                    .getLaunchIntentForPackage(executeList!![0].pkgname))
        }

        // The button is re-enabled as the stop control whether or not a launch happened.
        mBtnFirst.setVisibility(View.VISIBLE)
        mBtnFirst.setText("停止加速")
        mBtnFirst.setEnabled(true)
    }
}
