/*
 * A plain holder without logic; all four fields are nullable and start null.
 */
package com.symero.tun.selectcode

/**
 * 国家代码列表的一行：中文名、英文名、区号和分组字母
 */
class SortModel {
    var name: String? = null
    var en: String? = null
    var code: String? = null
    var sortLetters: String? = null
}
