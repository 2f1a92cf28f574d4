/*
 * Shows a list of games in a RecyclerView, works out each game's display state, and keeps that
 * state in step with downloads, installs and speedup sessions. Subclasses supply the list, adapter
 * and optional refresh layout, and deliver data through setNewInstance or addDate; both run
 * updateGameState, which first runs areaDateSorting to set per-area flags. A click on an item is
 * routed by its state, and STATE_ACCELERATE opens AreaSelectDialog, which calls back into state().
 * mData and the app-wide setGameDowns map, keyed by download URL, are shared by every EventBus
 * handler. The handlers only fire between registration in onCreate and unregistration in
 * onDestroy.
 */
package com.symero.tun.base

import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.symero.tun.App
import com.symero.tun.R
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
import com.symero.tun.ui.adapter.IGameUpdate
import com.symero.tun.ui.mvvm.panda.Panda2Activity
import com.symero.tun.ui.widget.dialog.AreaSelectDialog
import com.symero.tun.utils.ConstantUtil
import com.symero.tun.utils.ToastUtil
import com.symero.tun.utils.VersionUtil
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseNavDownloadActivity : BaseNavbarActivity(), AreaSelectDialog.OnStateListener {
    abstract val recyclerView: RecyclerView
    abstract val recyclerAdapter: BaseGameAdapter
    /**
     * When null, pull-to-refresh setup and the scroll-based enabling are both skipped.
     */
    abstract val swipeRefreshLayout: SwipeRefreshLayout?

    lateinit var gameAdapter: BaseGameAdapter
    /**
     * Positions in this list must match adapter positions, because the event handlers pass list
     * indexes to notifyItemChanged.
     */
    lateinit var mData: MutableList<GameListData>
    private var receiver: InstalledReceiver? = null
    private lateinit var myHandler: MyHandler
    /**
     * Time of the last handled item click, used to ignore clicks that come within 300 ms of it.
     */
    public var startTime:Long = 0

    /**
     * The recycler and adapter must exist before initRequest, because loaded data is pushed into
     * gameAdapter.
     */
    override fun initChildView(savedInstanceState: Bundle?) {
        initRecyclerView()
        initPullRefresh()
        initRequest()
    }

    private fun initPullRefresh() {
        if (swipeRefreshLayout == null) {
            return
        }
        swipeRefreshLayout!!.setColorSchemeColors(
            this.resources.getColor(R.color.color_blue),
            this.resources.getColor(R.color.color_orange),
            this.resources.getColor(R.color.color_green),
            this.resources.getColor(R.color.color_yellow),
            this.resources.getColor(R.color.color_pink)
        )
        // A swipe reruns initRequest; the spinner is cleared again in setNewInstance.
        swipeRefreshLayout!!.setOnRefreshListener { initRequest() }
    }

    /**
     * Starts with an empty mData bound to the subclass's adapter, so rows appear only once data
     * arrives.
     */
    override fun initRecyclerView() {
        super.initRecyclerView()
        mData = ArrayList()

        gameAdapter = recyclerAdapter
        gameAdapter!!.setNewData(mData)
        recyclerView.adapter = gameAdapter
        gameAdapter!!.setOnItemClickListener { adapter, view, position ->
            if(System.currentTimeMillis()-startTime>300){
                itemChildClick(position)
            }
        }
        //禁用默认动画
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val topRowVerticalPosition =
                    if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(
                        0
                    ).top
                // Pull-to-refresh is enabled only while the first attached child's top is at or
                // below the list's top edge, so a downward swipe refreshes only at the top; an
                // empty list counts as the top.
                swipeRefreshLayout?.isEnabled = topRowVerticalPosition >= 0
            }
        })
        gameAdapter!!.notifyDataSetChanged()
    }


    /**
     * Stamps startTime first, then acts on the item's current state.
     */
    fun itemChildClick(position:Int){
        startTime = System.currentTimeMillis()
        val data = mData[position]
        when (data.state) {
            GameItemStatus.STATE_ACCELERATE -> {
                // STATE_ACCELERATE offers the area choice, and the dialog reports back through state().
                AreaSelectDialog(data.originalArea,this).setOnStateListener(this).show()
            }
            GameItemStatus.STATE_ACCELERATING -> {
                // A game that is already speeding goes straight to the speed screen with all of
                // its areas.
                Panda2Activity.toPandaActivity(this, data.originalArea)
            }
            else -> {
                val content: String = this.resources.getString(R.string.no_download_hint)
                ToastUtil.shortToast(content)
            }
        }
    }

    /**
     * 获取选中的区服
     */
    fun getAreaNow(areas: List<GameAreaData>): GameAreaData {
        // Returns the area whose areaid matches the last saved selection, otherwise the first
        // area; an empty list throws IndexOutOfBoundsException at areas[0].
        val lastId = GameListSelectAction.gameSelectQueryLast()
        //默认取其中一个
        for (area in areas) {//选中的
            if (lastId?.selectItemId == area.areaid) {
                return area
            }
        }
        return areas[0]
    }

    /**
     * Callback from AreaSelectDialog with the chosen area and the game's full area list.
     */
    override fun state(gameArea: GameAreaData, areas: MutableList<GameAreaData>)  {
        when (gameArea.state) {
            GameItemStatus.AreaState.STATE_AREA_SPEED -> {
                // Speeding is refused while DownloadManager reports any active download call.
                if (DownloadManager.getInstance().downCalls.size > 0) {
                    ToastUtil.shortToast("请先停止下载")
                    return
                }
                Panda2Activity.toPandaActivity(this, gameArea, areas)

            }
            GameItemStatus.AreaState.STATE_AREA_UPDATE -> {
                // Update and download take the same steps: copy the area's update onto its parent
                // game, build a DownloadInfo from the URL and package size, and start it.
                // gameAdapter must implement IGameUpdate or the cast throws ClassCastException.
                gameArea.gameMain.update = gameArea.update
                gameArea.gameMain.info = DownloadManager.getInstance().getFileLength(
                    DownloadManager.getInstance()
                        .createDownInfo(gameArea.update.gameDownload1, gameArea.update.packageSize)
                )
                GameDownloadTools.downloadApp(gameArea.gameMain, gameAdapter as IGameUpdate)
            }
            GameItemStatus.AreaState.STATE_AREA_DOWNLOAD -> {//下载
                gameArea.gameMain.update = gameArea.update
                gameArea.gameMain.info = DownloadManager.getInstance().getFileLength(
                    DownloadManager.getInstance()
                        .createDownInfo(gameArea.update.gameDownload1, gameArea.update.packageSize)
                )
                GameDownloadTools.downloadApp(gameArea.gameMain, gameAdapter as IGameUpdate)
            }
            GameItemStatus.AreaState.STATE_AREA_DEFAULT -> {//默认
                val content: String = this.resources.getString(R.string.no_download_hint)
                ToastUtil.shortToast(content)
            }
            else -> {
            }
        }
    }

    private fun pauseDownload(update: GameUpdateData) {
        DownloadManager.getInstance().pauseDownload(
            update.gameDownload1
        )
    }

    /**
     * EventBus事件回调
     */
    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    /**
     * Runs on the main thread for each DownloadInfo posted on the bus.
     */
    fun onDownloadEvent(info: DownloadInfo) {
        // Stores the newest info on the item tracked under this URL, so later state checks read
        // fresh status.
        if (App.mInstance.setGameDowns.containsKey(info.getUrl())) {
            val data = App.app.setGameDowns[info.getUrl()]
            data!!.info = info
        }
        gameAdapter!!.updateProgress(info)
        val state = info.downloadStatus
        if (state != null) {
            // When one download pauses, cancels or finishes, the first other tracked item that has
            // pendingTag set is started while the isDownload flag is on. Only one is started per
            // event because of the break, and every tracked item must have non-null info.
            when (state) {
                "pause", "cancel", "over" -> {
                    val iterator = App.app.setGameDowns.values.iterator()
                    var listItemData: GameListData
                    while (iterator.hasNext()) {
                        listItemData = iterator.next()
                        if (listItemData.info!!.pendingTag && listItemData.info != info && App.mInstance.isDownload) {//开始自动下一个
                            pauseDownload(listItemData.update)
                            GameDownloadTools.downloadApp(
                                listItemData,
                                gameAdapter as IGameUpdate
                            )
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * 数据处理  是否可下载和是否可更新 并关联在一起
     */
    protected open fun areaDateSorting(gameListData: List<GameListData>) {
        val stringBuffer: StringBuffer = StringBuffer()

        for (entity in gameListData) {
            // The buffer is reused, so it is cleared for each game.
            stringBuffer.setLength(0)
            entity.equalsArea = false
            entity.areaUpdatas = false
            for (area in entity.originalArea) {//判断2 areaid 是否有安装包 查看是否有更新和下载功能
                area.gameMain = entity
                // An installed area starts as STATE_AREA_SPEED, and only when both a download URL
                // and a version code exist does VersionUtil decide whether it needs an update.
                if (LocalGameAction.localGameQuery(area.pkgname)) {//安装在本地
                    entity.equalsArea = true
                    area.state = GameItemStatus.AreaState.STATE_AREA_SPEED //待开始
                    //可更新
                    if (area.update.gameDownload1.trim().isNotEmpty() && area.update.versionCode.isNotEmpty()) {
                        entity.areaUpdatas = true
                        area.state = VersionUtil.checkApkUpdata(
                            this@BaseNavDownloadActivity,
                            area.pkgname,
                            area.update.versionCode
                        )

                    }
                } else {//未安装
                    // An area that is not installed counts as downloadable only when its URL is
                    // non-blank.
                    if (area.update.gameDownload1.trim().isNotEmpty()) {//可下载
                        entity.areaUpdatas = true
                        area.state = GameItemStatus.AreaState.STATE_AREA_DOWNLOAD //可下载更新
                    }
                }

                // The game takes the update of any area that has a local download record; when
                // several do, the last one wins.
                if (GameDownloadAction.gameDownloadQuery(area.update.id)) {//配置下载
                    entity.update = area.update
                }
                // Builds a "|"-joined list of distinct package names; areas with com.a, com.a and
                // com.b give "com.a|com.b|".
                if (!stringBuffer.toString().contains(area.pkgname)) {
                    stringBuffer.append(area.pkgname + "|")
                }
                entity.pkgname = stringBuffer.toString()
            }

        }
    }

    /**
     * Must run areaDateSorting first, because the state chain below reads the equalsArea and
     * areaUpdatas flags it sets.
     */
    private fun updateGameState(mData: List<GameListData>) {
        areaDateSorting(mData)
        for (state in mData) {
            // DownloadInfo is rebuilt only when the game has a download URL; otherwise info keeps
            // its earlier value.
            if (state.update.gameDownload1.isNotEmpty()) {
                state.info = DownloadManager.getInstance().getFileLength(
                    DownloadManager.getInstance()
                        .createDownInfo(state.update.gameDownload1, state.update.packageSize)
                )
            }

        }
        // First match wins: paused (STATE_PAUSE), then downloaded but not installed (STATE_INSTALL), then installed
        // (STATE_ACCELERATE), then downloadable (STATE_DOWNLOAD), else STATE_DEFAULT.
        for (listData in mData) {
            if (listData.info != null && listData.info!!.getDownloadStatus() == "pause") {//暂停
                listData.state = GameItemStatus.STATE_PAUSE
            } else if (listData.info != null && !listData.equalsArea && listData.info!!.getDownloadStatus() == "over") {//安装  已下
                listData.state = GameItemStatus.STATE_INSTALL
            } else if (listData.equalsArea) {//已安装
                listData.state = GameItemStatus.STATE_ACCELERATE
            } else if (listData.areaUpdatas) {//可下载
                listData.state = GameItemStatus.STATE_DOWNLOAD
            } else {//维护
                listData.state = GameItemStatus.STATE_DEFAULT
            }

            if (listData.state == GameItemStatus.STATE_UPDATE || listData.state == GameItemStatus.STATE_INSTALL ||
                listData.state == GameItemStatus.STATE_DOWNLOADING || listData.state == GameItemStatus.STATE_PAUSE
            ) {//部分状态全局记录
                // Recorded under the download URL so onDownloadEvent can look the item up and
                // update its info.
                App.app.setGameDowns.put(listData.update.gameDownload1, listData)
            }

            //加速中的状态优先
            if (GameListSelectAction.gameSpeedupQuery(listData.id.toString())) {//加速
                // An active speedup record overrides every state chosen above.
                listData.state = GameItemStatus.STATE_ACCELERATING
            }
            // Saved so onCancelDownloadEvent can put the item back to this state later.
            listData.initState = listData.state
        }
    }

    /**
     * Replaces the whole list and stops the refresh spinner.
     */
    fun setNewInstance(newGameListData: MutableList<GameListData>) {
        updateGameState(newGameListData)
        mData = newGameListData
        gameAdapter.setNewInstance(mData)
        gameAdapter!!.notifyDataSetChanged()
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.isRefreshing = false
        }

    }

    /**
     * Only the new page is processed before being appended, so the rows already shown keep their
     * state.
     */
    fun addDate(addGameListData: MutableList<GameListData>) {

        updateGameState(addGameListData)
        this.mData!!.addAll(addGameListData)

        gameAdapter.setNewInstance(mData)
        gameAdapter!!.notifyDataSetChanged()
    }


    /**
     * 全部取消
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelDownloadAll(event: CancelDownloadAllEvent) {
        // After cancelling everything, each row's state is worked out again from storage.
        updateGameState(mData)
        gameAdapter.setNewInstance(mData)
        gameAdapter!!.notifyDataSetChanged()
    }

    /**
     * 删除
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelDownloadEvent(event: CancelDownloadEvent) {
        // The do-while walks indexes 0 to size-1, and an empty list skips it because length is -1.
        // Only the first row whose package matches is restored to its initState and redrawn.
        var i = 0
        val length = mData!!.size - 1
        if (i <= length) {
            do {
                if (mData!![i].info != null && mData!![i].info!!.getPackageName() == event.packageName) {
                    mData!![i].state = mData!![i].initState
                    gameAdapter!!.notifyItemChanged(i)//刷新指定状态即可
                    return
                }
            } while (i++ != length)
        }
    }

    /**
     * 停止区服的下载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameStopDownloadALLEvent(event: GameStopDownloadALLEvent) {
        // For every tracked item, every row with the same id is marked paused and redrawn. The
        // inner loop keeps going after a match.
        val iterator = App.mInstance.setGameDowns.values.iterator()
        var listItemData: GameListData
        while (iterator.hasNext()) {
            listItemData = iterator.next()
            var i = 0
            val length = mData!!.size - 1
            if (i <= length) {
                do {
                    if (listItemData.id == mData!![i].id) {
                        mData!![i].state = GameItemStatus.STATE_PAUSE
                        gameAdapter!!.notifyItemChanged(i)//刷新指定状态即可
                    }
                } while (i++ != length)
            }
        }
    }

    /**
     * 区服选择
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GameSpeedingEvent) {
        // The first row with the event's gameId becomes STATE_ACCELERATING, and the other rows
        // stay as they are.
        var i = 0
        val size = mData!!.size - 1
        if (i <= size) {
            do {
                if (mData!![i].id == event.gameId) {
                    mData!![i].state = GameItemStatus.STATE_ACCELERATING
                    gameAdapter!!.notifyItemChanged(i)//刷新指定状态即可
                    return
                }
            } while (i++ != size)
        }
    }

    /**
     * 状态取消
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GameStopEvent) {
        // The first row with the event's gameId drops back to STATE_ACCELERATE.
        var i = 0
        val size = mData!!.size - 1
        if (i <= size) {
            do {
                if (mData!![i].id == event.gameId) {
                    mData!![i].state = GameItemStatus.STATE_ACCELERATE
                    gameAdapter!!.notifyItemChanged(i)//刷新指定状态即可
                    return
                }
            } while (i++ != size)
        }
    }

    /**
     * 安装以后的数据刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onAppAddEvent(event: AppAddEvent) {
        // An install can change any row's state, so the whole list is recomputed.
        updateGameState(mData)

        gameAdapter.setNewInstance(mData)
        gameAdapter!!.notifyDataSetChanged()
        // Also tells ObservableCenter observers to refresh the download badge.
        ObservableCenter.observerable.observableTypeDealCenter(ConstantUtil().DOWNLOAD_BUBBLE)
    }

    /**
     * 卸载以后的数据刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onAppRemovedEvent(event: AppRemovedEvent) {
        updateGameState(mData)

        gameAdapter.setNewInstance(mData)
        gameAdapter!!.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        myHandler = MyHandler(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Drops pending messages so none reaches the activity once it is destroyed.
        myHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Created in onCreate, so the no-argument Handler uses the main thread's looper. It holds a
     * strong reference to the activity.
     */
    private class MyHandler(activity: BaseNavDownloadActivity) : Handler() {
        private val activity: BaseNavDownloadActivity

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // what 0 passes arg1 through unchanged; what 1 maps arg1 into the upper half, so
                // 60 becomes 50 + 30 = 80. arg2 is passed through in both cases.
                0 -> activity.gameAdapter!!.updateInstallPg(msg.arg1, msg.arg2)
                1 -> activity.gameAdapter!!.updateInstallPg(50 + msg.arg1 / 2, msg.arg2)
            }
        }

        init {

            this.activity = activity
        }
    }
}
