/*
 * Tests the feedback form, the ticket lists and ticket replies, reached from the "my" tab through
 * the help list, against the server. The helpers walk the same route each time: tap
 * tv_call_center, open HelpSupportActivity, wait for its six rows, tap a button in row 5 and open
 * the screen it starts. A sent form is checked in the server log, and paging is checked by filing
 * 27 tickets through NetWokeAgent before the list is opened.
 */
package com.symero.tun.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.symero.tun.R
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.FeedBackRepliedImageData
import com.symero.tun.model.FeedbackListData
import com.symero.tun.modelaction.FeedbackTypeAction
import com.symero.tun.ui.activity.CommitFeedbackActivity
import com.symero.tun.ui.activity.FooterDetailsActivity
import com.symero.tun.ui.activity.HelpSupportActivity
import com.symero.tun.ui.activity.ImageDetailsActivity
import com.symero.tun.ui.activity.ProcessingListActivity
import com.symero.tun.ui.adapter.FeedbackRepliedAdapter
import com.symero.tun.ui.adapter.ProcessingListAdapter
import com.symero.tun.ui.fragment.ProcessingListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Feedback with pictures, the tickets and their replies. */
class FeedbackTest : MineTest() {

    private fun feedbackScreen(): CommitFeedbackActivity {
        tap(myTab().get().findViewById(R.id.tv_call_center))
        val help = open<HelpSupportActivity>()
        val list = help.findViewById<RecyclerView>(R.id.rv_help_support)
        // Row 5 of the six holds both the feedback button used here and the tv_my_feedback button
        // used by tickets().
        idleUntil { list.adapter!!.itemCount == 6 }
        list.row(5).findViewById<View>(R.id.btn_feedback).performClick()
        return open()
    }

    private fun CommitFeedbackActivity.pickType(position: Int) {
        val types = findViewById<RecyclerView>(R.id.rv_type)
        // The four types load from the server; position indexes that list.
        idleUntil { types.adapter!!.itemCount == 4 }
        types.row(position).findViewById<CheckBox>(R.id.tv_name).performClick()
    }

