/*
 * Stores game notices in LitePal, with insertNotice allowing one row per select_game_id. Notices
 * are read back either as the last row of the whole table or as the last row for one game id.
 * delectGameNoticeAll clears the table.
 */
package com.symero.tun.modelaction

import com.symero.tun.modelite.GameNoticeLite
import org.litepal.LitePal

object GameNoticeAction {
    fun insertNotice(noticeItem: GameNoticeLite):Boolean{
        if (!noticeSelectTitle(noticeItem.select_game_id)) {
            return noticeItem.save()
        }
        return false
    }

    fun noticeSelectTitle(gameId: String): Boolean{
        val query = LitePal.where("select_game_id=?", gameId)
        val list = query.find(GameNoticeLite::class.java)
        return list.size > 0
    }

    fun selectNoticeLast(): GameNoticeLite{
        val list = LitePal.findAll(GameNoticeLite::class.java)
        // On an empty table last() throws NoSuchElementException, whereas noticeSelectGameIdTitle
        // returns null in that case.
        return list.last()
    }

    fun noticeSelectGameIdTitle(gameId: String):GameNoticeLite?
    {
        val query = LitePal.where("select_game_id=?", gameId)
        val list = query.find(GameNoticeLite::class.java)
        if (list.size> 0)
        {
            return list.last()
        }
        return null
    }

    fun delectGameNoticeAll()
    {
        val list = LitePal.findAll(GameNoticeLite::class.java)
        if (list.size>0)
        {
            LitePal.deleteAll(GameNoticeLite::class.java)
        }
    }
}
