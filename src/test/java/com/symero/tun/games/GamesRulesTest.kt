/*
 * Checks the rules under the game rows and the search: a row's state follows installed versions
 * and the current selection, a failed next page leaves the failed footer, list events posted
 * before a list's view exists log nothing under EventBus, deleted games stay off Home's list, and
 * search history is stored newest first. Fragments are hosted in bare FragmentActivity instances
 * so they run without Home, and preferences and the GameSelectItemLite record are seeded directly
 * before any screen reads them.
 */
package com.symero.tun.games

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.symero.tun.R
import com.symero.tun.common.constant.GameItemStatus
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.download.DownloadInfo
import com.symero.tun.event.AppAddEvent
import com.symero.tun.httpagent.HttpURLConstant
import com.symero.tun.modelite.GameSelectItemLite
import com.symero.tun.ui.activity.GameSearchActivity
import com.symero.tun.ui.fragment.GameChildFragment
import com.symero.tun.utils.ApkTool
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The rules the game rows and the search rest on. */
class GamesRulesTest : GamesTest() {

    @Test
    fun rowStatesFollowInstalledPackagesVersionsAndAcceleration() {
        loggedIn()
        // Sky Raiders at 121 and Road Kings at 30 give one newer and one older installed version
        // than installGames uses for Sky Raiders (120).
        install("com.example.skyraiders", 121)
        install("com.example.roadkings", 30)
        // scanLocal4Update runs after both installs, so both are in the package manager it reads.
        ApkTool.scanLocal4Update(app.packageManager)
        // The saved selection makes Castle Tactics the accelerating game.
        GameSelectItemLite().apply {
            select_gname = "Castle Tactics"; game_icon_url = ""; select_pkgname = "com.example.castletactics"
            selectItemId = "131"; selectGameId = "13"; areaName = "国际服"; mobile_game_id = "13"
        }.save()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val hot = GameChildFragment.newInstance(1, "")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, hot).commitNow()
        // mData is filled when the hot list's first page answers.
        idleUntil { hot.mData.isNotEmpty() }
        // newer installed, older installed, accelerating, not installed
        assertEquals(mapOf("Sky Raiders" to GameItemStatus.STATE_ACCELERATE, "Road Kings" to GameItemStatus.STATE_UPDATE,
            "Castle Tactics" to GameItemStatus.STATE_ACCELERATING, "Neon Arena" to GameItemStatus.STATE_DOWNLOAD),
            hot.mData.associate { it.gname to it.state })

        // a next page that fails keeps the failed footer, which retries on a tap
        val more = hot.gameAdapter.loadMoreModule
        more.isEnableLoadMore = true
        // PUST_GAME_LIST is shared by every test in the process, so the real endpoint is restored
        // in finally even if the wait throws.
        val games = HttpURLConstant.PUST_GAME_LIST
        HttpURLConstant.PUST_GAME_LIST = base + "v4/no-such-endpoint"
        try {
            hot.addRequest()
            idleUntil { more.loadMoreStatus != LoadMoreStatus.Loading }
        } finally {
            HttpURLConstant.PUST_GAME_LIST = games
        }
        // The status is read after the endpoint is restored; only the failed request set it.
        assertEquals(LoadMoreStatus.Fail, more.loadMoreStatus)
    }

    @Test
    fun listEventsBeforeTheListExistAreLeftAlone() {
        val host = launcher()
        val list = GameChildFragment.newInstance(1, "")
        // setMaxLifecycle caps the fragment at CREATED, so it has not built its view or its list.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, list)
            .setMaxLifecycle(list, Lifecycle.State.CREATED).commitNow()
        // Both event types the list handles are posted; a subscriber that threw would be logged
        // under the "EventBus" tag, which must stay empty.
        EventBus.getDefault().post(AppAddEvent("com.example.skyraiders"))
        EventBus.getDefault().post(DownloadInfo(base + "files/com.example.skyraiders_120.apk"))
        assertEquals(listOf<String>(), ShadowLog.getLogsForTag("EventBus").map { it.msg })
    }

    @Test
    fun deletedGamesStayOffMyGames() {
        loggedIn()
        installGames()
        // The preference holds a JSON array whose entry lists package names, each ending in '|';
        // Sky Raiders is listed, so only Road Kings shows.
        SharedPreferencesUtil.saveValue("GameAccelerateDeleteLsit", "[\"com.example.skyraiders|com.example.skyraiders.asia|\"]")
        val list = home().findViewById<RecyclerView>(R.id.rv_accelerate)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("Road Kings"), rows(list, R.id.grid_tv))
    }

    @Test
    fun searchHistoryIsNewestFirstAndEmptyTextIsRefused() {
        loggedIn()
        fun screen() = Robolectric.buildActivity(GameSearchActivity::class.java).setup().get()
        val search = screen()
        val text = search.findViewById<EditText>(R.id.etSearch)
        // The empty text is refused; "sky" is sent twice and a lone space once.
        for (s in listOf("", "sky", "road", "sky", " ")) {
            text.setText(s)
            text.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            // After the empty text the loop waits for its toast; for any other text the condition
            // is already true.
            idleUntil { ShadowToast.shownToastCount() > 0 || s.isNotEmpty() }
        }
        assertEquals("请输入搜索的内容", ShadowToast.getTextOfLatestToast())
        // Worked: "sky" gives "sky", "road" gives "road,sky", the repeated "sky" leaves "road,sky"
        // as it is, and " " gives " ,road,sky".
        assertEquals(" ,road,sky", SharedPreferencesUtil.getString("game_search_history"))

        // A new screen reads the history from the preference, so the list shows the same order.
        val again = screen()
        val history = again.findViewById<RecyclerView>(R.id.rvSearchHistory)
        assertEquals(listOf(" ", "road", "sky"), rows(history, R.id.tv_history))
        // The delete icon hides llHistory and empties the stored history.
        again.findViewById<View>(R.id.iv_history_del).performClick()
        assertEquals(View.GONE, again.findViewById<View>(R.id.llHistory).visibility)
        assertEquals("", SharedPreferencesUtil.getString("game_search_history"))
    }
}
