/*
 * Forwards GET, POST, PUT and DELETE requests to the shared HttpClient instance, first letting an
 * optional IPhoneInfoProvider add fields to each parameter map. Nothing is returned; results reach
 * the caller only through the handler passed in, and when HttpClient.instance() yields null the
 * request is dropped without any error. The caller's maps are edited in place, so their contents
 * after a call can differ from what was passed. urlEncryptPost additionally collapses all fields
 * into one encrypted "params" field. A provider bound after a request was made has no effect on
 * that request.
 */
package com.symero.tun.common.netwoke

import com.google.gson.Gson
import com.symero.tun.common.netwoke.interceptor.TokenExpiredInterceptor
import com.symero.tun.common.netwoke.responsehandler.AbstractResponseHandler
import com.symero.tun.common.utils.AESUtils
import com.symero.tun.common.utils.URLEncoded
import java.io.File
import java.util.HashMap

object HttpUtils {

    /**
     * Global provider shared by every request method and by the interceptor path through
     * appendPhoneInfo; while null, no extra fields are added.
     */
    var phoneInfoProvider: IPhoneInfoProvider? = null

    /**
     * 是否为调试阶段, 此属性不为true即为release环境
     */
    fun setDebug(debug: Boolean) {
        // Writes a process-wide flag in HttpConfig, so the setting affects every later request,
        // not only those made through this object.
        HttpConfig.IS_DEBUG = debug
    }

    /**
     * Same effect as assigning phoneInfoProvider directly; passing null turns off the extra fields
     * for all later requests.
     */
    fun bindPhoneInfoProvider(provider: IPhoneInfoProvider?) {
        this.phoneInfoProvider = provider
    }

    fun bindTokenExpired(expiredListener: TokenExpiredInterceptor.TokenExpiredListener?) {
        // If HttpClient.instance() is null the listener is silently not registered.
        HttpClient.instance()?.addTokenExpired(expiredListener)
    }

    fun <H : AbstractResponseHandler> get(url: String, queryParams: HashMap<String, String>, handler: H) {
        appendPhoneInfo(url, queryParams)
        HttpClient.instance()?.get(url, queryParams, handler)
    }

    /**
     * ***********************************************以下是Http Post和Put*********************************************************************
     */

    /**
     * urlEncoded
     * @param urlRequstParams 必填，做为请求的 Body (urlencoded)
     */
    fun <H : AbstractResponseHandler> urlRequstPost(url: String, urlRequstParams: HashMap<String, String>, handler: H) {
        appendPhoneInfo(url, urlRequstParams)
        // Phone info is added only to the body here; the query map sent is a new empty map.
        HttpClient.instance()?.urlRequstPost(url, HashMap(), urlRequstParams, handler)
    }

    /**
     * urlRequest
     * @param urlQueryParams 做为请求的 URL Query
     * @param urlRequstParams 做为请求的 Body (urlencoded)
     */
    fun <H : AbstractResponseHandler> urlRequstPost(
        url: String,
        urlQueryParams: HashMap<String, String>,
        urlRequstParams: HashMap<String, String>,
        handler: H
    ) {
        appendPhoneInfo(url, urlQueryParams)
        appendPhoneInfo(url, urlRequstParams)
        HttpClient.instance()?.urlRequstPost(url, urlQueryParams, urlRequstParams, handler)
    }

    fun <H : AbstractResponseHandler> urlRequstPut(
        url: String,
        urlQueryParams: HashMap<String, String>,
        urlRequstParams: HashMap<String, String>,
        handler: H
    ) {
        appendPhoneInfo(url, urlQueryParams)
        appendPhoneInfo(url, urlRequstParams)
        HttpClient.instance()?.urlRequstPut(url, urlQueryParams, urlRequstParams, handler)
    }

    /**
     * UrlEncoded
     * @param urlEncryptParams 需要传递的参数，在内部解析成json后做AES加密，在做URLEncoded编码后放入名为 params 的post key中, form表单的形式提交到 Body (urlencoded)
     */
    fun <H : AbstractResponseHandler> urlEncryptPost(url: String, urlEncryptParams: HashMap<String, String>, handler: H) {
        // Stays empty: no query fields are sent, and phone info is not added to it.
        val urlQueryParams: HashMap<String, String> = HashMap()

        appendPhoneInfo(url, urlEncryptParams)
        // Logged before clearing, so the log shows the plain fields rather than the encrypted
        // value.
        HttpClient.logHttpUrlInfo(url, urlEncryptParams)
        val json = Gson().toJson(urlEncryptParams)
        // Clears the caller's own map; e.g. {a=1} plus provider fields becomes just
        // {params=<url-encoded AES of the JSON>} after the next lines.
        urlEncryptParams.clear()
        val encryptedParam = URLEncoded.toURLEncoded(AESUtils.encrypt(json))
        urlEncryptParams.put("params", encryptedParam)
        HttpClient.instance()?.urlEncodedPost(url, urlQueryParams, urlEncryptParams, handler)
    }

