package com.symero.tun.common.netwoke

import com.symero.tun.common.netwoke.responsehandler.IErrNoHandler

object HttpConfig {

    /**
     * Logs each request's plain fields when true.
     */
    var IS_DEBUG = false

    /**
     * Gets every error number the server answers before the handler's default toast.
     */
    var errNoHandler: IErrNoHandler? = null
}
