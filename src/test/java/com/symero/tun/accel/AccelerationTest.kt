package com.symero.tun.accel

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.symero.tun.PandaActivity
import com.symero.tun.R
import com.symero.tun.bg.TraceServiceImpl
import com.symero.tun.bg.VpnFdService
import com.symero.tun.common.constant.GameItemStatus
import com.symero.tun.common.utils.AESUtils
import com.symero.tun.common.utils.EncryptUtils
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.common.utils.URLEncoded
import com.symero.tun.httpagent.HttpURLConstant
import com.symero.tun.modelaction.GameListSelectAction
import com.symero.tun.modelite.GameNoticeLite
import com.symero.tun.testing.StandInTest
import com.symero.tun.receiver.NetworkChang
import com.symero.tun.ui.activity.HomeActivity
import com.symero.tun.ui.activity.TestZheXianActivity
import com.symero.tun.ui.adapter.GameAccelerateAdapter
import com.symero.tun.ui.fragment.GameAccelerateFragment
import com.symero.tun.ui.mvvm.certification.CertificationActivity
import com.symero.tun.ui.mvvm.panda.Panda2Activity
import com.symero.tun.ui.widget.dialog.AreaSelectDialog
import com.symero.tun.ui.widget.dialog.BottomAreaSelectDialog
import com.symero.tun.ui.widget.dialog.CertificationDialog
import com.symero.tun.ui.widget.dialog.CertificationResultDialog
import com.symero.tun.ui.widget.dialog.CoerceFacilityQuitDialog
import com.symero.tun.ui.widget.dialog.NonetDialog
import com.symero.tun.ui.widget.dialog.OpenSelectDialog
import com.symero.tun.ui.widget.dialog.PermissionRequestDialog
import com.symero.tun.ui.widget.dialog.SpeedCommentsDialog
import com.symero.tun.ui.widget.dialog.StopSpeedDialog
import com.symero.tun.ui.widget.dialog.UserProtocolDialog
import inter.Inter
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The device's VPN: Robolectric has none, so the builder records what it is given and hands out a file as the tun. */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject
    private lateinit var builder: VpnService.Builder

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder = builder.also { config += "address $address/$prefixLength" }

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder = builder.also { config += "route $address/$prefixLength" }

    @Implementation
    fun addDnsServer(address: String): VpnService.Builder = builder.also { config += "dns $address" }

    @Implementation
    fun addAllowedApplication(packageName: String): VpnService.Builder = builder.also { config += "app $packageName" }

    @Implementation
    fun establish(): ParcelFileDescriptor? = if (refuse.also { refuse = false }) null else
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)

    companion object {
        val config = mutableListOf<String>()
        /** The next establish() gives null, as for an app whose VPN right was taken back. */
        var refuse = false
    }
}

/** A call to the stand-in server as an installation of the app with device id [mask] makes it (HttpUtils' encryption). */
internal fun callStandIn(path: String, fields: Map<String, String>, mask: String, token: String? = null): JSONObject {
    val params = HashMap(fields)
    params["mask"] = EncryptUtils.encryptKey("YOUR_ENCRYPT_KEY", mask)
    if (token != null) params["token"] = EncryptUtils.encryptKey("YOUR_ENCRYPT_KEY", token)
    val body = "params=" + URLEncoder.encode(URLEncoded.toURLEncoded(AESUtils.encrypt(Gson().toJson(params))), "UTF-8")
    val connection = URL(HttpURLConstant.HOST_URL + path).openConnection() as HttpURLConnection
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    connection.outputStream.use { it.write(body.toByteArray()) }
    return JSONObject(AESUtils.decrypt(connection.inputStream.bufferedReader().readText()))
}

