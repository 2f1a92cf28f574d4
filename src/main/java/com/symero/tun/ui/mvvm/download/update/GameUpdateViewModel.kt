package com.symero.tun.ui.mvvm.download.update

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.symero.tun.core.GameUpdateManager
import com.symero.tun.model.databean.GameUpdateInfo

/**
 * The update tab's list: the installed games with a newer version, as GameUpdateManager keeps it.
 * Each new view model reloads the list.
 */
class GameUpdateViewModel : ViewModel() {

    init {
        GameUpdateManager.loadShouldUpdateGameInfo()
    }

    /**
     * GameUpdateManager only ever holds ArrayLists, so the list can be taken as mutable.
     */
    @Suppress("UNCHECKED_CAST")
    fun getShouldUpdateGameInfoData(): MutableLiveData<MutableList<GameUpdateInfo>> {
        return GameUpdateManager.getShouldUpdateGameInfoData() as MutableLiveData<MutableList<GameUpdateInfo>>
    }
}
