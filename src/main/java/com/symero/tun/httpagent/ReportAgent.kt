/*
 * Formats memo text for download, unzip or install failures, with uploadError callable without an
 * instance through the companion.
 */
package com.symero.tun.httpagent

class ReportAgent {

    companion object {
        /**
         * Source "0", "1" or "2" picks the message and embeds pkgname; any other source gives
         * "unknown error".
         */
        private fun messageToMemo(source: String, pkgname: String): String {
            if (source == "0") {
                return "download error and fileName is $pkgname"
            }
            if (source == "1") {
                return "unzip error and apkPath is $pkgname"
            }
            if (source == "2") {
                return "install error and pkgName is $pkgname"
            }
            return "unknown error"
        }

        fun uploadError(errorNo: String, errorInfo: String, pkgname: String) {
        }

    }
}
