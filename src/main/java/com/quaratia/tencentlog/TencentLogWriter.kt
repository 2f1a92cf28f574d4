package com.quaratia.tencentlog

import com.symero.tun.common.netwoke.HttpUtils
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.netwoke.result.ErrNoFailedResult
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.httpagent.HttpURLConstant
import java.util.HashMap

/**
 * Uploads log records of one topic. Records go to the app server's log report route (on the
 * api.host setting) with the topic, not to the log service's own host.
 */
class TencentLogWriter(
    private val secretId: String,
    private val secretKey: String,
    private val topic: String,
    private val area: String,
    private val isIntranet: Boolean
) {

    /**
     * Sends one record; callback gets true on success, else false and the reason.
     */
    fun log(record: Map<String, String>, callback: (Boolean, String) -> Unit) {
        val params = HashMap(record)
        params["topic"] = topic
        HttpUtils.urlEncryptPost(HttpURLConstant.POST_REPORT_LOG, params, object : SimpleJsonResponseHandler() {
            override fun showToast(): Boolean {
                return false
            }

            override fun success() {
                callback(true, "")
            }

            override fun failed(r: FailedResult?) {
                super.failed(r)
                callback(false, (r as? ErrNoFailedResult)?.errMsg ?: r.toString())
            }
        })
    }
}
