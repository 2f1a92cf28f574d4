/*
 * Finds installed games that have a newer version on the server and publishes them as LiveData.
 * loadShouldUpdateGameInfo sends the locally scanned app list to the service and splits the
 * response into games. It keeps the games with an outdated installed area, turns each into a
 * GameUpdateInfo through areaDateSorting, and posts the whole list. The object registers with
 * EventBus when first used, so app install and removal events start a reload. The LiveData starts
 * as an empty list, and each successful load replaces it entirely.
 */
package com.symero.tun.core

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.symero.tun.App
import com.symero.tun.common.constant.GameItemStatus
import com.symero.tun.common.retrofit.RetrofitHelper
import com.symero.tun.download.DownloadManager
import com.symero.tun.event.AppAddEvent
import com.symero.tun.event.AppRemovedEvent
import com.symero.tun.model.GameListData
import com.symero.tun.model.databean.GameUpdateInfo
import com.symero.tun.modelaction.LocalGameAction
import com.symero.tun.utils.ApkTool
import com.symero.tun.utils.ToastUtil
import com.symero.tun.utils.VersionUtil
import com.symero.tun.xputils.rx.normalContext
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object GameUpdateManager {
    private val TAG = GameUpdateManager::class.qualifiedName

    /**
     * Observers get the current update list here; postValue below lets the subscriber callback set
     * it from any thread.
     */
    private val shouldUpdateGameInfoData:MutableLiveData<List<GameUpdateInfo>>

    init {
        shouldUpdateGameInfoData = MutableLiveData()
        shouldUpdateGameInfoData.value = ArrayList()
        EventBus.getDefault().register(this)
    }

    fun getShouldUpdateGameInfoData(): MutableLiveData<List<GameUpdateInfo>> {
        return shouldUpdateGameInfoData
    }

    fun loadShouldUpdateGameInfo() {
        // Observable.just("") only starts the chain: the package scan and network call sit inside
        // flatMap, so they run on subscription, not when the chain is built.
        val result = Observable.just("")
                .flatMap { RetrofitHelper.v4Service.getInstalledPackageGameInfo(ApkTool.scanLocalAppArrayList(App.app.packageManager)) }
                .flatMap {
                    if(it.isOk) {
                        Observable.fromIterable(it.data)
                    } else {
                        // Throwing ends the stream, and the error handler shows this server
                        // message as a toast.
                        throw IllegalStateException(it.msg)
                    }
                }.filter {
                    // A game passes if any area's update targets a locally installed package with
                    // a non-blank download link and a version code, and the installed code is
                    // lower; e.g. installed 12 and server 15 keep it, while 15 and 15 drop it.
                    for (item in it.originalArea) {
                        if (LocalGameAction.localGameQuery(item.update.packageName)) {
                            if (item.update.gameDownload1.trim().isNotEmpty() && item.update.versionCode.isNotEmpty()
                            ) {
                                // Both codes are parsed as Int, so a null installed version or a
                                // non-numeric code fails the whole stream and reaches the logging
                                // branch.
                                val installedVersion = VersionUtil.getAppVersionCode(App.app, item.update.packageName)!!.toInt()
                                val serverVersion = item.update.versionCode.toInt()
                                if(installedVersion < serverVersion) {
                                    return@filter true
                                }
                            }
                        }
                    }
                    return@filter false
                }.map { areaDateSorting(it) }
                .toList().toObservable()

        result.normalContext()
                .subscribe({
                    shouldUpdateGameInfoData.postValue(it)
                },{
                    // Matching the exact class sends only IllegalStateException itself to a toast;
                    // any other error, subclasses included, is logged.
                    when(it::class) {
                        IllegalStateException::class ->
                            it.message?.let { it1 -> ToastUtil.shortToast(it1) }
                        else -> Log.e(TAG,"get installed game info failed",it)
                    }
                })
    }

    /**
     * Mutates the game as well as building the result: it resets the flags, links each area back
     * to the game, collects installed areas and joins area package names.
     */
    private fun areaDateSorting(file: GameListData): GameUpdateInfo {
        val builder = StringBuffer()
        builder.setLength(0)
        file.equalsArea = false
        file.areaUpdatas = false
        val gameUpdateInfo = GameUpdateInfo(file)
        for (position in file.originalArea.indices){
            file.originalArea[position].gameMain = file
            // Each installed area sets the game to update state, or to install state when its
            // download record says "over"; with several installed areas, the last one's download
            // info is kept.
            if(LocalGameAction.localGameQuery(file.originalArea[position].pkgname)) {
                file.equalsArea = true
                file.state = GameItemStatus.STATE_UPDATE
                file.originalArea[position].state = GameItemStatus.AreaState.STATE_AREA_UPDATE
                gameUpdateInfo.updateAreaList.add(file.originalArea[position])
                file.info = DownloadManager.getInstance().getFileLength(DownloadManager.getInstance().createDownInfo(file.originalArea[position].update.gameDownload1,file.originalArea[position].update.packageSize))
                if(file.info?.downloadStatus == "over"){
                    file.state = GameItemStatus.STATE_INSTALL
                }
            }
            // Appends each package name once, e.g. areas a, b, a give pkgname "a|b|".
            if (!builder.toString().contains(file.originalArea[position].pkgname)) {
                builder.append(file.originalArea[position].pkgname + "|")
            }
            file.pkgname = builder.toString()
        }
        return gameUpdateInfo
    }

    /**
     * Installs and removals both change which games are local, so either one reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppAddEvent(event: AppAddEvent) {
        loadShouldUpdateGameInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppRemovedEvent(event: AppRemovedEvent) {
        loadShouldUpdateGameInfo()
    }
}
