/*
 * Drives the game-store jobs reached from Home against the server at `base`, asserting row names,
 * button texts, visibility and which screen each tap starts. Each test logs in first, often
 * installs packages through the GamesTest helpers, builds the screens with Robolectric, and polls
 * with idleUntil until the asynchronous answers have filled a list before it asserts. Started
 * screens are checked through `started`, which pops the next started intent, so every tap that
 * starts a screen is followed by its own `started` call, in tap order. The expected names, counts
 * and tag ids come from the data the server returns.
 */
package com.symero.tun.games

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.flyco.tablayout.SlidingTabLayout
import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.modelaction.GameListSelectAction
import com.symero.tun.modelite.GameSelectItemLite
import com.symero.tun.ui.activity.FavoriteListActivity
import com.symero.tun.ui.activity.GameClassificationActivity
import com.symero.tun.ui.activity.GameDetailsActivity
import com.symero.tun.ui.activity.GameSearchActivity
import com.symero.tun.ui.activity.HomeActivity
import com.symero.tun.ui.activity.QTWebActivity
import com.symero.tun.ui.activity.QTWebviewActivity
import com.symero.tun.ui.activity.RankActivity
import com.symero.tun.ui.activity.RecommendActivity
import com.symero.tun.ui.activity.ReserveActivity
import com.symero.tun.ui.activity.WebActivity
import com.symero.tun.ui.fragment.GameChildFragment
import com.symero.tun.ui.fragment.GameReserveFragment
import com.symero.tun.ui.fragment.GameSearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The game store's jobs from Home against the stand-in server. */
class GamesJobsTest : GamesTest() {

    @Test
    fun myInstalledGames() {
        loggedIn()
        installGames()
        // The "my games" list on Home is filled asynchronously, so the test waits until its
        // adapter reports any row before reading names and buttons.
        val list = home().findViewById<RecyclerView>(R.id.rv_accelerate)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Only the two packages from installGames appear, in this order; the button texts below
        // are read row by row from action_bt in the same order.
        assertEquals(listOf("Sky Raiders", "Road Kings"), rows(list, R.id.grid_tv))
        assertEquals(listOf("加速", "未安装"), rows(list, R.id.action_bt))

        // The package is put into the package manager before the ACTION_PACKAGE_ADDED broadcast,
        // so whatever handles the broadcast can already find it; the list must then grow to three
        // rows.
        install("com.example.neonarena", 9)
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.neonarena")))
        idleUntil { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("加速", "未安装", "加速"), rows(list, R.id.action_bt))
    }

    @Test
    fun removeGamesThenEmptyViewOpensStore() {
        loggedIn()
        installGames()
        val home = home()
        val list = home.findViewById<RecyclerView>(R.id.rv_accelerate)
        idleUntil { (list.adapter?.itemCount ?: 0) == 2 }

        // Saving this GameSelectItemLite makes Sky Raiders the current selection; while it exists,
        // the delete tap below only shows the toast and opens no dialog.
        GameSelectItemLite().apply {
            select_gname = "Sky Raiders"; game_icon_url = ""; select_pkgname = "com.example.skyraiders"
            selectItemId = "111"; selectGameId = "11"; areaName = "国际服"; mobile_game_id = "11"
        }.save()
        row(list, 0, R.id.delete_bt).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "请先关闭加速后操作" }
        assertNull(ShadowDialog.getLatestDialog())

        // After GameListSelectAction.gameSeleceDelect() the delete buttons open the confirm
        // dialog, which the loop relies on.
        GameListSelectAction.gameSeleceDelect()
        // Each pass deletes row 0 and confirms, then expects the names left: first ["Road Kings"],
        // then an empty list.
        for (left in listOf(listOf("Road Kings"), listOf())) {
            // The pause passes wall-clock time with Thread.sleep rather than idling the looper
            // before each delete tap.
            Thread.sleep(310)
            row(list, 0, R.id.delete_bt).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
            assertEquals(left, rows(list, R.id.grid_tv))
        }
        // A deleted package is kept in the "GameAccelerateDeleteLsit" preference as its name
        // followed by '|'; deletedGamesStayOffMyGames seeds the same key.
        assertTrue(SharedPreferencesUtil.getString("GameAccelerateDeleteLsit").contains("com.example.skyraiders|"))
        // With no rows left, Home shows its empty view ll_check_game_null.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_check_game_null).visibility)

