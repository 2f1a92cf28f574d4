/*
 * Reports a successful game connection to the server without showing toasts, and resends only when
 * the failure is an unknown-host network error.
 */
package com.symero.tun.speedup

import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.common.netwoke.result.NetworkFailedResult
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.utils.CommonUtil
import java.net.UnknownHostException

object SpeedupNetRequest {

    /**
     * 游戏连接成功上报
     *
     * @param gameId
     * @param serverId
     * @param connectIp
     * @param tries the resends made so far
     */
    fun connectSuccess(gameId: String, serverId: String, connectIp: String, tries: Int = 0) {
        // Each call keeps its own counter, which it passes on to the next resend.
        var i = tries
        NetWokeAgent.postConnectSuccess(gameId, serverId, connectIp, "ss", CommonUtil.getNetwork(), object : SimpleJsonResponseHandler() {

            override fun showToast(): Boolean {
                return false
            }

            override fun success() {
                i = 0
            }

            override fun failed(r: FailedResult?) {
                super.failed(r)
                // There are at most three resends. Starting from 0, the calls carry 1, 2 and 3,
                // and the call with 3 stops, for four attempts in all. Other failures are not
                // resent.
                if (i < 3 && (r as? NetworkFailedResult)?.exception is UnknownHostException) {
                    i++
                    connectSuccess(gameId, serverId,
                            connectIp, i)
                }
            }
        })
    }
}
