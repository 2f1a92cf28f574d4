/*
 * On each connectivity broadcast, posts StopConnectEvent(true) and shows a no-network dialog when
 * there is no available active network; otherwise it posts StopConnectEvent(false) and cancels the
 * dialog. One dialog is created lazily and reused for the life of the receiver instance.
 */
package com.symero.tun.receiver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.symero.tun.event.StopConnectEvent
import com.symero.tun.ui.widget.dialog.NonetDialog

import org.greenrobot.eventbus.EventBus

class NetworkChang : BroadcastReceiver() {
    private var nonetDialog: NonetDialog? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent!!.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            val connectivityManager = context!!
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetInfo = connectivityManager.activeNetworkInfo
            if (activeNetInfo ==null||!activeNetInfo.isAvailable){
                EventBus.getDefault().post(StopConnectEvent(true))
                if (nonetDialog == null) {
                    // The dialog is bound to the context of the first broadcast that lacked a
                    // network, and later broadcasts reuse it.
                    nonetDialog = NonetDialog(context)
                }
                // The dialog is shown only when the receiving context is an Activity that is not
                // finishing; otherwise it is created but stays hidden.
                if (context is Activity && !context.isFinishing) {
                    nonetDialog!!.show()
                }
            }else{
                EventBus.getDefault().post(StopConnectEvent(false))
                if (nonetDialog != null) {
                    nonetDialog!!.cancel()
                }
            }

        }
    }
}
