package com.symero.tun.core

import java.io.File

class Acl {
    companion object {
        /**
         * The rule file of a route, e.g. "all.acl" in the app's files directory.
         */
        fun getFile(id: String) = File(Core.app.filesDir, "$id.acl")
    }
}
