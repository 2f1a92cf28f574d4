package com.symero.tun.core

import androidx.lifecycle.MutableLiveData
import com.symero.tun.model.AcceleratorInfoData

/**
 * Hands the accelerator info and the chosen node from the view model to VpnFdService in memory;
 * null means the service fetches or picks them itself.
 */
object DataCache {
    val acceleratorInfoLiveData = MutableLiveData<AcceleratorInfoData?>()
    val bestNodeInfoLiveData = MutableLiveData<AcceleratorInfoData.ServerNode?>()
}