/** Acceleration from a game row in the app's lists: connect, certify, forced offline, stop and rate, area switch, notification, countdown, share, network loss. */
@Config(shadows = [ShadowVpnBuilder::class])
class AccelerationTest : StandInTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Drives the app's Rx timers (ping loops, heartbeat windows) instead of the wall clock. */
    private val clock = TestScheduler()
    private var logMark = 0

    @Before
    fun fresh() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        ShadowVpnBuilder.config.clear()
        logMark = serverLogAll().length
    }

    @After
    fun reset() {
        RxJavaPlugins.reset()
        // the next test's App starts without the consent this one gave (no SDKs start)
        SharedPreferencesUtil.saveValue(UserProtocolDialog.USER_PROTOCOL, true)
    }

    private fun serverLogAll() = File(System.getProperty("standin.log")!!).let { if (it.exists()) it.readText() else "" }

    /** What the stand-in server logged during this test. */
    private fun serverLog() = serverLogAll().substring(logMark)

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun dialog() = ShadowDialog.getLatestDialog()

    /** A game package is installed (with a launcher activity), as the system tells the running app. */
    private fun install(pkg: String, version: Int) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            @Suppress("DEPRECATION")
            versionCode = version
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        shadowOf(app.packageManager).addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Home, tab 0 ("my games") with the installed game's row. */
    private fun home(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
        idleUntil { home.findViewById<RecyclerView>(R.id.rv_accelerate).childCount > 0 }
        return home
    }

    private fun row(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.rv_accelerate).getChildAt(0)

    /** The row's button, the area picked in AreaSelectDialog, and the acceleration screen it opens. */
    private fun accelerate(home: HomeActivity): Panda2Activity {
        idleFor(1000) // past the list's 300 ms click guard
        row(home).findViewById<Button>(R.id.action_bt).performClick()
        val areas = dialog() as AreaSelectDialog
        val grid = areas.findViewById<RecyclerView>(R.id.index_recycle_view)
        idleUntil { grid.childCount > 0 }
        grid.getChildAt(0).findViewById<CheckBox>(R.id.tv_name).performClick()
        areas.findViewById<Button>(R.id.btn_commit).performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(Panda2Activity::class.java.name, started.component!!.className)
        screen = Robolectric.buildActivity(Panda2Activity::class.java, started).setup().visible()
        return screen.get()
    }

    /** The last acceleration screen [accelerate] opened, to leave it as the back key does. */
    private lateinit var screen: ActivityController<Panda2Activity>

    /** The permission dialog, then the system's VPN consent, then the service the screen starts. */
    private fun consent(panda: Panda2Activity): ServiceController<VpnFdService> {
        idleUntil { dialog() is PermissionRequestDialog && dialog().isShowing }
        dialog().findViewById<View>(R.id.btn_confirm).performClick()
        val request = shadowOf(panda).nextStartedActivityForResult
        shadowOf(panda).receiveResult(request.intent, Activity.RESULT_OK, null)
        val vpn = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == VpnFdService::class.java.name }
        return Robolectric.buildService(VpnFdService::class.java, vpn).create().startCommand(0, 1)
    }

    private class Connected(val home: HomeActivity, val panda: Panda2Activity, val service: ServiceController<VpnFdService>)

    /** Home for the demo user with the games installed; the system will ask for the VPN consent. */
    private fun ready(vararg game: Pair<String, Int>): HomeActivity {
        loggedIn()
        game.forEach { (pkg, version) -> install(pkg, version) }
        ShadowVpnService.setPrepareResult(Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"))
        return home()
    }

    private fun connected(panda: Panda2Activity) = idleUntil { panda.findViewById<Button>(R.id.first_connect_btn).text == "停止加速" }

    /** A game row up to the running tunnel, for the demo user and the game's first area (Road Kings' 121). */
    private fun connect(vararg game: Pair<String, Int> = arrayOf("com.example.roadkings" to 35)): Connected {
        val home = ready(*game)
        val panda = accelerate(home)
        val service = consent(panda)
        connected(panda)
        return Connected(home, panda, service)
    }

    /** The heartbeats the server gets in the next window of 40 pings (120 s). */
    private fun heartbeats(): List<String> {
        val mark = serverLog().length
        clock.advanceTimeBy(120, TimeUnit.SECONDS)
        idleUntil(30_000) { serverLog().substring(mark).contains("/v4/connect/heartbeat") }
        idleRealTime(3_000)
        return Regex("POST /v4/connect/heartbeat \\{[^\\n]*").findAll(serverLog().substring(mark)).map { it.value }.toList()
    }

    private fun notification(service: ServiceController<VpnFdService>): Notification =
        shadowOf(service.get()).lastForegroundNotification

    @Test
    fun aGameRowConnectsThroughTheVpn() {
        val c = connect()
        assertEquals("正在为 Road Kings（国际服） 加速", c.panda.findViewById<TextView>(R.id.speed_up_title).text)
        assertTrue(serverLog().contains(Regex("POST /v4/connect/accelerator-global \\{[^\\n]*game_id=121")))
        assertFalse(TraceServiceImpl.sShouldStopService)
        // only the game goes through the tun; the tunnel gets the node and the region database
        assertTrue(ShadowVpnBuilder.config.containsAll(listOf("app com.example.roadkings", "route 0.0.0.0/0")))
        val tunnel = JSONObject(SPUtils.getInstance().getString("panduan_s_json"))
        assertTrue(tunnel.getString("proxyAddr").matches(Regex("127\\.0\\.0\\.1:1080[123]")))
        assertTrue(tunnel.getJSONArray("blackdomain").toString().contains("127.0.0.1"))
        assertTrue(File(tunnel.getJSONObject("ipDb").getString("path")).isFile)
        // the server is told of the connection, the row in the list accelerates
        idleUntil { serverLog().contains(Regex("POST /v4/connect/connect \\{[^\\n]*game_id=121")) }
        assertFalse(serverLog().substringAfter("/v4/connect/connect").substringBefore("\n").contains("节点不存在"))
        assertEquals(View.VISIBLE, row(c.home).findViewById<View>(R.id.cl_action).visibility)
        // the foreground notification names the game and shows the traffic each second
        assertEquals("Road Kings - 国际服", notification(c.service).extras.getString(Notification.EXTRA_TITLE))
        fun traffic() = notification(c.service).extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""
        idleUntil { Inter.upLoad += 1000; traffic().matches(Regex("上行 [\\d.]+ kB/s　下行 0 B/s")) }
        // 40 pings (3 s apart) make one heartbeat with the ping values
        clock.advanceTimeBy(120, TimeUnit.SECONDS)
        idleUntil(30_000) { serverLog().contains(Regex("POST /v4/connect/heartbeat \\{[^\\n]*pings=\\d+(\\|\\d+){39}")) }
        assertFalse(serverLog().substringAfter("/v4/connect/heartbeat").substringBefore("\n").contains("加速已断开"))
        // the row's holder bound again to a game not running hides the timer panel
        val list = c.home.findViewById<RecyclerView>(R.id.rv_accelerate)
        (list.adapter as GameAccelerateAdapter).apply { data[0].state = GameItemStatus.STATE_DEFAULT }.onBindViewHolder(list.getChildViewHolder(row(c.home)) as BaseViewHolder, 0)
        assertFalse(row(c.home).findViewById<View>(R.id.cl_action).isShown)
        // the system takes the VPN back: the tun is closed with the service
        c.service.get().onRevoke()
        c.service.destroy()
        assertFalse(c.service.get().vpnInterface!!.fileDescriptor.valid())
    }

    @Test
    fun aRetryAfterTheTunIsRefusedConnectsOnce() {
        ShadowVpnBuilder.refuse = true
        val panda = accelerate(ready("com.example.roadkings" to 35))
        consent(panda)
        idleUntil { panda.findViewById<TextView>(R.id.com_voice_time).text.toString() == "加速异常请重试..." }
        panda.findViewById<Button>(R.id.first_connect_btn).performClick()
        consent(panda)
        connected(panda)
        // one notice is kept for the game, one heartbeat loop runs
        assertEquals(1, LitePal.where("select_game_id=?", "121").find(GameNoticeLite::class.java).size)
        assertEquals(1, heartbeats().size)
    }

    @Test
    fun refusingTheVpnClosesTheScreenAndDropsTheSelection() {
        val panda = accelerate(ready("com.example.roadkings" to 35))
        idleUntil { dialog() is PermissionRequestDialog && dialog().isShowing }
        dialog().findViewById<View>(R.id.btn_cancel).performClick()
        idleFor(10)
        assertTrue(panda.isFinishing)
        assertNull(GameListSelectAction.gameSelectQueryLast())
        // the check's repeating alarm ends with the screen
        screen.pause().stop().destroy()
        assertTrue(shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.isEmpty())
    }

    @Test
    fun anUncertifiedUserCertifiesAndCanAccelerate() {
        loggedIn()
        install("com.example.castletactics", 7)
        val home = home()
        val panda = accelerate(home)
        idleUntil { dialog() is CertificationDialog }
        dialog().findViewById<Button>(R.id.btn_confirm).performClick()
        assertTrue(panda.isFinishing)
        val certification = Robolectric.buildActivity(CertificationActivity::class.java, shadowOf(panda).nextStartedActivity)
            .setup().visible().get()
        certification.findViewById<EditText>(R.id.input_your_name).setText("张三")
        certification.findViewById<EditText>(R.id.input_your_id_number).setText("11010519491231002X")
        certification.findViewById<View>(R.id.submit_certification_button).performClick()
        idleUntil { dialog() is CertificationResultDialog }
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.chances_left).visibility)
        dialog().findViewById<View>(R.id.back_button).performClick()
        assertTrue(certification.isFinishing)
        // the same area now passes the server's check and goes on to the VPN permission
        val again = accelerate(home)
        idleUntil { dialog() is PermissionRequestDialog }
        assertFalse(again.isFinishing)
    }

    @Test
    fun anotherDeviceIsForcedOfflineWithAnSmsCode() {
        loggedIn()
        install("com.example.roadkings", 35)
        // the demo user accelerates on another device
        val other = callStandIn("v4/connect/connect", mapOf("game_id" to "121", "server_id" to EncryptUtils.encryptKey("YOUR_ENCRYPT_KEY", "1")),
            "other-device", "token-demo-1001")
        assertEquals(200, other.getInt("code"))
        val panda = accelerate(home())
        idleUntil { dialog() is CoerceFacilityQuitDialog }
        val quit = dialog()
        assertEquals("1380***0001", quit.findViewById<TextView>(R.id.tv_username).text.toString())
        quit.findViewById<View>(R.id.btn_confirm).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码不能为空" }
        quit.findViewById<View>(R.id.tv_gain_auth_code).performClick()
        idleUntil { serverLog().contains("SMS code for 13800000001") }
        quit.findViewById<EditText>(R.id.et_code).setText(smsCode("13800000001"))
        quit.findViewById<View>(R.id.btn_confirm).performClick()
        // the seat is free: the check passes and the VPN permission is asked for
        idleUntil { dialog() is PermissionRequestDialog }
        assertFalse(quit.isShowing)
        assertFalse(panda.isFinishing)
    }

    private fun rate(comments: SpeedCommentsDialog, stars: Int) {
        val bar = comments.findViewById<android.view.ViewGroup>(R.id.rating_bar)
        val x = bar.getChildAt(stars - 1).left + 1f
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1f, 0))
    }

    private fun chip(comments: SpeedCommentsDialog, index: Int) {
        val chips = comments.findViewById<RecyclerView>(R.id.rv_evaluate)
        idleFor(100) // the chips of the new rating are laid out
        idleUntil { chips.childCount > index }
        chips.getChildAt(index).findViewById<CheckBox>(R.id.tv_name).performClick()
    }

    @Test
    fun stoppingRatesTheSessionAndDisconnectsEverywhere() {
        val c = connect()
        c.panda.findViewById<Button>(R.id.first_connect_btn).performClick()
        (dialog() as StopSpeedDialog).findViewById<Button>(R.id.btn_confirm).performClick()
        idleUntil { dialog() is SpeedCommentsDialog }
        val comments = dialog() as SpeedCommentsDialog
        idleFor(100)
        rate(comments, 5)
        chip(comments, 0)
        comments.findViewById<Button>(R.id.btn_commit).performClick()
        idleUntil { c.panda.isFinishing }
        assertTrue(serverLog().contains(Regex("POST /v4/connect/stop \\{[^\\n]*game_id=121")))
        assertTrue(serverLog().contains(Regex("POST /v4/connect/score \\{[^\\n]*level=5")))
        // the VPN is down, the trace service told to stop, the list shows 加速 again
        assertTrue(shadowOf(c.service.get()).isStoppedBySelf)
        assertTrue(TraceServiceImpl.sShouldStopService)
        assertNull(GameListSelectAction.gameSelectQueryLast())
        idleUntil { row(c.home).findViewById<Button>(R.id.action_bt).visibility == View.VISIBLE }
        assertEquals("加速", row(c.home).findViewById<Button>(R.id.action_bt).text)
    }

    @Test
    fun theAreaSwitchesWhileConnected() {
        val c = connect("com.example.skyraiders" to 120, "com.example.skyraiders.asia" to 118)
        c.panda.findViewById<View>(R.id.tv_area).performClick()
        val areas = dialog()
        val grid = areas.findViewById<RecyclerView>(R.id.index_recycle_view)
        idleUntil { grid.childCount == 2 }
        grid.getChildAt(1).findViewById<CheckBox>(R.id.tv_name).performClick()
        assertFalse(areas.isShowing)
        assertEquals("亚服", c.panda.findViewById<TextView>(R.id.tv_area).text)
        // the old session stops, and the new area is checked and asks for the VPN again
        idleUntil { serverLog().contains(Regex("POST /v4/connect/accelerator-global \\{[^\\n]*game_id=112")) }
        assertTrue(serverLog().contains(Regex("POST /v4/connect/stop \\{[^\\n]*game_id=111")))
        assertTrue(shadowOf(c.service.get()).isStoppedBySelf)
        idleUntil { dialog() is PermissionRequestDialog && dialog().isShowing }
        assertFalse(c.panda.isFinishing)
        // connected on the new area, the old loops are gone: one heartbeat a window, for 112
        consent(c.panda)
        idleUntil { serverLog().contains(Regex("POST /v4/connect/connect \\{[^\\n]*game_id=112")) }
        val beats = heartbeats()
        assertEquals(1, beats.size)
        assertTrue(beats[0].contains("game_id=112"))
        // back on Home, the running row leads to the screen again
        c.panda.finish()
        screen.pause().stop().destroy()
        shadowOf(c.home).clearNextStartedActivities()
        row(c.home).findViewById<View>(R.id.cl_action).performClick()
        assertEquals(Panda2Activity::class.java.name, shadowOf(c.home).nextStartedActivity?.component?.className)
    }

    @Test
    fun theNotificationLeadsBackToTheRunningAcceleration() {
        val c = connect()
        c.panda.finish()
        screen.pause().stop().destroy()
        // the screen's ping loops end with it
        clock.advanceTimeBy(120, TimeUnit.SECONDS)
        idleRealTime(3_000)
        assertFalse(serverLog().contains("/v4/connect/heartbeat"))
        val checks = Regex("/v4/connect/accelerator-global").findAll(serverLog()).count()
        val back = shadowOf(notification(c.service).contentIntent).savedIntent
        val panda = Robolectric.buildActivity(Panda2Activity::class.java, back).setup().visible().get()
        idleFor(100)
        assertEquals("停止加速", panda.findViewById<Button>(R.id.first_connect_btn).text)
        assertEquals(checks, Regex("/v4/connect/accelerator-global").findAll(serverLog()).count())
        // this path has no areas to offer: the area name does nothing
        panda.findViewById<View>(R.id.tv_area).performClick()
        assertFalse(dialog() is BottomAreaSelectDialog)
        // the game's row has them
        idleFor(1000)
        row(c.home).performClick()
        val again = Robolectric.buildActivity(Panda2Activity::class.java, shadowOf(c.home).nextStartedActivity).setup().visible().get()
        again.findViewById<View>(R.id.tv_area).performClick()
        val areas = dialog() as BottomAreaSelectDialog
        idleUntil { areas.findViewById<RecyclerView>(R.id.index_recycle_view).childCount == 1 }
    }

    @Test
    fun theGameOpensAfterTheCountdownAndClonesAreOffered() {
        app.getSharedPreferences("gonggaopush", Activity.MODE_PRIVATE).edit().putBoolean("gonggao", true).commit()
        val c = connect("com.example.roadkings" to 35, "com.example.roadkings.clone" to 1)
        val button = c.panda.findViewById<Button>(R.id.first_connect_btn)
        assertFalse(button.isEnabled)
        idleFor(4000)
        assertTrue(button.text.startsWith("正在为您打开游戏..."))
        idleFor(3000)
        val games = dialog() as OpenSelectDialog
        val grid = games.findViewById<RecyclerView>(R.id.rv_area)
        idleUntil { grid.childCount == 2 }
        grid.getChildAt(1).performClick()
        assertEquals("com.example.roadkings.clone", shadowOf(c.panda).nextStartedActivity.component!!.packageName)
        assertTrue(button.isEnabled)
        assertEquals("停止加速", button.text)
    }

    /** The text of the system share sheet the activity opens. */
    private fun sharedText(activity: Activity): String {
        var chooser: Intent? = null
        idleUntil {
            idleFor(10)
            chooser = chooser ?: generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
            chooser != null
        }
        return chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun theAppIsSharedFromTheAccelerationScreenAndFromMy() {
        val c = connect()
        val text = "一起来加速\n游戏加速，低延迟不掉线\n${HttpURLConstant.HOST_URL}v4/helper/1"
        c.panda.findViewById<View>(R.id.iv_nav_bar_share).performClick()
        assertEquals(text, sharedText(c.panda))
        c.home.findViewById<View>(R.id.btn_person).performClick()
        idleFor(1000)
        tap(c.home.findViewById(R.id.tv_shara_action))
        assertEquals(text, sharedText(c.home))
    }

    /** As Android delivers a connectivity change to the receiver HomeActivity registered: with that activity as context. */
    private fun connectivityChanged(home: HomeActivity) {
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<NetworkChang>().single()
            .onReceive(home, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idleFor(100)
    }

    @Test
    fun losingTheNetworkShowsNonetDialogAndTheHint() {
        val c = connect()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        connectivityChanged(c.home)
        assertEquals(View.VISIBLE, c.panda.findViewById<View>(R.id.network_hint).visibility)
        assertTrue(dialog() is NonetDialog && dialog().isShowing)
        connectivity.setActiveNetworkInfo(network)
        connectivityChanged(c.home)
        assertEquals(View.GONE, c.panda.findViewById<View>(R.id.network_hint).visibility)
        assertFalse(dialog().isShowing)
    }

    @Test
    fun theDeprecatedScreensOpen() {
        loggedIn()
        install("com.example.roadkings", 35)
        val home = home()
        // with no game chosen the screen still opens
        PandaActivity.toPandaActivity(home)
        Robolectric.buildActivity(PandaActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val areas = home.supportFragmentManager.fragments.filterIsInstance<GameAccelerateFragment>().single()
            .gameAdapter.data[0].originalArea
        PandaActivity.toPandaActivity(home, areas[0], areas)
        val panda = Robolectric.buildActivity(PandaActivity::class.java, shadowOf(home).nextStartedActivity).setup().visible().get()
        assertEquals("正在加速Road Kings - 国际服", panda.findViewById<TextView>(R.id.tv_nav_bar_title).text)
        // on a running selection the screen's ping loop ends with it
        GameListSelectAction.gameSelectUpdate(areas[0].id, true)
        assertTrue(Robolectric.buildActivity(PandaActivity::class.java).setup().pause().stop().destroy().get().sDisposable!!.isDisposed)
        val chart = Robolectric.buildActivity(TestZheXianActivity::class.java).setup().visible()
        assertEquals(View.VISIBLE, chart.get().findViewById<View>(R.id.linechart).visibility)
        // leaving the chart ends its pings
        assertTrue(chart.pause().stop().destroy().get().sDisposable!!.isDisposed)
    }
}
