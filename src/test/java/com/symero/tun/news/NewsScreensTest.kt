/*
 * Exercises the news screens without Home: a bare AppCompatActivity hosts the fragment and serves
 * as the Context for each screen's static start helper. open runs that helper, checks that the
 * intent it started names the expected class, and builds the activity from that intent, so the
 * helper's extras reach the screen as in a real launch. The search tests seed and read the
 * search_history preference directly, a comma-joined list, to check its order, repeats and
 * clearing. The tutorial test checks that the dialog's checkbox reaches preferences when it is
 * cancelled.
 */
package com.symero.tun.news

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.symero.tun.Constant
import com.symero.tun.R
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.testing.StandInTest
import com.symero.tun.ui.activity.NewsArticlesAssortList
import com.symero.tun.ui.activity.NewsDetailsActivity
import com.symero.tun.ui.activity.NewsSearchActivity
import com.symero.tun.ui.adapter.SearchHistoryAdapter
import com.symero.tun.ui.fragment.NewsFragment
import com.symero.tun.ui.widget.dialog.TutorialDialog
import com.symero.tun.ui.widget.pulltorefresh.LoadMoreWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The news screens and the tutorial dialog open from their own start helpers. */
class NewsScreensTest : StandInTest() {

    /**
     * Built on first use; JUnit makes a new test instance per test, so each test gets a host of
     * its own.
     */
    private val host by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    private fun <A : Activity> open(type: Class<A>, start: (Context) -> Unit): A {
        start(host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun newsFragmentShowsItsListsAndOpensSearch() {
        val fragment = NewsFragment.newInstance()
        // commitNow attaches the fragment synchronously, so its view and adapters exist for the
        // checks that follow.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        // assertSame proves each list uses the fragment's own adapter field, the one the fragment
        // updates.
        assertSame(fragment.mNewsThemeAdapter, view.findViewById<RecyclerView>(R.id.rvNewsTheme).adapter)
        assertSame(fragment.mNewsArticlesAdapter, view.findViewById<RecyclerView>(R.id.rvNewsArticles).adapter)

        view.findViewById<View>(R.id.imgSearch).performClick()
        assertEquals(NewsSearchActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun assortListAndDetailsOpen() {
        // The title and category id travel as extras through the helper; the title must appear in
        // the nav bar.
        val list = open(NewsArticlesAssortList::class.java) { NewsArticlesAssortList.toNewsArticlesAssortList(it, "攻略", "7") }
        assertEquals("攻略", list.findViewById<TextView>(R.id.tv_nav_bar_title).text.toString())
        val articles = list.findViewById<RecyclerView>(R.id.rvArticlesList).adapter as LoadMoreWrapper
        // Checked right after setup, without idling for any answer, so the list is still empty.
        assertEquals(0, articles.itemCount)

        val details = open(NewsDetailsActivity::class.java) { NewsDetailsActivity.toNewsDetailsActivity(it, "42") }
        val favorite = details.findViewById<ImageView>(R.id.iv_attention).drawable
        // createdFromResId ties the drawable to the resource it was loaded from, here the
        // not-favourited icon.
        assertEquals(R.mipmap.icon_favorite_default, shadowOf(favorite).createdFromResId)
        // For this article id the details screen loads DOUBLE_CHANNEL_DETAILS_URL.
        assertEquals(Constant.DOUBLE_CHANNEL_DETAILS_URL, shadowOf(details.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // an article without an id opens too
        open(NewsDetailsActivity::class.java) { NewsDetailsActivity.toNewsDetailsActivity(it, null) }
    }

    @Test
    fun searchHistoryIsNewestFirstWithoutRepeatsAndClears() {
        // Seeded newest first, comma-separated, in the form the screen stores.
        SharedPreferencesUtil.saveValue("search_history", "b,a")
        val search = open(NewsSearchActivity::class.java) { NewsSearchActivity.toNewsSearchActivity(it) }
        val history = search.findViewById<RecyclerView>(R.id.rvSearchHistory).adapter as SearchHistoryAdapter
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.llHistory).visibility)
        assertEquals(listOf("b", "a"), history.data)

        // Searching "c" puts it in front of "b,a"; searching "a" again, which is already stored,
        // changes neither the list nor its order.
        for (word in listOf("c", "a")) {
            search.findViewById<EditText>(R.id.etSearch).setText(word)
            search.findViewById<View>(R.id.tv_search).performClick()
        }
        // Trace: "b,a", then "c" gives "c,b,a", then the repeated "a" leaves "c,b,a".
        assertEquals("c,b,a", SharedPreferencesUtil.getString("search_history"))
        assertEquals(listOf("c", "b", "a"), history.data)

        search.findViewById<View>(R.id.tvDel).performClick()
        // Clearing reads back as an empty string, and the adapter and the history block follow it.
        assertEquals("", SharedPreferencesUtil.getString("search_history"))
        assertEquals(0, history.data.size)
        assertEquals(View.GONE, search.findViewById<View>(R.id.llHistory).visibility)
    }

    @Test
    fun emptySearchOnlyAsksForText() {
        val search = open(NewsSearchActivity::class.java) { NewsSearchActivity.toNewsSearchActivity(it) }
        // An empty field only raises a toast: nothing is saved and the history stays hidden.
        search.findViewById<View>(R.id.tv_search).performClick()
        // The toast is posted to the main looper, so the looper is idled before its text is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入搜索的内容", ShadowToast.getTextOfLatestToast())
        assertEquals("", SharedPreferencesUtil.getString("search_history"))
        assertEquals(View.GONE, search.findViewById<View>(R.id.llHistory).visibility)
    }

    @Test
    fun tutorialDialogKeepsItsCheckBoxWhenClosed() {
        TutorialDialog(host).show()
        val dialog = ShadowDialog.getLatestDialog()
        // The box is ticked without a click; cancelling must both close the dialog and store the
        // box's state.
        dialog.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        dialog.findViewById<Button>(R.id.btn_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(SharedPreferencesUtil.getBoolean("tutorial_hint_key", false))
    }
}
