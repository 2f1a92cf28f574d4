/*
 * Runs the acceleration screen for one selected game area. It reads the stored selection from
 * Panda2ViewModel, asks for VPN permission, starts VpnFdService, and shows progress, latency,
 * packet loss and connection time. Work flows in one direction: the activity calls methods on the
 * view model, and the view model answers by setting LiveData values. The observers for those
 * values, registered in initData, update views or dispatch numbered events through onEvent. The
 * stored game selection (GameListSelectAction) and the companion's mGameAreaList are shared with
 * the screens that open this one through toPandaActivity.
 */
package com.symero.tun.ui.mvvm.panda

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.bg.VpnFdService
import com.symero.tun.common.SnackbarUtils
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.common.utils.LoadingUtils
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.utils.CommonUtil
import com.symero.tun.xputils.ScreenUtils
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.core.DataStore
import com.symero.tun.event.GameSpeedingEvent
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.ConnectStopData
import com.symero.tun.model.GameAreaData
import com.symero.tun.model.ShareInfoData
import com.symero.tun.modelaction.GameListSelectAction
import com.symero.tun.modelaction.GameNoticeAction
import com.symero.tun.modelaction.GameProfileAction
import com.symero.tun.modelite.GameSelectItemLite
import com.symero.tun.speedup.CountDownTimerImpl
import com.symero.tun.ui.activity.QTWebActivity
import com.symero.tun.ui.activity.QTWebviewActivity
import com.symero.tun.ui.widget.dialog.BottomAreaSelectDialog
import com.symero.tun.ui.widget.dialog.CertificationDialog
import com.symero.tun.ui.widget.dialog.CoerceFacilityQuitDialog
import com.symero.tun.ui.widget.dialog.PermissionRequestDialog
import com.symero.tun.ui.widget.dialog.SpeedCommentsDialog
import com.symero.tun.ui.widget.dialog.StopSpeedDialog
import com.symero.tun.common.utils.SharedPreferencesUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_panda2.*

import org.greenrobot.eventbus.EventBus

import unnamed.ConnectUtils
import unnamed.Tools

/**
 * Acts as the click listener for the connect button and the share icon, both registered in
 * initViews; the other views use lambdas.
 */
class Panda2Activity : RxBaseActivity(), View.OnClickListener {
    /**
     * Plain dialog shown only while a share request runs; it is created in initViews, so share
     * depends on initViews having run.
     */
    private var mLoading: Dialog? = null
    /**
     * Overlay loader drawn over cl_content, used for the view model's loading flag and for area
     * switching.
     */
    private var mLoadingUtils: LoadingUtils = LoadingUtils()
    private val layoutId = R.layout.activity_panda2;

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initToolBar() {
    }


    /**
     * 初始化UI 和 事件等
     */
    override fun initViews(savedInstanceState: Bundle?) {



        // Must come first, because it registers the observers and loads the view model data that
        // the lines below and handleData read.
        initData(savedInstanceState)


        //强制设置com_voice_time
        com_voice_time.setText("智能选路中...")
        // The Chronometer shows placeholder text until connectedStatus sets its base and format.
        com_voice_time.setTextSize(ScreenUtils.px2sp(this, resources.getDimensionPixelSize(R.dimen.sp_20)))
        // With no selection loaded, the area label is left empty.
        tv_area.text = vm.gameSelectItemData.value?.areaName
        first_connect_btn.setOnClickListener(this)
        //弹窗
        paoma_cha.setOnClickListener { sp_paogou.visibility = View.GONE }
        iv_nav_bar_back.setOnClickListener { finish() }
        mLoading = Dialog(this, R.style.app_dialog)
        mLoading!!.setContentView(LayoutInflater.from(this).inflate(R.layout.widget_loading, null))
        mLoading!!.setCanceledOnTouchOutside(false)


        iv_nav_bar_share.setOnClickListener(this)

        StatusBarUtils.setLayoutFullscreen(this)
        StatusBarUtils.setStatusBarColor(this, R.color.bg_accelerate_top)


        // Runs last because it may start a check that animates the views configured above.
        handleData()
    }

