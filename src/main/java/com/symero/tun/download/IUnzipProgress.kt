/*
 * Callbacks for unzip progress, the finished APK file, or an error.
 */
package com.symero.tun.download

import java.io.File

interface IUnzipProgress {
    fun onProgress(progress: Int, step: Int)
    fun onFinish(apkFile: File)
    fun onError(msg: String?, apkPath: String?)
}
