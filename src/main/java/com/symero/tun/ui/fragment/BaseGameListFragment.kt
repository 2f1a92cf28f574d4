/*
 * Base for game-list fragments. Subclasses supply the list, adapter, RecyclerView and an optional
 * refresh layout, and this class wires them together. It works out each game's display state from
 * installed packages, stored download records and stored speed-up records. It also reacts to
 * EventBus events by changing item states and refreshing the adapter. New data enters through
 * setNewInstance or addDate, which run updateGameState before the adapter sees it; a click opens
 * area selection, whose choice comes back through state() to start a download or open
 * Panda2Activity. Adapter refreshes triggered by events wait while the fragment is paused.
 */
package com.symero.tun.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.base.BaseGameAdapter
import com.symero.tun.base.RxLazyFragment
import com.symero.tun.common.constant.GameItemStatus
import com.symero.tun.download.DownloadInfo
import com.symero.tun.download.DownloadManager
import com.symero.tun.download.InstalledReceiver
import com.symero.tun.event.AppAddEvent
import com.symero.tun.event.AppRemovedEvent
import com.symero.tun.event.CancelDownloadAllEvent
import com.symero.tun.event.CancelDownloadEvent
import com.symero.tun.event.GameSpeedingEvent
import com.symero.tun.event.GameStopDownloadALLEvent
import com.symero.tun.event.GameStopEvent
import com.symero.tun.model.GameAreaData
import com.symero.tun.model.GameListData
import com.symero.tun.model.GameUpdateData
import com.symero.tun.modelaction.GameDownloadAction
import com.symero.tun.modelaction.GameListSelectAction
import com.symero.tun.modelaction.LocalGameAction
import com.symero.tun.observer.ObservableCenter
import com.symero.tun.ui.GameDownloadTools
import com.symero.tun.ui.activity.HomeActivity
import com.symero.tun.ui.mvvm.panda.Panda2Activity
import com.symero.tun.ui.widget.dialog.AreaSelectDialog
import com.symero.tun.utils.ConstantUtil
import com.symero.tun.utils.ToastUtil
import com.symero.tun.utils.VersionUtil
import com.quaratia.rxandroidextensions.registerLifeCycleEvent
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements AreaSelectDialog.OnStateListener so the dialog opened in itemChildClick can hand the
 * chosen area back through state().
 */
abstract class BaseGameListFragment : RxLazyFragment(),AreaSelectDialog.OnStateListener {
    /**
     * Event handlers use indices into this list as adapter positions for notifyItemChanged.
     * setNewInstance replaces it and addDate appends to it.
     */
    lateinit var mData: MutableList<GameListData>
    lateinit var gameAdapter: BaseGameAdapter
    private lateinit var myHandler: MyHandler
    /**
     * Time in milliseconds of the last handled item click. The click listener compares against it
     * to drop quick repeats.
     */
    var startTime: Long = 0
    private var receiver: InstalledReceiver? = null
    /**
     * True from ON_PAUSE until the next ON_RESUME. The subscription in finishCreateView keeps it
     * current, and runInForeground reads it.
     */
    private var inPause = false
    override fun finishCreateView(state: Bundle?) {
        super.finishCreateView(state)
        // once = false keeps the subscription for every pause and resume, so inPause follows each
        // transition, not only the first.
        this.registerLifeCycleEvent(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_RESUME, once = false)
            .subscribe { event -> inPause = event == Lifecycle.Event.ON_PAUSE }
        initRecyclerView()
    }


    /**
     * run block() immediately if current state is [Lifecycle.Event.ON_RESUME]
     * or run block() when current life state move to [Lifecycle.Event.ON_RESUME]
     * */
    private fun runInForeground(block: () -> Unit) {
        // While paused, each call registers its own ON_RESUME subscription, so several events
        // during one pause each run their block after resuming.
        if (inPause) {
            this.registerLifeCycleEvent(Lifecycle.Event.ON_RESUME).subscribe {
                block()
            }
        } else {
            block()
        }
    }

    /**
     * Sets up pull-to-refresh and then makes the first request. initRecyclerView has already run
     * in finishCreateView, so the adapter exists by now.
     */
    override fun lazyLoadData() {
        super.lazyLoadData()
        initPullRefresh()
        initRequest()
    }

