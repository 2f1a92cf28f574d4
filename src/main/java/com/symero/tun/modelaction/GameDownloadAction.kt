/*
 * Stores download records in LitePal keyed by game_area_id. The insert call allows at most one row
 * per area id. gameDownloadQuery is the existence check that both insert and delete rely on.
 */
package com.symero.tun.modelaction

import com.symero.tun.modelite.GameDownloadLite
import org.litepal.LitePal

object GameDownloadAction {
    fun gameDownloadInsert(gameDownload: GameDownloadLite): Boolean {
        if (!gameDownloadQuery(gameDownload.game_area_id)) {
            return gameDownload.save()
        }
        // false means either that the area id already exists or that save failed, and callers
        // cannot tell which.
        return false
    }

    fun gameDownloadQuery(itemId: String) :Boolean{
        val query = LitePal.where("game_area_id=?", itemId)
        val list = query.find(GameDownloadLite::class.java)
        return list.size > 0
    }

    fun gameDownloadQueryAll() :Int{
        val list = LitePal.findAll(GameDownloadLite::class.java)
        return list.size
    }

    fun gameDownloadDelectItme(gameAreaId: String) {
        if (gameDownloadQuery(gameAreaId))
        {
            LitePal.deleteAll(GameDownloadLite::class.java, "game_area_id=?", gameAreaId)
        }
    }
}
