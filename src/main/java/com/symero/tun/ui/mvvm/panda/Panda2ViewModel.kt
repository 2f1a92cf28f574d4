/*
 * Runs one game-acceleration session for a screen. It loads the last selected game, fetches
 * accelerator info for it, picks the best node, writes a VPN profile and asks the view to start
 * the VPN through the integer codes on eventData. After connectedStatus, a 5 s loop pings the
 * local host and the node and counts sends and misses. A 3 s heartbeat loop collects pings to the
 * node and reports them every 40 samples together with a loss rate. Stopping goes through
 * postConnectStop and disconnectedStatus, which dispose both loops. State is shared through the
 * LiveData fields, DataStore, DataCache and EventBus, whose subscribers only fire after initData
 * has registered this instance.
 */
package com.symero.tun.ui.mvvm.panda

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.stealthcopter.networktools.Ping
import com.tencent.bugly.crashreport.CrashReport
import com.xdandroid.hellodaemon.DaemonEnv
import com.symero.tun.App
import com.symero.tun.bg.TraceServiceImpl
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.netwoke.result.ErrNoFailedResult
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.common.retrofit.RetrofitHelper
import com.symero.tun.common.utils.EncryptUtils
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.core.Core
import com.symero.tun.core.DataCache
import com.symero.tun.core.DataStore
import com.symero.tun.core.ProfileManager
import com.symero.tun.event.AppRemovedEvent
import com.symero.tun.event.CertificationEvent
import com.symero.tun.event.GameStopEvent
import com.symero.tun.event.StopConnectEvent
import com.symero.tun.event.VPNConnectStatusChangeEvent
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.AcceleratorInfoData
import com.symero.tun.model.ConnectStopData
import com.symero.tun.modelaction.GameListSelectAction
import com.symero.tun.modelaction.GameNoticeAction
import com.symero.tun.modelaction.GameProfileAction
import com.symero.tun.modelaction.LocalGameAction
import com.symero.tun.modelite.GameNoticeLite
import com.symero.tun.modelite.GameProfileLite
import com.symero.tun.modelite.GameSelectItemLite
import com.symero.tun.speedup.SpeedupNetRequest
import com.symero.tun.utils.CommonUtil
import com.symero.tun.utils.TencentLogUtils
import com.symero.tun.xputils.rx.getBestNode
import com.symero.tun.xputils.rx.normalContext

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import unnamed.ConnectUtils

class Panda2ViewModel : ViewModel() {

    /**
     * Codes posted on eventData for the observing view to act on. Each value is distinct, so the
     * view can switch on them.
     */
    companion object {
        val TAG = App.app.packageName + "." + Panda2ViewModel::class.simpleName

        const val EVENT_REQUEST_START_VPN = 12
        const val EVENT_COERCE_FACILITY_QUIT = 10
        const val EVENT_INIT_ERROR = 11
        const val EVENT_DISCONNECT_STATUS = 14
        const val EVENT_SHOW_SCORE = 13
        const val EVENT_REQUEST_FINISH_ACTIVITY = 15
        const val EVENT_REQUEST_START_CERTIFICATION = 16
    }

    /**
     * Counters for the current heartbeat window. startHeardWork updates them and resets them after
     * 40 samples.
     */
    var numberPing = 0
    var pingAvrTemp = 0
    var pingMaxTemp = 0
    /**
     * Handle of the 5 s ping loop. It is replaced on each connect and disposed on disconnect and
     * in onCleared.
     */
    private var sDisposable: Disposable? = null
    /**
     * Handle of the 3 s heartbeat loop, with the same ownership as sDisposable.
     */
    private var heartDisposable: Disposable? = null
    val gameSelectItemData = MutableLiveData<GameSelectItemLite>()
    /**
     * Becomes true once the best node is chosen and the profile is prepared. Errors and stops set
     * it back to false.
     */
    val preConnectStatusData = MutableLiveData<Boolean>().apply { this.value = false }
    /**
     * Starts as Idle, so the !! in toggle has a value before any VPN event arrives.
     */
    val stateData = MutableLiveData<ConnectUtils.State>().apply { this.value = ConnectUtils.State.Idle }
    /**
     * disconnectedStatus reads this with !! and resets it to false, so only one disconnect after
     * an area change keeps the screen open.
     */
    val isChangeAreaData = MutableLiveData<Boolean>().apply { this.value = false }
    /**
     * Stays empty until a best node is chosen. The heartbeat and connectSuccess read it with !!.
     */
    val serverIdData = MutableLiveData<String>().apply { this.value = "" }
    val connectIpData = MutableLiveData<String>().apply { this.value = "" }

