/*
 * Full-screen, untitled dialog offering a phone-specific tutorial. Confirm picks a tutorial page
 * by the ROM vendor that RomUtils detects and opens it in WebActivity, and cancel just closes.
 * Both buttons end in the overridden dismiss, which stores the checkbox state under
 * "tutorial_hint_key" in SharedPreferencesUtil, so the flag is written whichever button is
 * pressed.
 */
package com.symero.tun.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.ToastUtils
import com.symero.tun.Constant
import com.symero.tun.R
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.ui.activity.WebActivity

class TutorialDialog constructor(context: Context) : Dialog(context), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature must come before setContentView, because Android throws once content has
        // been added.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_tutorial, null))

        // A transparent window background plus a MATCH_PARENT size means only what the layout
        // draws is visible, over the whole screen.
        window?.setBackgroundDrawable(ColorDrawable(context.getResources().getColor(R.color.transparent)))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_cancel -> {
                dismiss()
            }
            R.id.btn_confirm -> {
                // Vendors are tested in order and the first match wins. With no match, a long
                // toast says there is no tutorial for this phone, but dismiss below still runs.
                if (RomUtils.isHuawei()) {
                    WebActivity.toWebViewActivity(context, Constant.TUTORIAL_HUAWEI)
                } else if (RomUtils.isOneplus()) {
                    WebActivity.toWebViewActivity(context, Constant.TUTORIAL_ONEPLUS)
                } else if (RomUtils.isOppo()) {
                    WebActivity.toWebViewActivity(context, Constant.TUTORIAL_ONEPLUS)
                } else if (RomUtils.isSamsung()) {
                    WebActivity.toWebViewActivity(context, Constant.TUTORIAL_SAMSUNG)
                } else if (RomUtils.isVivo()) {
                    WebActivity.toWebViewActivity(context, Constant.TUTORIAL_VIVO)
                } else if (RomUtils.isXiaomi()) {
                    WebActivity.toWebViewActivity(context, Constant.TUTORIAL_XIAOMI)
                } else {
                    ToastUtils.showLong("没有对应手机教程")
                }
                dismiss()
            }
        }
    }

    override fun dismiss() {
        // Reads the checkbox from the inflated layout, so onCreate must have run before any
        // dismiss.
        SharedPreferencesUtil.saveValue("tutorial_hint_key", findViewById<CheckBox>(R.id.checkBox).isChecked)
        super.dismiss()
    }
}