    /**
     * urlEncoded
     * @param urlQueryParams 做为请求的 URL Query
     * @param urlEncodedParams 做为请求的 Body (urlencoded)
     */
    fun <H : AbstractResponseHandler> urlEncodedPost(
        url: String,
        urlQueryParams: HashMap<String, String>,
        urlEncodedParams: HashMap<String, String>,
        handler: H
    ) {
        appendPhoneInfo(url, urlQueryParams)
        appendPhoneInfo(url, urlEncodedParams)
        HttpClient.instance()?.urlEncodedPost(url, urlQueryParams, urlEncodedParams, handler)
    }

    /**
     * 此方法应该仅在urlQueryParams不存在或者Query附加在url中的情况下使用
     */
    fun <H : AbstractResponseHandler> urlEncodedPost(url: String, urlEncodedParams: HashMap<String, String>, handler: H) {
        // Passes a fresh empty query map; the four-argument overload still runs appendPhoneInfo on
        // it, so the provider may add fields to the query as well as to the body.
        urlEncodedPost(url, HashMap(), urlEncodedParams, handler)
    }

    /**
     * multipart中的file文件建议使用path.asRequestBody来代替RequestBody.create
     */
    fun <H : AbstractResponseHandler> multipartPost(
        url: String,
        urlQueryParams: HashMap<String, String>,
        multipartParams: HashMap<String, String>,
        multipartFileParams: HashMap<String, File>,
        handler: H
    ) {
        appendPhoneInfo(url, urlQueryParams)
        appendPhoneInfo(url, multipartParams)
        HttpClient.instance()?.multiPartPost(url, urlQueryParams, multipartParams, multipartFileParams, handler)
    }

    /**
     * 此方法应该仅在urlQueryParams不存在或者Query附加在url中的情况下使用
     */
    fun <H : AbstractResponseHandler> multipartPost(
        url: String,
        multipartParams: HashMap<String, String>,
        multipartFileParams: HashMap<String, File>,
        handler: H
    ) {
        appendPhoneInfo(url, multipartParams)
        multipartPost(url, HashMap(), multipartParams, multipartFileParams, handler)
    }

    /**
     * 此方法应该仅在urlQueryParams不存在或者Query附加在url中/仅有file的情况下使用
     */
    fun <H : AbstractResponseHandler> multipartPost(url: String, multipartFileParams: HashMap<String, File>, handler: H) {
        // An empty form-field map is passed, so the request carries only the files plus whatever
        // the provider adds.
        multipartPost(url, HashMap(), multipartFileParams, handler)
    }

    /**
     * ***********************************************以下是Http Delete*********************************************************************
     */
    fun <H : AbstractResponseHandler> delete(url: String, queryParams: HashMap<String, String>, handler: H) {
        appendPhoneInfo(url, queryParams)
        HttpClient.instance()?.delete(url, queryParams, handler)
    }

    /**
     * UrlEncoded
     * @param urlQueryParams 做为请求的 URL Query
     * @param urlEncodedParams 做为请求的 Body (urlencoded)
     */
    fun <H : AbstractResponseHandler> urlEncodedPut(
        url: String,
        urlQueryParams: HashMap<String, String>,
        urlEncodedParams: HashMap<String, String>,
        handler: H
    ) {
        appendPhoneInfo(url, urlQueryParams)
        appendPhoneInfo(url, urlEncodedParams)
        HttpClient.instance()?.urlEncodedPut(url, urlQueryParams, urlEncodedParams, handler)
    }

    /**
     * 此方法应该仅在urlQueryParams不存在或者Query附加在url中的情况下使用
     */
    fun <H : AbstractResponseHandler> urlEncodedPut(url: String, urlEncodedParams: HashMap<String, String>, handler: H) {
        urlEncodedPut(url, HashMap(), urlEncodedParams, handler)
    }

    /**
     * multipart中的file文件建议使用path.asRequestBody来代替RequestBody.create
     */
    fun <H : AbstractResponseHandler> multipartPut(
        url: String,
        urlQueryParams: HashMap<String, String>,
        multipartParams: HashMap<String, String>,
        multipartFileParams: HashMap<String, File>,
        handler: H
    ) {
        appendPhoneInfo(url, urlQueryParams)
        appendPhoneInfo(url, multipartParams)
        HttpClient.instance()?.multiPartPut(url, urlQueryParams, multipartParams, multipartFileParams, handler)
    }

    /**
     * 此方法应该仅在urlQueryParams不存在或者Query附加在url中的情况下使用
     */
    fun <H : AbstractResponseHandler> multipartPut(
        url: String,
        multipartParams: HashMap<String, String>,
        multipartFileParams: HashMap<String, File>,
        handler: H
    ) {
        // Unlike the matching multipartPost overload, the form fields get phone info only once,
        // inside the four-argument call.
        multipartPut(url, HashMap(), multipartParams, multipartFileParams, handler)
    }

    /**
     * Public because ParamsInterceptor also calls it; the provider changes the given map directly
     * instead of returning a new one.
     */
    fun appendPhoneInfo(url: String, params: HashMap<String, String>) {
        phoneInfoProvider?.modifyForGet(url, params)
    }

    /**
     * ***********************************************CLS请求 *********************************************************************
     */
    fun <H : AbstractResponseHandler> urlCLSPost(url: String, jsonBody: String, handler: H) {
        // No phone info is appended and the JSON string is handed over unchanged.
        HttpClient.instance()?.urlCLSPost(url, jsonBody, handler)
    }

}
