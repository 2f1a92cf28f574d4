/*
 * Runs one game's acceleration session. It loads the selected game area from the local select
 * table and asks the server for a node. It then writes a proxy profile and an ACL rule file, gets
 * VPN consent and starts VpnFdService, and after that shows elapsed time, a latency chart and
 * periodic heartbeats until the session is stopped. Control runs initViews → postConnectCheck →
 * dealSSConnectProfileInfo → toggle → onActivityResult, and the connected UI appears only when a
 * VPNConnectStatusChangeEvent reaches changeState → connectedStatus. Stopping runs postConnectStop
 * → disconnectedStatus, which finishes the activity unless isChangeArea marks an area switch that
 * reconnects through postConnectCheck. State shared across these paths includes gameSelectItem,
 * preConnectStatus, server_id/connect_ip, the two Rx subscriptions and the chart entry lists, plus
 * the static mGameAreaList set by the launcher and cleared in onDestroy.
 */
package com.symero.tun

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.ActionBar
import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView

import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.ruffian.library.widget.RTextView
import com.stealthcopter.networktools.IPTools
import com.xdandroid.hellodaemon.DaemonEnv
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.bg.TraceServiceImpl
import com.symero.tun.bg.VpnFdService
import com.symero.tun.common.SnackbarUtils
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.netwoke.result.ErrNoFailedResult
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.common.utils.EncryptUtils
import com.symero.tun.common.utils.LoadingUtils
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.xputils.ScreenUtils
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.core.Acl
import com.symero.tun.core.Core
import com.symero.tun.core.DataStore
import com.symero.tun.core.ProfileManager
import com.symero.tun.event.AppRemovedEvent
import com.symero.tun.event.GameSpeedingEvent
import com.symero.tun.event.GameStopEvent
import com.symero.tun.event.StopConnectEvent
import com.symero.tun.event.VPNConnectStatusChangeEvent
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.AcceleratorInfoData
import com.symero.tun.model.ConnectStopData
import com.symero.tun.model.GameAreaData
import com.symero.tun.model.ShareInfoData
import com.symero.tun.modelaction.GameListSelectAction
import com.symero.tun.modelaction.GameNoticeAction
import com.symero.tun.modelaction.GameProfileAction
import com.symero.tun.modelaction.LocalGameAction
import com.symero.tun.modelite.GameNoticeLite
import com.symero.tun.modelite.GameProfileLite
import com.symero.tun.modelite.GameSelectItemLite
import com.symero.tun.speedup.CountDownTimerImpl
import com.symero.tun.speedup.SpeedupNetRequest
import com.symero.tun.ui.activity.QTWebActivity
import com.symero.tun.ui.activity.QTWebviewActivity
import com.symero.tun.ui.widget.dialog.BottomAreaSelectDialog
import com.symero.tun.ui.widget.dialog.CoerceFacilityQuitDialog
import com.symero.tun.ui.widget.dialog.SpeedCommentsDialog
import com.symero.tun.ui.widget.dialog.StopSpeedDialog
import com.symero.tun.utils.CommonUtil
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.utils.UseNetIP
import com.symero.tun.widget.DraggableLayout

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.DeprecationLevel

import kotlinx.android.synthetic.main.layout_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import unnamed.ConnectUtils
import unnamed.Tools

/**
 * The activity moves between idle, checking (spinner and progress text), connected (chronometer,
 * chart, heartbeats) and error states, all driven by server callbacks and EventBus events
 * delivered on the main thread.
 */
@Deprecated("not use any more", ReplaceWith("Panda2Activity"), level = DeprecationLevel.WARNING)
class PandaActivity : RxBaseActivity(), View.OnClickListener {
    /**
     * Passed to startActivityForResult for the system VPN consent screen, and also passed by
     * toggle straight to onActivityResult when consent was already granted, so both routes start
     * the service the same way.
     */
    private val VPN_REQUEST_CODE = 0x0F
    /**
     * Created in initViews with a 10000 ms duration; postConnectCheck starts it on
     * progress_textview, so initViews must have run before any connection check.
     */
    private lateinit var anim: ViewBarAnim
    private val mLoadingUtils = LoadingUtils()
    /**
     * True while a session is being set up or is up, false after stopConnectVpn or initError;
     * onClick uses it to choose between the stop confirmation and a fresh connection check.
     */
    private var preConnectStatus = false
    /**
     * Loaded from the last row of the select table in initViews and replaced on an area switch;
     * several methods guard for null, but connectedStatus, stopConnectVpn and
     * dealSSConnectProfileInfo dereference it with !!.
     */
    var gameSelectItem: GameSelectItemLite? = null
    /**
     * Fetched in initViews; rotateAnimation and stopAnimation use it with !!, so they may only run
     * after initViews.
     */
    private var alarmManager: AlarmManager? = null

    /**
     * Broadcast wrapping this activity's own launch intent, scheduled every second while the
     * spinners run and cancelled by stopAnimation and onDestroy.
     */
    private var pi: PendingIntent? = null
    /**
     * The four spinner animations are reloaded from resources on every rotateAnimation call, so
     * each call replaces the previous instances.
     */
    private var rotateanimation1: Animation? = null
    private var rotateanimation2: Animation? = null
    private var rotateanimation3: Animation? = null
    private var rotateanimation4: Animation? = null
    /**
     * Modal loading dialog used only around the share request; the connect, stop and switch
     * requests use mLoadingUtils over cl_content instead.
     */
    private var mLoading: Dialog? = null

    /**
     * 游戏切换分线
     */
    var isChangeArea = false

