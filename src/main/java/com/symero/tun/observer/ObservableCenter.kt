package com.symero.tun.observer

import java.util.Observable

class ObservableCenter : Observable() {

    companion object {

        var observerablet: ObservableCenter? = null

        val observerable: ObservableCenter
            get() {
                if (observerablet == null) {
                    observerablet = ObservableCenter()
                }
                return observerablet!!
            }
    }

    fun observableTypeDealCenter(observableType: String) {
        // Throws if the observerable getter never ran. setChanged must come first, or
        // notifyObservers delivers nothing.
        observerablet!!.setChanged()
        observerablet!!.notifyObservers(observableType)
    }

}
