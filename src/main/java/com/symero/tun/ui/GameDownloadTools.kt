/*
 * Starts game downloads and installs the downloaded archives, keeping each GameListData's state
 * and progress in step for the list. downloadApp rejects games that are being sped up or have no
 * download address. It records a new download both in memory and in the database, then hands off
 * to DownloadManager. installApp unzips through VersionUtil callbacks and relays progress to the
 * caller's Handler. It then launches the installer, marking the item as errored on any failure.
 */
package com.symero.tun.ui

import android.os.Handler
import android.os.Message
import com.symero.tun.App
import com.symero.tun.common.constant.GameItemStatus
import com.symero.tun.download.DownloadManager
import com.symero.tun.download.DownloadObserver
import com.symero.tun.download.IUnzipProgress
import com.symero.tun.httpagent.ReportAgent
import com.symero.tun.model.GameListData
import com.symero.tun.modelaction.GameDownloadAction
import com.symero.tun.modelaction.GameListSelectAction
import com.symero.tun.modelite.GameDownloadLite
import com.symero.tun.observer.ObservableCenter
import com.symero.tun.ui.adapter.IGameUpdate
import com.symero.tun.utils.ConstantUtil
import com.symero.tun.utils.ToastUtil
import com.symero.tun.utils.VersionUtil
import java.io.File

/**
 * 下载游戏、安装等相关工具
 */
object GameDownloadTools {

  /**
   * 游戏下载功能
   */
  fun downloadApp(gameItem: GameListData, gameUpdate:IGameUpdate) {
    //先判断游戏是否正在加速
    if (GameListSelectAction.gameSpeedupQuery(gameItem.id.toString())) {
      ToastUtil.shortToast("请先断开加速")
      return
    }
    if (gameItem.update.gameDownload1.isEmpty()) {
      ToastUtil.shortToast("游戏未安装，请先下载资源")
      return
    }
    App.mInstance.isDownload = true
    App.app.setGameDowns.let {
      // The map is keyed by download address, so repeated requests for the same address add only
      // one database row.
      if (!it.containsKey(gameItem.update.gameDownload1)) {//记录下载并插入数据库
        it.put(gameItem.update.gameDownload1, gameItem)
        val gameDownloadLite = GameDownloadLite()
        gameDownloadLite.game_area_id = gameItem.update.id
        GameDownloadAction.gameDownloadInsert(gameDownloadLite)
      }
    }
    // The caller's row is refreshed before DownloadManager takes over.
    gameUpdate.updateProgress(gameItem)

    ObservableCenter.observerable.observableTypeDealCenter(ConstantUtil().DOWNLOAD_BUBBLE)
    DownloadManager.getInstance().download(gameItem,object : DownloadObserver() {
    })

  }

  /**
   * 游戏安装功能
   */
  fun installApp(filePath: String?, gameItem: GameListData, position: Int,handler: Handler) {
    // Progress is reset and state set to STATE_UNZIPPING before unzipping starts. Success sets
    // STATE_INSTALL, and any failure sets STATE_ERROR.
    gameItem.progress = 0
    gameItem.state = GameItemStatus.STATE_UNZIPPING
    VersionUtil.unZip(App.mInstance,filePath,object : IUnzipProgress{
      override fun onError(msg: String?, apkPath: String?) {
        gameItem.state = GameItemStatus.STATE_ERROR
        VersionUtil.deleteCache(App.mInstance, gameItem.pkgname)
        // The report codes mark the failure point: "1" for unzip errors, "2" for installer
        // exceptions.
        ReportAgent.uploadError("1", msg.toString(), apkPath.toString())
        ToastUtil.shortToast("安装失败");
      }

      override fun onProgress(progress: Int, step: Int) {
        // Each callback becomes one Message, with the step in what, the progress in arg1 and the
        // list position in arg2, so the handler can update the right row.
        val message = Message()
        message.what = step
        message.arg1 = progress
        message.arg2 = position
        handler.sendMessage(message)
      }

      override fun onFinish(apkFile: File) {
        gameItem.state = GameItemStatus.STATE_INSTALL
        // info is asserted non-null here; the path is stored under the package name before the
        // install is attempted.
        App.app.setListPaths.put(gameItem.pkgname,gameItem.info!!.fileName)
        try {
          VersionUtil.install(App.mInstance, apkFile)
        } catch (e: Exception) {
          gameItem.state = GameItemStatus.STATE_ERROR
          ToastUtil.shortToast("安装失败");
          deleteCache(gameItem.pkgname)
          VersionUtil.deleteCache(App.mInstance, gameItem.pkgname)
          ReportAgent.uploadError("2", e.message.toString(), gameItem.pkgname)

        }

      }

    }
    )
  }

  fun deleteCache(pkgName: String) {
    VersionUtil.deleteCache(App.mInstance,pkgName)
  }

}
