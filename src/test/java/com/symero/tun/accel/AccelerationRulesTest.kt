/*
 * Tests against the server three rules: that the node chooser ranks nodes by UDP echo latency,
 * that the certification form checks its fields and counts down the attempts left, and that the
 * rating dialog needs a chip and, at two stars or fewer, a comment. Each test records the server
 * log's length first, so serverLog holds only that test's requests. The helpers drive the real
 * screens: echo opens a one-shot UDP responder, newUser registers a fresh account, submit and
 * failure fill in and send the certification form, and rate, chip and commit work the rating
 * dialog and return its toast.
 */
package com.symero.tun.accel

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.symero.tun.R
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.model.AcceleratorInfoData
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.testing.StandInTest
import com.symero.tun.ui.mvvm.certification.CertificationActivity
import com.symero.tun.ui.widget.dialog.CertificationResultDialog
import com.symero.tun.ui.widget.dialog.SpeedCommentsDialog
import com.symero.tun.ui.widget.dialog.UserProtocolDialog
import com.symero.tun.xputils.rx.getBestNode
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.time.Duration
import kotlin.concurrent.thread

/** The rules the acceleration jobs rest on: the best node, the certification results, the rating checks. */
class AccelerationRulesTest : StandInTest() {

    /**
     * This advances Robolectric's main-looper clock, not the wall clock.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * The log path comes from the "standin.log" system property, and the whole file is read on
     * each call.
     */
    private fun serverLogAll() = File(System.getProperty("standin.log")!!).readText()
    private var logMark = 0

    /** What the stand-in server logged during this test. */
    private fun serverLog() = serverLogAll().substring(logMark)

    @Before
    fun fresh() {
        logMark = serverLogAll().length
    }

    /** The next test's App starts without the consent this one gave (no SDKs start). */
    @After
    fun noConsent() = SharedPreferencesUtil.saveValue(UserProtocolDialog.USER_PROTOCOL, true)

    /** A UDP echo on 127.0.0.1 that answers after [delayMs]; its "ip:port". */
    private fun echo(delayMs: Long): String {
        // Port 0 takes any free port, bound to loopback only.
        val socket = DatagramSocket(0, InetAddress.getLoopbackAddress())
        // The daemon thread answers one packet and then closes the socket. An echo that is never
        // pinged does not keep the JVM running.
        thread(isDaemon = true) {
            socket.use {
                val packet = DatagramPacket(ByteArray(64), 64)
                it.receive(packet)
                Thread.sleep(delayMs)
                it.send(packet)
            }
        }
        // The "ip:port" form is what udpPingIp takes.
        return "127.0.0.1:${socket.localPort}"
    }

    private fun node(id: Int, udp: String) = AcceleratorInfoData.ServerNode().apply {
        this.id = id
        serverIp = "127.0.0.1"
        udpPingIp = udp
    }

    @Test
    fun theNodeThatAnswersFastestWinsAndAFailedPingComesLast() {
        // Port 99999 is above 65535, so node 2's ping fails. Node 1 answers after 400 ms and node
        // 3 at once, so node 3 wins.
        val nodes = listOf(node(1, echo(400)), node(2, "127.0.0.1:99999"), node(3, echo(0)))
        assertEquals(3, Observable.fromIterable(nodes).getBestNode().blockingFirst().id)
        // A lone failing node is still emitted: a failed ping ranks last but is not dropped.
        assertEquals(2, Observable.fromIterable(listOf(node(2, "127.0.0.1:99999"))).getBestNode().blockingFirst().id)
    }

    /** A new account (phone + SMS code at the stand-in server) with all its certification chances. */
    private fun newUser() {
        agreed()
        // For a non-negative nanoTime, the remainder plus 10000000 is an 8-digit value from
        // 10000000 to 99999998, giving an 11-digit number that differs from run to run.
        val phone = "139" + (10000000 + System.nanoTime() % 89999999)
        // The code must be requested before the login below sends it.
        callStandIn("v4/verify/sms", mapOf("phone" to phone, "phone_code" to "86"), "robolectric-device")
        val user = callStandIn("v4/login/login", mapOf("username" to phone, "sms_code" to smsCode(phone)), "robolectric-device").getJSONObject("data")
        UserLoginInfo().apply { token = user.getString("token"); user_id = user.getString("user_id"); this.phone = phone }.persisted()
    }

