/*
 * Installs a locally stored split package, choosing the apks or xapk installer by file name and
 * reporting progress back to a list row. Each installer runs its stream on the IO scheduler and
 * delivers events on the main thread. Progress events update the shared GameListData item and send
 * a Message to the caller's Handler, with arg1 holding the percent and arg2 the row position.
 * Errors set the item to STATE_ERROR and show a toast. On Android above Q, an xapk install first
 * checks the install-packages permission and shows a confirm dialog in place of installing when it
 * is missing.
 */
package com.symero.tun.xputils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import com.symero.tun.R
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.common.constant.GameItemStatus
import com.symero.tun.model.GameListData
import com.symero.tun.ui.widget.dialog.GeneralConfirmDialog
import com.symero.tun.utils.ToastUtil
import com.belvitec.sharedcommon.tool.apksinstaller.ApksInstallException
import com.belvitec.sharedcommon.tool.apksinstaller.ApksInstaller
import com.quaratia.xapkinstaller.XApkInstallException
import com.quaratia.xapkinstaller.XApkInstaller
import com.quaratia.rxandroidextensions.rxRequestInstallPackagesPermission
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ViewUtils {

    /**
     * 根据安装包路径，识别 apks/xapk
     * @param xApkPath 安装包本地路径
     */
    fun installSpecialApk(mContext: Activity, xApkPath: String, gameItem: GameListData, position: Int, handler: Handler) {
        // A path ending in ".apks" goes to the apks installer, and every other path is treated as
        // xapk.
        if (xApkPath.endsWith(".apks")) {
            // The cast needs the Activity to be an RxBaseActivity; any other Activity throws
            // ClassCastException here.
            installApks(mContext as RxBaseActivity, xApkPath, gameItem, position, handler)
        } else {
            // The RxBaseActivity static type selects the overload that checks the install
            // permission before installing.
            installXApk(mContext as RxBaseActivity, xApkPath, gameItem, position, handler)
        }
    }

    /**
     * apks 安装处理方法
     * @param apksPath 安装包本地路径
     */
    fun installApks(mContext: Activity, apksPath: String, gameItem: GameListData, position: Int, handler: Handler) {
        // Constructing the installer does not start work; the chain runs only once subscribe is
        // called below.
        ApksInstaller(apksPath, mContext).install()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ percent ->
                when (percent.state) {
                    // Writing progress is sent as what = 0, the same code the xapk unzip stage
                    // uses, so one handler can update the row for both formats.
                    ApksInstaller.STATE_WRITING -> {
                        val msg = Message()
                        msg.what = 0
                        msg.arg1 = percent.percent
                        msg.arg2 = position
                        handler.sendMessage(msg)
                        // The percent is also kept on the item so the row can show it again when
                        // it is rebound.
                        gameItem.progress = percent.percent
                    }
                    // Only the state changes here; progress keeps whatever the last writing event
                    // set.
                    ApksInstaller.STATE_DONE -> {
                        gameItem.state = GameItemStatus.STATE_INSTALL
                    }
                    // START resets progress to 0 so a retried item does not show the percent from
                    // its earlier attempt.
                    ApksInstaller.STATE_START -> {
                        gameItem.progress = 0
                        gameItem.state = GameItemStatus.STATE_UNZIPPING
                    }
                    else -> {
                    }
                }
            }, { err ->
                if (err is ApksInstallException) {
                    val errorCode = err.errorCode
                    err.printStackTrace()
                } else {
                    err.printStackTrace()
                }
                // Every error ends here with STATE_ERROR and a toast, whatever its type.
                gameItem.state = GameItemStatus.STATE_ERROR
                ToastUtil.shortToast("安装失败")
            })
    }

    /**
     * xapk 安装处理方法
     * @param xApkPath 安装包本地路径
     */
    fun installXApk(mContext: Activity, xApkPath: String, gameItem: GameListData, position: Int, handler: Handler) {
        // Casting to RxBaseActivity routes this call into the permission-checking overload, so a
        // non-RxBaseActivity caller fails with ClassCastException.
        installXApk(mContext as RxBaseActivity, xApkPath, gameItem, position, handler)
    }

    /**
     * xapk 安装处理方法
     * @param xApkPath 安装包本地路径
     */
    fun installXApk(mContext: RxBaseActivity, xApkPath: String, gameItem: GameListData, position: Int, handler: Handler) {
        // Build.VERSION_CODES.Q is API 29, so the check applies from API 30 upward, and only when
        // the app cannot yet request installs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !mContext.packageManager.canRequestPackageInstalls()) {
            val contentString = mContext.getString(R.string.hint_request_install_packages_permission)
            val confirmString = mContext.getString(R.string.dialog_to_turn_on)
            GeneralConfirmDialog(mContext)
                .setConfirmText(confirmString)
                .setContent(contentString)
                .setConfirmAsDefault(true)
                .setOnClickListener(object : GeneralConfirmDialog.OnClickListener {
                    override fun confirm() {
                        // After the permission result, only a toast is shown; the install is not
                        // started from this callback, so the user has to trigger it again.
                        mContext.rxRequestInstallPackagesPermission().subscribe { isGranted: Boolean ->
                            if (isGranted) {
                                ToastUtil.shortToast("授权成功")
                            } else {
                                ToastUtil.shortToast("授权失败")
                            }
                        }
                    }

                    override fun cancel() {
                    }
                })
                .show()
        } else {
            // The cast to Context selects the overload that does the install; without it the call
            // would resolve to this same method and recurse.
            installXApk(mContext as Context, xApkPath, gameItem, position, handler)
        }
    }

    /**
     * xapk 安装处理方法
     * @param xApkPath 安装包本地路径
     */
    fun installXApk(mContext: Context, xApkPath: String, gameItem: GameListData, position: Int, handler: Handler) {
        // The xapk stream is wired with the same threading as the apks one, so the handler and the
        // item are only touched on the main thread.
        XApkInstaller(xApkPath, mContext).install()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ percent ->
                when (percent.state) {
                    // Unzip progress uses what = 0 and is stored on the item, as the apks writing
                    // stage is.
                    XApkInstaller.STATE_UNZIP -> {
                        val msg = Message()
                        msg.what = 0
                        msg.arg1 = percent.percent
                        msg.arg2 = position
                        handler.sendMessage(msg)
                        gameItem.progress = percent.percent
                    }
                    // OBB copy progress is sent as what = 1 and is not stored on the item, so
                    // gameItem.progress keeps the last unzip percent.
                    XApkInstaller.STATE_COPY_OBB -> {
                        val msg = Message()
                        msg.what = 1
                        msg.arg1 = percent.percent
                        msg.arg2 = position
                        handler.sendMessage(msg)
                    }
                    XApkInstaller.STATE_DONE -> {
                        gameItem.state = GameItemStatus.STATE_INSTALL
                    }
                    XApkInstaller.STATE_START -> {
                        gameItem.progress = 0
                        gameItem.state = GameItemStatus.STATE_UNZIPPING
                    }
                    else -> {
                    }
                }
            }, { err ->
                if (err is XApkInstallException) {
                    val errorCode = err.errorCode
                    err.printStackTrace()
                } else {
                    err.printStackTrace()
                }
                // As in the apks path, every failure ends with STATE_ERROR and the same toast,
                // whatever the exception type.
                gameItem.state = GameItemStatus.STATE_ERROR
                ToastUtil.shortToast("安装失败")
            })
    }


}
