/*
 * A lazily created, shared java.util.Observable broadcasts string event types to its registered
 * observers.
 */
package com.symero.tun.observer

import java.util.Observable

class ObservableCenter : Observable() {

    companion object {

        var instance: ObservableCenter? = null

        val observerable: ObservableCenter
            get() {
                if (instance == null) {
                    instance = ObservableCenter()
                }
                return instance!!
            }
    }

    /**
     * setChanged comes first because notifyObservers skips an unchanged Observable; instance must
     * already be set by reading observerable.
     */
    fun observableTypeDealCenter(observableType: String) {
        instance!!.setChanged()
        instance!!.notifyObservers(observableType)
    }

}
