/*
 * Declares form-encoded POST endpoints under the v4 path for a Retrofit client, covering login,
 * configuration, uploads, reports, game lookup and account changes. Retrofit builds the
 * implementation and turns each @Field parameter into one form field of the request body. Every
 * method returns an RxJava Observable of HttpResult, typed by its payload, so a request runs only
 * when a caller subscribes. Kotlin default arguments send phone_code 86 and purpose get_config
 * when a Kotlin caller leaves them out.
 */
package com.symero.tun.api

import com.symero.tun.model.AcceleratorInfoData
import com.symero.tun.model.GameListData
import com.symero.tun.model.UserLoginInfo
import com.belvitec.sharedcommon.model.databean.HttpResult
import com.belvitec.sharedcommon.model.databean.ServerConfig
import com.belvitec.sharedcommon.model.databean.TencentCOSUploadInfo
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * No base URL appears here, so the relative v4 paths resolve against the base given to the
 * Retrofit instance.
 */
interface ApiV4Service {

    /**
     * Accelerator Global
     * @param gameId 游戏Id
     */
    @FormUrlEncoded
    @POST("v4/connect/accelerator-global")
    fun acceleratorGlobal(@Field("game_id") gameId: String): Observable<HttpResult<AcceleratorInfoData>>

    /**
     * 通过手机号登录
     * @param phoneNumber 手机号 （必传）
     * @param smsCode 验证码 （必传）
     * @param phoneCode 手机号国际代码 默认（ +86  上传86即可）
     */
    @FormUrlEncoded
    @POST("v4/login/login")
    fun loginByPhone(@Field("username") phoneNumber: String, @Field("sms_code") smsCode: String, @Field("phone_code") phoneCode: String = "86"): Observable<HttpResult<UserLoginInfo>>

    /**
     * @description 发送验证码
     * @param phone 手机号 （必传）
     * @param phoneCode 手机号国际代码 默认（ +86  上传86即可）
     */
    @FormUrlEncoded
    @POST("v4/verify/sms")
    fun sendSmsCode(@Field("phone") phone: String, @Field("phone_code") phoneCode: String = "86"): Observable<HttpResult<String>>

    /**
     * 获取远程配置
     */
    @FormUrlEncoded
    @POST("v4/config")
    fun getConfig(@Field("purpose") purpose: String = "get_config"): Observable<HttpResult<ServerConfig>>

    /**
     * 获取腾讯云对象上传token url
     * @see TencentCOSUploadInfo
     */
    @FormUrlEncoded
    @POST("v4/upload/tencent-token")
    fun getTencentCosUploadUrl(
            @Field("key") key: String,
            @Field("mime_type") mimeType: String,
            @Field("type") type:Int
    ):Observable<HttpResult<TencentCOSUploadInfo>>

    /**
     * 上报 DNS 调试数据
     */
    @FormUrlEncoded
    @POST("v4/report/debug-dns")
    fun debugDns(@Field("data") data: String): Observable<HttpResult<String>>

    /**
     * 获取已安装游戏信息
     */
    @FormUrlEncoded
    @POST("v4/game/packages")
    fun getInstalledPackageGameInfo(@Field("packages") packages: String): Observable<HttpResult<List<GameListData>>>

    /**
     * Sends the code as the single verify_code form field, and the response payload is a String.
     */
    @FormUrlEncoded
    @POST("v4/user/cancellation")
    fun removeAccount(@Field("verify_code") verifyCode: String): Observable<HttpResult<String>>
    /**
     * 更新用户头像
     */
    @FormUrlEncoded
    @POST("v4/user/avatar")
    fun updateAvatarUrl(@Field("avatar") url: String): Observable<HttpResult<String>>
}
