/*
 * Works out installed-app versions, compares them with server version strings and with packages
 * downloaded to the app's external "games" directory, and handles those packages. getFilePath
 * finds a package file or folder for a package name. checkApkVersion and checkApkVersion2 then
 * read that package's version, from the name suffix after the last underscore or from the APK
 * manifest. They weigh it against getAppVersionCode's installed code and the server value. unZip
 * runs on its own thread: it validates archive entries with checkZipEntries, extracts, copies
 * Android/obb data to the shared obb directory and reports the APK through IUnzipProgress, after
 * which install can hand it to the system installer.
 */
package com.symero.tun.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ZipUtils
import com.symero.tun.App
import com.symero.tun.common.constant.GameItemStatus
import com.symero.tun.common.constant.GameItemStatus.AreaState
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.download.IUnzipProgress
import com.symero.tun.download.InstalledReceiver
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

object VersionUtil {
    /**
     * Reads versionName through PackageManager and returns "" when it is null or empty. If the
     * lookup throws, for example when the package is not installed or context is null (the !!
     * throws, which the catch also handles), the error is logged and the initial "" is returned.
     */
    fun getAppVersionName(context: Context?, pkgName: String?): String? {
        var versionName: String? = ""
        try {
            val packageManager = context!!.packageManager
            val packageInfo = packageManager.getPackageInfo(pkgName, 0)
            versionName = packageInfo.versionName
            if (versionName.isNullOrEmpty()) {
                return ""
            }
        } catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
        }
        return versionName
    }

    /**
     * Returns the installed versionCode as a decimal string, or "0" when the lookup throws.
     * Callers call toInt() on the result, so a package that is not installed counts as version 0
     * in every comparison below.
     */
    fun getAppVersionCode(context: Context?, pkgName: String?): String? {
        var versionCode = "0"
        try {
            val packageManager = context!!.packageManager
            val packageInfo = packageManager!!.getPackageInfo(pkgName, 0)
            versionCode = packageInfo.versionCode.toString()
            if (versionCode.length == 0) {
                return "0"
            }
        } catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
        }
        return versionCode
    }


    /**
     * Segments are parsed as integers, so "1.9.3" vs "1.10.0" gives 1 == 1, then 9 < 10, so true,
     * where a text comparison would order them the other way. The first segment where local is
     * greater ends the loop with false. A segment that is not a number throws
     * NumberFormatException to the caller, because nothing here catches it.
     */
    fun checkVersion4Download(localVer: String, storeVer: String): Boolean {
        var requireUpdate = false
        val localVerArray = localVer.split(".")
        val storeVerArray = storeVer.split(".")
        Log.d("TAG", "-------------------$localVerArray----$storeVerArray")
        // Only the segments both have are compared, so "1.2" vs "1.2.1" and "1.2.1" vs "1.2" give
        // false.
        for (i in 0 until minOf(localVerArray.size, storeVerArray.size)) {
            if (localVerArray[i].toInt() > storeVerArray[i].toInt()) {
                break
            }
            if (localVerArray[i].toInt() < storeVerArray[i].toInt()) {
                requireUpdate = true
                break
            }
        }
        return requireUpdate
    }
    /**
     * 比较两个版本号的大小
     * 返回值：
     * 0 - 表示两个版本号相等
     * 负数 - 表示第一个版本号小于第二个版本号
     * 正数 - 表示第一个版本号大于第二个版本号
     *
     * @param version1 第一个版本号
     * @param version2 第二个版本号
     * @return 比较结果
     */
    fun compareAppVersion(version1: String?, version2: String?): Int {
        // Either null throws at once, so callers must not pass a missing version expecting it to
        // sort lowest.
        if (version1 == null || version2 == null) {
            throw RuntimeException("版本号不能为空")
        }
        val versionArr1 = version1.split("\\.".toRegex())
            .toTypedArray()
        val versionArr2 = version2.split("\\.".toRegex())
            .toTypedArray()
        var idx = 0
        val minLength = minOf(versionArr1.size, versionArr2.size)
        var diff = 0
        // Each segment is compared by length first and only then as text, which orders digit
        // strings without leading zeros numerically: "1.10" vs "1.9" stops on the second segment
        // with lengths 2 - 1 = 1, so the result is positive. The also() calls leave diff holding
        // whichever comparison ended the loop.
        while (idx < minLength
            && (versionArr1[idx].length - versionArr2[idx].length).also { diff = it } == 0
            && (versionArr1[idx].compareTo(versionArr2[idx]).also { diff = it }) == 0
        ) {
            idx++
        }
        // When every shared segment matches, the version with more segments is larger: "1.2.0" vs
        // "1.2" gives 3 - 2 = 1.
        diff = if (diff != 0) diff else versionArr1.size - versionArr2.size
        return diff
    }


    /**
     * Same decision as checkApkVersion, but returns "update", "install" or "" instead of STATE_UPDATE, STATE_INSTALL
     * or STATE_ACCELERATE.
     */
    fun checkApkVersion2(context: Context?, pkgName: String?, lineVersion: String?): String? {
        try {
            // getFilePath returns "" when nothing in the games directory matches, which leads to
            // the plain installed-vs-server comparison below.
            val apkPkg = getFilePath(context, pkgName) //当前目录路径
            val localVersion = getAppVersionCode(context, pkgName)!!.toInt() //本地版本(仅安装)
            val serverVersion = lineVersion!!.toInt() //服务器版本

            // With no downloaded package, "update" is returned only when the server code is
            // higher; equal or lower codes give "".
            if (apkPkg.isEmpty()) {
                return if (localVersion < serverVersion){
                    "update" // 需要更新
                }else{
                    ""
                }
            } else {
                //校验文件后缀
                if (apkPkg.endsWith(".apk") || apkPkg.endsWith(".xapk") || apkPkg.endsWith(".gpk")) {
                    if (apkPkg.endsWith(".xapk") || apkPkg.endsWith(".gpk")) {
                        // The package version is the text between the last underscore and the last
                        // dot, so "com.game_305.gpk" yields 305. A name without a numeric suffix
                        // throws, and the catch turns that into "".
                        val num = apkPkg.substring(apkPkg.lastIndexOf("_") + 1,apkPkg.lastIndexOf(".")).toInt()
                        if (localVersion < num){
                            if (num >= serverVersion){
                                return "install"
                            }else{
                                return "update"
                            }
                        }else{
                            if (localVersion < serverVersion) {
                                //需要更新
                                return "update"
                            }else{
                                return ""
                            }
                        }
                    } else {
                        //校验APP版本
                        val info = context!!.packageManager.getPackageArchiveInfo(
                            getFilePath(
                                context,
                                pkgName
                            ), PackageManager.GET_ACTIVITIES
                        ) ?: return ""
                        // The version comes from the archive manifest here. getPackageArchiveInfo
                        // returns null for a file it cannot parse, and the Elvis operator above
                        // then returns "".
                        if (localVersion < info.versionCode) {
                            if (info.versionCode >= serverVersion) {
                                return "install"
                            }else{
                                return "update"
                            }
                        }else{
                            if (localVersion < serverVersion) {
                                //需要更新
                                return "update"
                            }else{
                                return ""
                            }
                        }
                    }
                } else {
                    //校验文件夹名中的版本号
                    val num = apkPkg.substring(apkPkg.lastIndexOf("_") + 1).toInt()
                    if (localVersion < num) {
                        if (num >= serverVersion) {
                            return "install"
                        }else{
                            return "update"
                        }
                    }else {
                        if (localVersion < serverVersion) {
                            //需要更新
                            return "update"
                        }else{
                            return ""
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
        }
        // Reached only when a step above threw; the error is logged, then "" is returned.
        return ""
    }

    // 返回值: STATE_ACCELERATE 无需更新, STATE_UPDATE 需要更新, STATE_INSTALL 需要安装
    fun checkApkVersion(context: Context?, pkgName: String?, lineVersion: String?): Int {
        // Order of checks: a downloaded package newer than the installed app and at least the
        // server version means install (STATE_INSTALL). A package that is older than the server means update
        // (STATE_UPDATE). Otherwise the installed app is compared with the server.
        try {
            val apkPkg = getFilePath(context, pkgName) //当前目录路径
            // A null lineVersion or any text that does not parse throws, which is caught below and
            // reported as STATE_ACCELERATE.
            val localVersion = getAppVersionCode(context, pkgName)!!.toInt() //本地版本(仅安装)
            val serverVersion = lineVersion!!.toInt() //服务器版本

            // No package on disk means nothing can be installed, so only STATE_UPDATE or
            // STATE_ACCELERATE is possible here.
            if (apkPkg.isEmpty()) {
                return if (localVersion < serverVersion){
                    GameItemStatus.STATE_UPDATE
                }else{
                    GameItemStatus.STATE_ACCELERATE
                }
            } else {
                //校验文件后缀
                if (apkPkg.endsWith(".apk") || apkPkg.endsWith(".xapk") || apkPkg.endsWith(".gpk")) {
                    if (apkPkg.endsWith(".xapk") || apkPkg.endsWith(".gpk")) {
                        val num = apkPkg.substring(apkPkg.lastIndexOf("_") + 1,apkPkg.lastIndexOf(".")).toInt()
                        // Worked example with installed 300 and file 305: a server version of 305
                        // gives STATE_INSTALL and 310 gives STATE_UPDATE. With installed 310 and
                        // server 310, the file is ignored and the result is STATE_ACCELERATE.
                        if (localVersion < num){
                            if (num >= serverVersion){
                                return GameItemStatus.STATE_INSTALL
                            }else{
                                return GameItemStatus.STATE_UPDATE
                            }
                        }else{
                            if (localVersion < serverVersion) {
                                //需要更新
                                return GameItemStatus.STATE_UPDATE
                            }else{
                                return GameItemStatus.STATE_ACCELERATE
                            }
                        }


                    } else {
                        //校验APP版本
                        val info = context!!.packageManager.getPackageArchiveInfo(
                            getFilePath(
                                context,
                                pkgName
                            ), PackageManager.GET_ACTIVITIES
                        ) ?: return GameItemStatus.STATE_ACCELERATE
                        // getFilePath is called a second time for the archive path. Its
                        // versionCode replaces the file-name suffix used in the other two
                        // branches.
                        if (localVersion < info.versionCode) {
                            if (info.versionCode >= serverVersion) {
                                return GameItemStatus.STATE_INSTALL
                            }else{
                                return GameItemStatus.STATE_UPDATE
                            }
                        }else{
                            if (localVersion < serverVersion) {
                                //需要更新
                                return GameItemStatus.STATE_UPDATE
                            }else{
                                return GameItemStatus.STATE_ACCELERATE
                            }
                        }
                    }
                } else {
                    //校验文件夹名中的版本号
                    val num = apkPkg.substring(apkPkg.lastIndexOf("_") + 1).toInt()
                    if (localVersion < num) {
                        if (num >= serverVersion) {
                            return GameItemStatus.STATE_INSTALL
                        }else{
                            return GameItemStatus.STATE_UPDATE
                        }
                    }else {
                        if (localVersion < serverVersion) {
                            //需要更新
                            return GameItemStatus.STATE_UPDATE
                        }else{
                            return GameItemStatus.STATE_ACCELERATE
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
        }
        return GameItemStatus.STATE_ACCELERATE
    }


    /**
     * Nothing here catches exceptions, so a non-numeric version throws to the caller. Equal
     * versions count as current, and an app that is not installed (code 0) gets STATE_AREA_UPDATE
     * whenever the server version is above 0.
     */
    fun checkApkUpdata(context: Context, pkgName: String, version: String): AreaState {
        val deviceVersion = getAppVersionCode(context, pkgName)!!.toInt()
        val serviceVersion = version.toInt()
        return if (deviceVersion >= serviceVersion) {
            AreaState.STATE_AREA_SPEED
        } else {
            AreaState.STATE_AREA_UPDATE
        }
    }

    fun install(activity: Context?, apkFile: File?) {
        val intent = Intent("android.intent.action.VIEW")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces all flags, so it must come before addFlags; in the other order the
            // read-permission grant would be wiped.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val apkUri = FileProvider.getUriForFile(
                activity!!,
                "com.symero.tun.install_provider",
                apkFile!!
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            // Below N, the raw file URI is passed to the installer unchanged.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
        }
        activity!!.startActivity(intent)
    }

    /**
     * 获取指定目录内第一个匹配后缀的文件路径
     * @param Path 要遍历的文件夹目录路径
     * @param Extension 要获取的文件名后缀
     * @param isRecursion 是否递归
     * @return 文件路径
     */
    fun getFiles(Path: String, Extension: String, isRecursion: Boolean): String {
        try {
            val file = File(Path)
            // If the directory cannot be listed, listFiles returns null, the loop throws, and the
            // catch returns "".
            val files = file.listFiles()
            for (i in files.indices) {
                if (files[i].isFile) {
                    val pp = files[i].path
                    val exits =
                        pp.substring(pp.length - Extension.length) == Extension
                    if (exits) {
                        return files[i].path
                    } else {
                        // In non-recursive mode the search stops at the first regular file that
                        // does not match. Any later entries in the listing are never looked at.
                        if (!isRecursion) {
                            return ""
                        }
                    }
                } else if (files[i].isDirectory) {
                    // Directories whose path contains "/." at any level are skipped; other
                    // directories are searched depth-first. The first hit is returned, so the
                    // result depends on the order listFiles returns, which is not sorted.
                    if (files[i].path.indexOf("/.") == -1) {
                        val found = getFiles(files[i].path, Extension, isRecursion)
                        if (found.isNotEmpty()) {
                            return found
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.d("mantn", "getFiles error->" + e.message)
        }
        return ""
    }

    fun getFilePath(context: Context?, pkgName: String?): String {
        // Several candidate ids may be joined with "|". Empty pieces, as from "a||b", are skipped.
        return if (pkgName!!.split("|").isNotEmpty()) {
            for (id in pkgName.split("|")) {
                if (id.isEmpty()) {
                    continue
                }
                var filepath = ""
                // getExternalFilesDir("games") is the app-specific external folder where downloads
                // live. The !! throws if external storage is unavailable.
                val downPath = context!!.getExternalFilesDir("games")!!.path
                val allFiles = File(downPath).listFiles()
                for (i in allFiles.indices) {
                    // Matching is by substring on the full path, and the first entry that contains
                    // the id is returned at once. A later id is tried only when no entry matches
                    // an earlier one; for example, with "a|b" and no "a" file, a "b" file is
                    // returned.
                    if (allFiles[i].path.contains(id)) {
                        filepath = if (filepath.isEmpty()) {
                            allFiles[i].path
                        } else {
                            val oldId =
                                filepath.substring(
                                    filepath.lastIndexOf("_") + 1,
                                    filepath.lastIndexOf(".")
                                )
                                    .toInt()
                            val newId =
                                allFiles[i].path.substring(
                                    filepath.lastIndexOf("_") + 1,
                                    filepath.lastIndexOf(".")
                                )
                                    .toInt()
                            if (oldId >= newId) {
                                allFiles[i].path
                            } else {
                                filepath
                            }
                        }
                        if (filepath.isNotEmpty()) {
                            return filepath
                        }
                    }
                }
            }
            ""
        } else {
            val downPath = context!!.getExternalFilesDir("games")!!.path
            var filepath = ""
            val allFiles = File(downPath).listFiles()
            for (i in allFiles.indices) {
                if (allFiles[i].path.contains(pkgName)) {
                    if (filepath.isEmpty()) {
                        filepath = allFiles[i].path
                    } else {
                        val oldId =
                            filepath.substring(
                                filepath.lastIndexOf("_") + 1,
                                filepath.lastIndexOf(".")
                            )
                                .toInt()
                        val newId =
                            allFiles[i].path.substring(
                                filepath.lastIndexOf("_") + 1,
                                filepath.lastIndexOf(".")
                            )
                                .toInt()
                        if (oldId >= newId) {
                            filepath = allFiles[i].path
                        }
                    }
                    return filepath
                }

            }
            ""
        }
    }

    fun unZip(context: Context?, apkPath: String?, iUnzipProgress: IUnzipProgress) {
        // All work and every IUnzipProgress callback run on this new background thread, so a
        // caller that updates UI from the callbacks must switch threads itself. Each run ends with
        // exactly one of onFinish or onError.
        object : Thread() {
            override fun run() {
                try {
                    val file: File
                    if (!apkPath!!.endsWith(".apk") && !apkPath.endsWith(".xapk") && !apkPath.endsWith(
                            ".gpk"
                        )
                    ) {
                        // A path without a package extension is treated as already extracted: a
                        // trailing ".zip" is removed and the folder is searched recursively for an
                        // APK. onProgress(0, 0) is reported because there is nothing to extract.
                        file = File(getFiles(apkPath.replace(".zip", ""), "apk", true))
                        iUnzipProgress.onProgress(0, 0)
                    } else {
                        if (apkPath.endsWith(".xapk")) {
                            //取得后缀名, 并替换成zip
                            val name = File(apkPath)
                            // renameTo reports failure only through its return value, which is
                            // ignored. If the rename did not happen, opening the ".zip" path below
                            // throws and the caller gets onError.
                            name.renameTo(File(apkPath.replace(".xapk", ".zip")))
                            // Every entry path is checked before anything is written, so an
                            // archive with entries like "../x" fails without extracting any files.
                            checkZipEntries(
                                File(apkPath.replace(".xapk", ".zip")),
                                File(apkPath.substring(0, apkPath.lastIndexOf(".")))
                            )
                            // Extracted next to the file, where the APK and Android/obb are looked
                            // up below.
                            ZipUtils.unzipFile(
                                File(apkPath.replace(".xapk", ".zip")),
                                File(apkPath.substring(0, apkPath.lastIndexOf(".")))
                            )
                            file = File(getFiles(apkPath.substring(0, apkPath.lastIndexOf(".")), "apk", true))
                            val source = File(apkPath.substring(0, apkPath.lastIndexOf(".")) + "/Android/obb")
                            // OBB data found at Android/obb inside the extracted folder is copied
                            // to the shared obb directory, where games expect to find it.
                            FileUtils.copy(source, File(mobileAndroidObbDir))
                        } else if (apkPath.endsWith(".gpk")) {
                            //取得后缀名, 并替换成zip
                            val name = File(apkPath)
                            name.renameTo(File(apkPath.replace(".gpk", ".zip")))
                            // A .gpk is extracted to the games directory plus its own file name,
                            // without the extension. Progress is reported through iUnzipProgress
                            // by the helper below.
                            checkZipEntries(
                                File(apkPath.replace(".gpk", ".zip")),
                                File(context!!.getExternalFilesDir("games")!!.path + apkPath.substring(apkPath.lastIndexOf("/"), apkPath.lastIndexOf(".")))
                            )
                            CompressUtils().unZip(
                                File(apkPath.replace(".gpk", ".zip")),
                                context!!.getExternalFilesDir("games")!!.path + apkPath.substring(apkPath.lastIndexOf("/"), apkPath.lastIndexOf(".")),
                                "",
                                iUnzipProgress
                            )
                            //取最外层的apk
                            file = File(getFiles(apkPath.substring(0, apkPath.lastIndexOf(".")), "apk", true))
                            // The obb folder is copied with progress reported to the same
                            // callback, after the APK has been located.
                            ClassFileHelper(context)
                                .copyDirectory(
                                    File(apkPath.substring(0, apkPath.lastIndexOf(".")) + "/Android/obb"),
                                    File(mobileAndroidObbDir),
                                    iUnzipProgress
                                )
                        } else {
                            // A plain .apk needs no processing and is passed straight to onFinish.
                            file = File(apkPath)
                        }
                    }
                    iUnzipProgress.onFinish(file)
                } catch (e: Exception) {
                    LogUtils.d("mantn", "unzip failed e->" + e.message)
                    // Any failure, including a rejected zip entry, reaches the caller as the
                    // message plus the original path.
                    iUnzipProgress.onError(e.message, apkPath)
                }
            }
        }.start()
    }

    private fun checkZipEntries(zip: File, destDir: File) {
        // canonicalPath resolves "..", "." and symbolic links, so the checks below compare real
        // locations on disk.
        val basePath = destDir.canonicalPath
        ZipFile(zip).use { zipFile ->
            for (entry in zipFile.entries()) {
                // Backslashes are turned into "/" first, so an entry such as "..\\x" is resolved
                // as a parent-directory step as well.
                val target = File(destDir, entry.name.replace("\\", "/")).canonicalPath
                // The separator suffix stops a sibling such as ".../foo2" from passing as inside
                // ".../foo". An entry that resolves to the destination itself is allowed.
                if (target != basePath && !target.startsWith(basePath + File.separator)) {
                    throw IOException("Invalid zip entry: " + entry.name)
                }
            }
        }
    }

    /**
     * The obb root on shared external storage when it is mounted; otherwise a path built from the
     * parent of the system data directory.
     */
    val mobileAndroidObbDir: String
        get() = if (isSDCardEnableByEnvironment) {
            Environment.getExternalStorageDirectory().path + File.separator + "Android" + File.separator + "obb"
        } else {
            Environment.getDataDirectory().parentFile.toString() + File.separator + "Android" + File.separator + "obb"
        }

    /**
     * 外部存储是否已挂载
     */
    val isSDCardEnableByEnvironment: Boolean
        get() {
            // Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY and every other state give
            // false.
            return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        }

    /**
     * 删除下载包
     */
    fun deleteCache(context: Context?, pkgName: String?) {
        val setList = App.app.setListPaths
        // The stored path for this package is looked up in App.app.setListPaths, and all "/"
        // characters are removed. "/com.game_305.xapk" becomes "com.game_305.xapk", a single name
        // directly under games.
        val path = (setList.get(pkgName) as String?)?.replace("/", "")
        if (path.isNullOrEmpty()) {
            return
        }
        val file = File(App.app.getExternalFilesDir(null)!!.path + "/games/" + path)
        // Only regular files are deleted; extracted folders at that path are left in place.
        if (file.exists() && !file.isDirectory) {
            file.delete()
        }
    }

    //安装
    fun registerReceiver(
        activity: Context?,
        receiver: InstalledReceiver,
        intentFilter: IntentFilter
    ) {
        // The filter passed in is modified here, and the same object is then registered.
        intentFilter.addAction("com.symero.tun.action.install_pkg")
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED")  // action接收应用安装
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED")  // action接收应用替换
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED") // action接收应用卸载时的广播
        // Once a data scheme is set, the filter matches only intents whose data URI uses the
        // "package" scheme. A broadcast of the custom action must carry such data to reach the
        // receiver.
        intentFilter.addDataScheme("package")
        activity!!.registerReceiver(receiver, intentFilter)
    }

    /**
     * 跳转应用市场中本应用的详情页
     */
    fun goMarketToDownload() {
        val applicationContext = App.app.applicationContext
        //获取当前应用的包名
        val appPkg = applicationContext.packageName
        // An empty market package means any app that handles market: URIs may open the page.
        launchAppDetail(applicationContext, appPkg, "")
    }

    private fun launchAppDetail(mContext: Context, appPkg: String, marketPkg: String) {
        try {
            if (TextUtils.isEmpty(appPkg)) return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            // NEW_TASK is needed because the caller passes the application context, not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        } catch (e: java.lang.Exception) {
            // When no app handles the market: URI, the resulting exception is printed here and
            // nothing else happens.
            e.printStackTrace()
        }
    }
}