    /**
     * Picks the starting state. A selection already flagged vpnserviceState resumes straight into
     * the connected view; anything else, including no selection, starts a new connection check.
     */
    private fun handleData() {

        var selectItemData =   vm.gameSelectItemData.value
        if (selectItemData != null && selectItemData.vpnserviceState) {
            first_connect_btn.visibility = View.VISIBLE
            updateSpeedUpTitle()
            first_1_imagev.visibility = View.VISIBLE
            sp_wenhao.visibility = View.GONE
            progress_textview.visibility = View.GONE
            ImageLoaderUtil.getImageLoader()
                    ?.loadImageViewCircleCrop(this,
                            selectItemData.game_icon_url, first_1_imagev)
            stopAnimation()
            first_connect_btn.text = "停止加速"

           // Marks that a connection exists, so the next tap on first_connect_btn opens the stop
           // dialog instead of starting a new check.
           vm.preConnectStatusData.value=true
            // Only sets vm.stateData; the stateData observer then calls connectedStatus, which
            // restarts the chronometer from the stored connect time.
            changeState(ConnectUtils.State.Connected, "", animate = true)
        } else {
            postConnectCheck()
        }

        if (selectItemData != null) {

            // A per-game notice from local storage fills the banner here; onConfigTitleChanged may
            // later replace or hide it when the view model publishes a title.
            val noticeLite = GameNoticeAction.noticeSelectGameIdTitle(selectItemData.selectItemId)
            if (noticeLite != null) {

                sp_paogou.visibility = View.VISIBLE
                homeconfigTitle.setContent(noticeLite.notice_title)
                homeconfigTitle.setOnClickListener {
                    QTWebviewActivity.toWebViewActivity(this, noticeLite.notice_url)
                }

            } else
                sp_paogou.visibility = View.GONE
        }



        // The most recent stored profile supplies the server IP for the view model; with none
        // stored, connectIpData keeps its previous value.
        val gameProfileLite= GameProfileAction.gameProfileSelectLast()

        if(gameProfileLite!=null)
            vm.connectIpData.value=gameProfileLite.profile_serverip
        isNetwork()
    }

