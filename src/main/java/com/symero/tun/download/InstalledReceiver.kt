/*
 * Turns package add, remove and replace broadcasts into calls on an Action, passing the package
 * name. addAction must run before the first broadcast, since reading the unset lateinit action
 * throws.
 */
package com.symero.tun.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.symero.tun.utils.ApkTool

class InstalledReceiver : BroadcastReceiver() {
    lateinit var action: Action

    override fun onReceive(context: Context?, intent: Intent?) {
        // dataString has the form "package:<name>", so the prefix is cut off; a missing intent or
        // data URI throws.
        val packageName = intent!!.dataString?.substring("package:".length)!!
        when (intent.action) {
            // updateView gets tag 0 for added, 1 for removed and 2 for replaced. The local update
            // scan runs only here.
            Intent.ACTION_PACKAGE_ADDED -> {
                ApkTool.scanLocal4Update(context!!.packageManager)
                action.deleteCache(packageName)
                //需要刷新UI的操作
                action.updateView(0, packageName)
            }
            Intent.ACTION_PACKAGE_REMOVED -> {
                //需要刷新UI的操作
                action.updateView(1, packageName)
            }
            Intent.ACTION_PACKAGE_REPLACED -> {
                action.deleteCache(packageName)
                //需要刷新UI的操作
                action.updateView(2, packageName)
            }
            else -> {
            }
        }
    }

    fun addAction(action: Action) {
        this.action = action
    }

    interface Action {
        fun deleteCache(pkgName: String)
        fun updateView(tag: Int, pkgName: String)
    }
}
