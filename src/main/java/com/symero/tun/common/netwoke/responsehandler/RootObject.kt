package com.symero.tun.common.netwoke.responsehandler

/**
 * The decrypted envelope {code, msg, data}; data keeps the payload as JSON text.
 */
class RootObject {
    var code: Int = 0
    var msg: String? = null
    var errmsg: String? = null
    var data: String? = null
}
