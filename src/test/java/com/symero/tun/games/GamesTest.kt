/*
 * Gives the game tests their shared steps: installing packages into Robolectric's package manager,
 * opening Home and its store tab, reading list rows, and following started screens. `row` and
 * `rows` turn off the item animator and lay the list out at 1080 by 4000 px before each read, so
 * children exist for the positions they read. `started` pairs with a tap: it pops the next started
 * intent, checks its class and builds that activity from it.
 */
package com.symero.tun.games

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.symero.tun.R
import com.symero.tun.testing.StandInTest
import com.symero.tun.ui.activity.HomeActivity
import com.symero.tun.ui.fragment.GameHomeFragment
import com.symero.tun.utils.ApkTool
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Helpers of the game tests: installed apps, Home and its store tab, list rows, started screens. */
abstract class GamesTest : StandInTest() {

    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Throws at once if the api.host property is unset.
     */
    val base get() = System.getProperty("api.host")!!

    /** Installs a non-system app, as the package manager reports it. */
    fun install(pkg: String, version: Int, label: String = pkg) {
        // Version and label are what the app reads back; nonLocalizedLabel is the name
        // RecommendActivity lists.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            @Suppress("DEPRECATION")
            versionCode = version
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
    }

    /** Two installed games, as the splash screen records them: Sky Raiders up to date, Road Kings older. */
    fun installGames() {
        install("com.example.skyraiders", 120)
        install("com.example.roadkings", 30)
        ApkTool.scanLocal4Update(app.packageManager)
    }

    fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    fun store(home: HomeActivity): GameHomeFragment {
        // single() fails unless exactly one GameHomeFragment exists after the tap.
        home.findViewById<View>(R.id.btn_yutang).performClick()
        return home.supportFragmentManager.fragments.filterIsInstance<GameHomeFragment>().single()
    }

    /**
     * index is a child index, equal to the adapter position only while the list is at its top and
     * the rows fit in 4000 px.
     */
    fun row(list: RecyclerView, index: Int, id: Int): View {
        // Without an animator, rows being removed do not linger as children and shift the indexes.
        list.itemAnimator = null
        list.measure(1080, 4000)
        list.layout(0, 0, 1080, 4000)
        return list.getChildAt(index).findViewById(id)
    }

    /**
     * Reads one text per adapter position through row(), so it fits lists whose rows all fit in
     * 4000 px.
     */
    fun rows(list: RecyclerView, id: Int): List<String> =
        (0 until list.adapter!!.itemCount).map { (row(list, it, id) as TextView).text.toString() }

    /** An activity to start screens from. */
    fun launcher(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    fun <T : FragmentActivity> started(type: Class<T>): T {
        // Popping the intent means each started screen is taken once; a null intent fails on the
        // Intent type.
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Null when the screen's web_view has loaded nothing.
     */
    fun loadedUrl(activity: FragmentActivity): String? =
        shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
}