    val noticeConfigTitleData = MutableLiveData<String>()

    val dnsData = MutableLiveData<String>().apply { this.value = "" }
    val isShowLoadingData = MutableLiveData<Boolean>()

    val localPingValueData = MutableLiveData<Int>()
    val serverPingValueData = MutableLiveData<Int>()

    /**
     * Each tick of the ping loop adds one here, and each failed server ping adds one to
     * pingMissingTimesData. Their ratio gives the reported loss rate.
     */
    val pingTimesData = MutableLiveData<Int>().apply { this.value = 0 }
    val pingMissingTimesData = MutableLiveData<Int>().apply { this.value = 0 }

    val eventData = MutableLiveData<Int>()

    val networkStateData = MutableLiveData<Boolean>()

    /**
     * Every heartbeat sample is appended here, and the whole list is passed on each report.
     */
    var pingList = ArrayList<Int>()

    /**
     * The isRegistered check is needed because EventBus throws on a second register of the same
     * subscriber.
     */
    fun initData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        //获取用户最近一次选择的游戏
        gameSelectItemData.value = GameListSelectAction.gameSelectQueryLast()
    }

    /**
     * Sends three pings with a 1 s timeout on an io thread and stores the time on the main thread.
     * An unreachable host stores Int.MAX_VALUE instead of a time.
     */
    private fun getSpeedUpBeforeLatency(address: String) {
        Observable.just(address)
                .map {
                    val result = Ping.onAddress(address)
                            .setTimes(3)
                            .setTimeOutMillis(1000)
                            .doPing()
                    if (result.isReachable) {
                        result.timeTaken.toInt()
                    } else {
                        Int.MAX_VALUE
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    DataStore.speedUpBeforeLatency = it
                }, {
                    it.printStackTrace()
                    Log.e(TAG, "get speeding up before latency failed", it)
                })
    }

    /**
     * Does nothing without a selected game. The server reply decides the next step: success leads
     * to dealSSConnectProfileInfo, and the error codes lead to certification, a forced quit or
     * initError.
     */
    fun postConnectCheck() {
        val gameSelectItem = gameSelectItemData.value ?: return

        LogUtils.d("--00----00----" + gameSelectItem.selectItemId + "---00----" + gameSelectItem.select_pkgname + "---00---" + DataStore.xmgameidLog)
        DataStore.xmgameidLog = gameSelectItem.selectItemId

        // Clearing both caches first keeps observers from showing the previous game's node while
        // the request runs.
        DataCache.acceleratorInfoLiveData.value = null
        DataCache.bestNodeInfoLiveData.value = null

        RetrofitHelper.v4Service.acceleratorGlobal(gameSelectItem.selectItemId)
                .normalContext()
                .subscribe({
                    if (it.isOk) {
                        val item = it.data as AcceleratorInfoData
                        DataStore.pingServerPostBefore = item.delay.hostAgo
                        DataStore.pingServerPostAfter = item.delay.hostLater

                        getSpeedUpBeforeLatency(item.delay.hostAgo)

                        val title = item.noticeConfig.title
                        var showNotice = false
                        // A notice is stored, and the URL filters are copied into App, only when
                        // the title is non-empty. The title is still published even when it is
                        // empty.
                        if (title.isNotEmpty()) {
                            showNotice = true
                        }
                        noticeConfigTitleData.value = title

                        if (showNotice) {
                            val gameNoticeLite = GameNoticeLite()
                            gameNoticeLite.notice_title = item.noticeConfig.title
                            gameNoticeLite.notice_url = item.noticeConfig.url
                            gameNoticeLite.select_game_id = gameSelectItem.selectItemId
                            App.mInstance.quantou_url =item.noticeConfig.url
                            App.mInstance.source_mobile =  item.noticeConfig.webviewFilter.qtUrl.sourceMobile
                            App.mInstance.target_mobile =  item.noticeConfig.webviewFilter.qtUrl.targetMobile
                            App.mInstance.source_signup_sdk_min =  item.noticeConfig.webviewFilter.qtUrl.sourceSignupSdkMin
                            App.mInstance.target_signup_sdk_min =  item.noticeConfig.webviewFilter.qtUrl.targetSignupSdkMin
                            App.mInstance.source_analytics =  item.noticeConfig.webviewFilter.qtUrl.sourceAnalytics

                            App.mInstance.target_analytics =  item.noticeConfig.webviewFilter.qtUrl.targetAnalytics
                            GameNoticeAction.insertNotice(gameNoticeLite)
                        }
                        dnsData.value = item.gameConfig.dns

                        dealSSConnectProfileInfo(item)
                    } else {
                        // Code 2 is posted as a CertificationEvent, which onCertificationEvent
                        // turns into EVENT_REQUEST_START_CERTIFICATION. Code 3 asks the view to
                        // quit, and any other code counts as an init error.
                        when (it.code) {
                            2 -> {
                                EventBus.getDefault().post(CertificationEvent())
                            }
                            3 -> {

                                eventData.postValue(EVENT_COERCE_FACILITY_QUIT)
                            }
                            else -> {
                                initError()
                            }
                        }
                    }
                }, {
                    Log.e(TAG, "get accelerator info failed", it)
                    initError()
                })
    }

    fun stopConnectVpn() {
        preConnectStatusData.postValue(false)
        // Throws if no game is selected or if a non-empty mobile_game_id is not a valid integer.
        if (gameSelectItemData.value!!.mobile_game_id != "") {
            EventBus.getDefault().post(GameStopEvent(gameSelectItemData.value!!.mobile_game_id.toInt()))
        }
    }

    /**
     * Uses postValue, so this can be called from the error paths of any thread.
     */
    private fun initError() {
        eventData.postValue(EVENT_INIT_ERROR)
        preConnectStatusData.postValue(false)
    }

    /**
     * Caches the response, starts the trace service and edits the profile for id 0. It then
     * reduces the node list to one best node through getBestNode before anything is saved.
     */
    private fun dealSSConnectProfileInfo(response: AcceleratorInfoData) {
        DataCache.acceleratorInfoLiveData.value = response
        val gameSelectItem = gameSelectItemData.value ?: return

        // The flag is cleared before the service starts.
        TraceServiceImpl.sShouldStopService = false
        DaemonEnv.startServiceMayBind(TraceServiceImpl::class.java)

        val profile = Core.switchProfile(0L)
        profile.route = "all"

        Observable.fromIterable(response.nodeList).getBestNode().normalContext().subscribe({
            DataStore.bestServerNodeId = it.id
            DataStore.bestServerAddress = it.serverIp
            DataStore.bestServerLatency = it.latency
            DataCache.bestNodeInfoLiveData.value = it

            val sid = EncryptUtils.encryptKey("YOUR_ENCRYPT_KEY", it.id.toString())
            DataStore.xmServerIdLog = sid

            serverIdData.value = sid
            connectIpData.value = it.serverIp

            profile.name = gameSelectItem.select_gname + " - " + gameSelectItem.areaName
            profile.remoteDns = if (response.gameConfig.dns.length > 2) {
                response.gameConfig.dns
            } else {
                "8.8.8.8"
            }
            // Resolves the package names of the game to accelerate on this device. More than one
            // local match gives a newline-joined list.
            profile.individual = toSpeedGamePackageName(response.gameConfig.pkgname)
            profile.ipv6 = true // 启用ipv6
            profile.plugin = null
            // True for every mode except "2". For example "1", "" and "3" all give true.
            profile.proxyApps = response.gameConfig.mode == "1" || response.gameConfig.mode != "2"
            profile.udpdns = true
            profile.serialize()
            profile.deserialize()

            GameProfileAction.gameProfileDelectAll()
            val glite = GameProfileLite()
            glite.profileId = it.id.toString()
            glite.profile_select_id = gameSelectItem.selectItemId
            glite.profile_port = it.proxyMode5port.toString()
            glite.profile_serverip = it.serverIp

            // The heartbeat starts before toggle, so it runs even when toggle stops an existing
            // session instead of starting one.
            startHeardWork()
            ProfileManager.updateProfile(profile)
            DataStore.editingId = profile.id

            toggle()

            // Set last, after the profile is saved and editingId points at it.
            preConnectStatusData.value = true
        }, {
            it.printStackTrace()
            Log.e(TAG, "get best node failed")
            CrashReport.postCatchedException(Throwable("get best node failed"))  // bugly会将这个throwable上报
            initError()
        })
    }

    /**
     * If the current state can be stopped, the service is stopped and the stop is reported.
     * Otherwise, in "vpn" mode only, the view is asked to start the VPN. Any other mode does
     * nothing.
     */
    private fun toggle() {
        if (stateData.value!!.canStop) {
            TraceServiceImpl.stopService()
            postConnectStop()
        } else if (DataStore.serviceMode == "vpn") {
            eventData.postValue(EVENT_REQUEST_START_VPN)
        }
    }


    /**
     * Shows loading between begin and end. A show_score reply leaves the disconnect to the view
     * after EVENT_SHOW_SCORE. Any other reply, or a failure, disconnects here.
     */
    fun postConnectStop() {
        val gameSelectItem = gameSelectItemData.value ?: return
        NetWokeAgent.postConnectStop(gameSelectItem.selectItemId, object : JsonResponseHandler<ConnectStopData>() {
            override fun success(response: ConnectStopData) {
                if (response.show_score) {
                    eventData.postValue(EVENT_SHOW_SCORE)
                } else {
                    disconnectedStatus()
                }
            }

            override fun failed(r: FailedResult?) {
                super.failed(r)
                disconnectedStatus()
            }

            override fun begin() {
                super.begin()
                isShowLoadingData.postValue(true)
            }

            override fun end() {
                super.end()
                isShowLoadingData.postValue(false)
            }
        })

    }

    /**
     * Needs a selected game and a chosen node, because the !! reads throw otherwise. It reports
     * the success first and then starts the 5 s ping loop.
     */
    fun connectedStatus() {
        val gameSelectItem = gameSelectItemData.value!!
        SpeedupNetRequest.connectSuccess(gameSelectItem.selectItemId, serverIdData.value!!, connectIpData.value!!)

        startPingWork()
    }

    /**
     * Posts Idle, stops the service and disposes both loops. Then, depending on the stored
     * selection and the area-change flag, it cleans up the game and tells the view whether to
     * close.
     */
    fun disconnectedStatus() {
        LogUtils.d("kytex", "disconnectedStatus")
        EventBus.getDefault().post(VPNConnectStatusChangeEvent(ConnectUtils.State.Idle))
        TraceServiceImpl.stopService()

        // Reads the selection from storage, not from gameSelectItemData, so an area switch that
        // already stored a new item decides the branch.
        val lastSelectItem = GameListSelectAction.gameSelectQueryLast()
        //清除所有的订阅
        sDisposable?.dispose()
        heartDisposable?.dispose()
        // The rest runs only when the last selected game has vpnserviceState set (an area switch
        // has already stored the next one): it stops the game and deletes the selection.
        if (lastSelectItem != null && lastSelectItem.vpnserviceState) {
            eventData.postValue(EVENT_DISCONNECT_STATUS)
            stopConnectVpn()

            val gameSelectItem = gameSelectItemData.value!!
            GameListSelectAction.delectGameSelectItme(gameSelectItem.selectItemId)
        }

        val changeArea = isChangeAreaData.value!!
        if (changeArea) {
            isChangeAreaData.value = false
        } else {
            eventData.postValue(EVENT_REQUEST_FINISH_ACTIVITY)
        }
    }

    private var firstTime = true
    private var pingMinStr = ""
    /**
     * 5000 works as a starting minimum: the first sample below it replaces it, and the value goes
     * back to 5000 after each report.
     */
    var pingMinTemp = 5000
    private var pingMaxStr = ""
    private var pingAvrStr = ""
    private var loseString = ""

    /**
     * Each tick pings the pre-acceleration host, publishes the local time, then pings the node.
     * The node result reaches the subscriber on the main thread.
     */
    private fun startPingWork() {
        pingTimesData.value = 0
        pingMissingTimesData.value = 0

        // The first tick fires immediately, then one every 5 s. A loop from an earlier connect
        // stops.
        sDisposable?.dispose()
        sDisposable = Observable.interval(0, 5, TimeUnit.SECONDS)
                .doOnDispose {
                }
                .map {
                    // Counts every tick before any ping, so ticks whose server ping fails still
                    // raise the total used for the loss rate.
                    pingTimesData.postValue(pingTimesData.value!! + 1)
                    val pingResult = Ping.onAddress(DataStore.pingServerPostBefore)
                            .setTimeOutMillis(1000)
                            .setTimes(1)
                            .doPing()

                    if (pingResult.isReachable) {
                        localPingValueData.postValue(pingResult.timeTaken.toInt())
                    } else {
                        Log.e(TAG, "get local ping value failed")  // 网络未连接或被屏蔽
                        localPingValueData.postValue(Int.MAX_VALUE)
                    }

                    Log.d(TAG, "local ping value : $pingResult")
                    Ping.onAddress(DataStore.bestServerAddress)
                            .setTimeOutMillis(1000)
                            .setTimes(1)
                            .doPing()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isReachable) {
                        serverPingValueData.value = it.timeTaken.toInt()
                    } else {
                        Log.e(TAG, "get server ping latency failed")  // 中转服务器不可达
                        // This is the only counted miss for an unreachable node.
                        pingMissingTimesData.value = pingMissingTimesData.value!! + 1
                        serverPingValueData.value = Int.MAX_VALUE
                    }
                }, {
                    // After onError the interval is terminated, so no further ticks run until
                    // startPingWork is called again.
                    Log.e(TAG, "an exception occupied while get server ping latency.", it) // 发生异常
                    pingMissingTimesData.value = pingMissingTimesData.value!! + 1
                    serverPingValueData.value = Int.MAX_VALUE
                })
    }

    /**
     * Samples the node's round trip every 3 s for the heartbeat report. Ticks whose ping gives no
     * result are skipped without counting.
     */
    private fun startHeardWork() {
        // The first tick comes after 3 s. doAsync keeps the blocking ping off the main thread, and
        // uiThread keeps the counters on it. A loop from an earlier check stops.
        heartDisposable?.dispose()
        heartDisposable = Observable.interval(3, TimeUnit.SECONDS)
                .doOnDispose {
                }
                .subscribe {
                    doAsync {
                        val pingResult = Ping.onAddress(connectIpData.value)
                                .setTimeOutMillis(1000)
                                .setTimes(1)
                                .doPing()
                        uiThread {
                            if (pingResult?.result != null) {
                                val pingResultStr = pingResult.result
                                val fields = pingResultStr.split("/")
                                // Takes the first "/"-separated field, rounds it to two decimals
                                // and keeps the integer part. For example "23.999/…" becomes
                                // "24.00" and then 24, while "23.456/…" becomes "23.46" and then
                                // 23.
                                val ping = String.format(Locale.ROOT, "%.2f", fields[0].toFloat()).split(".")[0].toInt()
                                numberPing += 1
                                pingList.add(ping)
                                pingAvrTemp += ping
                                if (ping < pingMinTemp) {
                                    pingMinTemp = ping
                                }
                                if (ping > pingMaxTemp) {
                                    pingMaxTemp = ping
                                }

                                // At 40 samples, about 120 s of ticks, the list is reported and
                                // the count, minimum and maximum for the next window are reset.
                                if (numberPing == 40) {
                                    postConnectHeartBeat(pingList)
                                    pingMinTemp = if (pingMinTemp == 5000) 0 else pingMinTemp
                                    pingAvrTemp = pingAvrTemp / numberPing
                                    numberPing = 0
                                    pingMinTemp = 5000
                                    pingMaxTemp = 0
                                }
                            }
                        }
                    }
                }
    }

    /**
     * Loss is an integer percentage taken from the 5 s loop counters. For example, 3 misses in 24
     * ticks gives 3*100/24 = 12. Zero ticks leaves it at 0 and avoids dividing by zero.
     */
    fun postConnectHeartBeat(pingList: List<Int>) {
        val gameSelectItem = gameSelectItemData.value ?: return

        var lossPacketRate = 0
        if (pingTimesData.value != 0) {
            lossPacketRate = pingMissingTimesData.value!! * 100 / pingTimesData.value!!
        }

        TencentLogUtils.logPing(pingList, lossPacketRate, serverIdData.value!!, CommonUtil.getNetwork())

        // Toasts are suppressed. An errNo failure from the server ends the session through
        // postConnectStop.
        NetWokeAgent.postConnectHeartBeat(
                gameSelectItem.selectItemId,
                serverIdData.value!!,
                connectIpData.value!!,
                "ss",
                pingList.joinToString("|"),
                CommonUtil.getNetwork(),
                object : SimpleJsonResponseHandler() {
                    override fun showToast(): Boolean {
                        return false
                    }

                    override fun errNoFailed(r: ErrNoFailedResult?) {
                        super.errNoFailed(r)
                        postConnectStop()
                    }

                    override fun success() {
                        LogUtils.i("HeartBeat:onSuccess()");
                    }
                }
        )
    }

    /**
     * 本地有多个匹配的游戏包时以换行拼接所有包名
     */
    private fun toSpeedGamePackageName(pkgName: String): String {
        // When exactly one local game matches, its package name is used. When none match, the
        // server's name is returned unchanged.
        val gamelist = LocalGameAction.localGameListQuery(pkgName)
        if (gamelist.size > 1) {
            val pkglist = ArrayList<String>()
            for (item in gamelist) {
                pkglist.add(item.pkgname)
            }
            return pkglist.joinToString("\n")
        }
        return if (gamelist.isNotEmpty()) {
            gamelist[0].pkgname
        } else {
            pkgName
        }
    }

    /**
     * Unregisters from EventBus and disposes both loops, so neither keeps pinging after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        EventBus.getDefault().unregister(this)
        sDisposable?.dispose()
        heartDisposable?.dispose()
    }

    /**
     * Strips a trailing ".*" before matching. For example "com.game.*" becomes "com.game", so
     * removing "com.game.hd" also stops the session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppRemovedEvent(appRemovedEvent: AppRemovedEvent) {
        val gamePkgname = gameSelectItemData.value?.select_pkgname ?: return
        val newGamePkgname = if (gamePkgname.takeLast(2) == ".*") {
            gamePkgname.take(gamePkgname.length - 2)
        } else {
            gamePkgname
        }

        if (appRemovedEvent.pkgName.contains(newGamePkgname)) {
            postConnectStop()
        }

    }

    /**
     * An Error state runs initError and re-posts Idle, which comes back through this handler and
     * sets stateData to Idle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnChangeEvent(event: VPNConnectStatusChangeEvent) {
        if (event.status == ConnectUtils.State.Error) {
            initError() //连接失败
            EventBus.getDefault().post(VPNConnectStatusChangeEvent(ConnectUtils.State.Idle))
        } else {
            stateData.value = event.status
        }
    }

    /**
     * The flag is the inverse of the event's isStop: a stop event makes networkStateData false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetWorkStateChange(networkState: StopConnectEvent) {
        networkStateData.value = !networkState.isStop

    }

    /**
     * Set directly rather than posted, since the subscriber runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCertificationEvent(event: CertificationEvent) {
        eventData.value = EVENT_REQUEST_START_CERTIFICATION
    }

}
