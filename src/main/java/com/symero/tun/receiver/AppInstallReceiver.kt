/*
 * Keeps a local game record in step with app installs and removals, and announces each change on
 * the default EventBus. The companion function builds a filter for package added, replaced and
 * removed broadcasts with the "package" data scheme, then registers a new receiver on the
 * application context, so onReceive runs only after that call. An install inserts a LocalGameLite
 * and posts AppAddEvent, a removal deletes the record and posts AppRemovedEvent, and a replace is
 * only logged.
 */
package com.symero.tun.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import com.symero.tun.App
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.event.AppAddEvent
import com.symero.tun.event.AppRemovedEvent
import com.symero.tun.modelaction.LocalGameAction
import com.symero.tun.modelite.LocalGameLite

import org.greenrobot.eventbus.EventBus

class AppInstallReceiver :BroadcastReceiver(){

    private val TAG=App.app.packageName+"."+AppInstallReceiver::class.simpleName
    override fun onReceive(context: Context?, intent: Intent?) {
        // The package name is the scheme-specific part of the data URI, so "package:x" gives "x";
        // it is null when the intent has no data, and the later !! would then throw.
        var pkgName = intent!!.getData()?.getSchemeSpecificPart()

        if (intent!!.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            LogUtils.w("安装成功" + pkgName)
            var localGameLite  = LocalGameLite()
            localGameLite.pkgname = pkgName!!
            LocalGameAction.localGameInsert(localGameLite)
            EventBus.getDefault().post(AppAddEvent(pkgName!!))
        }

        if (intent!!.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

            LogUtils.w("卸载成功" + pkgName)
            // The delete and the post share one try, so AppRemovedEvent is posted only when the
            // delete returns normally; any failure is logged instead.
            try{
                LocalGameAction.localGameDelectItem(pkgName!!)
                EventBus.getDefault().post(AppRemovedEvent(pkgName!!))
            }catch (e:Exception){
                Log.e(TAG,"delete item failed",e)
            }

        }

        if (intent!!.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            LogUtils.w("替换成功" + pkgName)
        }
    }
    companion object {


        fun startInstallAppBroadcastReceiver(){
            val receiver:BroadcastReceiver

            var filter = IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");

            receiver = AppInstallReceiver()
            // Each call registers a fresh receiver and keeps no reference to it, so a second call
            // makes every broadcast arrive twice.
            App.app.registerReceiver(receiver, filter)

        }

    }
}