    companion object {
        private const val GAME_LIST_DATA = "GameListData"

        // Main area lines data
        var mGameAreaList: List<GameAreaData>? = null

        private const val REQUEST_CONNECT = 1

        /**
         * Opens the screen without touching the select table, so initViews resumes whatever
         * selection was stored last.
         */
        fun toPandaActivity(activity: Activity) {
            activity.startActivity(Intent(activity, PandaActivity::class.java))
        }

        /**
         * 跳转加速界面
         */
        fun toPandaActivity(activity: Activity, gameArea: GameAreaData, gameAreas: List<GameAreaData>) {
            // Stored before the busy check, so the list is kept even when the launch is refused
            // below.
            mGameAreaList = gameAreas

            // 当主界面有游戏在加速停止
            if (GameListSelectAction.gameNoAllSelect(gameArea.id)) {
                SnackbarUtils.Short(activity.window.decorView, "请关闭正在加速的游戏后再加速！")
                    .backColor(activity.resources.getColor(R.color.color_amber))
                    .messageCenter()
                    .show()
                return
            }
            //清除所有游戏加速
            GameListSelectAction.gameSeleceDelect()
            // Inserted after the table was cleared, so the gameSelectQueryLast call in initViews
            // returns exactly this area.
            GameListSelectAction.gameSelectInsert(getGameSelected(gameArea))
            activity.startActivity(Intent(activity, PandaActivity::class.java))
        }

        /**
         * 游戏列表数据 游戏对象
         */
        fun getGameSelected(gameArea: GameAreaData): GameSelectItemLite {
            // Copies the area and its parent game into a new select row; vpnserviceState is left
            // at its default, which connectedStatus treats as a fresh connection when it is false.
            val gameSelected = GameSelectItemLite()
            gameSelected.selectGameId = gameArea.gameMain.id.toString()
            gameSelected.selectItemId = gameArea.id
            gameSelected.select_pkgname = gameArea.pkgname
            gameSelected.select_gname = gameArea.gameMain.gname
            gameSelected.game_icon_url = gameArea.gameMain.gameIconUrl
            gameSelected.mobile_game_id = gameArea.mobile_game_id
            gameSelected.areaName = gameArea.area_name
            return gameSelected
        }
    }


    /**
     * 自定义进度条动画类
     */

