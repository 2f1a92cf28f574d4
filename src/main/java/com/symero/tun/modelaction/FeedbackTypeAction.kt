/*
 * Keeps the stored feedback types in LitePal as one whole set. saveNewData replaces every stored
 * row, and the other calls read the table, test it for emptiness or clear it.
 */
package com.symero.tun.modelaction

import com.symero.tun.model.FeedbackTypeDataLite
import org.litepal.LitePal

object FeedbackTypeAction {

    fun saveNewData(datas : List<FeedbackTypeDataLite>){
        // Clearing first keeps rows from an earlier save from mixing with the new set.
        deleteAll()
        LitePal.saveAll(datas)
    }

    fun findAll():List<FeedbackTypeDataLite>{
        return LitePal.findAll(FeedbackTypeDataLite::class.java)
    }

    fun isNotEmpty():Boolean{
        val list = LitePal.findAll(FeedbackTypeDataLite::class.java)
        return list.size > 0
    }

    fun deleteAll(){
        val list = LitePal.findAll(FeedbackTypeDataLite::class.java)
        if (list.size > 0) {
            LitePal.deleteAll(FeedbackTypeDataLite::class.java)
        }
    }
}
