/*
 * Sends encrypted POSTs through HttpUtils.urlEncryptPost and checks which FailedResult subclass
 * the handler receives for each kind of failure: an HTTP status, a body that cannot be parsed, or
 * a server error number. failureOf waits on the end callback rather than on failed, so it returns
 * only after the handler's final step has run.
 */
package com.symero.tun.common.netwoke

import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.netwoke.result.ErrNoFailedResult
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.common.netwoke.result.JsonParseFailedResult
import com.symero.tun.common.netwoke.result.StatusCodeFailedResult
import com.symero.tun.httpagent.HttpURLConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.symero.tun.testing.StandInTest

/** Each way an answer can fail reaches the handler as its own result. */
class ResponseHandlerErrorsTest : StandInTest() {

    /**
     * Returns the result passed to failed; the !! makes a request that succeeded fail the test.
     */
    private fun failureOf(path: String, params: Map<String, String> = emptyMap()): FailedResult {
        var failure: FailedResult? = null
        var ended = false
        HttpUtils.urlEncryptPost(HttpURLConstant.HOST_URL + path, HashMap(params), object : SimpleJsonResponseHandler() {
            override fun success() {}

            override fun failed(r: FailedResult?) {
                failure = r
            }

            override fun end() {
                ended = true
            }
        })
        // end is the signal waited on, because failed is not called when a request succeeds.
        idleUntil { ended }
        return failure!!
    }

    @Test
    fun failuresReachTheHandlerByKind() {
        assertEquals(404, (failureOf("v4/no-such-endpoint") as StatusCodeFailedResult).code)
        // a /v4/ page that is not cipher text, and a body that is not JSON
        assertTrue(failureOf("v4/helper/1") is JsonParseFailedResult)
        assertTrue(failureOf("ip") is JsonParseFailedResult)

        // Wrong credentials get an answer whose error number and message arrive in
        // ErrNoFailedResult rather than as a status failure.
        val wrongPassword = failureOf("v4/login/login", mapOf("username" to "demo@example.com", "password" to "wrong"))
        assertEquals(1, (wrongPassword as ErrNoFailedResult).errNo)
        assertEquals("账号或密码错误", wrongPassword.errMsg)
    }
}
