/*
 * Lists the games tracked in App's setGameDowns map, leaving out packages already recorded as
 * installed locally, and drives each row's action button to pause, resume, retry or install.
 * Download progress arrives over EventBus on the main thread. Each event updates the row's
 * DownloadInfo and the adapter. When one task stops, the first other task marked pending is
 * started. An install event clears that package's cached file, map entry and database record, then
 * rebuilds the list. downloadAdapter is only assigned in initChildView, so every handler and
 * edit-mode override that reads it relies on loadData having run first.
 */
package com.symero.tun.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.symero.tun.ui.adapter.DownloadAdapter
import com.symero.tun.utils.ConstantUtil
import com.symero.tun.utils.ToastUtil
import com.symero.tun.utils.VersionUtil
import java.io.File
import com.symero.tun.xputils.ViewUtils
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.symero.tun.common.constant.GameItemStatus

class DownloadFragment : BaseDownloadUpdateFragment() {
    /**********
     * 初始化对象
     */
    private lateinit var mData: MutableList<GameListData>

    private lateinit var downloadAdapter: DownloadAdapter

    /**
     * Passed to ViewUtils.installSpecialApk so install progress can reach the adapter on the main
     * thread.
     */
    private lateinit var myHandler: MyHandler

    override fun loadData() {
        super.loadData()
        initChildView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_download
    }

    private fun initChildView() {
        val downloadRv = requireView().findViewById<RecyclerView>(R.id.download_rv)
        downloadRv!!.layoutManager = LinearLayoutManager(context)
        val itemAnimator = requireView().findViewById<RecyclerView>(R.id.download_rv)!!.itemAnimator
        // A zero change duration stops the default item animator from cross-fading a row on every
        // progress update.
        itemAnimator!!.changeDuration = 0
        //初始化数据
        mData = downloadData
        // The empty-state layout is shown when the list is empty and hidden otherwise.
        if (mData.size < 1) {
            requireView().findViewById<LinearLayout>(R.id.layout_null_data)!!.visibility = View.VISIBLE
        } else requireView().findViewById<LinearLayout>(R.id.layout_null_data)!!.visibility = View.GONE
        //显示数据
        downloadAdapter =  DownloadAdapter(R.layout.item_download, mData)
        downloadRv.adapter = downloadAdapter
        // Pushes each row's stored DownloadInfo into the adapter so progress shows at once; every
        // tracked entry is expected to carry a non-null info.
        for (data in mData) {
            val info = data.info
            downloadAdapter.updateProgress(info!!)
        }
        downloadAdapter.addChildClickViewIds(R.id.action_bt)
        downloadAdapter.setOnItemChildClickListener { _, view, position ->
            val data = mData[position]
            when (view.id) {
                R.id.action_bt ->
                    when (data.state) {
                        // 下载中：暂停
                        GameItemStatus.STATE_DOWNLOADING -> pauseDownload(data)
                        GameItemStatus.STATE_PAUSE -> download(data)
                        GameItemStatus.STATE_UNZIPPING -> ToastUtil.shortToast("安装中请等待...")
                        GameItemStatus.STATE_INSTALL -> {
                            // 安装文件
                            val path = VersionUtil.getFilePath(context, data.pkgname)
                            // Files whose path contains .xapk or .apks go through
                            // ViewUtils.installSpecialApk with the row position and handler; any
                            // other path is installed directly as a single File.
                            if (path.contains(".xapk") || path.contains(".apks")) {
                                val activity = requireActivity()
                                ViewUtils.installSpecialApk(activity, path, data, position, myHandler)
                            } else {
                                VersionUtil.install(context!!, File(path))
                            }
                        }
                        // 下载出错：重新下载
                        GameItemStatus.STATE_ERROR -> download(data)
                    }
            }
        }
    }

