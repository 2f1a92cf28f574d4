/*
 * Shows downloaded games whose installed copy has a lower version code than the stored update, and
 * lets the user pause, resume, install or cancel each one. The list comes from updateData, which
 * filters the shared App.mInstance.setGameDowns map. The list is rebuilt after an install
 * (AppAddEvent) or a cancel. DownloadInfo events arrive on the main thread; they refresh row
 * progress and, when a download stops, can start a pending item. Event registration lasts from
 * onCreate to onDestroy, and MyHandler turns install messages into row progress.
 */
package com.symero.tun.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.base.BaseDownloadUpdateFragment
import com.symero.tun.download.DownloadInfo
import com.symero.tun.download.DownloadManager
import com.symero.tun.event.AppAddEvent
import com.symero.tun.model.GameListData
import com.symero.tun.modelaction.GameDownloadAction
import com.symero.tun.modelaction.GameListSelectAction
import com.symero.tun.modelaction.LocalGameAction
import com.symero.tun.modelite.GameDownloadLite
import com.symero.tun.observer.ObservableCenter
import com.symero.tun.ui.GameDownloadTools
import com.symero.tun.ui.adapter.UpdateAdapter
import com.symero.tun.utils.ConstantUtil
import com.symero.tun.utils.ToastUtil
import com.symero.tun.utils.VersionUtil
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.symero.tun.common.constant.GameItemStatus

class UpdateFragment : BaseDownloadUpdateFragment() {
    /**
     * Created in onCreate and passed to installApp, so install progress messages come back to this
     * fragment.
     */
    private lateinit var myHandler: MyHandler
    private lateinit var updateAdapter: UpdateAdapter
    /**
     * Click positions index into this list, so it is reassigned every time the adapter's list is
     * replaced.
     */
    private lateinit var mData: MutableList<GameListData>

    override fun loadData() {
        super.loadData()
        initChildView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_download
    }

