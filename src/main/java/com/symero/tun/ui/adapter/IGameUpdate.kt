/*
 * Callbacks that push a single game's change, or a download event, into a game list adapter.
 */
package com.symero.tun.ui.adapter

import com.symero.tun.download.DownloadInfo
import com.symero.tun.model.GameListData

interface IGameUpdate {
    open fun updateProgress(gameItem: GameListData)
    open fun updateProgress(info: DownloadInfo)
}
