/*
 * Builds the settings screen: it styles the navbar and status bar, shows the saved state of the
 * "gonggao" toggle and the combined size of three storage folders, and routes taps from one shared
 * click listener to each action by view id. Clearing the cache asks for confirmation, cancels
 * every tracked download, deletes app data, then recomputes the size label from the same folders.
 * Logout posts a request through NetWokeAgent, shows a loading overlay between the request's begin
 * and end callbacks, and runs LoginManger.exitLogin only on success.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.utils.LoadingUtils
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.download.DownloadManager
import com.symero.tun.event.CancelDownloadAllEvent
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.modelaction.GameDownloadAction
import com.symero.tun.ui.LoginManger
import com.symero.tun.ui.widget.NavBarView
import com.symero.tun.utils.CleanupCache
import com.symero.tun.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_moresetting.*

import org.greenrobot.eventbus.EventBus

class MoreSettingActivity : BaseNavbarActivity() ,View.OnClickListener{
    override fun nabBarTitle() = resources.getString(R.string.title_setting)

    override fun initToolBar() {
        super.initToolBar()
        findViewById<NavBarView>(R.id.navbar).setBackgroundResource(R.color.bg_more_setting_title)
        findViewById<NavBarView>(R.id.navbar).setBackImageResource(R.mipmap.icon_back_white)
        findViewById<NavBarView>(R.id.navbar).setTitleColor(R.color.text_white)
        // The status bar gets the same color as the navbar background, so the two read as one
        // colored band.
        StatusBarUtils.setStatusBarColor(this, R.color.bg_more_setting_title)
    }


    override fun initChildView(savedInstanceState: Bundle?) {
        // The toggle state lives in the private prefs file "gonggaopush" under key "gonggao";
        // gonggaoAction writes the same file and key, and a never-saved value reads as false
        // (unchecked).
        val sp = getSharedPreferences("gonggaopush",  Context.MODE_PRIVATE)
        val gg = sp.getBoolean("gonggao", false)
        ongame_action.setChecked(gg)
        // 设置缓存大小
        tv_clean_cache.setText(dataSize)
        // Every clickable view shares this activity as its listener; onClick tells them apart by
        // view id.
        ongame_action.setOnClickListener(this)
        switch_double_channel.setOnClickListener(this)
        tv_clean_cache_start.setOnClickListener(this)
        tv_remove_account.setOnClickListener(this)
        tv_permission_setting.setOnClickListener(this)
        tv_aboutus_action.setOnClickListener(this)
        btn_exit_login.setOnClickListener(this)
        tv_start_double_channel_hint.setOnClickListener(this)

        window.statusBarColor = ContextCompat.getColor(this, R.color.primary_text_default_material_dark)
        //设置android.view.WindowManager.LayoutParams 中的 FLAG_LIGHT_STATUS_BAR 或SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 亮色变暗色
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.ongame_action -> gonggaoAction()
            R.id.tv_clean_cache_start -> clearhuancunAction()
            R.id.tv_remove_account -> openAccountRemovingPage()
            R.id.tv_permission_setting -> openPermissionSettingsPage()
            R.id.tv_aboutus_action -> aboutusAction()
            R.id.btn_exit_login -> exitLogin()
            R.id.tv_start_double_channel_hint -> doubleChannelHint()
        }
    }

    private fun openPermissionSettingsPage(){
        val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", packageName, null)
        intent.setData(uri)
        // The intent targets the system app-details page for this package; if starting it throws,
        // for example because no activity handles it, the error is logged and a toast is shown
        // instead.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
         try {
            startActivity(intent)
        }catch (e:Exception){
             e.printStackTrace()
             ToastUtil.shortToast("打开权限设置失败")
         }
    }

    private fun openAccountRemovingPage(){
        startActivity(Intent(this,AccountRemovingActivity::class.java))
    }

    private fun clearhuancunAction() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("提示")
        dialog.setMessage("是否清空缓存")
        // Only a positive button is set, so dismissing the dialog leaves everything untouched.
        dialog.setPositiveButton(
            "确定"
        ) { dialog, which ->
            cancelDownload()
            // Downloads are cancelled before the data folders are deleted, and the label is then
            // rebuilt from the same folders dataSize measures.
            CleanupCache.cleanApplicationDataNoSP(
                this,
                DownloadManager.FILE_PATH
            )
            tv_clean_cache.setText(dataSize)
        }
        dialog.show()
    }

    private fun cancelDownload() {
        // The global download flag is switched off and all downloads are paused before each
        // tracked entry is cancelled and its stored record deleted by update id.
        App.mInstance.isDownload = false
        DownloadManager.getInstance().pauseDownloadALL()
        val sets = App.mInstance.setGameDowns.values
        val iterator = sets.iterator()
        while (iterator.hasNext()) {
            val it = iterator.next()
            DownloadManager.getInstance().cancelDownload(it.info, it.update.packageName, this)
            GameDownloadAction.gameDownloadDelectItme(it.update.id)
        }
        // The map is cleared only after the loop has finished iterating its values, and the posted
        // CancelDownloadAllEvent lets other subscribers react to the cleared state.
        App.mInstance.setGameDowns.clear()
        EventBus.getDefault().post(CancelDownloadAllEvent())
    }

    fun gonggaoAction() {
        val sharedPreferences = getSharedPreferences("gonggaopush", MODE_PRIVATE)
        val edit = sharedPreferences.edit()
        // Stores whatever isChecked reports at click time; commit writes synchronously.
        edit.putBoolean("gonggao", ongame_action.isChecked)
        edit.commit()
    }

    fun aboutAction() {
        val uri = Uri.parse("market://details?id=" + applicationName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    // 获取应用程序名称
    val applicationName: String
        get() {
            val packageManager =
                applicationContext.packageManager
            var packageInfo: ApplicationInfo? = null
            try {
                // A NameNotFoundException is swallowed, leaving packageInfo null when it reaches
                // getApplicationLabel.
                packageInfo = packageManager.getApplicationInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return packageManager.getApplicationLabel(packageInfo) as String
        }

    private fun aboutusAction() {
        startActivity(Intent(this,AboutUsActivity::class.java))
    }

    private fun doubleChannelHint() {
        DoubleChannelWebActivity.toDoubleChannelWebActivity(this)
    }

    private val dataSize: String
         get() {
            val filesDir = filesDir
            val cacheDir = cacheDir
             val files =  App.app.deviceContext.getExternalFilesDir("games")
             // Sizes of the internal files folder, the cache folder and the external "games"
             // folder are added as a Double; for example 2048 + 1024 + 0 gives 3072, which
             // getFormatSize turns into the label text.
             var totalSize = 0.0
            totalSize += CleanupCache.getDirSize(filesDir)
            totalSize += CleanupCache.getDirSize(cacheDir)
             totalSize+=CleanupCache.getDirSize(files)
            return CleanupCache.getFormatSize(totalSize)
        }



    /**
     * One loading helper is shared by the begin and end callbacks of the logout request.
     */
    private val mLoadingUtils = LoadingUtils()

    private fun exitLogin() {
        NetWokeAgent.postUserLogout(object : SimpleJsonResponseHandler() {
            override fun success() {
                // Only a successful response triggers the local logout; other outcomes run no
                // logout step here.
                LoginManger.exitLogin(this@MoreSettingActivity)
            }

            override fun begin() {
                super.begin()
                // The overlay covers cl_content from the moment the request begins until end hides
                // it.
                mLoadingUtils.showLoading(cl_content, R.color.transparency_80)
            }

            override fun end() {
                super.end()
                mLoadingUtils.hideLoading()
            }
        })
    }

    override fun getChlidLayoutId(): Int {
        return R.layout.activity_moresetting
    }

    companion object {
        fun toMoreSettingActivity(context: Context) {
            // Starts the screen from any context without extras.
            context.startActivity(Intent(context,MoreSettingActivity::class.java))
        }
    }
}
