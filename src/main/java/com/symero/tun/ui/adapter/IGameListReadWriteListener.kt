/*
 * Contract for saving a list of GameListData and reading it back; save accepts a null list.
 */
package com.symero.tun.ui.adapter

import com.symero.tun.model.GameListData

interface IGameListReadWriteListener {

    open fun saveGameListInfo(gameListData: List<GameListData>?)

    open fun getGameListInfo(): List<GameListData>
}
