/*
 * An exception that keeps a numeric error code and also puts it, with the message, into its text.
 */
package com.belvitec.sharedcommon.tool.apksinstaller

class ApksInstallException(val errorCode: Int, message: String):Exception("error code: $errorCode, message: $message")
