/*
 * Runs a VPN that sends the traffic of selected apps through a native tunnel toward an
 * acceleration server node. onStartCommand starts a VpnService.Builder and gets accelerator info
 * from the cache or over the network. handleAcceleratorInfo builds the app list and picks a node,
 * either cached or found with getBestNode; handleBestServerNode stores that node, and
 * prepareSpeedUp establishes the tun interface and passes its fd and a JSON config to
 * Inter.startTun. Failures at each step post a VPNConnectStatusChangeEvent with Error, and an Idle
 * event tears everything down. The builder and profile are passed along the chain, while the
 * traffic totals and the active/metered flags are shared fields.
 */
package com.symero.tun.bg

import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Network
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.tencent.bugly.crashreport.CrashReport
import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.common.retrofit.RetrofitHelper
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.core.BootReceiver
import com.symero.tun.core.Core
import com.symero.tun.core.DataCache
import com.symero.tun.core.DataStore
import com.symero.tun.core.Profile
import com.symero.tun.core.Subnet
import com.symero.tun.event.CertificationEvent
import com.symero.tun.event.VPNConnectStatusChangeEvent
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.AcceleratorInfoData
import com.symero.tun.modelaction.LocalGameAction
import com.symero.tun.modelite.LocalGameLite
import com.symero.tun.utils.TencentLogUtils
import com.symero.tun.utils.ToastUtil
import com.symero.tun.xputils.rx.getBestNode
import inter.Inter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Timer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.DeprecationLevel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import unnamed.ConnectUtils
import unnamed.StCmd

class VpnFdService : VpnService() {

    companion object {
        @JvmStatic
        private val TAG = App.app.packageName + "." + VpnFdService::class.simpleName
        /**
         * Passed to setMtu on the builder.
         */
        private const val VPN_MTU = 1500
        private const val PRIVATE_VLAN4_CLIENT = "10.0.0.2"
        /**
         * Given to the builder as the only DNS server. Routes that are not global also give it a
         * /32 route, so DNS queries enter the tun.
         */
        private const val PRIVATE_VLAN4_ROUTER = "8.8.8.8"
        /**
         * Used only when profile.ipv6 is set, as a /126 address next to the "::/0" route.
         */
        private const val PRIVATE_VLAN6_CLIENT = "fdfe:dcba:9876::1"
    }

    /**
     * Assigned by establish() in prepareSpeedUp, and its fd goes into the native config. The
     * descriptor object stays here and is closed on Idle and in onDestroy.
     */
    var vpnInterface: ParcelFileDescriptor? = null

    /**
     * Handed to Inter.startTun next to the config JSON.
     */
    val protect = ProtecteFd(this)
    var mUploadLogTimer: Timer? = null
    /**
     * Created only after the first successful startTun and reused after that. shutdownNow in
     * onDestroy interrupts the traffic loop running on it.
     */
    private var executorService: ExecutorService? = null
    var notification: VpnServiceNotification? = null
    /**
     * Taken from the "dns" intent extra and left empty when the extra is missing. It is passed to
     * TencentLogUtils.logDns and to postSpeedLog.
     */
    private var dns: String = ""
    /**
     * Read by uploadSpeedLog, which clears it while holding a lock on the list itself.
     */
    val logs by lazy {
        mutableListOf<String>()
    }


    /**
     * Package names allowed into the VPN, rebuilt on each handleAcceleratorInfo call. Every add
     * checks membership first, so entries never repeat.
     */
    val sppeedPackagename = mutableListOf<String>()

    /**
     * Copied from accelerator.config.debug. When it is true, the domain-route callback forwards
     * each payload to debugDns.
     */
    private var shouldReportDebugDns = false

    /**
     * Overwrites the field, so trafficUpdated and onDestroy act on the most recent notification.
     * The profile name is empty when there is no current profile.
     */
    fun createNotification(profileName: String): VpnServiceNotification {
        notification = VpnServiceNotification(this, profileName, "service-vpn")
        return notification!!
    }


