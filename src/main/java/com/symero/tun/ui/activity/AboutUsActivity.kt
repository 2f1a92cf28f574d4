/*
 * Runs the about screen: it styles the nav bar, shows the built-in version and asks the server for
 * the latest one through NetWokeAgent.postAppVersion. If VersionUtil.checkVersion4Download reports
 * the server version as newer, tapping the version row downloads the package with OkDownload on a
 * background thread and passes the finished file to VersionUtil.install. Until then, the same row
 * counts rapid taps toward a dialog that flips the selfUpdateMode value in the private
 * preferences. Logo taps followed by a long press open AppInfoActivity, and the two policy links
 * store a title and URL in SPUtils before starting ReWebViewActivity.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.SPUtils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.result.ErrNoFailedResult
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.httpagent.HttpURLConstant
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.AppUpdateData
import com.symero.tun.ui.widget.NavBarView
import com.symero.tun.utils.ToastUtil
import com.symero.tun.utils.VersionUtil

import java.io.File

class AboutUsActivity : BaseNavbarActivity(), View.OnClickListener {

    /**
     * Assigned in initChildView after initRecyclerView has run, but read only from click
     * callbacks, which fire later, so it is set by the time it is used.
     */
    lateinit var sp: SharedPreferences
    private var hideCount = 0

    override fun nabBarTitle() = resources.getString(R.string.title_aboutus)

    override fun getChlidLayoutId() = R.layout.activity_about_us

    override fun initChildView(savedInstanceState: Bundle?) {
        findViewById<NavBarView>(R.id.navbar).setBackgroundResource(R.color.bg_about_us_title)
        findViewById<NavBarView>(R.id.navbar).setBackImageResource(R.mipmap.icon_back_white)
        findViewById<NavBarView>(R.id.navbar).setTitleColor(R.color.text_white)
        StatusBarUtils.setStatusBarColor(this, R.color.bg_about_us_title)
        initRecyclerView()

        sp = getSharedPreferences("panda_sp", Context.MODE_PRIVATE)

        findViewById<ImageView>(R.id.iv_logo).setOnClickListener {
            hideCount++
        }
        // Opens AppInfoActivity only when exactly three taps came before the long press; for
        // example, tap, tap, tap then long-press opens it, while four taps then long-press only
        // resets the count. Returning true consumes the long press.
        findViewById<ImageView>(R.id.iv_logo).setOnLongClickListener {
            if (hideCount == 3) {
                hideCount = 0
                AppInfoActivity.toAppInfoActivity(this)
            }
            hideCount = 0
            true
        }
    }

    /**
     * Holds the times of the last five taps in uptime milliseconds, oldest first.
     */
    var counts = LongArray(5)

    // Five taps within one second open the release-channel dialog
    fun switchGrayReleased() {
        // Shifts every entry one slot left, which drops the oldest, so the newest time can go into
        // the last slot.
        System.arraycopy(counts, 1, counts, 0, counts.size - 1)
        counts[counts.size - 1] = SystemClock.uptimeMillis()
        // Tests the oldest of the five stamps: with taps at 10000, 10200, 10400, 10600 and 10800
        // ms, the check at 10800 sees 10000 > 9800, so five taps fell within one second and the
        // dialog opens.
        if (counts[0] > SystemClock.uptimeMillis() - 1000) {
            showAlertDialog()
        }
    }

    private var selfUpdateMode = "0"
    private fun showAlertDialog() {
        // Re-reads the stored value each time the dialog opens, with "0" as the default; any value
        // other than "0" is shown and handled as the other mode.
        selfUpdateMode = sp.getString("selfUpdateMode", "0").toString()
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage("切换至" + if (selfUpdateMode == "0") "灰度？" else "正式？")
            .setPositiveButton("是") { dialog, which ->
                ToastUtil.shortToast("切换至" + if (selfUpdateMode == "0") "灰度" else "正式")
                // Maps "0" to "1" and every other value to "0"; apply writes asynchronously.
                sp.edit().putString("selfUpdateMode", if (selfUpdateMode == "0") "1" else "0").apply()
            }
            .setNeutralButton("否", null)
            .setCancelable(false).create().show()
    }

    override fun initRecyclerView() {
        super.initRecyclerView()
        // This listener lasts only until the version check finds a newer version, because the
        // success callback then sets a download listener on the same row.
        findViewById<ConstraintLayout>(R.id.cl_new_version).setOnClickListener {
            switchGrayReleased()
        }
        findViewById<TextView>(R.id.tv_now_version).text = "5.7.24"
        findViewById<TextView>(R.id.tv_protocol_action).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener(this)

        // errNoFailed is empty, so on failure the row keeps the layout's text and the dialog
        // listener.
        NetWokeAgent.postAppVersion(object : JsonResponseHandler<AppUpdateData>() {
            override fun success(response: AppUpdateData) {
                findViewById<TextView>(R.id.tv_new_version).text = response.version
                // Compares against the same literal that tv_now_version displays.
                if (VersionUtil.checkVersion4Download("5.7.24", response.version)) {
                    findViewById<TextView>(R.id.tv_new_version).text = "更新至最新" + response.version
                    findViewById<TextView>(R.id.tv_new_version).setTextColor(Color.parseColor("#4989d2"))
                    findViewById<ConstraintLayout>(R.id.cl_new_version).setOnClickListener {

                        if (response.downloadUrl.isEmpty()) {
                            ToastUtil.shortToast("下载地址异常")
                            return@setOnClickListener
                        }
                        val fileUrl = response.downloadUrl
                        val fileName = response.downloadUrl.substring(
                            response.downloadUrl.lastIndexOf(
                                "/"
                            )
                        )
                        startDownload(fileUrl, fileName)
                    }
                }

            }

            override fun errNoFailed(r: ErrNoFailedResult?) {
            }

        })


    }


    /**
     * Hands the string to whichever activity handles ACTION_VIEW for that URI.
     */
    fun openUrl(uriStr: String) {
        val uri: Uri = Uri.parse(uriStr)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    /**
     * 开始下载
     * @param url 地址
     * @param fileName 名字
     */
    fun startDownload(url: String, fileName: String) {
        // The !! throws when getExternalFilesDir returns null, which it does when external storage
        // is unavailable.
        val task = DownloadTask.Builder(url, getExternalFilesDir("upgrade")!!)
            .setFilename(fileName)
            // the minimal interval millisecond for callback progress
            .setMinIntervalMillisCallbackProcess(30)
            // do re-download even if the task has already been completed in the past.
            .setPassIfAlreadyCompleted(false)
            .build()
        val activity = this
        // execute blocks until the download ends, so it runs on a separate thread rather than the
        // UI thread.
        Thread {
            task.execute(object : DownloadListener2() {
                override fun taskStart(task: DownloadTask) {
                    ToastUtil.shortToast("开始下载")
                }

                override fun taskEnd(
                    task: DownloadTask,
                    cause: EndCause,
                    realCause: Exception?
                ) {
                    // Errors, cancellations and every other non-COMPLETED cause end here without a
                    // message.
                    if (cause != EndCause.COMPLETED) {
                        return
                    }
                    // Rebuilds the path from the same directory and fileName that the task was
                    // built with.
                    VersionUtil.install(
                        activity,
                        File(getExternalFilesDir("upgrade")!!.path + "/" + fileName)
                    )
                }
            })
        }.start()
    }


    /**
     * 去应用市场评分
     */
    private fun pingfenAction() {
        // Builds the market link from the label that getApplicationName returns.
        val uri = Uri.parse("market://details?id=" + getApplicationName())
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(goToMarket)
    }

    /**
     * 获取应用标签
     */
    fun getApplicationName(): String {
        var packageManager: PackageManager? = null
        var applicationInfo: ApplicationInfo? = null

        // Looks up this app's own ApplicationInfo by packageName with no flags.
        try {
            packageManager = applicationContext.packageManager
            applicationInfo =
                packageManager!!.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }

        val applicationName = packageManager!!
            .getApplicationLabel(applicationInfo)
        return applicationName as String
    }

    /**
     * Each link stores its title and URL under panda_title and panda_web_url before starting
     * ReWebViewActivity, so both values are set when that activity starts; any other view id does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_privacy_policy -> {
                SPUtils.getInstance().put("panda_title", "隐私条款")
                SPUtils.getInstance().put("panda_web_url", HttpURLConstant.HOST_URL + "v4/article/info?id=1447")
                startActivity(Intent(this, ReWebViewActivity::class.java))
            }
            R.id.tv_protocol_action -> {
                SPUtils.getInstance().put("panda_title", "用户协议")
                SPUtils.getInstance().put("panda_web_url", HttpURLConstant.HOST_URL + "v4/article/info?id=105")
                startActivity(Intent(this, ReWebViewActivity::class.java))
            }
            else -> {
            }
        }
    }


}
