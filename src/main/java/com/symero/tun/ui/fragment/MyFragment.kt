/*
 * Shows the signed-in user's profile tab: the avatar, a masked account name, an unread-message
 * badge and a badge that counts active downloads plus pending game updates. initRequest refreshes
 * data from the network when the view is created, on each onResume and on pull-to-refresh. When
 * user info arrives, the response is persisted with the stored token kept, and initUI redraws the
 * name, the avatar and the download badge. showDown recomputes that badge from four triggers: the
 * update-list LiveData, ObservableCenter notifications, EventBus CancelDownloadEvent and initUI.
 * Changing the avatar chains a permission request, an image picker, compression, a cloud upload, a
 * server update and a reload of the image.
 */
package com.symero.tun.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.symero.tun.R
import com.symero.tun.base.RxLazyFragment
import com.symero.tun.common.constant.Config
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.retrofit.RetrofitHelper
import com.symero.tun.common.utils.ButtonUtils
import com.symero.tun.common.utils.FileUtil
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.core.GameUpdateManager
import com.symero.tun.event.CancelDownloadEvent
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.MessageUnreadCountData
import com.symero.tun.model.ShareInfoData
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.modelaction.GameDownloadAction
import com.symero.tun.observer.ObservableCenter
import com.symero.tun.ui.activity.DownloadActivity
import com.symero.tun.ui.activity.HelpSupportActivity
import com.symero.tun.ui.activity.MessageActivity
import com.symero.tun.ui.activity.MoreSettingActivity
import com.symero.tun.utils.ConstantUtil
import com.symero.tun.utils.ToastUtil
import com.symero.tun.xputils.rx.normalContextAutoDispose
import com.symero.tun.xputils.rx.rxRequestPermissionWithUsage
import com.symero.tun.xputils.rx.uploadToTencentCloud
import com.quaratia.rxandroidextensions.activity.ActivityResult
import com.quaratia.rxandroidextensions.activity.PermissionResult
import com.quaratia.rxandroidextensions.rxStartActivityForResult

import java.io.File
import java.util.Observable
import java.util.Observer

import kotlinx.android.synthetic.main.fragment_mine.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import top.zibin.luban.Luban

/**
 * 我的
 */
