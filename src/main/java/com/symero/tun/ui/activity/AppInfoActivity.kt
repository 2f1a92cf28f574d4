/*
 * Shows a developer information screen with fixed build details and a set of switches. Three
 * switches only display a preset `false`, because `onTouch` consumes every touch on them. Two
 * switches write their state to `SharedPreferencesUtil` and apply it at once: one to the
 * crash-screen config and one to `HttpClient`'s proxy setting. On the next visit, those two
 * switches are restored from the same keys. Other screens open it through `toAppInfoActivity`, and
 * the log row opens `TestActivity`.
 */
package com.symero.tun.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import cat.ereza.customactivityoncrash.config.CaocConfig

import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.netwoke.HttpClient
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.ui.widget.NavBarView

@SuppressLint("SetTextI18n")
class AppInfoActivity : BaseNavbarActivity(), View.OnClickListener,View.OnTouchListener {
    companion object {
        /**
         * Works with any `Context`. A non-activity context would need `FLAG_ACTIVITY_NEW_TASK`,
         * which this intent does not set.
         */
        fun toAppInfoActivity(context: Context) {
            val appInfoIntent = Intent(context, AppInfoActivity::class.java)
            context.startActivity(appInfoIntent)
        }
    }

    override fun getChlidLayoutId(): Int {
        return R.layout.activity_app_info
    }

    override fun nabBarTitle(): String {
        return resources.getString(R.string.app_name)
    }

    override fun initChildView(savedInstanceState: Bundle?) {
        // Recolours the nav bar and status bar with the same colour resource, so the two match.
        findViewById<NavBarView>(R.id.navbar).setBackgroundResource(R.color.color_title)
        findViewById<NavBarView>(R.id.navbar).setBackImageResource(R.mipmap.icon_back_white)
        findViewById<NavBarView>(R.id.navbar).setTitleColor(R.color.text_white)
        StatusBarUtils.setStatusBarColor(this, R.color.color_title)

        findViewById<TextView>(R.id.tv_channel).text = "no_download"
        findViewById<TextView>(R.id.tv_version_code).text = "5070024"
        findViewById<TextView>(R.id.tv_version_name).text = "5.7.24"
        findViewById<TextView>(R.id.tv_release_time).text = "2021年12月10日 17时26分41秒"
        findViewById<TextView>(R.id.tv_host).text = "https://apiv2.vendor.example/"
        findViewById<Switch>(R.id.swt_debug).isChecked = false
        findViewById<Switch>(R.id.swt_download).isChecked = false
        findViewById<Switch>(R.id.swt_update).isChecked = false
        // Each saved switch defaults to off when its key has never been written.
        findViewById<Switch>(R.id.swt_caoc_config).isChecked = SharedPreferencesUtil.getBoolean("caoc_config_key", false)
        findViewById<Switch>(R.id.swt_run_proxy).isChecked = SharedPreferencesUtil.getBoolean("run_proxy_key",false)
        // The touch listener, not a click listener, is what keeps these three switches fixed.
        findViewById<Switch>(R.id.swt_debug).setOnTouchListener(this)
        findViewById<Switch>(R.id.swt_download).setOnTouchListener(this)
        findViewById<Switch>(R.id.swt_update).setOnTouchListener(this)
        findViewById<Switch>(R.id.swt_caoc_config).setOnClickListener(this)
        findViewById<Switch>(R.id.swt_run_proxy).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.look_log).setOnClickListener {
           startActivity( Intent(this, TestActivity::class.java))
        }
    }

    /**
     * A `Switch` toggles itself before its click listener runs, so `isChecked` here is already the
     * new value. That value is saved and applied in one step.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.swt_caoc_config -> {
                SharedPreferencesUtil.saveValue("caoc_config_key", findViewById<Switch>(R.id.swt_caoc_config).isChecked)
                // `apply()` installs the crash-screen configuration right away with `enabled`
                // matching the switch.
                CaocConfig.Builder.create()
                        .enabled(findViewById<Switch>(R.id.swt_caoc_config).isChecked)
                        .apply()
                LogUtils.d(findViewById<Switch>(R.id.swt_caoc_config).isChecked.toString())
            }

            R.id.swt_run_proxy -> {
                SharedPreferencesUtil.saveValue("run_proxy_key", findViewById<Switch>(R.id.swt_run_proxy).isChecked)
                // The safe call means the proxy setting is still saved when
                // `HttpClient.instance()` returns null, even though it is not applied until it is
                // next read.
                HttpClient.instance()?.setShouldRunOnProxy(findViewById<Switch>(R.id.swt_run_proxy).isChecked)

                LogUtils.d(findViewById<Switch>(R.id.swt_run_proxy).isChecked.toString())
            }
        }
    }

    // Swallows touches so the read-only switches cannot be toggled
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning true consumes the event, so neither toggling nor a click callback happens.
        return true
    }
}
