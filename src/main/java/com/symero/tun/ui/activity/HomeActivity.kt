/*
 * Hosts a three-tab home screen. A paged view shows an acceleration fragment, a game fragment and
 * a personal fragment, each tied to a bottom button with an icon and a label. Tab changes come
 * from button clicks, from the shared observable broadcasting page tags, and from an EventBus
 * event, and all of them go through check, which swaps the page and recolors the old and new tabs.
 * On creation it registers for bus events, network monitoring and a connectivity broadcast, which
 * onDestroy tears down, and it stops any game selection left over from before.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.kongqw.network.monitor.NetworkMonitorManager
import com.symero.tun.R
import com.symero.tun.base.AppManager
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.base.RxLazyFragment
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.event.AppRemovedEvent
import com.symero.tun.event.GameStopEvent
import com.symero.tun.event.ImmediatelyAddEvent
import com.symero.tun.event.VPNConnectStatusChangeEvent
import com.symero.tun.model.GameListData
import com.symero.tun.modelaction.GameListSelectAction
import com.symero.tun.observer.ObservableCenter
import com.symero.tun.receiver.NetworkChang
import com.symero.tun.ui.adapter.CustomerViewPager
import com.symero.tun.ui.adapter.GameHomeAdapter
import com.symero.tun.ui.fragment.GameAccelerateFragment
import com.symero.tun.ui.fragment.GameHomeFragment
import com.symero.tun.ui.fragment.MyFragment
import com.symero.tun.utils.ConstantUtil
import com.symero.tun.utils.ToastUtil

import java.util.ArrayList
import java.util.Observable
import java.util.Observer

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.ConnectUtils

class HomeActivity : RxBaseActivity(), Observer {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at zero
     * means the first press always falls outside the two-second window.
     */
    private var exitTime = 0L

    /**
     * True only between onResume and onPause, so other code can tell whether this screen is in the
     * foreground.
     */
    var isFront: Boolean = false

    /**
     * Index of the tab currently highlighted; it starts at 0, so the first check call resets tab 0
     * before highlighting the new tab.
     */
    internal var last_id: Int = 0
    private var networkChang: NetworkChang? = null

    internal var viewPager: CustomerViewPager? = null

    /**
     * Filled by initFragments in the same order as btns, img_ids and tview_ids, so index i across
     * these arrays, res, res_select and the fragment list refers to the same tab.
     */
    internal var imgs: Array<ImageView?> = arrayOfNulls(3)
    internal var tvws: Array<TextView?> = arrayOfNulls(3)

    internal var btns = intArrayOf(R.id.news, R.id.btn_yutang, R.id.btn_person)
    internal var img_ids = intArrayOf(R.id.news_img, R.id.yutang_img, R.id.person_img)
    internal var tview_ids = intArrayOf(R.id.news_text, R.id.textView2, R.id.textView4)
    private val fragments = ArrayList<RxLazyFragment>()

    /**
     * Unselected icons per tab index; res_select holds the highlighted icons in the same order.
     */
    internal var res = intArrayOf(R.mipmap.jiasu_1, R.mipmap.youxi_1, R.mipmap.weode_1)
    private val res_select = intArrayOf(R.mipmap.jiasu_2, R.mipmap.youxi_2, R.mipmap.weode_2)
    private var gameItem: GameListData? = null
    private val handler = Handler()

    fun setGameItem(item: GameListData){
        gameItem = item
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        NetworkMonitorManager.getInstance().unregister(this)
        unregisterReceiver(networkChang)
        networkChang = null
        ObservableCenter.observerable.deleteObserver(this)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initToolBar() {

    }

    /**
     * Each registration here is matched by an unregister call in onDestroy; the receiver listens
     * for the connectivity change broadcast.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        StatusBarUtils.setLayoutFullscreen(this)
        StatusBarUtils.setStatusBarColor(this, R.color.bg_accelerate_fragment_title)
        StatusBarUtils.setStatusTextColor(true, this)
        viewpager.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0)
        NetworkMonitorManager.getInstance().register(this)
        networkChang = NetworkChang()
        registerReceiver(networkChang, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // Stop and clear the selected game left over from a previous session.
        GameListSelectAction.gameSelectQueryLast()?.let {
            EventBus.getDefault().post(VPNConnectStatusChangeEvent(ConnectUtils.State.Idle))
            EventBus.getDefault().post(GameStopEvent(it.mobile_game_id.toInt()))
            GameListSelectAction.delectGameSelectItme(it.selectItemId)
        }

    }

    /**
     * The order of adding fixes the page indexes: 0 acceleration, 1 game home, 2 personal,
     * matching the tab arrays. initFragments must run before the adapter is attached because it
     * assigns viewPager, which the following lines dereference.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        fragments.add(GameAccelerateFragment.newInstance())
        fragments.add(GameHomeFragment.newInstance())
        fragments.add(MyFragment.newInstance())

        initFragments()
        val mAdapter = GameHomeAdapter(supportFragmentManager, ArrayList(), ArrayList())
        for (fragment in fragments) {
            mAdapter.addFragment(fragment, "")
        }
        // With three pages, a limit of 3 keeps every fragment alive while switching tabs.
        viewPager!!.offscreenPageLimit = 3
        viewPager!!.adapter = mAdapter

        // Added last so that update can call check only after viewPager and the tab views exist.
        ObservableCenter.observerable.addObserver(this)
    }

    private fun initFragments() {
        viewPager = findViewById<View>(R.id.viewpager) as CustomerViewPager
        val listener = ButtonListener()
        for (i in btns.indices) {
            (findViewById<View>(btns.get(i)) as RelativeLayout).setOnClickListener(listener)
            val view = findViewById<View>(img_ids[i]) as ImageView
            val view1 = findViewById<View>(tview_ids[i]) as TextView
            imgs.set(i, view)
            tvws.set(i, view1)
        }
    }

    /**
     * Back goes through the double-press exit check; the method returns true for every key code,
     * so every key is reported as handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp()
        }
        return true
    }

    private fun exitApp() {
        // Example: a press at 5000 ms after one at 4000 ms is within 2000 ms and exits the app; a
        // press at 7000 ms instead shows the toast again and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtil.shortToast("再按一次退出")
            exitTime = System.currentTimeMillis()
        } else {
            AppManager.getAppManager().AppExit(this)
        }
    }

    /**
     * Each branch pairs a page index with its own status bar look: the first page keeps top
     * padding equal to the status bar height, while the other two use a transparent bar and zero
     * padding.
     */
    private inner class ButtonListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.news -> {
                    check(0)
                    StatusBarUtils.setStatusTextColor(false, this@HomeActivity)
                    StatusBarUtils.setStatusBarColor(this@HomeActivity, R.color.bg_accelerate_fragment_title)
                    viewpager.setPadding(0, StatusBarUtils.getStatusBarHeight(this@HomeActivity), 0, 0)
                }
                R.id.btn_yutang -> {
                    check(1)
                    StatusBarUtils.setStatusTextColor(true, this@HomeActivity)
                    StatusBarUtils.setStatusBarColor(this@HomeActivity, R.color.transparent)
                    viewpager.setPadding(0, 0, 0, 0)
                }
                R.id.btn_person -> {
                    check(2)
                    StatusBarUtils.setStatusTextColor(false, this@HomeActivity)
                    StatusBarUtils.setStatusBarColor(this@HomeActivity, R.color.transparent)
                    viewpager.setPadding(0, 0, 0, 0)
                }
            }
        }


    }

    /**
     * Compares the string form of the argument with the page tags and switches tabs; any other
     * value is ignored. Only the tab changes here, not the status bar styling that ButtonListener
     * applies.
     */
    override fun update(observable: Observable, o: Any) {
        val arg = o.toString()
        if (arg == ConstantUtil().TAG_PAGE_SPEED) {
            check(0)
        } else if (arg == ConstantUtil().TAG_PAGE_GAME) {
            check(1)
        } else if (arg == ConstantUtil().TAG_PAGE_MY) {
            check(2)
        }
    }


    /**
     * Delivered on the main thread, so view changes are allowed; it applies the same page and
     * status bar state as the second tab button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ImmediatelyAddEvent) {
        check(1)
        StatusBarUtils.setStatusTextColor(true, this@HomeActivity)
        StatusBarUtils.setStatusBarColor(this@HomeActivity, R.color.transparent)
        viewpager.setPadding(0, 0, 0, 0)
    }

    /**
     * When an app is removed, the game currently marked as sped up, if there is one, gets a stop
     * event carrying its id converted to Int.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppRemovedEvent(event: AppRemovedEvent) {
        GameListSelectAction.gameSpeedupQuery()?.let {
            EventBus.getDefault().post(GameStopEvent(it.mobile_game_id.toInt()))
        }
    }

    /**
     * Resets the previously highlighted tab to gray with its normal icon, then records i and
     * highlights that tab blue; if i equals last_id, the tab simply ends up highlighted. i must be
     * 0 to 2, the size of the tab arrays.
     */
    private fun check(i: Int) {
        viewPager!!.setCurrentItem(i, false)
        imgs[last_id]!!.setImageResource(res[last_id])
        tvws[last_id]!!.setTextColor(resources.getColor(R.color.text_gray))
        last_id = i
        imgs[i]!!.setImageResource(res_select[i])
        tvws[i]!!.setTextColor(resources.getColor(R.color.text_blue))
    }


    /**
     * On a successful result, a serializable gameItem extra replaces the stored game item.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (data?.getSerializableExtra("gameItem") != null) {
                val item = data.getSerializableExtra("gameItem") as GameListData
                setGameItem(item)
            }
            data?.getSerializableExtra("disConnItem")

        }
    }

    override fun onResume() {
        super.onResume()
        isFront = true
    }

    override fun onPause() {
        super.onPause()
        isFront = false
    }

    companion object {


        /**
         * The NEW_TASK flag allows this to be started from a context that is not an activity.
         */
        fun toHomeActivity(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

    }


}