    /**
     * 下拉刷新的初始化
     */
    private fun initPullRefresh() {
        // Both blocks are skipped when a subclass returns no refresh layout.
        getSwipeRefreshLayout()?.run {
            setColorSchemeColors(
                resources.getColor(R.color.color_blue),
                resources.getColor(R.color.color_orange),
                resources.getColor(R.color.color_green),
                resources.getColor(R.color.color_yellow),
                resources.getColor(R.color.color_pink)
            )
        }
        getSwipeRefreshLayout()?.let {
            //刷新的时候，直接重新请求数据
            it.setOnRefreshListener { initRequest() }
        }
    }

    abstract fun getGameListInfo(): MutableList<GameListData>

    abstract fun getRecyclerAdapter(): BaseGameAdapter

    abstract fun getRecyclerView(): RecyclerView

    abstract fun getSwipeRefreshLayout(): SwipeRefreshLayout?

    override fun initRecyclerView() {
        super.initRecyclerView()
        // setNewInstance, addDate and the event handlers all expect mData and gameAdapter to be
        // set. They must not run before this method.
        mData = getGameListInfo()
        gameAdapter = getRecyclerAdapter()
        gameAdapter.setNewData(mData)
        getRecyclerView().adapter = gameAdapter
        // startTime is only reset inside itemChildClick. After a handled click at 1000 ms, further
        // clicks are ignored until after 1300 ms.
        gameAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            if (System.currentTimeMillis() - startTime > 300) { //防抖间隔300ms
                itemChildClick(i)
            }

        }
        (getRecyclerView().itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        getRecyclerView().addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Refresh is allowed only when the first visible child's top is at or below the
                // list top. A top of -20 after scrolling disables it, and an empty list counts as
                // 0 and keeps it enabled.
                val topRowVerticalPosition =
                    if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top
                getSwipeRefreshLayout()?.isEnabled = topRowVerticalPosition >= 0
            }
        })
        gameAdapter.notifyDataSetChanged()
    }

    /**
     * position must be a valid index into mData. STATE_ACCELERATE opens area selection,
     * STATE_ACCELERATING goes straight to Panda2Activity with all areas, and every other state
     * only shows a toast.
     */
    fun itemChildClick(position: Int) {
        startTime = System.currentTimeMillis()
        val item = mData.get(position)
        when (item.state) {
            GameItemStatus.STATE_ACCELERATE -> {
                val area = item.originalArea
                // STATE_ACCELERATE opens area selection, and this fragment receives the chosen area
                // through state().
                AreaSelectDialog(area, context!!)
                    .setOnStateListener(this)
                    .show()
            }
            GameItemStatus.STATE_ACCELERATING -> {
                Panda2Activity.toPandaActivity(getActivity()!!, item.originalArea)
            }
            else -> {
                ToastUtil.shortToast(resources.getString(R.string.no_download_hint))
            }
        }
    }



    /**
     * Returns the area whose areaid equals the last stored selectItemId, or else the first area.
     * An empty list makes areas.get(0) throw.
     */
    fun getAreaNow(areas: MutableList<GameAreaData>): GameAreaData {
        val liteSelect = GameListSelectAction.gameSelectQueryLast()
        for (area in areas) {
            if (liteSelect?.selectItemId == area.areaid) {
                return area
            }
        }
        return areas.get(0)
    }

    /**
     * 切换点击
     * @param gameArea
     * @param areas
     */
    override fun state(gameArea: GameAreaData, areas: MutableList<GameAreaData>) {
        // gameArea.state was set by areaDateSorting. UPDATE and DOWNLOAD do the same thing: point
        // the parent game at this area's update, rebuild its download info from that URL and size,
        // and start the download.
        when (gameArea.state) {
            GameItemStatus.AreaState.STATE_AREA_DEFAULT -> {
                ToastUtil.shortToast(resources.getString(R.string.no_download_hint))
            }
            GameItemStatus.AreaState.STATE_AREA_UPDATE -> {
                // gameMain is the parent item linked in areaDateSorting. The !! on the download
                // call needs that link to be present.
                gameArea.gameMain?.update = gameArea.update
                gameArea.gameMain?.info =
                    DownloadManager.getInstance().getFileLength(
                        DownloadManager.getInstance().createDownInfo(
                            gameArea.update.gameDownload1,
                            gameArea.update.packageSize
                        )
                    )
                GameDownloadTools.downloadApp(gameArea.gameMain!!, gameAdapter)

            }
            GameItemStatus.AreaState.STATE_AREA_DOWNLOAD -> {
                gameArea.gameMain?.update = gameArea.update
                gameArea.gameMain?.info =
                    DownloadManager.getInstance().getFileLength(
                        DownloadManager.getInstance().createDownInfo(
                            gameArea.update.gameDownload1,
                            gameArea.update.packageSize
                        )
                    )
                GameDownloadTools.downloadApp(gameArea.gameMain!!, gameAdapter)
            }
            GameItemStatus.AreaState.STATE_AREA_SPEED -> {
                // Speed-up is refused while DownloadManager has any download calls; the toast asks
                // the user to stop downloading first.
                if (DownloadManager.getInstance().downCalls.size > 0) {
                    ToastUtil.shortToast("请先停止下载")
                    return
                }
                Panda2Activity.toPandaActivity(getActivity()!!, gameArea, areas)
            }
            else -> {
            }
        }
    }


    /**
     * 停止下载
     */
    private fun pauseDownload(gameUpdateData: GameUpdateData) {
        // Downloads are identified by their gameDownload1 URL.
        DownloadManager.getInstance().pauseDownload(gameUpdateData.gameDownload1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(info: DownloadInfo) {
        // setGameDowns is keyed by download URL. Replacing the entry's info lets the pending check
        // below, and later reads, see the latest status.
        if (App.mInstance.setGameDowns.containsKey(info.url)) {
            App.app.setGameDowns[info.url]!!.info = info
        }
        // As with a stop event, progress can arrive before initRecyclerView made the adapter.
        if (!::gameAdapter.isInitialized) return
        gameAdapter.updateProgress(info)
        // When a download is cancelled, finished or paused, the first other recorded game with
        // pendingTag set is started, but only if App.mInstance.isDownload is true. Because of
        // break, at most one waiting download starts per event. The data.info!! requires every
        // recorded entry to carry info.
        when (info.downloadStatus) {
            "cancel", "over", "pause" -> {
                //当前下载结束后，启动下一个等待中的下载
                for (data in App.app.setGameDowns.values) {
                    if (data.info!!.pendingTag && data.info != info && App.mInstance.isDownload) {
                        pauseDownload(data.update)
                        GameDownloadTools.downloadApp(data, gameAdapter)
                        break
                    }
                }
            }
        }
    }

    /**
     * Resets equalsArea and areaUpdatas for each game, then walks its areas. Installed areas get
     * STATE_AREA_SPEED, or the result of checkApkUpdata when they have both a URL and a
     * versionCode. Areas that aren't installed but have a URL get STATE_AREA_DOWNLOAD; any other
     * area keeps its earlier state. Each area is also linked back to its game.
     */
    protected open fun areaDateSorting(gameListData: MutableList<GameListData>) {
        val sb = StringBuffer()
        for (datum in gameListData) {
            // Cleared for each game, so pkgname lists only that game's packages.
            sb.setLength(0)
            datum.equalsArea = false
            datum.areaUpdatas = false
            var tempUpdate: GameUpdateData? = null
            for (info in datum.originalArea) {
                info.gameMain=datum
                if (LocalGameAction.localGameQuery(info.pkgname)) {
                    datum.equalsArea = true//本地区域
                    info.state = GameItemStatus.AreaState.STATE_AREA_SPEED
                    // A null gameDownload1 throws at the !! here. A blank URL or empty versionCode
                    // skips the version check and leaves STATE_AREA_SPEED.
                    if (info.update.gameDownload1!!.trim().isNotEmpty() && info.update.versionCode.isNotEmpty()
                    ) {
                        datum.areaUpdatas = true
                        // The version check needs an attached activity. When detached, the area
                        // keeps STATE_AREA_SPEED even though areaUpdatas is already true.
                        activity?.let {
                            info.state =
                                VersionUtil.checkApkUpdata(it, info.pkgname, info.update.versionCode)
                            // Only the first area that needs an update is remembered as a fallback
                            // for the game's update.
                            if (tempUpdate == null && info.state == GameItemStatus.AreaState.STATE_AREA_UPDATE) {
                                tempUpdate = info.update
                            }
                        }

                    }
                } else {
                    if (info.update.gameDownload1!!.trim().isNotEmpty()) {
                        datum.areaUpdatas = true//有可下载区域
                        info.state = GameItemStatus.AreaState.STATE_AREA_DOWNLOAD
                    }
                }
                // An area with a stored download record always becomes the game's update. Later
                // areas overwrite earlier ones, so the last such area wins.
                if (GameDownloadAction.gameDownloadQuery(info.update.id)) {//如果没更新的话使用下载中
                    datum.update = info.update
                }
                // pkgname collects the distinct package names of all areas, each followed by "|".
                // Areas with a.b, c.d and a.b give "a.b|c.d|"; a.bc then a.b give "a.bc|a.b|".
                if (!"|$sb".contains("|" + info.pkgname + "|")) {
                    sb.append(info.pkgname + "|")
                }
                datum.pkgname = sb.toString()
            }
            // The fallback applies only when no area with a download record set an update id.
            if (tempUpdate != null && datum.update.id.isNullOrEmpty()) {
                datum.update = tempUpdate!!
            }
        }
    }

    /**
     * 更新游戏的各种状态
     *
     * @param mData
     */
    private fun updateGameState(mData: MutableList<GameListData>) {
        //区域选择处理
        areaDateSorting(mData)
        //初始化下载信息
        for (data in mData) {
            // Items with an empty URL keep their previous info, which the pause and over checks
            // below still read.
            if (data.update.gameDownload1.isNotEmpty()) {
                data.info =
                    DownloadManager.getInstance().getFileLength(
                        DownloadManager.getInstance().createDownInfo(
                            data.update.gameDownload1,
                            data.update.packageSize
                        )
                    )
            }
        }

        //更新Data状态,下载状态，是否有更新状态
        for (data in mData) {
            // Branch order sets precedence. A paused download gives STATE_PAUSE, a finished download of a
            // game not installed locally gives STATE_INSTALL, then local games get STATE_ACCELERATE or STATE_UPDATE, and all
            // others get STATE_DOWNLOAD.
            when {
                data.info != null && data.info!!.downloadStatus == "pause" -> {//暂停下载
                    data.state = GameItemStatus.STATE_PAUSE
                }
                data.info != null && !data.equalsArea && data.info!!.downloadStatus == "over" -> {//点击安装
                    data.state = GameItemStatus.STATE_INSTALL
                }
                else -> {
                    // The first installed area's package supplies the local version code used
                    // below.
                    if (data.equalsArea) {//本地区域,本地游戏版本Code判断后修改状态
                        data.state = GameItemStatus.STATE_ACCELERATE
                        var packagNme: String? = null
                        for (info in data.originalArea) {
                            if (LocalGameAction.localGameQuery(info.pkgname)) {
                                packagNme = info.pkgname
                                break
                            }
                        }
                        val localVersionCode =
                            VersionUtil.getAppVersionCode(
                                App.app,
                                packagNme
                            )
                        // The remote versionCode is compared as a number with the installed one. A
                        // missing local code counts as 0. For example, remote "12" against local
                        // 10 gives STATE_UPDATE.
                        if (data.update.versionCode.isNotEmpty() && data.update.versionCode.toInt() > localVersionCode?.toInt() ?: 0) {
                            data.state = GameItemStatus.STATE_UPDATE
                        }
                    } else data.state = GameItemStatus.STATE_DOWNLOAD
                }
            }
            //记录下载信息
            when (data.state) {
                // Items in these states are added to App.app.setGameDowns under their URL, for
                // onDownloadEvent and onGameStopDownloadALLEvent to read. Nothing is removed from
                // that map here.
                GameItemStatus.STATE_UPDATE,
                GameItemStatus.STATE_INSTALL,
                GameItemStatus.STATE_DOWNLOADING,
                GameItemStatus.STATE_PAUSE,
                -> {
                    App.app.setGameDowns[data.update.gameDownload1] = data
                }
            }
            //是否加速中等
            if (GameListSelectAction.gameSpeedupQuery(data.id.toString())) {
                data.state = GameItemStatus.STATE_ACCELERATING
            }
            // initState keeps the final computed state, STATE_ACCELERATING included, so
            // onCancelDownloadEvent can restore it.
            data.initState = data.state
        }
    }

    /**
     * States are computed before the list is stored, persisted through saveGameListInfo and shown.
     * The refresh spinner is stopped last.
     */
    fun setNewInstance(newGameListData: MutableList<GameListData>) {
        updateGameState(newGameListData)
        mData = newGameListData
        saveGameListInfo(mData)
        gameAdapter.setNewInstance(mData)
        gameAdapter.notifyDataSetChanged()
        getSwipeRefreshLayout()?.isRefreshing = false
    }

    abstract fun saveGameListInfo(gameListData: MutableList<GameListData>)

    /**
     * Only the new items are evaluated; items already in the list keep their states. The adapter
     * then gets the whole list again.
     */
    fun addDate(addGameListData: MutableList<GameListData>) {
        updateGameState(addGameListData)
        mData?.addAll(addGameListData)
        gameAdapter.setNewInstance(mData)
        gameAdapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelDownloadAll(event: CancelDownloadAllEvent) {//删除全部下载,恢复初始状态
        // Every item is recomputed from stored records, so states set by events are replaced.
        updateGameState(mData)
        gameAdapter.setNewInstance(mData)
        runInForeground { gameAdapter.notifyDataSetChanged() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelDownloadEvent(event: CancelDownloadEvent) {//删除下载,恢复初始状态
        // Only the first item whose download info has the cancelled package name goes back to
        // initState.
        for (i in 0 .. mData.size - 1 ) {
            if (mData[i].info != null && mData[i].info!!.packageName == event.packageName) {
                mData[i].state = mData[i].initState
                runInForeground { gameAdapter.notifyDataSetChanged() }
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameStopDownloadALLEvent(event: GameStopDownloadALLEvent) {
        // Every list item whose id appears among the recorded downloads is marked paused (STATE_PAUSE).
        for (entryGame in App.mInstance.setGameDowns.values) {
            // Every matching position is marked, and each notify is deferred on its own while
            // paused.
            for (i in 0 .. mData.size - 1 ) {
                if (entryGame.id == mData[i].id) {
                    mData[i].state = GameItemStatus.STATE_PAUSE
                    runInForeground { gameAdapter.notifyItemChanged(i) }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GameSpeedingEvent) {
        // Only the first item with the matching id is marked as speeding up.
        for (i in 0 .. mData.size - 1 ) {
            if (mData[i].id == event.gameId) {
                mData[i].state = GameItemStatus.STATE_ACCELERATING
                runInForeground { gameAdapter.notifyItemChanged(i) }
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GameStopEvent) {
        // Events can arrive before initRecyclerView has set mData; in that case they are ignored.
        if (!::mData.isInitialized) return
        for (i in 0 .. mData.size - 1 ) {
            if (mData[i].id == event.gameId) {
                mData[i].state = GameItemStatus.STATE_ACCELERATE
                runInForeground { gameAdapter.notifyItemChanged(i) }
                break
            }

        }
    }

    /**
     * 动态安装广播消息接收
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onAppAddEvent(event: AppAddEvent) {
        // A new install can change equalsArea and the area states, so every item is recomputed
        // before the download bubble is notified.
        if (!::mData.isInitialized) return
        updateGameState(mData)
        gameAdapter.setNewInstance(mData)
        runInForeground { gameAdapter.notifyDataSetChanged() }
        ObservableCenter.observerable.observableTypeDealCenter(ConstantUtil().DOWNLOAD_BUBBLE)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onAppRemovedEvent(event: AppRemovedEvent) {
        // Removing a package can turn local games back into download or install items.
        updateGameState(mData)
        gameAdapter.setNewInstance(mData)
        runInForeground { gameAdapter.notifyDataSetChanged() }
    }

    /**
     * 将返回的游戏项交给HomeActivity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK with a gameItem extra is forwarded, and requestCode is not checked. The
        // cast expects the host activity to be a HomeActivity.
        if (resultCode == Activity.RESULT_OK) {
            if (data!!.getSerializableExtra("gameItem") != null) {
                val activity: HomeActivity = activity as HomeActivity
                activity.setGameItem(data.getSerializableExtra("gameItem") as GameListData)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens before the view exists, which is why some handlers first check
        // isInitialized.
        EventBus.getDefault().register(this)
        myHandler = MyHandler(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Dropping all pending messages keeps queued progress updates from reaching the fragment
        // after it is destroyed.
        myHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Keeps only a weak reference, so queued messages do not keep the fragment alive. The plain
     * Handler() constructor binds to the Looper of the thread that creates it, here the one
     * running onCreate.
     */
    private class MyHandler(fragment: BaseGameListFragment) : Handler() {
        private val myFragment: WeakReference<BaseGameListFragment> =
            WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            if (myFragment.get() == null) return
            val fragment = myFragment.get()
            // With what 0, arg1 goes to updateInstallPg unchanged. With what 1, arg1 is halved and
            // 50 is added, so 40 becomes 70 and 100 stays 100. arg2 is passed unchanged, and other
            // codes are ignored.
            when (msg.what) {
                0 -> {
                    fragment!!.gameAdapter.updateInstallPg(msg.arg1, msg.arg2)
                }
                1 -> {
                    fragment!!.gameAdapter.updateInstallPg(msg.arg1 / 2 + 50, msg.arg2)
                }
            }
        }

    }


}