    @Test
    fun feedbackWithThreePicturesIsSent() {
        newUser("13900000029")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val feedback = feedbackScreen()
        feedback.pickType(2)
        // Worked: pickType(2) picks the third name, "账号问题", which is sent as type=3 below.
        assertEquals(listOf("加速问题", "下载问题", "账号问题", "其他"), FeedbackTypeAction.findAll().map { it.name })
        val add = feedback.findViewById<View>(R.id.iv_add)
        // Each picture goes through the activity result the add button asks for; after the third,
        // iv_add is hidden.
        for (size in listOf(8, 9, 10)) {
            add.performClick()
            val pick = shadowOf(feedback).nextStartedActivityForResult
            shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("shot$size.png", size))))
        }
        assertEquals(View.GONE, add.visibility)
        // a thumbnail opens the picture
        feedback.findViewById<RecyclerView>(R.id.rv_images).row(0).findViewById<View>(R.id.iv_view).performClick()
        open<ImageDetailsActivity>()
        feedback.findViewById<EditText>(R.id.et_describe).setText("游戏启动后闪退")
        feedback.findViewById<EditText>(R.id.et_phone).setText("13900000029")
        feedback.findViewById<View>(R.id.btn_commit).performClick()
        idleUntil { feedback.isFinishing }
        assertEquals("提交成功", toast())
        // The last matching line in the server log is the form just sent; it must name three
        // uploaded "/cos/feedback-" files.
        val sent = serverLog().lines().last { it.contains("POST /v4/feedback/add-feedback") }
        assertEquals(3, Regex("/cos/feedback-").findAll(sent).count())
        assertTrue(sent.contains("type=3") && sent.contains("issues=游戏启动后闪退"))
    }

    @Test
    fun feedbackNeedsTypeTextAndContact() {
        newUser("13900000129")
        val feedback = feedbackScreen()
        val commit = feedback.findViewById<View>(R.id.btn_commit)
        // The checks run in order, type, then description, then contact; each missing field shows
        // its toast and the screen stays open.
        commit.performClick()
        assertEquals("请选择您反馈类型", toast())
        feedback.pickType(0)
        commit.performClick()
        assertEquals("请填写您的意见!", toast())
        feedback.findViewById<EditText>(R.id.et_describe).setText("无法连接")
        commit.performClick()
        assertEquals("请填写您的联系方式!", toast())
        assertFalse(feedback.isFinishing)
    }

    private fun tickets(): ProcessingListActivity {
        tap(myTab().get().findViewById(R.id.tv_call_center))
        val list = open<HelpSupportActivity>().findViewById<RecyclerView>(R.id.rv_help_support)
        idleUntil { list.adapter!!.itemCount == 6 }
        list.row(5).findViewById<View>(R.id.tv_my_feedback).performClick()
        return open()
    }

    /**
     * Picks the ticket page by its fragment's status; the test below reads 3 as the closed page
     * and 1 as the open one.
     */
    private fun ProcessingListActivity.page(status: Int): RecyclerView =
        supportFragmentManager.fragments.filterIsInstance<ProcessingListFragment>().first { it.status == status }
            .requireView().findViewById(R.id.rv_help_support)

    @Test
    fun ticketsInProgressAndClosedWithReplies() {
        loggedIn()
        val tickets = tickets()
        val closed = tickets.page(3)
        idleUntil { closed.adapter!!.itemCount == 1 }
        assertEquals("下载速度慢", closed.row(0).findViewById<TextView>(R.id.tvContext).text.toString())
        val open = tickets.page(1)
        idleUntil { open.adapter!!.itemCount == 1 }
        tap(open.row(0))
        val details = open<FooterDetailsActivity>()
        assertEquals("问题类型：加速问题", details.findViewById<TextView>(R.id.tv_title).text.toString())
        val replies = details.findViewById<RecyclerView>(R.id.rv_replied)
        // Row 1 of the replies is the staff answer, shown after the "问题回复:" prefix.
        assertEquals("问题回复:已为您切换节点，请重试。", replies.row(1).findViewById<TextView>(R.id.tv_replied).text.toString())
        // a rotation recreates the replies' fragment with its ticket
        Robolectric.buildActivity(FooterDetailsActivity::class.java, details.intent).setup().recreate()
        // a row without pictures, bound where a row with pictures was, shows none
        val adapter = replies.adapter as FeedbackRepliedAdapter
        adapter.addData(0, FeedbackListData.Content().apply { userType = 1; content = "截图"; imgArray = listOf(FeedBackRepliedImageData()) })
        val holder = adapter.createViewHolder(replies, 0)
        adapter.bindViewHolder(holder, 0)
        // Position 2 is the row that sat at 1 before addData inserted the picture row at 0.
        adapter.bindViewHolder(holder, 2)
        assertEquals(0, holder.getView<RecyclerView>(R.id.rv_img).adapter?.itemCount ?: 0)
    }

    @Test
    fun ticketsLoadMoreAfterTheFirstPage() {
        newUser("13900000030")
        var sent = 0
        // 27 tickets are filed for the new user, two more than the first page holds; the success
        // count tells when all are stored.
        repeat(27) {
            NetWokeAgent.postAddFeedback(4, "问题 $it", "13900000030", "", object : SimpleJsonResponseHandler() {
                override fun success() { sent++ }
            })
        }
        idleUntil { sent == 27 }
        val list = tickets().page(1)
        idleUntil { list.adapter!!.itemCount == 26 } // 25 and the load-more row
        val adapter = list.adapter as ProcessingListAdapter
        var loaded = false
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // loaded turns true at the first insert after which the adapter holds all 27 tickets.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { loaded = loaded || adapter.data.size == 27 }
        })
        // down to the load-more row and, while the screen's other first loads still answer, up
        // and down again every 300 ms, as a person scrolls: a scroll (not a jump, which keeps the
        // row in the view cache) binds the row again, after a late first load held load-more off
        var step = 0
        // Worked: step counts polls; at step 0 and 60 it scrolls down, at 30 and 90 up, until the
        // second page arrives.
        idleUntil { if (step % 30 == 0) list.scrollBy(0, if (step % 60 == 0) 100_000 else -100_000); step++; loaded }
        // past the last page the footer ends
        idleUntil { if (step++ % 30 == 0) list.scrollBy(0, 100_000); adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
    }
}
