/*
 * Runs a password reset form: onClick routes taps on the next button, the code button and the
 * dial-code button to field checks, an SMS code request or a country picker. The chosen dial code
 * is kept in cityCode, which starts at 86. It is sent with every code request, and it sets the
 * phone field's maximum length when the picker returns. A successful code request turns the code
 * button into a 60 second countdown.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.symero.tun.R
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.utils.CountDownTimerUtils
import com.symero.tun.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_forgetpwd.*

class ForgetPWActivity : RxBaseActivity(), View.OnClickListener {
  companion object {
    /**
     * Opens this screen from the given context and passes no extras.
     */
    fun toLoginActivity(context: Context) {
      val intent = Intent(context, ForgetPWActivity::class.java)
      context.startActivity(intent)
    }
  }
  // Dial code sent with SMS requests and shown on btnNation; only a successful picker result
  // replaces it.
  private var cityCode = "86"
  override fun initViews(savedInstanceState: Bundle?) {
    initRecyclerView()
    findViewById<Button>(R.id.next_button_action).setOnClickListener(this)
    findViewById<TextView>(R.id.forget_code_action).setOnClickListener(this)
    findViewById<TextView>(R.id.btnNation).setOnClickListener(this)
    //设置状态栏颜色
    window.let {
      // The light status bar flag on the next line draws dark icons over this bar colour.
      it.statusBarColor =
        ContextCompat.getColor(this, R.color.primary_text_default_material_dark)
      it.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
  }

  override fun initToolBar() {
    findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.mipmap.fanhu2)
    findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor("#FFFFFF"))
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
      finish()
    }
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.next_button_action -> nextAction()
      R.id.forget_code_action -> sendcodeAction()
      R.id.btnNation -> toNationListActivity()
    }
  }

  //下一步
  private fun nextAction() {
    // Checks run in order and stop at the first failure with its own toast, so one tap shows at
    // most one message; the last check compares the two password texts exactly, so any difference
    // fails.
    if (etForgetUserName.text.isEmpty()) {
      ToastUtil.shortToast("手机号不能空！")
      return
    }
    if (forget_code_edit.text.isEmpty()) {
      ToastUtil.shortToast("验证码不能为空！")
      return
    }
    if (etForgetPassword1.text.isEmpty()) {
      ToastUtil.shortToast("密码不能为空！")
      return
    }
    if (etForgetPassword2.text.isEmpty()) {
      ToastUtil.shortToast("确认密码不能为空！")
      return
    }
    if (etForgetPassword1.text.toString() != etForgetPassword2.text.toString()) {
      ToastUtil.shortToast("两次密码不相同！")
      return
    }
  }

  //发送验证码
  private fun sendcodeAction() {
    val phone = etForgetUserName.text.toString()
    if (TextUtils.isEmpty(phone)) {
      ToastUtil.shortToast("手机号不能为空！")
      return
    }
    // Sends the phone with the current cityCode, which is 86 if the picker was never used.
    NetWokeAgent.postSmsCode(phone, cityCode, object : SimpleJsonResponseHandler() {
      override fun success() {
        // 60000 ms in total with a 1000 ms tick gives a 60 step countdown on the send-code button.
        val countTimerUtil = CountDownTimerUtils(forget_code_action, 60000, 1000)
        countTimerUtil.start()
      }
    })
  }

  /**
   * 进入国际区号选择列表
   */
  private fun toNationListActivity() {
    val intent = Intent(this, CityListSelectActivity::class.java)
    startActivityForResult(intent, CityListSelectActivity.CITY_SELECT_RESULT_FRAG)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    val countryCode: String
    // Only the picker's request code together with RESULT_OK is handled; a cancelled picker keeps
    // the previous code.
    if (requestCode == CityListSelectActivity.CITY_SELECT_RESULT_FRAG && resultCode == RESULT_OK) {
      if (data == null) return
      countryCode = data.extras!!.getString("country_code") ?: return
      cityCode = countryCode
      // The label is a plus sign, a space and the code, so code 44 shows as "+ 44".
      btnNation.text = "+ $cityCode"
      // Assigning a new array replaces every filter on the field; code 86 caps the number at 11
      // characters and any other code caps it at 15.
      if (TextUtils.equals(cityCode, "86")) {
        etForgetUserName.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
      } else {
        etForgetUserName.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(15))
      }
    }
  }

  override fun getLayoutId() = R.layout.activity_forgetpwd
}