    private fun initData(savedInstanceState: Bundle?) {
        vm.initData()
        // Observers are bound to this activity's lifecycle, so values are delivered only while it
        // is started, and the observers are removed on destroy.
        vm.stateData.observe(this, Observer {
            onStateChanged(it)
        })
        vm.noticeConfigTitleData.observe(this, Observer {
            onConfigTitleChanged(it)
        })
        vm.eventData.observe(this, Observer {
            onEvent(it)
        })
        vm.isShowLoadingData.observe(this, Observer {
            showLoadingView(it)

        })
        vm.serverPingValueData.observe(this, Observer {
            onPingChanged(it)
        })
        // A new missed ping changes the loss percentage even when latency is unchanged, so the
        // stats are redrawn with the current server value.
        vm.pingMissingTimesData.observe(this, Observer {
            onPingChanged(vm.serverPingValueData.value)
        })

        vm.networkStateData.observe(this, Observer {
            onNetworkChanged(it)
        })
        // Runs on every creation, but CopyDb returns at once after the first successful copy.
        CopyDb()
        Tools.PramsePackages(this)


    }
    /**
     * Applies the same view rule as isNetwork, driven by the view model's network updates: without
     * a network, the hint replaces the timer.
     */
    private fun onNetworkChanged(networkState: Boolean) {

        if (!networkState) {
            network_hint.visibility = View.VISIBLE
            com_voice_time.visibility = View.GONE
        } else {

            network_hint.visibility = View.GONE
            com_voice_time.visibility = View.VISIBLE

        }

    }
    /**
     * Fills the three stat labels. Loss is missed pings times 100 divided by pings sent, using
     * integer division, so 3 missed of 20 shows 15. Latency is the server ping plus
     * DataStore.bestServerLatency. A null or Int.MAX_VALUE server ping counts as failed and shows
     * "-".
     */
    private fun onPingChanged(serverLatency: Int?) {

        // Guards against dividing by zero before any ping is sent; past this check, pingTimesData
        // and pingMissingTimesData must be non-null.
        val packetLossPercent = if (vm.pingTimesData.value == 0) {
            0
        } else {
            vm.pingMissingTimesData.value!! * 100 / vm.pingTimesData.value!!
        }
        status_loss.text = packetLossPercent.toString()

        // Without a fresh local ping, the baseline is the latency stored in DataStore from before
        // acceleration.
        val localPing = vm.localPingValueData.value ?: DataStore.speedUpBeforeLatency
        val localPingFailed = localPing == Int.MAX_VALUE
        val serverPingFailed = serverLatency == null || serverLatency == Int.MAX_VALUE
        var total: Int? = null
        if (serverPingFailed) {
            status_network_latency.text = "-"
        } else {
            total = serverLatency!! + DataStore.bestServerLatency
            status_network_latency.text = total.toString()
        }

        // Improvement is the share of the baseline saved: a local ping of 120 against a total of
        // 80 gives (120 - 80) * 100 / 120 = 33.
        if (!localPingFailed && !serverPingFailed) {
            if (localPing >= total!!) {
                val improve = (localPing - total) * 100 / localPing
                status_improve.text = improve.toString()
                return
            }
        }

        // Reached when either ping failed or the route is not faster than the baseline; a whole
        // number from 0 to 5 is shown instead.
        val t = (Math.random() * 6).toInt()
        status_improve.text = t.toString()

    }

    /**
     * Maps the view model's event codes to UI actions; codes not listed are ignored.
     */
    private fun onEvent(t: Int) {
        when (t) {
            Panda2ViewModel.EVENT_COERCE_FACILITY_QUIT -> {
                requestCoerceFacilityQuit()
            }
            Panda2ViewModel.EVENT_INIT_ERROR -> {
                handleInitErrorEvent()
            }
            Panda2ViewModel.EVENT_REQUEST_START_VPN -> {
                requestStartVpn()
            }
            Panda2ViewModel.EVENT_SHOW_SCORE -> {
                showScoreDialog()
            }
            Panda2ViewModel.EVENT_DISCONNECT_STATUS -> {
                handleDisconnectedStatusEvent()
            }
            Panda2ViewModel.EVENT_REQUEST_FINISH_ACTIVITY -> {
                finish()
            }
            Panda2ViewModel.EVENT_REQUEST_START_CERTIFICATION -> {
                val certificationDialog = CertificationDialog(this)
                certificationDialog.show()
            }

        }
    }

    /**
     * Returns to the idle look after a disconnect: button text reset, spinners and alarm stopped,
     * timer frozen.
     */
    private fun handleDisconnectedStatusEvent() {
        first_connect_btn.text = "开始加速"
        stopAnimation()
        com_voice_time.stop()
    }


    private fun showLoadingView(showLoadingView: Boolean) {
        if (showLoadingView) {
            mLoadingUtils.showLoading(cl_content, R.color.transparency_80)
        } else {

            mLoadingUtils.hideLoading()
        }

    }


    /**
     * Both buttons lead to the same disconnect, so the rating dialog never keeps the screen in the
     * connected state.
     */
    private fun showScoreDialog() {

        val speedCommentsDialog = SpeedCommentsDialog(this)
        speedCommentsDialog.setOnClickListener(object : SpeedCommentsDialog.OnClickListener {
            override fun commit() {
                vm.disconnectedStatus()
            }

            override fun cancel() {
                vm.disconnectedStatus()
            }
        }).show()
    }