    private fun initChildView() {
        requireView().findViewById<RecyclerView>(R.id.download_rv).layoutManager = LinearLayoutManager(context)
        // A zero change duration redraws frequent progress updates without a change animation.
        requireView().findViewById<RecyclerView>(R.id.download_rv).itemAnimator!!.changeDuration = 0
        mData = updateData
        if (mData.size < 1) {
            requireView().findViewById<LinearLayout>(R.id.layout_null_data).visibility = View.VISIBLE
        } else requireView().findViewById<LinearLayout>(R.id.layout_null_data).visibility = View.GONE
        updateAdapter = UpdateAdapter(R.layout.item_update, mData)
        requireView().findViewById<RecyclerView>(R.id.download_rv).adapter = updateAdapter
        // Seeds each row from its stored DownloadInfo; an item with null info throws here.
        for (gameItem in mData) {
            updateAdapter.updateProgress(gameItem.info!!)
        }
        updateAdapter.addChildClickViewIds(R.id.action_bt)
        updateAdapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val gameItem = mData[position]
            when (view.id) {
                R.id.action_bt -> when (gameItem.state) {
                    GameItemStatus.STATE_DOWNLOADING ->                             //下载中,点击暂停
                        pauseDownload(gameItem)

                    GameItemStatus.STATE_INSTALL ->                             //下载完成，点击安装
                        GameDownloadTools.installApp(
                            VersionUtil.getFilePath(context, gameItem.pkgname),
                            gameItem, position, myHandler
                        )

                    GameItemStatus.STATE_UNZIPPING -> ToastUtil.shortToast("安装中请等待...")
                    // STATE_PAUSE and STATE_ERROR both start or resume the download through the same checks.
                    GameItemStatus.STATE_PAUSE, GameItemStatus.STATE_ERROR -> download(gameItem)
                    else -> {}
                }

                else -> {}
            }
        }
    }

    /**
     * Holds the fragment weakly, so queued messages do not keep a destroyed fragment alive;
     * messages that arrive after the fragment is gone are dropped.
     */
    private class MyHandler(fragment: UpdateFragment) : Handler() {
        private val myFragment: WeakReference<UpdateFragment> = WeakReference(fragment)
        override fun handleMessage(msg: Message) {
            val fragment = myFragment.get()
            if (fragment == null) {
                return
            }
            when (msg.what) {
                // Install progress is split into two halves: what 0 maps arg1 into 0–50 (60
                // becomes 30), and what 1 maps it into 50–100 (60 becomes 80).
                0 -> fragment.updateAdapter.updateInstallPg(msg.arg1 / 2, msg.arg2)
                1 -> fragment.updateAdapter.updateInstallPg(msg.arg1 / 2 + 50, msg.arg2)
                else -> {}
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(info: DownloadInfo) {
        // Keeps the shared map entry pointing at the latest info, so later state checks see the
        // current status.
        if (App.mInstance.setGameDowns.containsKey(info.url)) {
            val gameItem = App.app.setGameDowns[info.url]!!
            gameItem.info = info
        }
        updateAdapter.updateProgress(info)
        // When any download stops, the first pending item whose info differs from this event's
        // info is paused and restarted, but only while App.mInstance.isDownload is true; break
        // limits this to one item.
        when (info.downloadStatus) {
            "cancel", "over", "pause" -> for (gameItem in mData) {
                val gameDownloadInfo = gameItem.info!!
                if (gameDownloadInfo.pendingTag) {
                    //下载中更换item，停止之前的下载，重新下载暂停的
                    if (gameItem.info != info && App.mInstance.isDownload) {
                        pauseDownload(gameItem)
                        download(gameItem)
                        break
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppAddEvent(event: AppAddEvent) {
        // Removes the cached file first, then drops every row for the installed package from the
        // shared map and the database.
        deleteCache(event.pkgName)
        for (gameItem in updateAdapter.data) {
            // Only the item whose update is the added package is removed.
            if (gameItem.update.packageName == event.pkgName) {
                App.app.setGameDowns.remove(gameItem.update.gameDownload1)
                GameDownloadAction.gameDownloadDelectItme(gameItem.update.id)
            }
        }
        // Rebuilt from the shared map, so removed items disappear. The empty placeholder is only
        // shown here, never hidden.
        mData = updateData
        updateAdapter.setList(mData)
        if (mData.size < 1) {
            requireView().findViewById<LinearLayout>(R.id.layout_null_data).visibility = View.VISIBLE
        }
        // Tells observers to refresh the download badge after the list changes.
        ObservableCenter.observerable.observableTypeDealCenter(ConstantUtil().DOWNLOAD_BUBBLE)
    }

    private fun deleteCache(pkgName: String) {
        VersionUtil.deleteCache(context, pkgName)
    }

    private fun download(gameItem: GameListData) {
        // Downloads are refused while the game is marked as accelerated.
        if (GameListSelectAction.gameSpeedupQuery(gameItem.id.toString())) {
            ToastUtil.shortToast("请先断开加速")
            return
        }
        if (gameItem.update.gameDownload1.isNullOrEmpty()) {
            //加载不到下载链接
            ToastUtil.shortToast("暂无下载资源")
            return
        }
        // Only the first download of a link registers the item and inserts its database row, keyed
        // by update.id, so retries and resumes add no duplicate rows.
        if (!App.mInstance.setGameDowns.containsKey(gameItem.update.gameDownload1)) {
            App.mInstance.setGameDowns[gameItem.update.gameDownload1] = gameItem
            val modelite = GameDownloadLite()
            modelite.game_area_id = gameItem.update.id
            GameDownloadAction.gameDownloadInsert(modelite)
        }
        // Starts the transfer, then redraws the row and the download badge.
        GameDownloadTools.downloadApp(gameItem, updateAdapter)
        updateAdapter.updateProgress(gameItem)
        ObservableCenter.observerable.observableTypeDealCenter(ConstantUtil().DOWNLOAD_BUBBLE)
    }

    private fun pauseDownload(gameItem: GameListData) {
        DownloadManager.getInstance().pauseDownload(gameItem.update.gameDownload1)
    }

    override fun checkedSum(): Int {
        // Counts the checked entries, which the base class uses for the selection total.
        return updateAdapter.checkedMap.size
    }

    override fun dataSize(): Int {
        return updateAdapter.data.size
    }

    override fun setEditor(state: Boolean) {
        // Switching edit mode clears all selections and redraws every row, so check boxes show the
        // new mode.
        updateAdapter.editorState = state
        updateAdapter.checkedMap.clear()
        updateAdapter.notifyDataSetChanged()
    }

    override fun cancelDownload() {
        // Cancels each checked item. Each cancel rebuilds the adapter list.
        for (gameItem in updateAdapter.checkedMap.values) {
            cancelItem(gameItem)
        }
    }

    private fun cancelItem(gameItem: GameListData) {
        // Resets the item to the not-yet-downloaded state before it is removed from the shared
        // map, the database and the download manager.
        gameItem.initState = GameItemStatus.STATE_DOWNLOAD
        App.mInstance.setGameDowns.remove(gameItem.update.gameDownload1)
        GameDownloadAction.gameDownloadDelectItme(gameItem.update.id)
        DownloadManager.getInstance().cancelDownload(gameItem.info, gameItem.pkgname, context)
        // Because updateData reads the shared map, the cancelled item is no longer in the rebuilt
        // list.
        mData = updateData
        updateAdapter.setNewData(mData)
        if (mData.size < 1) {
            requireView().findViewById<LinearLayout>(R.id.layout_null_data).visibility = View.VISIBLE
        }
    }
    //获得可更新的数据
    //筛选逻辑：已安装的可更新
    /**
     * 下载更新页的数据源
     * 根据版本号筛选，只显示可更新地进入列表
     */
    val updateData: MutableList<GameListData>
        get() {
            // Keeps entries that are installed locally and whose local version code is below the
            // update's. For example, local 12 and update 15 is kept, while 15 and 15 is dropped. A
            // null local code or a non-numeric code throws, and the order follows the map's
            // iteration order.
            val updates: MutableList<GameListData> = ArrayList()
            for (gameItem in App.mInstance.setGameDowns.values) {
                if (LocalGameAction.localGameQuery(gameItem.update.packageName)) {
                    val localCode = VersionUtil.getAppVersionCode(
                        context,
                        gameItem.update.packageName
                    )!!.toInt()
                    val updateCode = gameItem.update.versionCode.toInt()
                    if (localCode < updateCode) {
                        updates.add(gameItem)
                    }
                }
            }
            return updates
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration must come before any download events are expected, because the subscribers
        // update the adapter.
        EventBus.getDefault().register(this)
        myHandler = MyHandler(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Clears queued install messages so none are handled after destruction.
        myHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        fun newInstance(): UpdateFragment {
            return UpdateFragment()
        }
    }
}
