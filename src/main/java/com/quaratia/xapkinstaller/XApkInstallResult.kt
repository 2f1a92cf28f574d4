package com.quaratia.xapkinstaller

/**
 * One step of XApkInstaller.install: state is one of XApkInstaller.STATE_*, percent that step's
 * progress.
 */
data class XApkInstallResult(val state: Int, val percent: Int = 0)
