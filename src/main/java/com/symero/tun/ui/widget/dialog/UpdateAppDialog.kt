/*
 * Full-screen update prompt that shows an AppUpdateData's version and notes, then either downloads
 * the APK itself or sends the user to a market, depending on the build flavor. The constructor's
 * updateType is a forced-update flag that hides both cancel controls. downloadUpdate drives an
 * AppUpdater whose callbacks swap the update button for a progress panel, keep a percentage label
 * current and close the dialog on finish, cancel or error. The optional CancelListener is told
 * about cancel and failure paths but not about a finished download. View fields are filled only in
 * onCreate, so onClick and downloadUpdate must run after it.
 */
package com.symero.tun.ui.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.king.app.updater.AppUpdater
import com.king.app.updater.UpdateConfig
import com.king.app.updater.callback.UpdateCallback
import com.symero.tun.R
import com.symero.tun.common.constant.Config
import com.symero.tun.model.AppUpdateData
import com.symero.tun.utils.ToastUtil
import com.symero.tun.utils.VersionUtil
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat

class UpdateAppDialog constructor(context: Context, updateType: Boolean, updateData: AppUpdateData) : Dialog(context), View.OnClickListener {

    interface CancelListener {
        fun cancel()
    }

    /**
     * True means a forced update, in which case onCreate hides ivCancel and tvCancelUpdate.
     */
    private var updateType = false
    private var appUpdateData = AppUpdateData()
    /**
     * Optional, and every call uses ?., so a null listener simply means nobody is notified.
     */
    private var mClickListener: UpdateAppDialog.CancelListener? = null


    /**
     * These stay null until onCreate binds them; later code dereferences them with !!.
     */
    private var tvVersion: TextView? = null
    private var tvUpdateContent: TextView? = null
    private var barUpdata: ProgressBar? = null
    private var clProgressBar: ConstraintLayout? = null
    private var tvUpdating: TextView? = null
    private var tvCancelUpdate: TextView? = null
    private var btnUpdata: Button? = null
    private var ivCancel: ImageView? = null

    init {
        this.updateType = updateType
        this.appUpdateData = updateData
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_custom, null))

        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        tvVersion = findViewById(R.id.tv_version)
        tvUpdateContent = findViewById(R.id.tv_update_content)
        barUpdata = findViewById(R.id.bar_updata)
        clProgressBar = findViewById(R.id.cl_progress_bar)
        tvUpdating = findViewById(R.id.tv_updating)
        tvCancelUpdate = findViewById(R.id.tv_cancel_update)
        btnUpdata = findViewById(R.id.btn_updata)
        ivCancel = findViewById(R.id.iv_cancel)


        tvVersion!!.text = appUpdateData.version
        // Lets long update notes scroll inside the TextView instead of being cut off.
        tvUpdateContent!!.movementMethod = ScrollingMovementMethod.getInstance()
        tvUpdateContent!!.text = appUpdateData.updateMsg

        if (updateType) {//强制更新 不显示取消按钮
            ivCancel!!.visibility = View.GONE
            tvCancelUpdate!!.visibility = View.GONE
        } else {
            ivCancel!!.visibility = View.VISIBLE
            tvCancelUpdate!!.visibility = View.VISIBLE
        }

        tvCancelUpdate!!.setOnClickListener(this)
        btnUpdata!!.setOnClickListener(this)
        ivCancel!!.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Both cancel controls notify the listener first and then close.
            R.id.tv_cancel_update,
            R.id.iv_cancel -> {
                mClickListener?.cancel()
                dismiss()
            }
            R.id.btn_updata -> {
                // The button label is used as a completion marker: onFinish sets it to the success
                // string, and a press after that only closes.
                if (TextUtils.equals(btnUpdata!!.text, context.resources.getString(R.string.text_update_success))) {
                    mClickListener?.cancel()
                    dismiss()
                } else {
                    // Flavors whose name contains "official" download in-app from downloadUrl; any
                    // other flavor opens the market and leaves the dialog open.
                    if (Config.FLAVOR.contains("official")) {
                        downloadUpdate(appUpdateData.downloadUrl)
                    } else {
                        VersionUtil.goMarketToDownload()
                    }
                }
            }
        }
    }

    /**
     * Dismisses only when the context is an Activity that is not finishing; with a non-Activity
     * context this does nothing.
     */
    private fun dismissIfActivityValid() {
        if (context is Activity) {
            if (!(context as Activity).isFinishing) {
                dismiss()
            }
        }
    }

    fun downloadUpdate(url: String) {
        // 检查更新、下载文件
        val config = UpdateConfig()
        config.url = url
        // With an empty url it shows a toast, dismisses, notifies the listener and starts no
        // download.
        if (url.isEmpty()) {
            ToastUtil.shortToast("下载地址异常")
            dismiss()
            mClickListener?.cancel()
            return
        }
        // Every download is saved under this same fixed file name.
        config.filename = "xiongmao.apk"
        AppUpdater(context, config)
                .setUpdateCallback(object : UpdateCallback {
                    // Shows the panel at 100% and hides the button, then closes if the host
                    // allows; the listener is not called here.
                    override fun onFinish(file: File) {
                        btnUpdata!!.text = context.resources.getString(R.string.text_update_success)
                        clProgressBar!!.visibility = View.VISIBLE
                        btnUpdata!!.visibility = View.GONE
                        tvUpdating!!.text = "正在升级(100%)"
                        dismissIfActivityValid()
                    }

                    // Only warns when a download is already running; no second download is started
                    // from here.
                    override fun onDownloading(isDownloading: Boolean) {
                        if (isDownloading) {
                            ToastUtil.shortToast("已在下载中,请勿重复下载")
                        }
                    }

                    override fun onCancel() {
                        ToastUtil.shortToast("已取消")
                        dismissIfActivityValid()
                        mClickListener?.cancel()
                    }

                    // Updates only when isChange is set. Example: progress 1, total 3 gives
                    // 33.333… and the label "正在升级(33.33%)".
                    override fun onProgress(progress: Long, total: Long, isChange: Boolean) {
                        if (isChange) {
                            barUpdata!!.max = total.toInt()
                            barUpdata!!.progress = progress.toInt()
                            tvUpdating!!.text = "正在升级(" + format((progress.toFloat() / total) * 100.0) + "%)"
                        }
                    }

                    // Unlike onFinish and onCancel, this dismisses without checking the host
                    // Activity.
                    override fun onError(e: Exception) {
                        ToastUtil.shortToast("下载失败")
                        dismiss()
                        mClickListener?.cancel()
                    }

                    // Resets the bar and hides the button, so it cannot be pressed again during
                    // the download.
                    override fun onStart(url: String) {
                        barUpdata!!.progress = 0
                        clProgressBar!!.visibility = View.VISIBLE
                        btnUpdata!!.visibility = View.GONE
                    }
                }).start()
    }

    /**
     * Pattern "0.00" with HALF_UP always gives two decimals, so 25.0 becomes "25.00".
     */
    private fun format(number: Double): String {
        val format = DecimalFormat("0.00")
        format.roundingMode = RoundingMode.HALF_UP
        return format.format(number)
    }

    /**
     * Returns the dialog so calls can be chained.
     */
    fun setCancelListener(listener: UpdateAppDialog.CancelListener): UpdateAppDialog {
        mClickListener = listener
        return this
    }

    /**
     * super is never called, so Dialog's default key handling is skipped: back returns false (not
     * handled here) and every other key returns true (consumed).
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 返回键不做处理
        return keyCode != KeyEvent.KEYCODE_BACK
    }
}