    /**
     * VpnService.prepare returns null when permission is already granted; the result path is then
     * called directly with RESULT_OK. Otherwise an explanation dialog comes first, and declining
     * it is handled the same as a cancelled system prompt.
     */
    private fun requestStartVpn() {
        val intent = VpnService.prepare(baseContext)
        if (intent != null) {
            val title = resources.getString(R.string.vpn_permission_title)
            val usage = resources.getString(R.string.vpn_permission_usage)
            val msg = String.format(
                    usage,
                    packageManager.getApplicationLabel(applicationInfo).toString()
            )
            PermissionRequestDialog(this, title, msg, R.mipmap.permission_request_vpn_title) { confirm ->
                if (confirm) try {
                    startActivityForResult(intent, VPN_REQUEST_CODE)
                } catch (e: Exception) {
                    // If the system prompt cannot be launched, the error is only logged and no
                    // result arrives.
                    Log.e(TAG, "start ven failed", e)
                } else onActivityResult(VPN_REQUEST_CODE, Activity.RESULT_CANCELED, null)
            }.show()
        } else onActivityResult(VPN_REQUEST_CODE, Activity.RESULT_OK, null)
    }


    /**
     * Shown for EVENT_COERCE_FACILITY_QUIT. Success reruns the whole connection check; cancel
     * stops the VPN and closes the screen.
     */
    private fun requestCoerceFacilityQuit() {
        val coerceFacilityQuitDialog = CoerceFacilityQuitDialog(this).setSuccessListener(object : CoerceFacilityQuitDialog.SuccessListener {
            override fun success() {
                postConnectCheck()
            }

            override fun cancel() {
                vm.stopConnectVpn()
                finish()
            }
        })
        coerceFacilityQuitDialog.show()
    }

    /**
     * Puts the screen back into a retryable idle state: spinners and alarm stopped, progress
     * hidden, button shown, enabled and relabelled.
     */
    private fun handleInitErrorEvent() {
        stopAnimation()
        com_voice_time.text = "加速异常请重试..."
        com_voice_time.setTextSize(ScreenUtils.px2sp(this, resources.getDimensionPixelSize(R.dimen.sp_16)))
        progress_textview.clearAnimation()
        sp_wenhao.visibility = View.VISIBLE
        progress_textview.visibility = View.GONE
        first_connect_btn.visibility = View.VISIBLE
        first_connect_btn.text = "开始加速"
        first_connect_btn.isEnabled = true
    }

    /**
     * A non-empty title shows the banner linking to QTWebActivity; an empty one hides it. The
     * progress label is hidden in both cases.
     */
    private fun onConfigTitleChanged(it: String) {


        if (it.length > 0) {
            homeconfigTitle.setContent(it)
            sp_paogou.visibility = View.VISIBLE
            homeconfigTitle.setOnClickListener { startActivity(Intent(this, QTWebActivity::class.java)) }
        } else
            sp_paogou.visibility = View.GONE
        progress_textview.visibility = View.GONE
    }

    /**
     * Only publishes the state; every visual change happens in onStateChanged through the
     * stateData observer.
     */
    private fun changeState(state: ConnectUtils.State, msg: String? = null, animate: Boolean = false) {
        vm.stateData.value = state
        LogUtils.i("state changed to : " + state.name)
    }

    /**
     * Connected builds the connected view, and Connecting starts the spinners and alarm; other
     * states change nothing here.
     */
    private fun onStateChanged(state: ConnectUtils.State) {
        when (state) {

            ConnectUtils.State.Connected -> connectedStatus()
            ConnectUtils.State.Connecting -> rotateAnimation()
            else -> {}
        }
    }


