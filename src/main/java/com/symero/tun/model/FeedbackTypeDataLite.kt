/*
 * fastjson fills name and type from the keys of the same names; LitePalSupport lets the object be
 * saved as a database row.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField
import org.litepal.crud.LitePalSupport

/**
 * A feedback category, cached locally.
 */
class FeedbackTypeDataLite : LitePalSupport() {
    @JSONField(name = "name")
    var name: String = ""

    @JSONField(name = "type")
    var type: Int = 0
}
