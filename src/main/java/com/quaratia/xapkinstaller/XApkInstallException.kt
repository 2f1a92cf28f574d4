package com.quaratia.xapkinstaller

/**
 * For example, code 2 with "x" gives "error code: 2, message: x".
 */
class XApkInstallException(val errorCode: Int, message: String) : Exception("error code: $errorCode, message: $message")
