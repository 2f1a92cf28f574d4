package com.symero.tun.model

/**
 * An installed app offered as a game suggestion: its label, version, package, the letter it is
 * grouped under and whether the user picked it.
 */
class RecommendModel {
    var appName: String? = null
    var appVersion: String? = null
    var pkgName: String? = null
    var sortLetters: String? = null
    var selectTag: Boolean = false
}
