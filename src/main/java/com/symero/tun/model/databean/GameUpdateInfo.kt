/*
 * Pairs one game with a mutable area list that callers fill after construction; data-class
 * equality and hashing use only game.
 */
package com.symero.tun.model.databean

import com.symero.tun.model.GameAreaData
import com.symero.tun.model.GameListData

data class GameUpdateInfo(val game: GameListData) {
    val updateAreaList: MutableList<GameAreaData> = ArrayList()
}
