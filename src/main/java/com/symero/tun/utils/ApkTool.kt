/*
 * Lists installed non-system packages through PackageManager in several forms: a list of
 * RecommendModel, a JSON map of package name to label, a JSON array of package names, or rows
 * written to a local game table. Each method scans getInstalledPackages(0) and keeps only packages
 * whose FLAG_SYSTEM bit is clear. An exception during a scan is logged, and the method returns or
 * keeps whatever it had gathered up to that point.
 */
package com.symero.tun.utils

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.google.gson.Gson
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.model.RecommendModel
import com.symero.tun.modelaction.LocalGameAction
import com.symero.tun.modelite.LocalGameLite

object ApkTool {
    internal var TAG = "ApkTool"

    /**
     * Gives the label, version name and package name of each non-system package. The list is empty
     * if the scan fails before the first match.
     */
    fun scanAllLocal(packageManager: PackageManager): List<RecommendModel> {
        val list: MutableList<RecommendModel> = ArrayList()
        try {
            val appackageList = packageManager
                    .getInstalledPackages(0)
            for (i in appackageList.indices) {
                val app: RecommendModel = RecommendModel()
                val packageInfo = appackageList[i]
                // A package whose flags have the FLAG_SYSTEM bit set masks to nonzero and is
                // skipped.
                if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                    app.appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString()
                    app.appVersion = packageInfo.versionName
                    app.pkgName = packageInfo.packageName
                    list.add(app)
                }
            }
        } catch (ex: Exception) {
            LogUtils.e(TAG, "===============获取应用包信息失败")
        }
        return list
    }
    /**
     * Gson serializes the map as a JSON object from package name to label. A scan that fails at
     * the start still gives valid JSON, {} at the least.
     */
    fun scanLocalAppList(packageManager: PackageManager): String {
        val map : MutableMap<String,String> = HashMap()
        try {
            val appackageList = packageManager
                    .getInstalledPackages(0)
            for (i in appackageList.indices) {
                val packageInfo = appackageList[i]
                if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                    map.put(packageInfo.packageName, packageManager.getApplicationLabel(packageInfo.applicationInfo).toString())

                }
            }
        } catch (ex: Exception) {
            LogUtils.e(TAG, "===============获取应用包信息失败")
        }
        return Gson().toJson(map)
    }

    /**
     * Same scan as scanLocalAppList, but it returns only package names as a JSON array, or [] when
     * nothing is collected.
     */
    fun scanLocalAppArrayList(packageManager: PackageManager): String {
        val map : MutableList<String> = ArrayList()
        try {
            val appackageList = packageManager
                    .getInstalledPackages(0)
            for (i in appackageList.indices) {
                val packageInfo = appackageList[i]
                if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                    map.add(packageInfo.packageName)

                }
            }
        } catch (ex: Exception) {
            LogUtils.e(TAG, "===============获取应用包信息失败")
        }
        return Gson().toJson(map)
    }

    /**
     * Rebuilds the local game table. All rows are deleted first, then one LocalGameLite per
     * non-system package is inserted. If the scan throws midway, the table holds only the rows
     * inserted before the exception.
     */
    fun scanLocal4Update(packageManager: PackageManager){
        try {
            LocalGameAction.localGameDelectAll()

            val appackageList = packageManager
                    .getInstalledPackages(0)
            for (i in appackageList.indices) {
                val packageInfo = appackageList[i]
                if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                    var localGame = LocalGameLite()
                    localGame.pkgname = packageInfo.packageName
                    LocalGameAction.localGameInsert(localGame)
                }
            }
        } catch (ex: Exception) {
            LogUtils.e(TAG, "===============获取应用包信息失败")
        }
    }

}