        // The empty view's button moves Home's ViewPager to page 1, the store, which is what the
        // wait checks.
        home.findViewById<View>(R.id.btn_null_data).performClick()
        idleUntil { home.findViewById<ViewPager>(R.id.viewpager).currentItem == 1 }
    }

    @Test
    fun store() {
        loggedIn()
        installGames()
        // store() taps Home's store button and returns the one GameHomeFragment.
        val store = store(home())
        val tabs = store.requireView().findViewById<SlidingTabLayout>(R.id.sliding_tabs)
        // The store's tabs come from the server; three are expected, the first titled "热门".
        idleUntil { tabs.tabCount == 3 }
        assertEquals("热门", tabs.getTitleView(0).text)
        // The hot tab's list is picked by mCategoryId == 1, not by its place in
        // childFragmentManager.
        val hot = store.childFragmentManager.fragments.filterIsInstance<GameChildFragment>().first { it.mCategoryId == 1 }
        val list = hot.requireView().findViewById<RecyclerView>(R.id.rv_game)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // The same four games appear here as in RankActivity; each button text follows that game's
        // install state.
        assertEquals(listOf("Sky Raiders", "Road Kings", "Castle Tactics", "Neon Arena"), rows(list, R.id.grid_tv))
        assertEquals(listOf("加速", "未安装", "加速", "加速"), rows(list, R.id.action_bt))
        assertEquals(View.VISIBLE, row(list, 2, R.id.iv_progress).visibility)
        assertEquals("4", (row(list, 3, R.id.tv_progress) as TextView).text)

        val view = store.requireView()
        // The tag grid, the news flipper and the banner load separately, so each is waited for on
        // its own: 4 grid entries, 3 news views, and a banner page tagged 1.
        idleUntil { view.findViewById<android.widget.GridView>(R.id.homeGridview).adapter?.count == 4 }
        idleUntil { view.findViewById<ViewFlipper>(R.id.vf_list).childCount == 3 }
        idleUntil { view.findViewById<ViewGroup>(R.id.banner).findViewWithTag<View>(1) != null }

        // Clicking grid position 3 must start GameClassificationActivity with classify_id 4 in its
        // intent.
        view.findViewById<android.widget.GridView>(R.id.homeGridview).let { it.performItemClick(it, 3, 3L) }
        val classification = started(GameClassificationActivity::class.java)
        assertEquals(4, classification.intent.getIntExtra("classify_id", 0))
    }

    @Test
    fun storeLeftBeforeItsAnswersAndBannerStopsWithItsScreen() {
        loggedIn()
        // the first store's answers come after its screen is gone
        val left = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The store is opened and its Home destroyed at once, so that store's network answers
        // arrive after its views are gone while the rest of the test runs.
        store(left.get())
        left.pause().stop().destroy()

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val pager = store(home.get()).requireView().findViewById<ViewPager>(R.id.banner_view_pager)
        idleUntil { pager.findViewWithTag<View>(1) != null }
        home.pause().stop().destroy()
        // After the second Home is destroyed, ten seconds of looper time must leave the banner on
        // the page it showed, so its auto-scroll has to stop with the screen.
        val shown = pager.currentItem
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(shown, pager.currentItem)
    }

    @Test
    fun bannerAndNewsOpenTheBrowser() {
        loggedIn()
        val view = store(home()).requireView()
        idleUntil { view.findViewById<ViewGroup>(R.id.banner).findViewWithTag<View>(1) != null }
        // The banner page tagged 1 starts WebActivity, which loads base + "v4/helper/1".
        view.findViewById<ViewGroup>(R.id.banner).findViewWithTag<View>(1).performClick()
        assertEquals(base + "v4/helper/1", loadedUrl(started(WebActivity::class.java)))

        val news = view.findViewById<ViewFlipper>(R.id.vf_list)
        idleUntil { news.childCount == 3 }
        // News view 1 in the flipper opens WebActivity at base + "v4/helper/2".
        news.getChildAt(1).performClick()
        val web = started(WebActivity::class.java)
        assertEquals(base + "v4/helper/2", loadedUrl(web))
    }

    @Test
    fun gamesByTag() {
        loggedIn()
        // The start helper launches from a bare FragmentActivity; `started` then builds the screen
        // from the intent it sent, tag id 4.
        GameClassificationActivity.toGameClassificationActivity(launcher(), 4)
        val screen = started(GameClassificationActivity::class.java)
        val tags = screen.findViewById<RecyclerView>(R.id.rv_nagation)
        val games = screen.findViewById<RecyclerView>(R.id.rv_game_list)
        // Tags and games load separately; both are waited for, four tag rows and any game row.
        idleUntil { (tags.adapter?.itemCount ?: 0) == 4 && (games.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("Castle Tactics", "Neon Arena"), rows(games, R.id.grid_tv))
        // With tag id 4 the fourth tag row, position 3, shows its v_line.
        assertEquals(View.VISIBLE, row(tags, 3, R.id.v_line).visibility)

        // The result is dropped: rows() lays the tag list out, so getChildAt(1) on the next line
        // finds a child to click.
        rows(tags, R.id.tv_tag)
        tags.getChildAt(1).performClick()
        // Tapping tag row 1 reloads the games list, which is polled until it holds exactly these
        // two names.
        idleUntil { rows(games, R.id.grid_tv) == listOf("Dungeon Tales", "Pixel Quest") }
    }

    @Test
    fun search() {
        loggedIn()
        val screen = Robolectric.buildActivity(GameSearchActivity::class.java).setup().get()
        val hot = screen.findViewById<RecyclerView>(R.id.rvGameHot)
        // The hot-search list is filled from the server; four entries are expected before typing.
        idleUntil { (hot.adapter?.itemCount ?: 0) == 4 }

        val text = screen.findViewById<EditText>(R.id.etSearch)
        // Sets the text and sends an ENTER key-down, which the screen takes as a submitted search.
        fun search(s: String) {
            text.setText(s)
            text.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER))
        }
        search("quest")
        // single() requires exactly one GameSearchFragment; its rv_game shows the results, and
        // fl_search becomes visible once they arrive.
        val results = screen.supportFragmentManager.fragments.filterIsInstance<GameSearchFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.rv_game)
        idleUntil { screen.findViewById<View>(R.id.fl_search).visibility == View.VISIBLE }
        assertEquals(listOf("Pixel Quest"), rows(results, R.id.grid_tv))
        // past the last page (load-more on, as for over 50 results) the footer ends
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<GameSearchFragment>().single()
        // Load-more is switched on by hand and addRequest asks for the next page; the wait ends
        // once the status leaves Loading, and with no further results it must be End.
        val more = fragment.gameAdapter.loadMoreModule
        more.isEnableLoadMore = true
        fragment.addRequest()
        idleUntil { more.loadMoreStatus != LoadMoreStatus.Loading }
        assertEquals(LoadMoreStatus.End, more.loadMoreStatus)
        // The submitted term "quest" is shown in the search history list.
        assertEquals(listOf("quest"), rows(screen.findViewById(R.id.rvSearchHistory), R.id.tv_history))

        // A term with no match shows ll_null_search and hides fl_search; its feedback button
        // starts RecommendActivity.
        search("nothing like it")
        idleUntil { screen.findViewById<View>(R.id.ll_null_search).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.fl_search).visibility)
        screen.findViewById<View>(R.id.btn_feedback).performClick()
        started(RecommendActivity::class.java)
    }

    @Test
    fun suggestAGame() {
        loggedIn()
        // Five packages with labels; the screen lists them by label, so the labels set the
        // expected order.
        install("com.example.beta", 1, "Beta")
        install("com.example.alpha", 1, "阿尔法")
        install("com.example.zeta", 1, "Zeta")
        install("com.example.one", 1, "1 One")
        install("com.example.two", 1, "2 Two")
        val screen = Robolectric.buildActivity(RecommendActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.lv_app)
        // Measured and laid out 4000 px tall so every entry is a child view that getChildAt can
        // read.
        list.measure(1080, 4000)
        list.layout(0, 0, 1080, 4000)
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
        // The expected order puts 阿尔法 before Beta, 游戏加速器, an entry the test did not install,
        // between Beta and Zeta, and the digit-led labels last.
        assertEquals(listOf("阿尔法", "Beta", "游戏加速器", "Zeta", "1 One", "2 Two"), names)

        // Committing with no entry picked leaves the screen open.
        screen.findViewById<View>(R.id.bt_commit).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(!screen.isFinishing)

        // Picking row 1 (Beta) and committing finishes the screen with the thank-you toast.
        list.performItemClick(list.getChildAt(1), 1, 1L)
        screen.findViewById<View>(R.id.bt_commit).performClick()
        idleUntil { screen.isFinishing }
        assertEquals("感谢提交，请耐心等待审核通过", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reserveAndCancel() {
        loggedIn()
        // The store's infoRight button starts ReserveActivity.
        store(home()).requireView().findViewById<View>(R.id.infoRight).performClick()
        val screen = started(ReserveActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rView)
        // At least four reserve rows must load; row 1 shows its count of 64 and the "预约" button.
        idleUntil { (list.adapter?.itemCount ?: 0) >= 4 }
        assertEquals("已有64人预约", rows(list, R.id.personCount)[1])
        assertEquals("预约", rows(list, R.id.btnSure)[1])

        // Each tap on row 1's button goes to the server, so the test waits for "已预约" and then for
        // "预约" again.
        row(list, 1, R.id.btnSure).performClick()
        idleUntil { rows(list, R.id.btnSure)[1] == "已预约" }
        row(list, 1, R.id.btnSure).performClick()
        idleUntil { rows(list, R.id.btnSure)[1] == "预约" }
    }

    @Test
    fun ranking() {
        loggedIn()
        installGames()
        // The store's infoLeft button starts RankActivity, whose list shows the same four games as
        // the hot tab.
        store(home()).requireView().findViewById<View>(R.id.infoLeft).performClick()
        val list = started(RankActivity::class.java).findViewById<RecyclerView>(R.id.rv_game_list)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("Sky Raiders", "Road Kings", "Castle Tactics", "Neon Arena"), rows(list, R.id.grid_tv))
        // Here row 0 shows iv_progress, and row 3 shows "4" as in the hot tab.
        assertEquals(View.VISIBLE, row(list, 0, R.id.iv_progress).visibility)
        assertEquals("4", (row(list, 3, R.id.tv_progress) as TextView).text)
    }

    @Test
    fun noticePagesOpenTheirUrls() {
        loggedIn()
        // QTWebActivity loads the URL held in App.mInstance.quantou_url, so it is set before the
        // activity is built.
        App.mInstance.quantou_url = base + "v4/helper/2"
        val notice = Robolectric.buildActivity(QTWebActivity::class.java).setup().get()
        assertEquals(base + "v4/helper/2", loadedUrl(notice))

        // QTWebviewActivity instead takes its URL from the start helper's intent.
        QTWebviewActivity.toWebViewActivity(launcher(), base + "v4/helper/3")
        assertEquals(base + "v4/helper/3", loadedUrl(started(QTWebviewActivity::class.java)))
    }

    @Test
    fun screensOpenFromTheirStartHelpers() {
        loggedIn()
        // The controller is kept, not only the activity, so the screen can be recreated at the
        // end.
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val host = screen.get()
        // Each start helper is followed by `started` for its class, which checks the intent's
        // component.
        GameDetailsActivity.toGameDetailsActivity(host, "11")
        started(GameDetailsActivity::class.java)
        FavoriteListActivity.toFavoriteListActivity(host)
        started(FavoriteListActivity::class.java)
        val reserve = GameReserveFragment.newInstance(1, "")
        // commitNow adds the fragment at once, so its view and rv_game adapter exist when read.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, reserve).commitNow()
        assertTrue(reserve.requireView().findViewById<RecyclerView>(R.id.rv_game).adapter != null)
        // the system recreates the screen: the fragment keeps its category
        screen.recreate()
        assertEquals(1, screen.get().supportFragmentManager.fragments.filterIsInstance<GameReserveFragment>().single().mCategoryId)
    }
}
