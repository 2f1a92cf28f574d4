/*
 * Stages of XAPK output, passed to XApkOutputProgressCallback.onProgress as preparation and
 * zipping advance.
 */
package com.symero.tun.xputils.asset

enum class XApkOutputStatus{
    ApkPrePare,
    ObbPrePare,
    OtherPrePare,
    ZipIng
}