    /**
     * Runs on the main thread. Only Idle is handled, and every other state is ignored here. The
     * service registers in onStartCommand and unregisters in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnChangeEvent(event: VPNConnectStatusChangeEvent) {
        when (event.status) {
            ConnectUtils.State.Idle -> {
                try {
                    // The IOException is caught so that stopping the tunnel and stopSelf still
                    // run.
                    vpnInterface?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                Inter.stopTun()
                Log.i("1", "代理关闭 ")
                stopSelf()
                mUploadLogTimer?.cancel()
            }
            else -> {
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // However the service ends (the Idle event, or the system revoking the VPN), the tun and
        // the native tunnel end with it.
        vpnInterface?.close()
        Inter.stopTun()
        executorService?.shutdownNow()
        notification?.destroy()
        mUploadLogTimer?.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Looks up local games for one extra package and adds the pkgname of each match that is not
     * yet listed. The single-result branch does the same as the multi-result one. For example,
     * results [a, b] with a already listed add only b. An empty result adds nothing, not even the
     * queried name.
     */
    private fun toSppeedGamePackageName(packgeName: String) {

        val localGames = LocalGameAction.localGameListQuery(packgeName)
        if (localGames.size > 1) {
            localGames.forEach { localGameLite: LocalGameLite ->
                if (localGameLite.pkgname !in sppeedPackagename)
                    sppeedPackagename.add(localGameLite.pkgname)
            }
        } else if (localGames.isNotEmpty() && localGames.size == 1) {
            if (localGames[0].pkgname !in sppeedPackagename)
                sppeedPackagename.add(localGames[0].pkgname)
        }
    }

    /**
     * Only the profile check happens before this returns. Node selection and starting the tunnel
     * go on asynchronously after super's result is returned.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            dns = intent.getStringExtra("dns").orEmpty()
            if (dns.isEmpty()) {
                Log.w(TAG, "get dns from intent failed")
            }
        }
        // onStartCommand runs on every start request, and EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Without a current profile, only a blank notification is created, and START_NOT_STICKY
        // keeps the system from restarting the service.
        val (profile, p) = Core.currentProfile ?: run {
            createNotification("")
            return Service.START_NOT_STICKY
        }

        // Routes, allowed apps and network settings are added later in prepareSpeedUp, which is
        // the only place establish() is called.
        val builder = Builder()
            .setConfigureIntent(Core.configureIntent(this))
            .setSession(profile.formattedName)
            .setMtu(VPN_MTU)
            .addAddress(PRIVATE_VLAN4_CLIENT, 32)
            .addDnsServer(PRIVATE_VLAN4_ROUTER)
        if (profile.ipv6) {
            builder.addAddress(PRIVATE_VLAN6_CLIENT, 126)
            builder.addRoute("::", 0)
        }

        //先看看有无缓存加速部分信息
        val accInfo = DataCache.acceleratorInfoLiveData.value

        // A cached value skips the network request entirely.
        if (accInfo != null) {
            handleAcceleratorInfo(accInfo, profile, builder)
        } else {
            // The request runs on the io scheduler and the result is observed on the main thread,
            // so handleAcceleratorInfo and the builder are used on the main thread.
            RetrofitHelper.v4Service.acceleratorGlobal(DataStore.xmgameidLog)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ r ->
                    if (r.isOk) {
                        handleAcceleratorInfo(r.data!!, profile, builder)
                    } else {
                        ToastUtil.shortToast(r.msg)
                        // Code 2 also posts a CertificationEvent before the Error state.
                        if (r.code == 2) {
                            EventBus.getDefault().post(CertificationEvent())
                        }
                        Log.w(TAG, "get accelerator failed , result : $r")
                        EventBus.getDefault()
                            .post(VPNConnectStatusChangeEvent(ConnectUtils.State.Error))
                    }
                }, { throwable ->
                    Log.e(TAG, "get accelerator failed", throwable)
                    EventBus.getDefault()
                        .post(VPNConnectStatusChangeEvent(ConnectUtils.State.Error))
                })
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The main game package comes first, followed by the packages found for each ext_pkgname, and
     * the list is written to profile.individual joined by newlines. prepareSpeedUp splits it
     * again. For example, pkgname "a" with one ext entry resolving to b and c gives "a\nb\nc".
     */
    private fun handleAcceleratorInfo(
        accelerator: AcceleratorInfoData, profile: Profile, builder: Builder
    ) {
        shouldReportDebugDns = accelerator.config.debug

        //走全局代理的游戏信息
        val gameConfig = accelerator.gameConfig
        if (gameConfig.pkgname.isNullOrEmpty()) {
            Log.e(TAG, "has no game_config")
            CrashReport.postCatchedException(Throwable("has no game_config"))
            EventBus.getDefault()
                .post(VPNConnectStatusChangeEvent(ConnectUtils.State.Error))
            return
        }
        //将包名放到全局列表中
        sppeedPackagename.clear()
        sppeedPackagename.add(gameConfig.pkgname)
        //走vpn的辅助应用
        for (e in gameConfig.ext_pkgname) {
            toSppeedGamePackageName(e)
        }
        profile.individual = sppeedPackagename.joinToString("\n")

        // 选择节点
        val nodeInfo = DataCache.bestNodeInfoLiveData.value
        // A cached best node skips probing the node list.
        if (nodeInfo != null) {
            handleBestServerNode(nodeInfo, accelerator, profile, builder)
        } else {
            val nodeList = accelerator.nodeList
            if (nodeList.isEmpty()) {
                Log.e(TAG, "node list is empty")
                CrashReport.postCatchedException(Throwable("node list is empty"))
                EventBus.getDefault().post(VPNConnectStatusChangeEvent(ConnectUtils.State.Error))
                return
            }

            val startTime = System.currentTimeMillis()
            val nodeObservable = Observable.fromIterable(nodeList)
            // The elapsed time from startTime is logged with the chosen node. Any error from
            // getBestNode ends in the Error state.
            nodeObservable.getBestNode().subscribe({ bestNode ->
                LogUtils.d("the best node is ${bestNode.serverIp} , cost time : ${System.currentTimeMillis() - startTime}")
                handleBestServerNode(bestNode, accelerator, profile, builder)
            }, { throwable ->
                throwable.printStackTrace()
                Log.e(TAG, "get best node failed")
                CrashReport.postCatchedException(Throwable("get best node failed"))
                EventBus.getDefault().post(VPNConnectStatusChangeEvent(ConnectUtils.State.Error))
            })
        }

    }

