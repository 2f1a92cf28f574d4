/*
 * A value holding an install state code and a progress percent that defaults to zero.
 */
package com.belvitec.sharedcommon.tool.apksinstaller

data class ApksInstallResult(val state: Int, val percent: Int = 0)
