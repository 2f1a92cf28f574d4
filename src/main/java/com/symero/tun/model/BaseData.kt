/*
 * Open base class holding the code, success and msg fields that Gson reads from a reply.
 */
package com.symero.tun.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class BaseData {
    /**
     * Nullable, so an absent code stays null instead of 0.
     */
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("success")
    @Expose
    var success: Boolean = false

    @SerializedName("msg")
    @Expose
    var msg: String = ""
}