    inner class ViewBarAnim : Animation() {

        /**
         * On each frame the listener turns the interpolated time into text, e.g. 0.37 with
         * updateNum 100 gives "37%"; postConnectCheck sets the listener before starting the
         * animation, otherwise the !! would throw.
         */
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            super.applyTransformation(interpolatedTime, t)
            progress_textview.text = onAnimationListener!!.howToChangeText(interpolatedTime, 100f, 100f)
        }
    }

    /**
     * 描述 当动画改变时文字更新
     */
    interface OnAnimationListener {
        fun howToChangeText(interpolatedTime: Float, updateNum: Float, maxNum: Float): String
    }

    private var onAnimationListener: OnAnimationListener? = null

    fun setOnAnimationListener(onAnimationListener: OnAnimationListener) {
        this.onAnimationListener = onAnimationListener
    }

    /**
     * copy db to data/data
     */
    @Throws(IOException::class)
    protected fun CopyDb() {
        // Copies the ip2region.db asset into the app's private files directory once; an existing
        // file is kept as is and never refreshed.
        val db_file = getFileStreamPath("ip2region.db")
        if (!db_file.exists()) {
            val r = baseContext.assets.open("ip2region.db")
            val w = FileOutputStream(db_file.absolutePath)
            val buffer = ByteArray(1024)
            var rc: Int
            // read returns -1 at end of stream, so the loop copies 1024-byte chunks until no more
            // bytes come.
            while (r.read(buffer).also { rc = it } > 0) {
                w.write(buffer, 0, rc)
            }
            w.flush()
            w.close()
            r.close()
        }
    }

    /**
     * Last state passed to changeState; toggle reads its canStop flag to decide between stopping
     * and starting.
     */
    var state = ConnectUtils.State.Idle
    /**
     * Filled from the accelerator response in postConnectCheck before dealSSConnectProfileInfo
     * runs, because onActivityResult puts it into the VpnFdService intent.
     */
    var dns = ""
    /**
     * Only Connecting (restart spinners) and Connected (full connected setup) have side effects;
     * other states just update the field. msg and animate are not read.
     */
    private fun changeState(state: ConnectUtils.State, msg: String? = null, animate: Boolean = false) {
        when (state) {
            ConnectUtils.State.Connecting -> rotateAnimation()
            ConnectUtils.State.Connected -> connectedStatus()

            else -> {
            }
        }
        this.state = state
        LogUtils.i(this.state.name)
    }

    private fun connectedStatus() {
        // Reports success to the server with the current server_id and connect_ip; on a fresh
        // connection dealSSConnectProfileInfo has filled both, and the ping sampler starts right
        // after.
        SpeedupNetRequest.connectSuccess(gameSelectItem!!.selectItemId, server_id, connect_ip)
        startPingWork()
        // vpn模式第一次链接
        if (gameSelectItem != null && !gameSelectItem!!.vpnserviceState) {
            DataStore.systemTimeConnect = System.currentTimeMillis()

        }
        // The base equals elapsedRealtime minus the time already connected, e.g. a connection made
        // 90 s ago makes the chronometer start at 01:30.
        com_voice_time.setBase(-(System.currentTimeMillis() - DataStore.systemTimeConnect) + SystemClock.elapsedRealtime())
        com_voice_time.setFormat("%s")
        com_voice_time.setTextSize(ScreenUtils.px2sp(this, resources.getDimensionPixelSize(R.dimen.sp_30)).toFloat())
        com_voice_time.start()
        first_connect_btn.setEnabled(false)
        val sharedPreferences = getSharedPreferences("gonggaopush", Context.MODE_PRIVATE)
        // With the "gonggao" flag set, the button stays disabled and after 3000 ms
        // CountDownTimerImpl takes over the button for this package; otherwise the button is
        // re-enabled at once.
        if (sharedPreferences.getBoolean("gonggao", false)) {
            var mHandler: Handler = Handler()
            mHandler.postDelayed(Runnable {
                CountDownTimerImpl(this, first_connect_btn, gameSelectItem!!.select_pkgname)
                    .start()
            }, 3000)
        } else {
            first_connect_btn.setEnabled(true)
        }
        // Only a fresh connection switches the UI here; on a restored session initViews has
        // already shown the connected layout before calling changeState.
        if (!gameSelectItem!!.vpnserviceState) {
            first_connect_btn.visibility = View.VISIBLE
            tv_nav_bar_title.text = gameSelectItem!!.select_gname + " - " + gameSelectItem!!.areaName
            first_1_imagev.visibility = View.VISIBLE
            sp_wenhao.visibility = View.GONE
            progress_textview.clearAnimation()
            progress_textview.visibility = View.GONE
            val imageLoader = ImageLoaderUtil.getImageLoader()
            if (imageLoader != null) {
                imageLoader.loadImageViewCircleCrop(
                    this,
                    gameSelectItem!!.game_icon_url, first_1_imagev
                )
            }
            stopAnimation()
            first_connect_btn.text = "停止加速"
            // Resets the chart x counter so new ping samples start again at x = 0.
            mXdata = 0
            dataSets.clear()
            mYData.clear()
            preConnectStatus = true
            // 加速成功刷新小火箭 "停止加速"状态
            if (gameSelectItem != null && gameSelectItem!!.mobile_game_id != "") {
                EventBus.getDefault().post(
                    GameSpeedingEvent(
                        gameSelectItem!!.mobile_game_id
                            .toInt()
                    )
                )
            }
        }
        // Runs for both fresh and restored connections, writing the true state for this selection
        // id into the select table.
        GameListSelectAction.gameSelectUpdate(gameSelectItem!!.selectItemId, true)


    }

    private fun toggle() {
        // A stoppable state ends the trace service and asks the server to stop; otherwise, only in
        // "vpn" service mode, the VPN path starts. Other service modes do nothing.
        if (state.canStop) {
            TraceServiceImpl.stopService()
            postConnectStop()
        } else if (DataStore.serviceMode == "vpn") {
            // VpnService.prepare returns null when consent is already granted, and then the result
            // handler is called directly with RESULT_OK.
            val intent = VpnService.prepare(baseContext)
            if (intent != null) {
                startActivityForResult(intent, VPN_REQUEST_CODE)
            } else {
                onActivityResult(VPN_REQUEST_CODE, Activity.RESULT_OK, null)
            }
        }
    }

    /**
     * An OK result for the VPN request starts VpnFdService with the server DNS. Any result other
     * than OK (the user refused consent) runs stopConnectVpn and closes the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == VPN_REQUEST_CODE) {
                val intent = Intent(this, VpnFdService::class.java)
                intent.putExtra("dns", dns)
                startService(intent)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                stopConnectVpn()
                finish()
            }
        } else {
            stopConnectVpn()
            finish()
        }
    }

    /**
     * The order matters: the database copy, package parsing and EventBus registration come first,
     * then anim and the alarm are created because the connection paths below use both, then the
     * stored selection decides between restore and a new check.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        com_voice_time.setText("智能选路中...")
        com_voice_time.setTextSize(
            ScreenUtils.px2sp(this, resources.getDimensionPixelSize(R.dimen.sp_16)).toFloat()
        )
        CopyDb()
        Tools.PramsePackages(this)
        // The registration check keeps a second initViews call from registering twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        anim = ViewBarAnim()
        anim.duration = 10000

        alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        pi = PendingIntent.getBroadcast(this, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);


        // Null when the select table is empty; postConnectCheck then shows the spinner and returns
        // without a request.
        gameSelectItem = GameListSelectAction.gameSelectQueryLast()
        tv_area.text = gameSelectItem?.areaName
        if (gameSelectItem != null) {
            // vpnserviceState true means the service is already running for this selection, so the
            // connected UI is rebuilt and changeState(Connected) runs without a new accelerator
            // request.
            if (gameSelectItem!!.vpnserviceState) {
                first_connect_btn.visibility = View.VISIBLE
                tv_nav_bar_title.text = gameSelectItem!!.select_gname + " - " + gameSelectItem!!.areaName
                first_1_imagev.visibility = View.VISIBLE
                sp_wenhao.visibility = View.GONE
                progress_textview.visibility = View.GONE
                val imageLoader = ImageLoaderUtil.getImageLoader()
                if (imageLoader != null) {
                    imageLoader.loadImageViewCircleCrop(
                        this,
                        gameSelectItem!!.game_icon_url, first_1_imagev
                    )
                }
                stopAnimation()
                first_connect_btn.text = "停止加速"
                preConnectStatus = true;
                changeState(ConnectUtils.State.Connected, "", true)
            } else {
                postConnectCheck()
            }
        } else {
            postConnectCheck()
        }

        if (gameSelectItem != null) {
            // The notice comes from the local table that postConnectCheck fills; clicking opens
            // the stored notice URL in the web view screen.
            val noticeLite = GameNoticeAction.noticeSelectGameIdTitle(gameSelectItem!!.selectItemId)
            if (noticeLite != null) {
                sp_paogou.visibility = View.VISIBLE
                homeconfigTitle.setContent(noticeLite.notice_title)
                homeconfigTitle.setOnClickListener {
                    QTWebviewActivity.toWebViewActivity(
                        this, noticeLite.notice_url
                    )
                }
            } else {
                sp_paogou.visibility = View.GONE
            }
        }

        first_connect_btn.setOnClickListener(this)

        findViewById<DraggableLayout>(R.id.dlRoot).setOnScrollChangedListener(object :
            DraggableLayout.OnScrollChangedListener {
            // Progress is compared exactly, so only the fully open (1) and fully closed (0)
            // positions swap the panels. At 0 the button becomes INVISIBLE, which keeps its layout
            // space.
            override fun onScrollProgressChanged(currentProgress: Float) {
                println("===============-------===========" + currentProgress)
                if (currentProgress == 1F) {

                    base_ping_ly.visibility = View.VISIBLE
                    zhexian_rl.visibility = View.GONE
                    findViewById<Button>(R.id.first_connect_btn).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.sp_huadongjiantou).setImageDrawable(
                        resources.getDrawable(
                            R.mipmap.golinkxiangshang
                        )
                    )
                } else if (currentProgress == 0F) {
                    zhexian_rl.visibility = View.VISIBLE

                    base_ping_ly.visibility = View.GONE
                    findViewById<Button>(R.id.first_connect_btn).visibility = View.INVISIBLE;
                    findViewById<ImageView>(R.id.sp_huadongjiantou).setImageDrawable(
                        resources.getDrawable(
                            R.mipmap.sphuadongxiangxia
                        )
                    )
                }
            }

            override fun onScrollFinished(currentStatus: Int) {

            }

            override fun onChildScroll(top: Int) {

            }

        })




        paoma_cha.setOnClickListener {
            sp_paogou.visibility = View.GONE
        }
        iv_nav_bar_back.setOnClickListener {
            this@PandaActivity.finish()
        }
        // Only these four network labels replace the text; any other value leaves the layout's
        // default text.
        when (CommonUtil.getNetwork()) {
            "WIFI" -> sp_net_type.text = "WIFI"
            "2G" -> sp_net_type.text = "2G"
            "3G" -> sp_net_type.text = "3G"
            "4G" -> sp_net_type.text = "4G"
        }
        // Restores the server IP from the last stored profile, so a restored session still has an
        // address for its heartbeat.
        val gameProfileLite = GameProfileAction.gameProfileSelectLast()
        if (gameProfileLite != null) {
            connect_ip = gameProfileLite.profile_serverip
        }
        isNetwork()
        initChart()
        StatusBarUtils.setLayoutFullscreen(this)
        StatusBarUtils.setStatusBarColor(this,R.color.bg_accelerate_top)
        /**
         * Initialize Loading
         */
        mLoading = Dialog(this, R.style.app_dialog)
        mLoading!!.setContentView(LayoutInflater.from(this).inflate(R.layout.widget_loading, null))
        mLoading!!.setCanceledOnTouchOutside(false)
        iv_nav_bar_share.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_main
    }

    override fun initToolBar() {
    }

    /**
     * Clears the static area list, stops both timers and the alarm, and unregisters from EventBus;
     * the VPN service itself is not stopped here.
     */
    override fun onDestroy() {
        super.onDestroy()
        mGameAreaList = null
        sDisposable?.dispose()
        heartDisposable?.dispose()
        alarmManager?.cancel(pi)
        BackupManager(this).dataChanged()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.first_connect_btn -> {
                // While a session is up the button asks for stop confirmation; otherwise it starts
                // a new connection check.
                if (preConnectStatus) {
                    showAlertDialog()
                } else {
                    postConnectCheck()
                }


            }
            R.id.tv_area -> {
                // The dialog gets the static area list and the area name saved in preferences
                // under the current selection id as the preselected entry.
                BottomAreaSelectDialog(
                    mGameAreaList!!,
                    SharedPreferencesUtil.getString("${gameSelectItem?.selectItemId}", ""),
                    this
                )
                    .setOnStateListener(object : BottomAreaSelectDialog.OnStateListener {
                        override fun state(gameArea: GameAreaData) {
                            LogUtils.d("当前选择区域：$gameArea")
                            val gameSelected = getGameSelected(gameArea)
                            // Choosing the area already in use does nothing; a different id
                            // updates the label and replaces the stored selection before the
                            // switch.
                            if (gameSelected.selectItemId != gameSelectItem!!.selectItemId) {
                                findViewById<RTextView>(R.id.tv_area).text = gameSelected.areaName
                                GameListSelectAction.gameSeleceDelect()
                                GameListSelectAction.gameSelectInsert(gameSelected)
                                switchGameArea()
                                // The stop above went out for the old area; the reconnect asks for this one.
                                gameSelectItem = gameSelected
                            }
                        }
                    }).show()
            }
            R.id.iv_nav_bar_share -> {
                share()
            }
        }
    }

    /**
     * 切换加速区域
     */
    fun switchGameArea() {
        // Stops the current session on the server. On success isChangeArea makes
        // disconnectedStatus skip finish(), then postConnectCheck connects the new selection. On
        // failure the flag stays false, so the screen closes.
        if (gameSelectItem == null) {
            return
        }
        NetWokeAgent.postConnectStop(gameSelectItem!!.selectItemId,object : JsonResponseHandler<ConnectStopData>() {
            override fun success(responseData: ConnectStopData) {
                isChangeArea = true
                disconnectedStatus()
                postConnectCheck()
            }

            override fun failed(failedResult: FailedResult?) {
                super.failed(failedResult)
                disconnectedStatus()
            }

            override fun begin() {
                super.begin()
                // The overlay stays over cl_content from begin to end of the request, blocking
                // input meanwhile.
                mLoadingUtils.showLoading(cl_content, R.color.transparency_80)
            }

            override fun end() {
                super.end()
                mLoadingUtils.hideLoading()
            }
        })
    }

    //停止加速确认dailog
    private fun showAlertDialog() {
        // Only confirm stops the session; cancel leaves it running.
        StopSpeedDialog(this)
            .setOnClickListener(object : StopSpeedDialog.OnClickListener {
                override fun confirm() {
                    postConnectStop()
                }

                override fun cancel() {

                }
            })
            .show()
    }

    //停止加速
    private fun postConnectStop() {
        if (gameSelectItem == null) {
            return
        }
        // After success the session ends right away, or through the rating dialog when show_score
        // is set. Failure still runs disconnectedStatus, so the UI never stays connected after a
        // stop attempt.
        NetWokeAgent.postConnectStop(gameSelectItem!!.selectItemId,object : JsonResponseHandler<ConnectStopData>() {
            override fun success(responseData: ConnectStopData) {
                if (responseData.show_score) {
                    SpeedCommentsDialog(this@PandaActivity)
                        .setOnClickListener(object : SpeedCommentsDialog.OnClickListener {
                            override fun cancel() = disconnectedStatus()
                            override fun commit() = disconnectedStatus()
                        }).show()
                } else {
                    disconnectedStatus()
                }

            }

            override fun failed(failedResult: FailedResult?) {
                super.failed(failedResult)
                disconnectedStatus()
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
     * X position of the next chart sample; the ping sampler adds 1 per tick and connectedStatus
     * resets it to 0.
     */
    var mXdata = 0
    private var mYData = mutableListOf<Entry>()
    /**
     * Backing lists of the two chart datasets built in initChart; the sampler changes them in
     * place and then notifies the chart, so they must stay the same list objects.
     */
    private val thirdEntryList: MutableList<Entry> by lazy { mutableListOf<Entry>() }
    private val speedEntryList: MutableList<Entry> by lazy { mutableListOf<Entry>() }
    private var dataSets = mutableListOf<ILineDataSet>()
    /**
     * The Y axis is fixed to 0–100, the X axis, right axis, description and touch are off, and an
     * empty custom legend hides the legend entries. The "third" line holds a constant 100
     * reference, and the blue "speed" line holds 100 or 0 per sample.
     */
    private fun initChart() {
        val leftAxis: YAxis = linechart.getAxisLeft()

        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.textColor = ColorTemplate.getHoloBlue()
        leftAxis.axisMaximum = 100F//设置y的最大展示数
        leftAxis.axisMinimum = 0F//设置y的最小展示数
        leftAxis.isGranularityEnabled = true
        leftAxis.setDrawAxisLine(false)

        //设置X轴样式
        val m_xAxis: XAxis = linechart.xAxis
        m_xAxis.setEnabled(false)

        linechart.getDescription().setEnabled(false)//设置描述
        linechart.setTouchEnabled(false)//禁用所有手势交互
        linechart.getAxisRight().setEnabled(false)
        linechart.animateY(2000)//绘制动画
        linechart.getLegend().setCustom(ArrayList<LegendEntry>())


        val data: LineData = LineData()
        val dataSet: LineDataSet = LineDataSet(thirdEntryList, "third")
        val dataSet_speed: LineDataSet = LineDataSet(speedEntryList, "speed")
        dataSet_speed.setColor(Color.parseColor("#5D97FF"))
        dataSet.setDrawValues(false)
        dataSet_speed.setDrawValues(false)
        data.addDataSet(dataSet)
        data.addDataSet(dataSet_speed)

        linechart.setData(data)
    }

    private fun share() {
        // Fetches share texts from the server; the loading dialog is shown from begin to end of
        // the request.
        NetWokeAgent.postShareInfo(object : JsonResponseHandler<ShareInfoData>() {
            override fun success(responseData: ShareInfoData) {
                var intent = Intent(Intent.ACTION_SEND)
                intent.setType("text/plain")
                // 只取第一条分享信息
                for (shareInfo in responseData.list) {
                    // If the first entry lacks a url, title or desc, nothing is shared and later
                    // entries are not tried. A complete entry is sent as title, desc and url on
                    // separate lines through a chooser.
                    if (shareInfo.url.length > 0 && shareInfo.title.length > 0 && shareInfo.desc.length > 0) {
                        intent.putExtra(Intent.EXTRA_TEXT, StringBuffer().append("" + shareInfo.title + "\n").append("" + shareInfo.desc + "\n").append(shareInfo.url).toString())
                        intent = Intent.createChooser(intent, "分享")
                        startActivity(intent)
                    }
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


    fun postConnectCheck() {
        // The listener must be set before anim starts. interpolatedTime × 100 gives the
        // percentage, with a floor of 1: t = 0.004 gives 0.4, shown as "1%", while t = 0.5 gives
        // "50%", and the text reaches 100% after the 10000 ms duration.
        setOnAnimationListener(object : OnAnimationListener {
            override fun howToChangeText(interpolatedTime: Float, updateNum: Float, maxNum: Float): String {
                val mVfloat = interpolatedTime * updateNum
                return if (mVfloat.toDouble() >= 1) {
                    mVfloat.toInt().toString() + "%"
                } else {
                    Integer.toString(1) + "%"
                }
            }
        })
        first_connect_btn.visibility = View.GONE
        // The spinners and alarm start before the null check, so with no selection they keep
        // running and no request is made.
        rotateAnimation()
        if (gameSelectItem == null) {
            return
        }
        tv_nav_bar_title.text = "正在加速" + gameSelectItem!!.select_gname + " - " + gameSelectItem!!.areaName
        progress_textview.startAnimation(anim)
        progress_textview.visibility = View.VISIBLE
        sp_wenhao.visibility = View.GONE
        println("--00----00----" + gameSelectItem!!.selectItemId + "---00----" + gameSelectItem!!.select_pkgname + "---00---" + DataStore.xmgameidLog)
        // Stores the selection id in DataStore after the debug print, which shows the previous
        // value.
        DataStore.xmgameidLog = gameSelectItem!!.selectItemId
        NetWokeAgent.postConnectAccelerator(gameSelectItem!!.selectItemId,
            object : JsonResponseHandler<AcceleratorInfoData>() {
                override fun success(responseData: AcceleratorInfoData) {
                    // Saves the before/after delays; the ping sampler reads pingServerPostAfter as
                    // the current latency.
                    DataStore.pingServerPostBefore = responseData.delay.hostAgo
                    DataStore.pingServerPostAfter = responseData.delay.hostLater

                    // A non-empty notice title is shown, saved to the local notice table for the
                    // next initViews, and its web view filter values are copied into the App
                    // instance; clicking opens QTWebActivity, which reads those App values. An
                    // empty title hides the marquee.
                    if (responseData.noticeConfig.title.length > 0) {
                        homeconfigTitle.setContent(responseData.noticeConfig.title)
                        val dbNoticeLite = GameNoticeLite()
                        sp_paogou.visibility = View.VISIBLE
                        dbNoticeLite.notice_title = responseData.noticeConfig.title
                        dbNoticeLite.notice_url = responseData.noticeConfig.url
                        dbNoticeLite.select_game_id = gameSelectItem!!.selectItemId
                        App.mInstance.quantou_url = responseData.noticeConfig.url
                        App.mInstance
                            .source_mobile = responseData.noticeConfig.webviewFilter.qtUrl.sourceMobile
                        App.mInstance
                            .target_mobile = responseData.noticeConfig.webviewFilter.qtUrl.targetMobile
                        App.mInstance
                            .source_signup_sdk_min = responseData.noticeConfig.webviewFilter.qtUrl.sourceSignupSdkMin
                        App.mInstance
                            .target_signup_sdk_min = responseData.noticeConfig.webviewFilter.qtUrl.targetSignupSdkMin
                        App.mInstance
                            .source_analytics = responseData.noticeConfig.webviewFilter.qtUrl.sourceAnalytics
                        App.mInstance
                            .target_analytics = responseData.noticeConfig.webviewFilter.qtUrl.targetAnalytics
                        GameNoticeAction.insertNotice(dbNoticeLite)
                        homeconfigTitle.setOnClickListener {
                            startActivity(Intent(this@PandaActivity, QTWebActivity::class.java))
                        }
                    } else {
                        sp_paogou.visibility = View.GONE
                    }
                    // Set before dealSSConnectProfileInfo because that call ends in toggle, which
                    // can reach onActivityResult and read dns at once.
                    dns = responseData.gameConfig.dns
                    dealSSConnectProfileInfo(responseData)
                    findViewById<TextView>(R.id.progress_textview).visibility = View.GONE
                }

                override fun failed(failedResult: FailedResult?) {
                    super.failed(failedResult)
                    initError()
                }

                override fun errNoFailed(errNoFailedResult: ErrNoFailedResult?) {
                    // Error number 3 opens the forced-quit dialog, whose confirm closes the
                    // screen; any other error number resets to the error UI like a network
                    // failure.
                    if (errNoFailedResult!!.errNo == 3) {
                        CoerceFacilityQuitDialog(this@PandaActivity)
                            .setSuccessListener(object : CoerceFacilityQuitDialog.SuccessListener {
                                override fun success() {
                                    finish()
                                }

                                override fun cancel() {
                                }
                            }).show()
                    } else {
                        initError()
                    }
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppRemovedEvent(event: AppRemovedEvent) {
        if (gameSelectItem == null) {
            return
        }
        // 包名以 ".*" 结尾时按前缀匹配
        val pkgName = if (gameSelectItem!!.select_pkgname.takeLast(2) == ".*") {
            gameSelectItem!!.select_pkgname.take(gameSelectItem!!.select_pkgname.length - 2)
        } else {
            gameSelectItem!!.select_pkgname
        }
        if (event.pkgName.contains(pkgName)) {
            postConnectStop()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnChangeEvent(event: VPNConnectStatusChangeEvent) {
        // An Error status resets the UI to the retry state and reposts Idle so other subscribers
        // see the session as idle; every other status goes through changeState.
        if (event.status == ConnectUtils.State.Error) {
            initError()
            EventBus.getDefault().post(VPNConnectStatusChangeEvent(ConnectUtils.State.Idle))
        } else {
            changeState(event.status, "", true)
        }
    }


    //vpn停止后
    fun disconnectedStatus() {
        LogUtils.d("devtag", "disconnectedStatus")
        EventBus.getDefault().post(VPNConnectStatusChangeEvent(ConnectUtils.State.Idle))
        TraceServiceImpl.stopService()

        // 只处理vpn模式
        val lastSelectItem = GameListSelectAction.gameSelectQueryLast()
        if (lastSelectItem != null && lastSelectItem.vpnserviceState) {
            findViewById<Button>(R.id.first_connect_btn).setText("开始加速")
            stopAnimation()
            stopConnectVpn()
            findViewById<Chronometer>(R.id.com_voice_time).stop()
            if (sDisposable != null) {
                sDisposable?.dispose()
            }
            if (heartDisposable != null) {
                heartDisposable?.dispose()
            }
            /**
             * 更新游戏列表中的游戏状态 未在加速
             */
            GameListSelectAction.delectGameSelectItme(gameSelectItem!!.selectItemId)
        }
        if (isChangeArea) {
            isChangeArea = false
        } else {
            finish()
        }
    }

    /**
     * Only clears preConnectStatus and posts GameStopEvent for a numeric mobile_game_id; the VPN
     * service is not touched here, and gameSelectItem must be non-null.
     */
    fun stopConnectVpn() {
        preConnectStatus = false

        // 加速停止刷新小火箭
        if (gameSelectItem!!.mobile_game_id != "") {
            EventBus.getDefault().post(GameStopEvent(gameSelectItem!!.mobile_game_id.toInt()))
        }
    }

    private fun rotateAnimation() {
        // Fires pi every 1000 ms from now with RTC_WAKEUP, which wakes the device, until
        // stopAnimation or onDestroy cancels it.
        alarmManager!!.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000, pi);

        rotateanimation1 = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_1)
        rotateanimation2 = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_2)
        rotateanimation3 = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_2)
        rotateanimation4 = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_2)

        val lin = LinearInterpolator()
        rotateanimation1!!.interpolator = lin
        rotateanimation2!!.interpolator = lin
        rotateanimation3!!.interpolator = lin
        rotateanimation4!!.interpolator = lin

        // View 1 gets rotate_anim_2 and view 2 gets rotate_anim_1; views 3 and 4 use separate
        // instances of rotate_anim_2 so each view runs its own animation.
        iv_speed_bg_1.startAnimation(rotateanimation2)
        iv_speed_bg_2.startAnimation(rotateanimation1)
        iv_speed_bg_3.startAnimation(rotateanimation3)
        iv_speed_bg_4.startAnimation(rotateanimation4)
    }

    private fun stopAnimation() {
        // Cancels the alarm set by rotateAnimation and clears all four spinners; it needs
        // alarmManager from initViews.
        alarmManager!!.cancel(pi);
        iv_speed_bg_1.clearAnimation()
        iv_speed_bg_2.clearAnimation()
        iv_speed_bg_3.clearAnimation()
        iv_speed_bg_4.clearAnimation()
    }

    /**
     * Returns the UI to the retry state: the error text on the chronometer, the progress text
     * hidden, the button visible, enabled and set to start, and preConnectStatus false so the next
     * click starts a new check.
     */
    private fun initError() {
        stopAnimation()
        com_voice_time.setText("加速异常请重试...")
        com_voice_time.setTextSize(
            ScreenUtils.px2sp(this, resources.getDimensionPixelSize(R.dimen.sp_16)).toFloat()
        )
        progress_textview.clearAnimation()
        sp_wenhao.visibility = View.VISIBLE
        progress_textview.visibility = View.GONE
        first_connect_btn.visibility = View.VISIBLE
        first_connect_btn.text = "开始加速"
        findViewById<Button>(R.id.first_connect_btn).setEnabled(true)
        preConnectStatus = false
    }

    private var local_ip = ""
    /**
     * Node id run through EncryptUtils.encryptKey in dealSSConnectProfileInfo; it is sent with
     * connectSuccess and every heartbeat and copied to DataStore.
     */
    var server_id = ""

    /**
     * Turns the accelerator response into a proxy profile and an ACL file, stores the node in the
     * profile table, starts heartbeats, then calls toggle to begin the VPN start.
     */
    private fun dealSSConnectProfileInfo(responseData: AcceleratorInfoData) {
        // Clears the stop flag before asking DaemonEnv to start (or bind) the trace service.
        TraceServiceImpl.sShouldStopService = false
        DaemonEnv.startServiceMayBind(TraceServiceImpl::class.java)
        // The profile from Core.switchProfile(0L) has its fields overwritten below with this
        // node's values.
        val profile = Core.switchProfile(0L)
        profile.name = gameSelectItem!!.select_gname + " - " + gameSelectItem!!.areaName
        profile.host = EncryptUtils.deCryptKey("YOUR_SIGN_KEY", responseData.nodeConfig.serverip)
        // The port must decrypt to a decimal string, or toInt throws and the connection setup
        // aborts.
        profile.remotePort = EncryptUtils.deCryptKey("YOUR_SIGN_KEY", responseData.nodeConfig.port).toInt()
        profile.password = EncryptUtils.deCryptKey("YOUR_SIGN_KEY", responseData.nodeConfig.password)
        profile.method = EncryptUtils.deCryptKey("YOUR_SIGN_KEY", responseData.nodeConfig.method)
        profile.route = "all"
        server_id = EncryptUtils.encryptKey("YOUR_SIGN_KEY", responseData.nodeConfig.id)
        DataStore.xmServerIdLog = server_id
        connect_ip = EncryptUtils.deCryptKey("YOUR_SIGN_KEY", responseData.nodeConfig.serverip)
        // The server DNS is used only when longer than 2 characters; an empty or very short value
        // falls back to the fixed public resolver.
        profile.remoteDns = if (responseData.gameConfig.dns.length > 2) responseData.gameConfig.dns else "8.8.8.8"
        // Becomes one package name or several joined by newlines, from toSppeedGamePackageName.
        profile.individual = toSppeedGamePackageName(responseData.gameConfig.pkgname)
        profile.ipv6 = true
        profile.plugin = null
        // Evaluates to true for every mode except "2", so "1", "" or any other value enable
        // per-app proxying.
        profile.proxyApps = responseData.gameConfig.mode == "1" || responseData.gameConfig.mode != "2"
        profile.udpdns = true
        profile.serialize()
        profile.deserialize()
        // Keeps a single stored profile row; initViews later reads its server IP back when
        // restoring a session.
        GameProfileAction.gameProfileDelectAll()
        val gameProfileLite = GameProfileLite()
        gameProfileLite.profileId = responseData.nodeConfig.id
        gameProfileLite.profile_select_id = gameSelectItem!!.selectItemId
        gameProfileLite.profile_port = EncryptUtils.deCryptKey("YOUR_SIGN_KEY", responseData.nodeConfig.port)
        gameProfileLite.profile_serverip =
            EncryptUtils.deCryptKey("YOUR_SIGN_KEY", responseData.nodeConfig.serverip)
        GameProfileAction.gameProfileInsert(gameProfileLite)
        val mFinalAreaList: MutableList<String> = ArrayList()
        val mFinalNoAreaList: MutableList<String> = ArrayList()
        val mFinalRulesList: MutableList<String> = ArrayList()
        for (linefianl in responseData.gameConfig.proxy) {
            mFinalAreaList.add(linefianl)
        }
        // 去除国外ip
        for (delectFilnal in responseData.gameConfig.noProxy) {
            mFinalNoAreaList.add(delectFilnal)
        }
        // 自定义规则
        for (rules in responseData.gameConfig.rules) {
            mFinalRulesList.add(rules)
        }
        val condition = StringBuilder()
        DataStore.xmSSModel = responseData.gameConfig.mode
        // isroute "1" proxies everything except the noProxy domains; any other value bypasses
        // everything except proxy domains and raw rules, with noProxy still bypassed.
        if (responseData.gameConfig.isroute == "1") {
            condition.append("[proxy_all]")
            condition.append("\n")
            condition.append("\n")
            condition.append("\n")
            condition.append("[bypass_list]")
            condition.append("\n")
            for (area in responseData.gameConfig.noProxy) {
                // Entries of length 1 or less are skipped; others become anchored regexes with
                // escaped dots, e.g. "a.b" → "(^|\.)a\.b$". Only this branch strips embedded
                // newlines first.
                if (area.length > 1) {
                    val line = area.replace("\n", "")
                    condition.append("(^|\\.)")
                    condition.append(line.replace(".", "\\.") + "$\n")
                }
            }
            Log.e(
                "-----44--44--4-4---",
                condition.toString() + "profile==" + profile + "dns===" + responseData.gameConfig.dns
            )
            // Written to the ACL file named by profile.route, which is "all" here, and closed by
            // use.
            Acl.getFile(profile.route).printWriter().use { p ->
                p.write(condition.toString())
            }
        } else {
            condition.append("[bypass_all]")
            condition.append("\n")
            condition.append("\n")
            condition.append("\n")
            condition.append("[proxy_list]\n")
            for (area in responseData.gameConfig.proxy) {
                if (area.length > 1) {
                    condition.append("(^|\\.)")
                    condition.append(area.replace(".", "\\.") + "$\n")
                }
            }
            // Rule lines are appended unchanged, so they must already be in ACL syntax.
            for (area in responseData.gameConfig.rules) {
                condition.append(area + "\n")
            }
            condition.append("\n")
            condition.append("[bypass_list]")
            condition.append("\n")
            for (area in responseData.gameConfig.noProxy) {
                if (area.length > 1) {
                    condition.append("(^|\\.)")
                    condition.append(area.replace(".", "\\.") + "$\n")
                }
            }
            Log.e(
                "-----44--44--4-4---",
                condition.toString() + "profile==" + profile + "dns===" + responseData.gameConfig.dns
            )
            Acl.getFile(profile.route).printWriter().use { p ->
                p.write(condition.toString())
            }
        }
        // Heartbeats start here, so they run for sessions set up by this method and send whatever
        // pingString holds at each tick.
        startHeardWork()
        // Writes the same condition text to the same ACL file once more before the profile is
        // saved.
        Acl.getFile(profile.route).printWriter().use { p ->
            p.write(condition.toString())
        }
        // The profile is saved and marked as the one being edited before toggle, which may start
        // the VPN service at once if consent exists.
        ProfileManager.updateProfile(profile)
        DataStore.editingId = profile.id
        toggle()
        preConnectStatus = true

    }

    /**
     * Picks the package list for the profile: several local matches are joined by newlines (e.g.
     * "a.b\na.c"), a single match gives its pkgname, and no match falls back to the server's name.
     */
    private fun toSppeedGamePackageName(packgeName: String): String {
        val localGames = LocalGameAction.localGameListQuery(packgeName)
        return if (localGames.size > 1) {
            val games = mutableListOf<String>()
            localGames.forEach {
                games.add(it.pkgname)
            }
            games.joinToString("\n")
        } else {
            if (localGames.isNotEmpty()) {
                localGames[0].pkgname
            } else {
                packgeName
            }
        }
    }

    /**
     * Node IP used in connectSuccess and heartbeats; filled from the decrypted server IP or, on
     * restore, from the stored profile.
     */
    var connect_ip: String = ""
    var sDisposable: Disposable? = null
    var numberPing = 0
    var pingAvrTemp = 0
    /**
     * Min starts at 5000 and max at 0, so the first sample sets both.
     */
    var pingMaxTemp = 0
    var pingMinTemp = 5000
    /**
     * Text of the latest delay sample, written by the ping sampler and read by each heartbeat.
     */
    var pingString = ""
    private var firstTime = true
    private var pingMinStr = ""
    private var pingMaxStr = ""
    private var pingAvrStr = ""
    private var loseString = ""

    /**
     * Disposes any earlier sampler first, so repeated connects never stack timers.
     * Observable.interval ticks every 2 s on RxJava's computation scheduler. The delay is read off
     * the main thread, and the chart is updated on the UI thread.
     */
    private fun startPingWork() {
        sDisposable?.dispose()
        sDisposable =
            Observable.interval(2, TimeUnit.SECONDS)
                .doOnDispose {
                }
                .subscribe {
                    val wifiIp = IPTools.getLocalIPv4Address()
                    val ip_wifi =
                        if (wifiIp != null) {
                            wifiIp.hostAddress
                        } else {
                            ""
                        }
                    val ip_isok =
                        if (UseNetIP.isIP(UseNetIP.getGateWay())) {
                            UseNetIP.getGateWay()
                        } else {
                            ""
                        }

                    doAsync {
                        pingString = "" + DataStore.pingServerPostAfter
                        uiThread {
                            // A value that does not parse as an integer counts as 5000 and so
                            // plots as 0; e.g. "45" plots 100.
                            val delay = pingString.toIntOrNull() ?: 5000
                            if (pingMinTemp > delay) pingMinTemp = delay
                            if (pingMaxTemp < delay) pingMaxTemp = delay
                            // 延迟达到5000视为丢包
                            speedEntryList.add(Entry(mXdata.toFloat(), if (delay >= 5000) 0f else 100f))
                            thirdEntryList.add(Entry(mXdata.toFloat(), 100f))
                            // From the 21st sample on, each tick drops the oldest point of both
                            // lines, so each line keeps 20 points.
                            if (mXdata >= 20) {
                                thirdEntryList.removeAt(0)
                                speedEntryList.removeAt(0)
                            }
                            // The chart data, then the chart, are told the lists changed before
                            // invalidate redraws, because the lists were changed in place.
                            linechart.data?.notifyDataChanged()
                            linechart.notifyDataSetChanged()
                            linechart.invalidate()
                            mXdata++
                        }
                    }
                }
    }

    /**
     * Replaces any earlier heartbeat timer. Every 3 s a background task sends the current
     * pingString with this session's ids.
     */
    private fun startHeardWork() {
        heartDisposable?.dispose()
        heartDisposable =
            Observable.interval(3, TimeUnit.SECONDS)
                .doOnDispose {
                }
                .subscribe {

                    doAsync {
                        postConnectHeartBeat(pingString)
                    }
                }
    }

    var heartDisposable: Disposable? = null

    /**
     * Sends the selection id, server_id, connect_ip, the "ss" mode tag, the last delay and the
     * network type. A server error number stops the whole session through postConnectStop.
     */
    fun postConnectHeartBeat(pings: String) {
        if (gameSelectItem == null) {
            return
        }
        NetWokeAgent.postConnectHeartBeat(
            gameSelectItem!!.selectItemId, server_id, connect_ip,
            "ss", pings, CommonUtil.getNetwork(),
            object : SimpleJsonResponseHandler() {
                override fun success() {
                    LogUtils.i("HeartBeat:onSuccess()")
                }

                override fun showToast(): Boolean {
                    return false
                }

                override fun errNoFailed(errNoFailedResult: ErrNoFailedResult?) {
                    super.errNoFailed(errNoFailedResult)
                    postConnectStop()
                }
            })

    }

    /**
     * Shows the network hint instead of the chronometer when no network is available, and the
     * reverse otherwise.
     */
    fun isNetwork() {
        if (!CommonUtil.isNetworkAvailable(this)) {
            Log.d("net", "isNetwork : false")
            network_hint.setVisibility(View.VISIBLE);
            com_voice_time.setVisibility(View.GONE);
        } else {
            Log.d("net", "isNetwork : true")
            network_hint.setVisibility(View.GONE);
            com_voice_time.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetWorkStateChange(networkState: StopConnectEvent) {
        if (networkState.isStop) {
            network_hint.setVisibility(View.VISIBLE);
            com_voice_time.setVisibility(View.GONE);
        } else {
            network_hint.setVisibility(View.GONE);
            com_voice_time.setVisibility(View.VISIBLE);
        }
    }

    /**********************************************************************************************
     * Start Animation
     ****************************************** ***************************************************/
    private fun animateOpenEnd(view: View) {
        view.measure(
            ActionBar.LayoutParams.MATCH_PARENT,
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        val animator =
            createDropAnimator(view, 0, view.measuredHeight)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.interpolator = AccelerateInterpolator()
        animator.setDuration(1000).start()
    }


    private fun animateOPen(view: View) {
        // Made visible first so the growth from 0 to the measured height is seen over 500 ms.
        view.setVisibility(View.VISIBLE)
        view.measure(
            ActionBar.LayoutParams.MATCH_PARENT,
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        val animator =
            createDropAnimator(view, 0, view.measuredHeight)
        animator.interpolator = AccelerateInterpolator()
        animator.setDuration(500).start()

    }

    /**
     * Shrinks from the measured height to 0 over 500 ms and sets GONE at the end, so the view
     * stops taking layout space.
     */
    private fun animateClose(view: View) {
        view.measure(
            ActionBar.LayoutParams.MATCH_PARENT,
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        val animator =
            createDropAnimator(view, view.measuredHeight, 0)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.interpolator = DecelerateInterpolator()
        animator.setDuration(500).start()

    }


    /**
     * Each animated value is written into layoutParams.height and the params are reassigned to
     * trigger a new layout; the last value stays as a fixed height in pixels.
     */
    private fun createDropAnimator(
        view: View,
        start: Int,
        end: Int
    ): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end)
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { valueAnimator ->
            val value = (valueAnimator.animatedValue as Int).toInt()
            val layoutParams = view.layoutParams
            layoutParams.height = value
            view.layoutParams = layoutParams
        })
        return animator
    }

    /**********************************************************************************************
     *End Animation
     ****************************************** ***************************************************/

}