    private fun submit(screen: CertificationActivity, name: String, id: String) {
        screen.findViewById<EditText>(R.id.input_your_name).setText(name)
        screen.findViewById<EditText>(R.id.input_your_id_number).setText(id)
        screen.findViewById<View>(R.id.submit_certification_button).performClick()
    }

    /** The failure dialog's "chances left" and button after one more wrong ID; the button is pressed. */
    private fun failure(screen: CertificationActivity): Pair<String, String> {
        // The earlier dialog is kept so that the wait ends only on a newly shown result dialog.
        val before = ShadowDialog.getLatestDialog()
        submit(screen, "张三", "110105194912310021")
        idleUntil { ShadowDialog.getLatestDialog() !== before && ShadowDialog.getLatestDialog() is CertificationResultDialog }
        val result = ShadowDialog.getLatestDialog()
        val shown = result.findViewById<TextView>(R.id.chances_left).text.toString() to
            result.findViewById<TextView>(R.id.back_button).text.toString()
        // Pressing the button closes the dialog, leading to either a retry or the exit.
        result.findViewById<View>(R.id.back_button).performClick()
        return shown
    }

    @Test
    fun certificationNeedsBothFieldsAndCountsTheChancesLeft() {
        newUser()
        val screen = Robolectric.buildActivity(CertificationActivity::class.java).setup().visible().get()
        // An empty name is rejected locally with a toast. No attempt is spent, because the first
        // server failure still shows a count of 2.
        submit(screen, "", "11010519491231002X")
        idleFor(10)
        assertEquals(screen.getString(R.string.name_or_id_can_not_be_null), ShadowToast.getTextOfLatestToast())
        assertEquals("今日还剩2次认证机会" to "重新认证", failure(screen))
        // The counts shown drop 2, 1, 0. The screen stays open until the last one, whose button
        // label differs and finishes it.
        assertFalse(screen.isFinishing)
        assertEquals("今日还剩1次认证机会" to "重新认证", failure(screen))
        assertEquals("今日还剩0次认证机会" to "返回", failure(screen))
        assertTrue(screen.isFinishing)
    }

    private fun rate(comments: SpeedCommentsDialog, stars: Int) {
        val bar = comments.findViewById<ViewGroup>(R.id.rating_bar)
        // A touch just inside the star's left edge selects that many stars.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getChildAt(stars - 1).left + 1f, 1f, 0))
        idleFor(100) // the chips of that rating are laid out
    }

    private fun chip(comments: SpeedCommentsDialog) =
        comments.findViewById<RecyclerView>(R.id.rv_evaluate).getChildAt(0).findViewById<CheckBox>(R.id.tv_name).performClick()

    private fun commit(comments: SpeedCommentsDialog): String? {
        // The reset keeps an earlier toast from being read as this commit's answer.
        ShadowToast.reset()
        comments.findViewById<Button>(R.id.btn_commit).performClick()
        idleFor(10)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aRatingNeedsAChipAndAtTwoStarsOrFewerAComment() {
        loggedIn()
        // A bare Activity is enough to host the dialog.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        val low = SpeedCommentsDialog(activity).apply { show() }
        idleFor(100)
        rate(low, 2)
        val comment = low.findViewById<EditText>(R.id.et_comments)
        assertEquals(View.VISIBLE, comment.visibility)
        // With neither a chip nor a comment, the chip is asked for first.
        assertEquals("请您选择本次评价效果!", commit(low))
        chip(low)
        assertEquals("请您输入反馈内容!", commit(low))
        // Neither blocked commit reached the server.
        assertFalse(serverLog().contains("/v4/connect/score {"))
        comment.setText("总是掉线")
        commit(low)
        idleUntil { !low.isShowing }
        // The regex accepts comment and level in either order within one logged line.
        assertTrue(serverLog().contains(Regex("POST /v4/connect/score \\{[^\\n]*comment=总是掉线[^\\n]*level=2|level=2[^\\n]*comment=总是掉线")))

        // above two stars the comment is not asked for and not sent
        val high = SpeedCommentsDialog(activity).apply { show() }
        idleFor(100)
        rate(high, 4)
        assertEquals(View.GONE, high.findViewById<View>(R.id.et_comments).visibility)
        // The text goes into the hidden box so the check below can show it is not sent.
        high.findViewById<EditText>(R.id.et_comments).setText("不会发送")
        chip(high)
        commit(high)
        idleUntil { !high.isShowing }
        assertTrue(serverLog().contains(Regex("POST /v4/connect/score \\{[^\\n]*level=4")))
        assertFalse(serverLog().contains("不会发送"))
    }
}
