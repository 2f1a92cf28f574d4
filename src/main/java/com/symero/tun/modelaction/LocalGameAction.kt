/*
 * Records local games in LitePal by package name. Lookup works by prefix: localGameListQuery
 * strips a trailing ".*" and matches with SQL LIKE. As a result, localGameQuery and the insert
 * guard treat any stored name starting with the given text as already present, while deleting by
 * name needs an exact match.
 */
package com.symero.tun.modelaction

import android.util.Log
import com.symero.tun.App
import com.symero.tun.modelite.LocalGameLite
import org.litepal.LitePal

object LocalGameAction {
    /**
     * The tag is built from the app package name, so App.app must be set before this object is
     * first used.
     */
    private val TAG = App.app.packageName + "." + LocalGameAction::class.simpleName

    fun localGameInsert(gameDownload: LocalGameLite): Boolean {
        if (!localGameQuery(gameDownload.pkgname)) {
            return gameDownload.save()
        }
        return false
    }

    fun localGameQuery(pkgname: String): Boolean {
        // An empty name would become the pattern "%" and match every row, so it is reported as
        // absent instead.
        if (pkgname.length == 0) return false
        return localGameListQuery(pkgname).size > 0
    }

    fun localGameListQuery(pkgname: String): List<LocalGameLite> {
        // Example: "com.game.*" becomes the pattern "com.game.%", while "com.game" becomes
        // "com.game%" and also matches "com.gamex". Underscores in a name act as single-character
        // LIKE wildcards.
        val queryPkgName = if (pkgname.takeLast(2) == ".*") pkgname.take(pkgname.length - 2) else pkgname
        val query = LitePal.where("pkgname like ?", "$queryPkgName%")
        return query.find(LocalGameLite::class.java)
    }

    fun localGameQueryAll(): Int {
        val list = LitePal.findAll(LocalGameLite::class.java)
        return list.size
    }

    fun localGameDelectItem(pkgname: String) {
        val list = LitePal.findAll(LocalGameLite::class.java)
        if (list.size > 0) {
            try {
                // Delete the rows whose package name equals the given one
                LitePal.deleteAll(LocalGameLite::class.java, "pkgname=?", pkgname)
            } catch (e: Exception) {
                Log.e(TAG, "delete all by package name failed", e)
            }
        }
    }

    fun localGameDelectAll() {
        val list = LitePal.findAll(LocalGameLite::class.java)
        if (list.size > 0) {
            LitePal.deleteAll(LocalGameLite::class.java)
        }
    }
}
