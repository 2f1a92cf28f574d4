/*
 * Returning true from onErrNo stops errNoFailed's default log and toast.
 */
package com.symero.tun.common.netwoke.responsehandler

/**
 * 定义处理服务器错误码的接口
 */
interface IErrNoHandler {
    fun onErrNo(errNo: Int, errMsg: String?, url: String?): Boolean
}
