/*
 * Ranked game list that reuses GameListAdapter's binding, rank badges and download updates
 * unchanged.
 */
package com.symero.tun.ui.adapter

import com.symero.tun.model.GameListData

class GameRankListAdapter(layoutInt: Int, data: MutableList<GameListData>) : GameListAdapter(layoutInt, data)