 @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(info: DownloadInfo) {
        //接收响应线程回调发来的数据(下载进度...)
        if (App.mInstance.setGameDowns.containsKey(info.url)) {
            // Stores the latest info on the tracked entry so later reads of data.info see the
            // current status.
            val data = App.app.setGameDowns[info.url]
            data!!.info = info
        }
        downloadAdapter.updateProgress(info)
        // When a task is cancelled, paused or finished, the first other row with pendingTag set is
        // started, but only while App.mInstance.isDownload is true. The pause before download
        // resets that task. The break starts at most one task per event.
        when (info.downloadStatus) {
            "cancel", "pause", "over" -> {
                // 启动第一个等待中的下载任务
                for (data in mData) {
                    if (data.info!!.pendingTag && data.info != info && App.mInstance.isDownload) {
                        pauseDownload(data)
                        download(data)
                        break
                    }
                }
            }
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppAddEvent(event: AppAddEvent) {
        //安装完成后删除缓存的下载文件并移除下载记录
        deleteCache(event.pkgName)
        // Rows are matched when they download the installed package.
        for (data in downloadAdapter.data) {
            // Rows are matched by package name, and the map entry is removed by download URL, the
            // same key download() inserted under.
            if (data.update.packageName == event.pkgName) {
                //移除map的对象
                App.app.setGameDowns.remove(data.update.gameDownload1)
                //移除数据库
                GameDownloadAction.gameDownloadDelectItme(data.update.id)
            }
        }
        // The rebuild also drops any row whose package LocalGameAction now reports as installed,
        // even if it was not matched above.
        mData = downloadData
        downloadAdapter.setList(mData)
        if (mData.size < 1) {
            requireView().findViewById<LinearLayout>(R.id.layout_null_data)!!.visibility = View.VISIBLE
        }
        ObservableCenter.observerable.observableTypeDealCenter(ConstantUtil().DOWNLOAD_BUBBLE)
    }

    /********
     * 删除已经存在的apk
     * @param pkgName
     */
    private fun deleteCache(pkgName: String) {
        VersionUtil.deleteCache(context, pkgName)
    }

    /****
     * 下载操作
     * @param gameItem game
     */
    private fun download(gameItem: GameListData) {
        val game_area_id = gameItem.id
        // Starting is refused while gameSpeedupQuery reports the row's id as active. It is also
        // refused for a null or empty download URL.
        if (GameListSelectAction.gameSpeedupQuery(game_area_id.toString())) {
            ToastUtil.shortToast("请先断开加速")
            return
        }
        val downloadUrl = gameItem.update.gameDownload1
        if (downloadUrl == null || downloadUrl.isEmpty()) {
            ToastUtil.shortToast("暂无下载资源")
            return
        }
        // The map entry and database record are only created the first time a URL is seen, so
        // resuming or retrying adds no duplicate record.
        if (!App.app.setGameDowns.containsKey(gameItem.update.gameDownload1)) {
            App.app.setGameDowns.put(gameItem.update.gameDownload1, gameItem)
            //存储数据库
            val gameDownloadLite = GameDownloadLite()
            gameDownloadLite.game_area_id = gameItem.update.id
            GameDownloadAction.gameDownloadInsert(gameDownloadLite)
        }
        GameDownloadTools.downloadApp(gameItem, downloadAdapter)
        downloadAdapter.updateProgress(gameItem)
        ObservableCenter.observerable.observableTypeDealCenter(ConstantUtil().DOWNLOAD_BUBBLE)
    }

    private fun pauseDownload(gameItem: GameListData) {
        DownloadManager.getInstance().pauseDownload(gameItem.update.gameDownload1)
    }

    private class MyHandler internal constructor(fragment: DownloadFragment) : Handler() {
        private val myFragment = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            // The weak reference lets a late message be dropped once the fragment is gone, instead
            // of keeping it alive.
            if (myFragment.get() == null) return
            val fragment = myFragment.get()
            when (msg.what) {
                0 -> {
                    // what 0 passes arg1 through unchanged as the install progress.
                    fragment!!.downloadAdapter.updateInstallPg(msg.arg1, msg.arg2)
                }
                1 -> {
                    // what 1 maps arg1 into the upper half. For example, arg1 = 40 gives 40 / 2 +
                    // 50 = 70, so 0..100 becomes 50..100.
                    fragment!!.downloadAdapter.updateInstallPg(msg.arg1 / 2 + 50, msg.arg2)
                }
            }
        }
    }

    override fun checkedSum(): Int {
        return downloadAdapter.checkedMap.size
    }

    override fun dataSize(): Int {
        return downloadAdapter.data.size
    }

    /**
     * Switching edit mode always clears the current selection and redraws every row.
     */
    override fun setEditor(state: Boolean) {
        downloadAdapter.editorState = state
        downloadAdapter.checkedMap.clear()
        downloadAdapter.notifyDataSetChanged()
    }

    /**
     * Cancels every row currently checked in the adapter's checkedMap.
     */
    override fun cancelDownload() {
        val cancelList = downloadAdapter.checkedMap
        val data = cancelList.values
        for (game in data) {
            cancelItem(game)
        }
    }

    private fun cancelItem(gameItem: GameListData) {
        // Resets the row's status so it shows as not downloaded. The row is then removed from the
        // map and the database, and the download is cancelled.
        gameItem.initState = GameItemStatus.STATE_DOWNLOAD
        App.app.setGameDowns.remove(gameItem.update.gameDownload1)
        //移除数据库
        GameDownloadAction.gameDownloadDelectItme(gameItem.update.id)
        DownloadManager.getInstance().cancelDownload(gameItem.info, gameItem.pkgname, context)
        // The list is rebuilt after each single cancellation, not once after the whole batch.
        mData = downloadData
        downloadAdapter.setNewData(mData)
        if (mData.size < 1) {
            requireView().findViewById<LinearLayout>(R.id.layout_null_data)!!.visibility = View.VISIBLE
        }
    }

    //获得下载数据
    val downloadData: MutableList<GameListData>
        get() {
            val gameListData: MutableList<GameListData> = ArrayList()
            val gameListDatas: Collection<GameListData> = App.mInstance.setGameDowns.values
            for (res in gameListDatas) {
                if (!LocalGameAction.localGameQuery(res.update.packageName)) {
                    gameListData.add(res)
                }
            }
            return gameListData
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps both @Subscribe handlers active
        // for the fragment's whole lifetime.
        EventBus.getDefault().register(this)
        // Created in onCreate, so the no-argument Handler binds to the main thread's looper.
        myHandler = MyHandler(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // A null token removes every pending message and callback, so no install progress is
        // delivered after destroy.
        myHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        fun newInstance(): DownloadFragment {
            return DownloadFragment()
        }
    }
}
