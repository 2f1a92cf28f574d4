/*
 * Stores game profile rows in LitePal keyed by profile_select_id and refuses to insert a second
 * row with an id that is already present. The last row of the table can be read back, with null
 * when the table is empty, and the whole table can be cleared.
 */
package com.symero.tun.modelaction

import com.symero.tun.modelite.GameProfileLite
import org.litepal.LitePal

object GameProfileAction {
    fun gameProfileInsert(item: GameProfileLite): Boolean{
        if (!gameProfileSelect(item.profile_select_id))
        {
            return item.save()
        }
        // false covers both a duplicate id and a failed save.
        return false
    }


    fun gameProfileSelect(itemId: String): Boolean {
        val query = LitePal.where("profile_select_id=?", itemId)
        val  list = query.find(GameProfileLite::class.java)
        return list.size > 0
    }

    fun gameProfileSelectLast(): GameProfileLite?
    {
        val list = LitePal.findAll(GameProfileLite::class.java)
        if (list.size>0)
        {
            return list.last()
        }
        return null
    }

    fun gameProfileDelectAll()
    {
        val list = LitePal.findAll(GameProfileLite::class.java)
        if (list.size>0)
        {
            LitePal.deleteAll(GameProfileLite::class.java)
        }
    }
}
