/*
 * Exercises both request paths against the test server: the Retrofit service, which returns
 * observables, and NetWokeAgent, which reports through handler callbacks. A Retrofit phone login
 * is saved with persisted, so the agent's user-info call that follows is made as that user. The
 * handler fires asynchronously, so the test idles until it has run. A second test sends a
 * body-less GET through ParamsInterceptor alone.
 */
package com.symero.tun.common.netwoke

import com.symero.tun.common.netwoke.interceptor.ParamsInterceptor
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.retrofit.RetrofitHelper
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.httpagent.HttpURLConstant
import com.symero.tun.testing.StandInTest
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Both request stacks reach the stand-in server and come back decrypted into the models. */
class ApiStacksTest : StandInTest() {

    @Test
    fun retrofitLoginThenAgentUserInfoWithItsToken() {
        val api = RetrofitHelper.v4Service
        assertTrue(api.sendSmsCode("13900000009").blockingFirst().isOk)
        val login = api.loginByPhone("13900000009", smsCode("13900000009")).blockingFirst()
        assertEquals(200, login.code)
        assertTrue(login.data!!.token.isNotEmpty())
        // Saved so that the agent call that follows is made as this user; the assertions then
        // compare its phone and user_id with this login.
        login.data!!.persisted()

        var info: UserLoginInfo? = null
        NetWokeAgent.postUserInfo(object : JsonResponseHandler<UserLoginInfo>() {
            override fun success(response: UserLoginInfo) {
                info = response
            }
        })
        idleUntil { info != null }
        assertEquals("13900000009", info!!.phone)
        assertEquals(login.data!!.user_id, info!!.user_id)
    }

    @Test
    fun aGetPassesTheParamsInterceptorWithoutABody() {
        val client = OkHttpClient.Builder().addInterceptor(ParamsInterceptor()).build()
        // A GET carries no body, and this is the case in which the interceptor must still let the
        // request through with a 200.
        val answer = client.newCall(Request.Builder().url(HttpURLConstant.HOST_URL + "files/banner_1.png").build()).execute()
        assertEquals(200, answer.code())
    }
}
