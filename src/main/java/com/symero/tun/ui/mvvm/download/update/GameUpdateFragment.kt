/*
 * Shows the games that have updates, taken from the view model's list, and lets each row's button
 * start, pause, retry or install an update download. App.app.setGameDowns maps each download URL
 * to its GameListData. download() fills that map, onDownloadEvent uses it to attach progress info
 * to the item, and cancelItem and onAppAddEvent remove entries from it. EventBus delivers download
 * and app-install events between onCreate and onDestroy. loadData sets up the list before it
 * starts observing the view model, and the click handler expects the list data to be loaded
 * already.
 */
package com.symero.tun.ui.mvvm.download.update

import android.os.Bundle
import android.util.Log
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.base.BaseDownloadUpdateFragment
import com.symero.tun.common.constant.GameItemStatus
import com.symero.tun.download.DownloadInfo
import com.symero.tun.download.DownloadManager
import com.symero.tun.download.DownloadWork
import com.symero.tun.event.AppAddEvent
import com.symero.tun.model.GameAreaData
import com.symero.tun.model.GameListData
import com.symero.tun.model.databean.GameUpdateInfo
import com.symero.tun.modelaction.GameDownloadAction
import com.symero.tun.modelaction.GameListSelectAction
import com.symero.tun.modelite.GameDownloadLite
import com.symero.tun.observer.ObservableCenter
import com.symero.tun.ui.adapter.UpdateAdapter
import com.symero.tun.ui.widget.dialog.AreaSelectDialog
import com.symero.tun.utils.ConstantUtil
import com.symero.tun.utils.ToastUtil
import com.symero.tun.utils.VersionUtil
import java.io.File
import com.symero.tun.xputils.rx.normalContextAutoDispose
import com.quaratia.xapkinstaller.XApkInstaller
import kotlinx.android.synthetic.main.fragment_download.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameUpdateFragment : BaseDownloadUpdateFragment() {

    private val TAG = GameUpdateFragment::class.qualifiedName

    companion object {
        fun newInstance() = GameUpdateFragment()
    }

    /**
     * The view model is created on first use, which is in initObserver or in a click or event
     * handler, and it is scoped to this fragment.
     */
    private val vm by lazy { ViewModelProviders.of(this).get(GameUpdateViewModel::class.java) }
    // Made with the fragment: DownloadActivity sets the edit mode of both tabs before this one
    // has been shown and its list loaded.
    private val updateAdapter = UpdateAdapter(R.layout.item_update, mutableListOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Entering or leaving edit mode always drops every check, so no selection carries over from
     * one mode to the other.
     */
    override fun setEditor(state: Boolean) {
        updateAdapter.editorState = state
        updateAdapter.checkedMap.clear()
        updateAdapter.notifyDataSetChanged()
    }

    /**
     * checkedMap is not cleared here, so the same rows stay checked after cancelling. The toast
     * shows only when at least one row was checked.
     */
    override fun cancelDownload() {
        for (gameItem in updateAdapter.checkedMap.values) cancelItem(gameItem)
        if (updateAdapter.checkedMap.values.isNotEmpty()) ToastUtil.shortToast("只删除下载数据")
        updateAdapter.notifyDataSetChanged()
    }


    /**
     * An item with no download info has never been started, so it is skipped and keeps its current
     * state.
     */
    private fun cancelItem(gameItem: GameListData) {
        if (gameItem.info == null) return
        for (update in gameItem.originalArea) {
            val pkgName = update.pkgname
            DownloadManager.getInstance().cancelDownload(gameItem.info, pkgName, App.app)
            DownloadWork.cancel(gameItem.info?.url ?: "")
            GameDownloadAction.gameDownloadDelectItme(gameItem.update.id)
        }
        // STATE_UPDATE sends the next button click back to update(), so the item can be downloaded
        // again; untracked, it is tracked and its row stored anew.
        App.app.setGameDowns.remove(gameItem.update.gameDownload1)
        gameItem.state = GameItemStatus.STATE_UPDATE
        gameItem.info = null
    }

    override fun checkedSum(): Int {
        return updateAdapter.checkedMap.size
    }

    override fun dataSize(): Int {
        return updateAdapter.data.size
    }

    /**
     * The views and adapter are set up before observing, because LiveData may deliver a value
     * already held straight away to updateView.
     */
    override fun loadData() {
        super.loadData()
        initChildView()
        initObserver()
    }

    private fun initObserver() {
        vm.getShouldUpdateGameInfoData().observe(this) {
            updateView(it)
        }
    }

    private fun initChildView() {
        download_rv.layoutManager = LinearLayoutManager(context)
        // A change duration of zero lets the frequent progress refreshes redraw rows without the
        // change animation.
        download_rv.itemAnimator!!.changeDuration = 0
        layout_null_data.visibility = GONE
        download_rv.adapter = updateAdapter
        updateAdapter.addChildClickViewIds(R.id.action_bt)

        updateAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = vm.getShouldUpdateGameInfoData().value!!
            val old = data[position]
            val game = old.game
            when (view.id) {
                R.id.action_bt -> when (game.state) {
                    // STATE_ERROR and STATE_PAUSE both restart the download.
                    GameItemStatus.STATE_DEFAULT, GameItemStatus.STATE_UPDATE -> update(old)//update
                    GameItemStatus.STATE_DOWNLOADING -> pauseDownload(game)//pause
                    GameItemStatus.STATE_INSTALL -> installApk(game, position)
                    GameItemStatus.STATE_UNZIPPING -> ToastUtil.shortToast("安装中请等待...")//installing
                    GameItemStatus.STATE_ERROR -> download(game)//下载重试
                    GameItemStatus.STATE_PAUSE -> download(game)
                }
            }
        }
    }

    private fun installApk(gameItem: GameListData, position: Int) {
        // The file name is recorded under the package name before either install path runs.
        App.app.setListPaths[gameItem.update.packageName] = gameItem.info!!.fileName
        // The stored path decides the path: XApk packages are unpacked by XApkInstaller with
        // progress shown, and any other file goes to VersionUtil.install.
        if (VersionUtil.getFilePath(context, gameItem.pkgname).contains(".xapk")) {
            gameItem.state = GameItemStatus.STATE_UNZIPPING
            XApkInstaller(VersionUtil.getFilePath(context, gameItem.pkgname), requireContext()).install()
                .normalContextAutoDispose(viewLifecycleOwner).subscribe({
                    when (it.state) {
                        XApkInstaller.STATE_UNZIP -> updateAdapter.updateInstallPg(it.percent, position)
                        // OBB copying fills the second half of the bar. For example, a percent of
                        // 40 shows as 70, and unzipping covers 0 to 100 as reported.
                        XApkInstaller.STATE_COPY_OBB -> updateAdapter.updateInstallPg(it.percent / 2 + 50, position)
                        // When unpacking finishes, the item returns to STATE_INSTALL, so the next
                        // click runs the install again.
                        XApkInstaller.STATE_DONE -> gameItem.state = GameItemStatus.STATE_INSTALL
                    }
                }, {
                    Log.e(TAG, "install failed", it)
                    // STATE_ERROR makes the next click retry the download.
                    gameItem.state = GameItemStatus.STATE_ERROR
                    ToastUtil.shortToast("安装失败")
                })
        } else {
            VersionUtil.install(requireContext(), File(VersionUtil.getFilePath(requireContext(), gameItem.pkgname)))
        }
    }

    private fun updateView(infoList: MutableList<GameUpdateInfo>) {
        // The empty placeholder shows only for an empty list.
        if (infoList.size < 1) {
            layout_null_data.visibility = VISIBLE
        } else {
            layout_null_data.visibility = GONE
        }
        val collection = infoList.map { it.game }
        updateAdapter.setList(collection)
        // Only items that have download info get their progress reapplied. The others have no
        // download to show.
        infoList.mapNotNull { it.game.info }.forEach {
            updateAdapter.updateProgress(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(info: DownloadInfo) {
        //补缺一个更新数据。
        if (App.mInstance.setGameDowns.containsKey(info.url)) {
            val gameItem = App.app.setGameDowns[info.url]
            //更新数据。
            gameItem!!.info = info
        }
        updateAdapter.updateProgress(info)

        // When any download is cancelled, finishes or pauses, this starts the first other item
        // whose info has pendingTag set. It does so only if isDownload is true, and the break
        // limits it to one item per event.
        when (info.downloadStatus) {
            "cancel", "over", "pause" -> {
                //继续下载方法
                val items = vm.getShouldUpdateGameInfoData().value!!
                for (it in items) {
                    val gameItem = it.game
                    if (gameItem.info?.pendingTag == true) {
                        if (gameItem.info != info) {
                            if (App.mInstance.isDownload) {
                                // Pausing first cancels any queued work for that URL, and
                                // download() then starts it again.
                                pauseDownload(gameItem)
                                download(gameItem)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    //app安装事件处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppAddEvent(event: AppAddEvent) {
        // The cache is cleared for the installed package whether or not a row matches it.
        deleteCache(event.pkgName)
        for (data in updateAdapter.data) {
            // Only the item whose update is the installed package is cleared.
            if (data.update.packageName == event.pkgName) {
                // Removing the map entry and the stored row stops later events from updating this
                // item, as cancelItem does.
                App.app.setGameDowns.remove(data.update.gameDownload1)
                GameDownloadAction.gameDownloadDelectItme(data.update.id)
            }
        }
        // DOWNLOAD_BUBBLE observers are signalled, as in download(), because the set of tracked
        // downloads has changed.
        ObservableCenter.observerable.observableTypeDealCenter(ConstantUtil().DOWNLOAD_BUBBLE)
        updateAdapter.notifyDataSetChanged()
    }

    private fun deleteCache(pkgName: String?) {
        VersionUtil.deleteCache(context, pkgName)
    }

    private fun pauseDownload(gameItem: GameListData?) {
        Log.d(TAG, "pause download click")
        // The URL comes from update.gameDownload1, the same key that download() used. It does not
        // come from the item's download info.
        val url = gameItem!!.update.gameDownload1
        DownloadManager.getInstance().pauseDownload(url)
        DownloadWork.cancel(url)
    }

    private fun update(info: GameUpdateInfo) {
        // With one area, that area's update is used directly. With several, the user picks one in
        // a dialog. In both cases game.update is replaced before download(), so the URL and the
        // stored row come from the chosen area.
        if (info.updateAreaList.size == 1) {
            val old = info.game
            old.update = info.updateAreaList[0].update
            download(old)
        } else {
            AreaSelectDialog(info.updateAreaList, requireContext()).setOnStateListener(object :
                AreaSelectDialog.OnStateListener {
                override fun state(gameArea: GameAreaData, areas: MutableList<GameAreaData>) {
                    val game = info.game
                    game.update = gameArea.update
                    download(game)
                }
            }).show()
        }

    }

    /**
     * Item的下载功能。
     */
    fun download(gameItem: GameListData) {
        // The download is blocked when gameSpeedupQuery returns true for the item's id.
        if (GameListSelectAction.gameSpeedupQuery(gameItem.id.toString())) {
            ToastUtil.shortToast("请先断开加速")
            return
        }
        val update = gameItem.update
        val download = update.gameDownload1
        // A null or empty URL stops here with a toast, before any state changes.
        if (download == null || download.isEmpty()) {
            ToastUtil.shortToast("暂无下载资源")
            return
        }
        // isDownload is set here, and onDownloadEvent checks it before chaining a pending item.
        App.mInstance.isDownload = true

        // Only the first start of a URL registers the item and inserts a row. Restarts after a
        // pause or an error skip both, so no duplicate rows are stored.
        if (!App.mInstance.setGameDowns.containsKey(update.gameDownload1)) {
            App.mInstance.setGameDowns[update.gameDownload1] = gameItem
            val gameDownload = GameDownloadLite()
            gameDownload.game_area_id = update.id
            GameDownloadAction.gameDownloadInsert(gameDownload)
        }

        ObservableCenter.observerable.observableTypeDealCenter(ConstantUtil().DOWNLOAD_BUBBLE)
        // The work starts after registration, so the first events for this URL already find the
        // item in setGameDowns.
        DownloadWork.start(update.gameDownload1)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_download
    }
}
