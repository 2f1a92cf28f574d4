/*
 * Manages selected-game rows in LitePal, keyed by selectItemId, each carrying a vpnserviceState
 * flag. Inserts skip ids that are already stored. gameSelectUpdate sets the flag on matching rows,
 * and gameNoAllSelect reports whether any other row has the flag set. Two calls read back the last
 * stored row, and the delete calls clear either one id or the whole table.
 */
package com.symero.tun.modelaction

import android.content.ContentValues
import com.symero.tun.modelite.GameSelectItemLite
import org.litepal.LitePal

object GameListSelectAction {
    fun gameSelectInsert(gameItem:GameSelectItemLite):Boolean
    {
        if (!gameSelectQueryById(gameItem.selectItemId))
        {
            return gameItem.save()
        }
        return false
    }

    fun gameSelectQueryById(id: String): Boolean
    {
        val query = LitePal.where("selectItemId=?", id)
        val list = query.find(GameSelectItemLite::class.java)
        return list.size > 0
    }

    fun gameSelectQueryLast():GameSelectItemLite?
    {
        val list = LitePal.findAll(GameSelectItemLite::class.java)
        if (list.size>0)
        {
            return list.last()
        }
        return null
    }

    /**
     * This overload matches on mobile_game_id, not on selectItemId.
     */
    fun gameSpeedupQuery(id: String): Boolean
    {
        val query = LitePal.where("mobile_game_id=?", id)
        val list = query.find(GameSelectItemLite::class.java)
        return list.size > 0
    }

    fun gameSpeedupQuery(): GameSelectItemLite?
    {
        // Unlike gameSelectQueryLast, this asks LitePal for the last row directly, and it yields
        // null when the table is empty.
        return LitePal.findLast(GameSelectItemLite::class.java)
    }

    fun gameNoAllSelect(id: String): Boolean{
        // Example: with row A flagged 1 and row B flagged 0, passing B returns true and passing A
        // returns false.
        val query = LitePal.where("selectItemId!=? and vpnserviceState=1", id)
        val list = query.find(GameSelectItemLite::class.java)
        return list.size > 0
    }

    fun gameSelectUpdate(whereId: String, state: Boolean){
        val values = ContentValues()
        // SQLite stores the Boolean as 1 or 0, which the =1 test in gameNoAllSelect relies on.
        values.put("vpnserviceState", state)
        LitePal.updateAll(GameSelectItemLite::class.java, values, "selectItemId=?", whereId)
    }

    fun gameSeleceDelect()
    {
        val list = LitePal.findAll(GameSelectItemLite::class.java)
        if (list.size>0)
        {
            LitePal.deleteAll(GameSelectItemLite::class.java)
        }
    }

    fun delectGameSelectItme(selectId: String)
    {
        // The full read only gates the delete; the delete itself removes just the rows with this
        // selectItemId.
        val list = LitePal.findAll(GameSelectItemLite::class.java)
        if (list.size>0)
        {
            LitePal.deleteAll(GameSelectItemLite::class.java, "selectItemId=?", selectId)
        }
    }
}
