package com.symero.tun.common.netwoke

import apiserver.StandInServer
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.retrofit.RetrofitHelper
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.UserLoginInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Both request stacks reach the stand-in server and come back decrypted into the models. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiStacksTest {

    @Before
    fun setUp() {
        StandInHttp.start()
        StandInHttp.token = ""
    }

    @Test
    fun retrofitLoginThenAgentUserInfoWithItsToken() {
        val api = RetrofitHelper.v4Service
        assertTrue(api.sendSmsCode("13900000009").blockingFirst().isOk)
        val login = api.loginByPhone("13900000009", StandInServer.smsCode("13900000009")).blockingFirst()
        assertEquals(200, login.code)
        assertTrue(login.data!!.token.isNotEmpty())

        StandInHttp.token = login.data!!.token
        var info: UserLoginInfo? = null
        NetWokeAgent.postUserInfo(object : JsonResponseHandler<UserLoginInfo>() {
            override fun success(response: UserLoginInfo) {
                info = response
            }
        })
        StandInHttp.awaitMain { info != null }
        assertEquals("13900000009", info!!.phone)
        assertEquals(login.data!!.user_id, info!!.user_id)
    }
}