    /**
     * The node id, address and latency are kept in DataStore. The proxy address is then built from
     * serverIp and proxyMode5port.
     */
    private fun handleBestServerNode(
        node: AcceleratorInfoData.ServerNode,
        accelerator: AcceleratorInfoData,
        profile: Profile,
        builder: Builder,
    ) {
        // 保存节点信息
        DataStore.bestServerNodeId = node.id
        DataStore.bestServerAddress = node.serverIp
        DataStore.bestServerLatency = node.latency
        prepareSpeedUp(accelerator.clientConfig, profile, builder, node.serverIp,node.proxyMode5port)
    }

    /**
     * 准备开启加速服务
     */
    private fun prepareSpeedUp(
        clienConfig: String,
        profile: Profile,
        builder: Builder,
        serverIp: String? = null,
        serverPort: Int = 0,
    ) {
        // An empty client config skips everything below and goes to the final else, which posts
        // Error.
        if (clienConfig.isNotEmpty()) {
            Log.i("proxyApps", "profile.bypass:${profile.bypass} ; individual:${profile.individual}")

            // Each line of profile.individual becomes an allowed app. Once one is added, only
            // allowed apps use the VPN. A package that is not installed throws
            // NameNotFoundException, which is printed and skipped, so the remaining apps are still
            // added.
            for (pkg in profile.individual.split('\n')) {
                try {
                    builder.addAllowedApplication(pkg)
                } catch(ex: PackageManager.NameNotFoundException) {
                    ex.printStackTrace()
                }
            }

            // "all", "bypass-china" and "custom-rules" send everything through a single default
            // route. Any other value routes only the bypass_private_route subnets (every address
            // outside the private ranges) and the DNS router, so private traffic stays outside.
            when (profile.route) {
                "all", "bypass-china", "custom-rules" -> builder.addRoute(
                    "0.0.0.0", 0
                )
                else -> {
                    // Each string entry is parsed into an address and a prefix length before it
                    // becomes a route.
                    for (subnet in getResources().getStringArray(R.array.bypass_private_route)) {
                        var subnet = Subnet.fromString(subnet)!!
                        builder.addRoute(subnet.address.hostAddress, subnet.prefixSize)
                    }
                    builder.addRoute(PRIVATE_VLAN4_ROUTER, 32)
                }
            }
            // Both flags are set before establishing. From now on, assigning underlyingNetwork
            // also updates the running VPN.
            metered = profile.metered
            active = true
            // setUnderlyingNetworks needs API 22 and setMetered needs API 29, which explains the
            // nested version checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                builder.setUnderlyingNetworks(underlyingNetworks)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) builder.setMetered(metered)
            }
			// The session name "vpn" replaces the formattedName set in onStartCommand.
			vpnInterface = builder.setSession("vpn").establish()
            // establish() gives null when the app is not (or no longer) allowed to run a VPN.
            if (vpnInterface == null) {
                EventBus.getDefault().post(VPNConnectStatusChangeEvent(ConnectUtils.State.Error))
                return
            }

            // Resolves "ip2region.db" in the app's private files directory. The path goes into
            // ipDb only when the config contains an ipDb object.
            val ipFile = getFileStreamPath("ip2region.db")
            val gson = Gson()
            // The server-supplied client config JSON is parsed into StCmd, changed, and then
            // serialized again.
            val clientConfig = gson.fromJson(clienConfig, StCmd::class.java)

            clientConfig.tunFd = vpnInterface!!.fd

            //加速节点ip
            if (serverIp != null) {
                // The address joins the IP and the port with a colon. With the default serverPort
                // of 0 it ends in ":0".
                clientConfig.proxyAddr = "$serverIp:$serverPort"
                val originBlackDomain = clientConfig.blackdomain
                // A mutable list gets the server IP appended in place. Otherwise a new list made
                // with + is assigned back.
                if (originBlackDomain is MutableList<String>) {
                    originBlackDomain.add(serverIp)
                } else {
                    clientConfig.blackdomain = originBlackDomain + serverIp
                }
            }

            clientConfig.ipDb?.apply {
                path = ipFile.absolutePath
            }

            // The final JSON is also saved in SPUtils under "panduan_s_json".
            val json = gson.toJson(clientConfig)
            Log.i("1", json)
            SPUtils.getInstance().put("panduan_s_json", json)

            Log.d("--------json====", json)

            // The arguments are the config JSON, the protector, then three callbacks: connection
            // IP, domain, and domain-route results. The returned code decides success below.
            val code = Inter.startTun(
                json,
                protect,
                { tag, jsonPayload ->
                    Log.i("ipCallFunc", "p0:${tag};p1:$jsonPayload")
                    // Tag 0 is written as tcp and tag 1 as udp, while other tags are only logged.
                    // Each call overwrites the stored value, so only the latest connection is
                    // kept.
                    when (tag) {
                        0.toByte() -> {
                            DataStore.xmtraceconnectlog = " tcp://$jsonPayload"
                        }

                        1.toByte() -> {
                            DataStore.xmtraceconnectlog = " udp://$jsonPayload"
                        }
                    }
                },
                { domain ->
                    Log.i("domCallFunc", "p3:$domain")
                },
                {
                    LogUtils.d("IDomainRoute回调" + it)
                    if (shouldReportDebugDns) {
                        // Sent on the io scheduler without waiting for the result. Failures are
                        // only logged.
                        RetrofitHelper.v4Service.debugDns(it)
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                if (it.isOk.not()) {
                                    Log.e(TAG, "send debug dns failed, result: $it")
                                }
                            }, {
                                Log.e(TAG, "send debug dns failed", it)
                            })
                    }

                    try {
                        val dnsResult = JSONObject(it)
                        val domain = dnsResult.optString("Domain") ?: return@startTun
                        // optJSONArray gives null when "Ips" is missing or is not an array, and
                        // that returns from the callback without logging anything.
                        val ips = dnsResult.optJSONArray("Ips") ?: return@startTun

                        val ipList = mutableListOf<String>()
                        for (i in 0 until ips.length()) {
                            ipList.add(ips[i] as String)
                        }

                        // Logged together with the dns value from the start intent.
                        TencentLogUtils.logDns(dns, domain, ipList)
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                    }
                }
            )
            profile.name = profile.formattedName

            // The boot receiver is enabled or disabled to match the persistAcrossReboot setting.
            BootReceiver.enabled = DataStore.persistAcrossReboot

            val profileStr = profile.formattedName
            createNotification(profileStr)

            // Only code 100 counts as started. It posts Connected and starts the traffic loop; any
            // other code posts Error.
            if (code.toInt() == 100) {
                createNotification(profileStr)
                EventBus.getDefault()
                    .post(VPNConnectStatusChangeEvent(ConnectUtils.State.Connected))
                if (executorService == null) {
                    executorService = Executors.newFixedThreadPool(5)
                }
                executorService!!.submit {
                    try {
                        // Every second the notification receives the difference since the last
                        // sample. For example, upLoad 5000 after 3000 reports 2000. An interrupt
                        // from shutdownNow, for instance during sleep, ends the loop through the
                        // empty catch.
                        while (!Thread.interrupted()) {
                            Log.i("trafficUpdated", "up:${Inter.upLoad};down:${Inter.downLoad}")
                            notification?.trafficUpdated(
                                Inter.upLoad - lastUpTotal, Inter.downLoad - lastDownTotal
                            )
                            lastUpTotal = Inter.upLoad
                            lastDownTotal = Inter.downLoad
                            Thread.sleep(1000)
                        }
                    } catch (e: Exception) {
                    }
                }

            } else {
                Log.i("vpn", "startTun failed,code is $code")
                CrashReport.postCatchedException(Throwable("startTun failed,code is $code"))
                EventBus.getDefault().post(VPNConnectStatusChangeEvent(ConnectUtils.State.Error))
            }
        } else {
            Log.i("vpn", "has no client_config")
            CrashReport.postCatchedException(Throwable("has no client_config"))
            EventBus.getDefault().post(VPNConnectStatusChangeEvent(ConnectUtils.State.Error))
        }

    }
    /**
     * Both totals start at 0, so the first tick reports the whole counter as one delta.
     */
    var lastUpTotal = 0L
    var lastDownTotal = 0L

    /**
     * 实时上报加速日志(这个接口已经弃用)
     */
    @Deprecated(
        message = "not use any more",
        replaceWith = ReplaceWith("TencentLogUtils.logDns"),
        level = DeprecationLevel.ERROR
    )
    /**
     * DeprecationLevel.ERROR makes Kotlin callers fail to compile. The logs are joined with "|",
     * so [a, b, c] becomes "a|b|c". An empty list gives an empty range and an empty string.
     */
    fun uploadSpeedLog() {
        val gameId = DataStore.xmgameidLog
        val domainIpLog = StringBuilder()
        for (index in 0..logs.size - 1) {
            domainIpLog.append(logs[index])
            if (index != logs.size - 1) {
                domainIpLog.append("|")
            }
        }
        NetWokeAgent.postSpeedLog(
            gameId, dns, domainIpLog.toString(), object : SimpleJsonResponseHandler() {
                override fun success() {
                    LogUtils.d("kytex", "加速日志上传成功")
                    // 上传成功后清空日志
                    synchronized(logs) {
                        logs.clear()
                    }
                }

                override fun failed(r: FailedResult?) {
                    super.failed(r)
                    LogUtils.d("kytex", "加速日志上传失败$r")
                }
            })
    }

    /**
     * Stays false until prepareSpeedUp is about to establish the interface.
     */
    private var active = false
    private var metered = false
    /**
     * The setter passes the new network to the running VPN only when active is set and the API
     * level is 22 or higher.
     */
    private var underlyingNetwork: Network? = null
        set(value) {
            field = value
            if (!active || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return
            setUnderlyingNetworks(underlyingNetworks)
        }

    /**
     * On API 28 with metered set, this returns null, and otherwise a one-element array. It is also
     * null when no network is known. Passing null lets the system use its default network.
     */
    private val underlyingNetworks: Array<Network>?
        get() = if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P || !metered) underlyingNetwork?.let {
            arrayOf(it)
        } else null
}
