/*
 * Wraps a list row's holder to show elapsed connection time in its Chronometer; both methods
 * return the helper so calls can be chained.
 */
package com.symero.tun.tools

import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.core.DataStore

class GameItemViewHolderHelper (private val helper: BaseViewHolder){
     /**
      * A change here only counts before chronometer is first read, because the lazy lookup then
      * keeps that view.
      */
     var chronometerId = R.id.chronometer

    val chronometer : Chronometer by lazy {
      helper.getView<Chronometer>(chronometerId)
    }

    fun stopChronometer():GameItemViewHolderHelper{
        chronometer.stop()
        chronometer.visibility = View.INVISIBLE
        return this
    }

    fun startChronometer(): GameItemViewHolderHelper {
            chronometer.visibility = View.VISIBLE
            // Moves the base back by the wall-clock time since DataStore.systemTimeConnect:
            // connected 90000 ms ago gives elapsedRealtime − 90000, so the display starts near
            // 01:30.
            chronometer.base =
                (SystemClock.elapsedRealtime() - (System.currentTimeMillis() - DataStore.systemTimeConnect))
            chronometer.format = "%s"
            chronometer.post {
                chronometer.start()
            }
            return this
    }

}
