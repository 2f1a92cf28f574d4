package com.symero.tun.xputils.bean

/**
 * Kind of installable package: a plain apk, a split-apk bundle (apks) or an xapk with obb data.
 */
enum class ApkAssetType {
    Apk, Apks, XApk
}