    /**
     * Starts a connection attempt. INVISIBLE hides the button but keeps its layout space. The
     * spinners and the 0 to 99% label animation start, then the view model runs the check, and its
     * outcome comes back through stateData and eventData.
     */
    private fun postConnectCheck() {
        first_connect_btn.visibility = View.INVISIBLE
        rotateAnimation()
        updateSpeedUpTitle()
        progress_textview.startAnimation(anim)
        progress_textview.visibility = View.VISIBLE

        sp_wenhao.visibility = View.GONE
        vm.postConnectCheck()

    }

    /**
     * Does nothing when no selection is loaded.
     */
    private fun updateSpeedUpTitle() {

        val selectItemData = vm.gameSelectItemData.value
                ?: return
        speed_up_title.text = "正在为 " + selectItemData.select_gname + "（" + selectItemData.areaName + "） " + "加速"

    }


    /**
     * Only VPN_REQUEST_CODE is handled. RESULT_OK starts VpnFdService with the view model's DNS
     * value. Any other result stops the VPN, deletes the stored selection and closes the screen.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == VPN_REQUEST_CODE) {
                val intent = Intent(this, VpnFdService::class.java)
                intent.putExtra("dns", vm.dnsData.value)
                startService(intent)
            }
        } else if (requestCode == VPN_REQUEST_CODE) {
            vm.stopConnectVpn()

            GameListSelectAction.gameSeleceDelect()
            finish()
        }
    }


    /**
     * Drives the progress label for 10000 ms; the text comes from onAnimationListener.
     */
    private val anim: ViewBarAnim by lazy { ViewBarAnim().apply { duration = 10000 } }
    /**
     * Schedules and cancels the repeating alarm that runs alongside the spinners.
     */
    private val alarmManager: AlarmManager by lazy { getSystemService(Context.ALARM_SERVICE) as AlarmManager }
    /**
     * The same lazy instance is passed to setRepeating and to cancel, so stopAnimation and
     * onDestroy remove the alarm that rotateAnimation set.
     */
    private val pi: PendingIntent by lazy {
        PendingIntent.getBroadcast(this,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
    private val onAnimationListener: OnAnimationListener by lazy {
        object : OnAnimationListener {
            /**
             * With maxNum at 100, the result is interpolatedTime times 99, rounded to a whole
             * number. The label therefore climbs from 0% to 99%; at 0.25 it reads "25%".
             */
            override fun howToChangeText(interpolatedTime: Float, updateNum: Float, maxNum: Float): String {
                return DecimalFormat("0").format(interpolatedTime * 99 / maxNum * 100.0) + "%"
            }
        }
    }
    /**
     * Scoped to this activity, so the same view model instance survives configuration changes.
     */
    private val vm: Panda2ViewModel by lazy {
        ViewModelProviders.of(this).get(Panda2ViewModel::class.java)
    }

    /**
     * Clears the shared area list so it does not outlive the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        mGameAreaList = null
        // The repeating alarm of a check still running stops with the screen.
        alarmManager.cancel(pi)
        // Tells the Android backup service that app data changed, so a backup can be scheduled.
        BackupManager(this).dataChanged()
    }

    /**
     * Copies the bundled asset ip2region.db into the app's private files directory once; later
     * calls return as soon as the file exists.
     */
    @Throws(IOException::class)
    protected fun CopyDb() {

        val dbFile = getFileStreamPath("ip2region.db")
        if (dbFile.exists()) {
            return
        }
        val inputStream = baseContext.getAssets().open("ip2region.db")
        val os = FileOutputStream(dbFile.getAbsolutePath())
        var byteCount = 0
        val bytes = ByteArray(1024)
        // Copies the asset 1024 bytes at a time until read returns -1 or 0.
        while (byteCount!=-1) {
            byteCount = inputStream.read(bytes)
            if(byteCount<=0)
                break
            os.write(bytes, 0, byteCount)
        }
        os.flush()
        os.close()
        inputStream.close()
    }


    /**
     * Reached through onStateChanged for Connected. For a fresh connection (vpnserviceState false)
     * it records now as the connect time. For a resumed connection the stored time is kept, so the
     * timer continues instead of restarting.
     */
    fun connectedStatus() {
        vm.connectedStatus()

        val selectItemData = vm.gameSelectItemData.value
        if (selectItemData != null && !selectItemData.vpnserviceState) {
            DataStore.systemTimeConnect = System.currentTimeMillis()
        }
        // The base is elapsedRealtime minus the time since connecting, so the Chronometer shows
        // that elapsed time: connected 90 seconds ago, it reads 01:30.
        com_voice_time.base = -(System.currentTimeMillis() - DataStore.systemTimeConnect) + SystemClock.elapsedRealtime()
        com_voice_time.format = "%s"
        com_voice_time.setTextSize(ScreenUtils.px2sp(this, resources.getDimensionPixelSize(R.dimen.sp_30)))
        com_voice_time.start()
        first_connect_btn.isEnabled = false
        val sharedPreferences = App.app.getSharedPreferences("gonggaopush", Activity.MODE_PRIVATE)
        // The button is re-enabled at once only when the "gonggao" flag is unset; when it is set,
        // the button stays disabled here and is handed to CountDownTimerImpl after 3 seconds.
        if (!sharedPreferences!!.getBoolean("gonggao", false))
            first_connect_btn.isEnabled = true
        else
            Handler().postDelayed({ ->
                CountDownTimerImpl(this@Panda2Activity, first_connect_btn, selectItemData!!.select_pkgname).start()
            }, 3000)

        // The selection must be non-null from here on. Only a fresh connection rebuilds the
        // connected view; a resumed one already did this in handleData.
        if (!selectItemData!!.vpnserviceState) {
            first_connect_btn.visibility = View.VISIBLE
            updateSpeedUpTitle()
            first_1_imagev.visibility = View.VISIBLE
            sp_wenhao.visibility = View.GONE
            progress_textview.clearAnimation()
            progress_textview.visibility = View.GONE
            ImageLoaderUtil.getImageLoader()
                    ?.loadImageViewCircleCrop(this,
                            selectItemData.game_icon_url, first_1_imagev)

            stopAnimation()
            first_connect_btn.text = "停止加速"
            vm.preConnectStatusData.value=true
            // mobile_game_id must be empty or numeric, since toInt throws on anything else.
            if (!selectItemData.mobile_game_id.equals("")) {
                EventBus.getDefault().post(GameSpeedingEvent(selectItemData.mobile_game_id.toInt()))
            }
        }
        // Runs for fresh and resumed connections alike, marking the stored selection as connected.
        GameListSelectAction.gameSelectUpdate(selectItemData.selectItemId, true)


    }


    /**
     * Lets the progress label's text be computed outside the animation class.
     */
    interface OnAnimationListener {


        fun howToChangeText(interpolatedTime: Float, updateNum: Float, maxNum: Float): String
    }

    /**
     * Each animation frame rewrites the text of progress_textview; no view is moved or scaled.
     */
    private inner class ViewBarAnim : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            super.applyTransformation(interpolatedTime, t)
            progress_textview.text = onAnimationListener.howToChangeText(interpolatedTime, 100f, 100f)
        }

    }