class MyFragment : RxLazyFragment(), Observer, View.OnClickListener,
    EasyPermissions.PermissionCallbacks {

    /**
     * Created in finishCreateView and used only by share(), which shows it while the share request
     * runs.
     */
    private var mLoading: Dialog? = null
    private val TAG = MyFragment::class.qualifiedName

    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
        LogUtils.i("权限被拒绝")
        // Opens the app-settings dialog only when a permission in perms is permanently denied,
        // because asking again would show no system prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {
        LogUtils.i("权限通过")
    }

    override fun finishCreateView(state: Bundle?) {
        super.finishCreateView(state)
        // Pushes the content down by the status bar height returned for the host activity.
        layout_mine.setPadding(0, StatusBarUtils.getStatusBarHeight(mActivity!!), 0, 0)
        // Starts delivery of shared broadcasts to update(); onDestroy removes this observer.
        ObservableCenter.observerable.addObserver(this)
        initPullRefresh()
        // The loading dialog cannot be dismissed by touching outside it.
        mLoading = Dialog(context!!, R.style.app_dialog)
        mLoading!!.setContentView(LayoutInflater.from(context).inflate(R.layout.widget_loading, null))
        mLoading!!.setCanceledOnTouchOutside(false)
        iv_setting.setOnClickListener(this)
        iv_user_avater.setOnClickListener(this)
        tv_message.setOnClickListener(this)
        tv_call_center.setOnClickListener(this)
        tv_shara_action.setOnClickListener(this)
        tv_download_action.setOnClickListener(this)

        //豌豆荚包屏蔽分享功能
        if (Config.FLAVOR.contains("wandoujia")) {
            // This is a substring match, so any flavor name containing "wandoujia" hides the share
            // row.
            cl_shara.visibility = View.GONE
        }

        // The download row is hidden regardless of flavor.
        cl_download.visibility = View.GONE

        initRequest()
        initObserver()
    }

    private fun initObserver() {
        //观察要更新的游戏数量
        GameUpdateManager.getShouldUpdateGameInfoData().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // The emitted value is ignored; showDown reads the LiveData's current value itself.
            // Binding to viewLifecycleOwner stops delivery when the view is destroyed.
            showDown()
        })
    }

    //刷新监听
    private fun initPullRefresh() {
        appListSrl.setColorSchemeColors(
            resources.getColor(R.color.color_blue),
            resources.getColor(R.color.color_orange),
            resources.getColor(R.color.color_green),
            resources.getColor(R.color.color_yellow),
            resources.getColor(R.color.color_pink)
        )
        // A pull reruns all of initRequest; only the user-info handler's end() stops the spinner.
        appListSrl.setOnRefreshListener({ initRequest() })
    }

    override fun onResume() {
        super.onResume()
        initRequest()
    }

    /**
     * Fires three independent requests: the update-list reload, user info and the unread count.
     * Their completion order is not fixed.
     */
    override fun initRequest() {
        GameUpdateManager.loadShouldUpdateGameInfo()//拉取更新信息
        NetWokeAgent.postUserInfo(object : JsonResponseHandler<UserLoginInfo>() {
            override fun success(response: UserLoginInfo) {
                //保留当前登录的 token
                response.token = UserLoginInfo.getCurrent()!!.token
                response.persisted()
                initUI()
            }

            override fun end() {
                super.end()
                // The null check covers a callback that arrives after the view is gone, when
                // synthetic view lookup yields null.
                if (appListSrl != null) {
                    appListSrl.isRefreshing = false
                }
            }
        })
        NetWokeAgent.postMessageUnreadCount(object : JsonResponseHandler<MessageUnreadCountData>() {
            // Returning false opts this background badge request out of the handler's toast
            // behavior.
            override fun showToast(): Boolean {
                return false
            }

            override fun success(response: MessageUnreadCountData) {
                if (down_msg != null) {
                    // A count of 3 shows "3", and zero or less hides the badge; unlike the
                    // download badge, this one has no cap.
                    if (response.count > 0) {
                        down_msg.text = response.count.toString()
                        down_msg.visibility = View.VISIBLE
                    } else {
                        down_msg.visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun update(observable: Observable, o: Any) {
        // Only notifications whose string form equals DOWNLOAD_BUBBLE refresh the badge; anything
        // else sent through ObservableCenter is ignored.
        if (o.toString() == ConstantUtil().DOWNLOAD_BUBBLE) {
            if (down_size_tv != null) {
                showDown()
            }
        }
    }

    private fun showDown() {
        //正在下载界面的游戏数量
        val downloadSize = GameDownloadAction.gameDownloadQueryAll()

        //需要更新的游戏
        val shouldUpdateGameInfoSize = GameUpdateManager.getShouldUpdateGameInfoData().value?.size ?: 0

        // For example, 2 downloads and 5 updates show "7", while 60 and 40 make 100 and show
        // "99+". When both are zero, the badge is hidden.
        if (downloadSize > 0 || shouldUpdateGameInfoSize > 0) {
            down_size_tv.visibility = View.VISIBLE

            val total = downloadSize + shouldUpdateGameInfoSize

            down_size_tv.text = if (total < 100) total.toString() else "99+"

        } else {
            down_size_tv.visibility = View.GONE
        }
    }

    fun initUI() {
        if (iv_user_avater != null) {
            // An empty avatar field shows the default icon. Otherwise the loader gets the URL,
            // with the current drawable and the default icon as its other two images.
            if (TextUtils.isEmpty(UserLoginInfo.getCurrent()!!.avatar)) {
                iv_user_avater.setImageResource(R.mipmap.icon_avatar_default)
            } else {
                val mImageLoader = ImageLoaderUtil.getImageLoader()
                mImageLoader?.loadImageViewCircleCrop(
                    context,
                    UserLoginInfo.getCurrent()!!.avatar,
                    iv_user_avater,
                    iv_user_avater.drawable,
                    R.mipmap.icon_avatar_default
                )
            }
        }

        // Picks the WeChat nickname if it is non-empty, else the phone if it is non-empty, else
        // the username. Only the latter two can be masked.
        if (TextUtils.isEmpty(UserLoginInfo.getCurrent()!!.wechatNickname)) {
            val username = if (UserLoginInfo.getCurrent()!!.phone.isNotEmpty()) {
                UserLoginInfo.getCurrent()!!.phone
            } else {
                UserLoginInfo.getCurrent()!!.username
            }
            // 纯数字的账号中间四位用 * 遮挡
            profile_username?.text = if (TextUtils.isDigitsOnly(username) && username.length >= 3) {
                // For an all-digit name, positions 3 to 6 become "****", so "13812345678" shows as
                // "138****5678". StringBuffer clamps an end past the length, so "12345" becomes
                // "123****"; a name shorter than three digits shows as it is.
                StringBuffer(username).replace(3, 7, "****")
            } else {
                username
            }
        } else {
            profile_username?.text = UserLoginInfo.getCurrent()!!.wechatNickname
        }

        // Refreshes the download badge after each user-info update.
        if (down_size_tv != null) {
            showDown()
        }

    }

    override fun onClick(v: View?) {
        // Drops taps that ButtonUtils reports as a fast double click, so one tap cannot start two
        // activities or requests.
        if (ButtonUtils.isFastDoubleClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_setting -> {
                settingAction()
            }
            R.id.iv_user_avater -> {
                setUserImage()
            }
            R.id.tv_message -> {
                messageAction()
            }
            R.id.tv_shara_action -> {
                share()
            }
            R.id.tv_download_action -> {
                downloadAction()
            }
            R.id.tv_call_center -> {
                callCenterAction()
            }
        }
    }

    private fun setUserImage() {
        val title = resources.getString(R.string.avatar_permission_title)
        val usage = resources.getString(R.string.avatar_permission_usage)
        // The usage string is formatted with the app's label as its argument. The picker opens
        // only if the grant list is non-empty; otherwise the denial is just logged.
        rxRequestPermissionWithUsage(
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            title,
            String.format(
                usage, requireContext().packageManager
                    .getApplicationLabel(requireContext().applicationInfo).toString()
            )
        ).subscribe { result: PermissionResult ->
            if (result.grantPermissionList.isNotEmpty()) {
                choosePhoto()
            } else {
                Log.w(TAG, "get permission \"read external storage\" failed")
            }
        }

    }

    private fun choosePhoto() {
        val action = Intent(Intent.ACTION_PICK, null)
        action.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        rxStartActivityForResult(action).subscribe { result: ActivityResult ->
            if (result.isOk) {
                // A cancelled pick, a missing URI or a URI that FileUtil cannot resolve to a path
                // ends the flow silently.
                val uri: Uri = result.data?.data ?: return@subscribe
                val path = FileUtil.getFilePathByUri(requireContext(), uri) ?: return@subscribe
                uploadAvatar(File(path))
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun uploadAvatar(file: File) {
        // Luban compresses the picked file, leaving images of 1024 KB or less as they are, and
        // get()[0] takes the first output. uploadToTencentCloud(1) turns it into a URL, which
        // updateAvatarUrl then sends. An error at any stage reaches the failure toast below.
        io.reactivex.Observable.just(file)
            .map { Luban.with(context).load(it).ignoreBy(1024).get()[0] }
            // 1 为头像上传类型
            .uploadToTencentCloud(1)
            .flatMap { url ->
                RetrofitHelper.v4Service.updateAvatarUrl(url).map { result ->
                    if (result.isOk) {
                        // A server rejection only toasts its message. The URL is still passed on,
                        // so the new image is shown locally either way.
                        Log.d(TAG, "upload avatar url successfully")
                    } else {
                        ToastUtil.shortToast(result.msg)
                    }
                    url
                }
            }.normalContextAutoDispose(this).subscribe({ url ->
                ImageLoaderUtil.getImageLoader()?.let {
                    // The image view is looked up through view at delivery time, not through a
                    // reference captured when the upload started.
                    it.loadImageViewCircleCrop(
                        context,
                        url,
                        view?.findViewById<ImageView>(R.id.iv_user_avater),
                        view?.findViewById<ImageView>(R.id.iv_user_avater)!!.drawable,
                        R.mipmap.icon_avatar_default
                    )
                }
            }, {
                ToastUtil.shortToast("头像上传失败")
                it.printStackTrace()
            })
    }

    companion object {
        fun newInstance(): MyFragment {
            return MyFragment()
        }
    }


    override fun getLayoutId(): Int = R.layout.fragment_mine


    //进入设置
    private fun settingAction() {
        // Needs the fragment attached to an activity because of the !!.
        MoreSettingActivity.toMoreSettingActivity(activity!!)
    }

    //进入消息
    private fun messageAction() {
        this.startActivity(Intent(activity, MessageActivity::class.java))
    }

    //进入帮助与反馈
    private fun callCenterAction() {
        HelpSupportActivity.toHelpSupportActivity(activity!!)
    }

    //分享
    private fun share() {
        // Fetches share info on each tap. begin() and end() show and dismiss the loading dialog
        // around the request.
        NetWokeAgent.postShareInfo(object : JsonResponseHandler<ShareInfoData>() {
            override fun success(response: ShareInfoData) {
                val mIntent = Intent(Intent.ACTION_SEND)
                mIntent.type = "text/plain"
                // 只使用第一条分享信息
                response.list.forEach { item: ShareInfoData.ShareItem ->
                    if (item.url.isNotEmpty() && item.title.isNotEmpty() && item.desc.isNotEmpty()) {
                        mIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            StringBuffer().append(item.title + "\n").append(item.desc + "\n")
                                .append(item.url).toString()
                        )
                        startActivity(Intent.createChooser(mIntent, "分享"))
                    }
                    // This return leaves success() after the first item. If that item lacks a url,
                    // title or desc, nothing is shared, even when later items are complete.
                    return
                }
            }

            override fun begin() {
                super.begin()
                mLoading!!.show()
            }

            override fun end() {
                super.end()
                mLoading!!.dismiss()
            }
        })

    }

    //下载界面
    private fun downloadAction() {
        this@MyFragment.startActivity(Intent(activity, DownloadActivity::class.java))
    }

    /**
     * Copies the URL of the first item whose platform is "WEXIN_FRIENDS" to the clipboard with a
     * null label, shows a toast and stops. If no item matches, nothing happens.
     */
    private fun shareCopy(data: MutableList<ShareInfoData.ShareItem>) {
        data.forEach {
            if (it.platform == "WEXIN_FRIENDS") {
                (activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText(
                        null,
                        it.url
                    )
                )
                ToastUtil.shortToast("链接已复制到剪切板")
                return
            }
        }
    }

    /**
     * MAIN thread mode lets the handler touch views. The null check covers events that arrive
     * while no view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelDownloadEvent(event: CancelDownloadEvent) {
        if (down_size_tv != null) {
            showDown()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens in onCreate, not on view creation, so events can arrive before the
        // view exists or after it is gone.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // java.util.Observable ignores a repeated addObserver of the same observer, so a view
        // created again does not register twice.
        ObservableCenter.observerable.deleteObserver(this)
    }
}