    /**
     * Each call starts a wake-up alarm that fires pi every 1000 ms from now, and reloads the four
     * spinner animations; stopAnimation undoes both.
     */
    private fun rotateAnimation() {

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000, pi)


        rotateanimation1 = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_1);
        rotateanimation2 = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_2);
        rotateanimation3 = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_2);
        rotateanimation4 = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_2);
        val lin = LinearInterpolator();//设置动画匀速运动
        rotateanimation1!!.setInterpolator(lin);
        rotateanimation2!!.setInterpolator(lin);
        rotateanimation3!!.setInterpolator(lin);
        rotateanimation4!!.setInterpolator(lin);


        // Backgrounds 1, 3 and 4 each get their own instance of rotate_anim_2, and background 2
        // uses rotate_anim_1.
        iv_speed_bg_1.startAnimation(rotateanimation2);
        iv_speed_bg_2.startAnimation(rotateanimation1);
        iv_speed_bg_3.startAnimation(rotateanimation3);
        iv_speed_bg_4.startAnimation(rotateanimation4);

    }

    private var rotateanimation1: Animation? = null
    private var rotateanimation2: Animation? = null
    private var rotateanimation3: Animation? = null
    private var rotateanimation4: Animation? = null

    /**
     * Leaves progress_textview alone; callers that need it cleared clear it themselves.
     */
    private fun stopAnimation() {
        alarmManager.cancel(pi)
        iv_speed_bg_1.clearAnimation()
        iv_speed_bg_2.clearAnimation()
        iv_speed_bg_3.clearAnimation()
        iv_speed_bg_4.clearAnimation()
    }

    /**
     * A one-time check at start-up with the same view effect as onNetworkChanged.
     */
    fun isNetwork() {

        if (!CommonUtil.isNetworkAvailable(this)) {
            Log.d("net", "isNetwork : " + false);
            network_hint.visibility = View.VISIBLE
            com_voice_time.visibility = View.GONE

        } else {
            Log.d("net", "isNetwork : " + true);

            network_hint.visibility = View.GONE
            com_voice_time.visibility = View.VISIBLE

        }

    }

    /**
     * The view model must already have set preConnectStatusData, or the !! throws on any click.
     */
    override fun onClick(v: View?) {
        val data = vm.gameSelectItemData.value
        var preConnectStatusData = vm.preConnectStatusData.value!!
        when (v?.id) {

            // True means a connection is up, so the tap asks to stop it; false starts a new check.
            R.id.first_connect_btn ->
                if (preConnectStatusData)
                    showAlertDialog()
                else
                    postConnectCheck()

            R.id.iv_nav_bar_share -> share()
            // mGameAreaList is set by the caller that has the game's areas and is cleared in
            // onDestroy. Without it the tap does nothing.
            R.id.tv_area -> BottomAreaSelectDialog(mGameAreaList ?: return,
                    SharedPreferencesUtil.getString(data?.selectItemId.toString(), ""), this)
                    .setOnStateListener(object : BottomAreaSelectDialog.OnStateListener {
                        override fun state(gameArea: GameAreaData) {
                            LogUtils.d("当前选择区域：$gameArea")
                            val gameSelected = getGameSelected(gameArea)
                            // Picking the area that is already selected changes nothing.
                            if(gameSelected.selectItemId.equals(data!!.selectItemId))
                                return
                            tv_area.text = gameSelected.areaName
                            //删除选择区域
                            GameListSelectAction.gameSeleceDelect()
                            //新增选择区域
                            GameListSelectAction.gameSelectInsert(gameSelected)
                                  switchGameArea()
                        }
                    }).show()


        }
    }

    /**
     * The server is told to stop the current connection, using the id held in
     * vm.gameSelectItemData. On success the view model is set to disconnected and a new check
     * starts. On failure the screen is only set to disconnected. The overlay loader covers the
     * request from begin to end.
     */
    fun switchGameArea() {
        val selectItemData = vm.gameSelectItemData.value
            ?:return

        NetWokeAgent.postConnectStop(selectItemData.selectItemId, object : JsonResponseHandler<ConnectStopData>() {

            override fun success(response: ConnectStopData) {

                vm.isChangeAreaData.value=true
                vm.disconnectedStatus()
                // The new check is for the newly stored area.
                vm.initData()
                postConnectCheck()
            }

            override fun failed(r: FailedResult?) {
                super.failed(r)
                vm.disconnectedStatus()
            }


            override fun begin() {
                super.begin()

                mLoadingUtils.showLoading(cl_content, R.color.transparency_80)
            }

            override fun end() {
                super.end()

                mLoadingUtils.hideLoading()

            }
        })
    }

    /**
     * Shares the first entry of the server's share list as plain text made of title, description
     * and link. If the list is empty or any of the three fields is empty, nothing is shared. The
     * list itself must be non-null.
     */
    private fun share() {
        NetWokeAgent.postShareInfo(object : JsonResponseHandler<ShareInfoData>() {

            override fun success(response: ShareInfoData) {
                val intent = Intent(Intent.ACTION_SEND);
                intent.setType("text/plain"); //纯文本
                response.list!!.firstOrNull()?.run {
                    if (url.length > 0 && title.length > 0 && desc.length > 0) {
                        intent.putExtra(Intent.EXTRA_TEXT, StringBuffer().append(title + "\n")
                                .append(desc + "\n")
                                .append(url).toString())
                        startActivity(Intent.createChooser(intent, "分享"))
                    }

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

    /**
     * Confirming asks the view model to stop the connection; cancelling leaves everything as it
     * is.
     */
    private fun showAlertDialog() {
        val stopSpeedDialog = StopSpeedDialog(this)
        stopSpeedDialog.setOnClickListener(object : StopSpeedDialog.OnClickListener {
            override fun confirm() {
                vm.postConnectStop()

            }

            override fun cancel() {

            }
        }).show()
    }

    companion object {
        /**
         * Log tag built from the package name and the class name.
         */
        private val TAG = App.app.packageName + "." + Panda2Activity::class.simpleName
        /**
         * Request code 15, used for the VPN permission prompt and for the results passed straight
         * to onActivityResult.
         */
        private val VPN_REQUEST_CODE = 0x0F
        /**
         * Static, so it is shared across instances. Callers set it before the screen starts, and
         * the area dialog reads it.
         */
        var mGameAreaList: MutableList<GameAreaData>? = null
        /**
         * Opens the screen with whatever selection is already stored; only the area list is
         * replaced.
         */
        fun toPandaActivity(activity: Activity, gameAreas: MutableList<GameAreaData>? = null) {
            mGameAreaList = gameAreas
            val intent = Intent(activity, Panda2Activity::class.java)
            activity.startActivity(intent)
        }

        /**
         * When gameNoAllSelect returns true for this area id, it shows a snackbar and returns
         * without opening the screen. Otherwise it replaces the stored selection with this area
         * and opens the screen.
         */
        fun toPandaActivity(activity: Activity, gameArea: GameAreaData, gameAreas: MutableList<GameAreaData>) {
            mGameAreaList = gameAreas
            if( GameListSelectAction.gameNoAllSelect(gameArea.id)) {
              SnackbarUtils.Short(activity.window.decorView, "请关闭正在加速的游戏后再加速！")
                      .backColor(activity.resources.getColor(R.color.color_amber))
                      .messageCenter()
                      .show()
              return
            }


            GameListSelectAction.gameSeleceDelect()


            val selectItemLite = getGameSelected(gameArea)

            GameListSelectAction.gameSelectInsert(selectItemLite)

            val intent = Intent(activity, Panda2Activity::class.java)
            activity.startActivity(intent)

        }

        /**
         * Copies the area and its parent game into a new selection record; fields not set here
         * keep the record's defaults.
         */
        fun getGameSelected(gameArea: GameAreaData): GameSelectItemLite {
            var selectItemLite = GameSelectItemLite()
            selectItemLite.selectGameId = gameArea.gameMain.id.toString()


            selectItemLite.selectItemId = gameArea.id
            selectItemLite.select_pkgname = gameArea.pkgname
            selectItemLite.select_gname = gameArea.gameMain.gname
            selectItemLite.game_icon_url = gameArea.gameMain.gameIconUrl
            selectItemLite.mobile_game_id = gameArea.mobile_game_id
            selectItemLite.areaName = gameArea.area_name
            return selectItemLite
        }
    }
}
