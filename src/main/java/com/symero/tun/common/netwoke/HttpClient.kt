/*
 * One shared OkHttp client sends the app's GET, form, multipart, DELETE and JSON requests. Each
 * public method builds a Request, adding the query map to the URL, and hands it to execute.
 * execute calls handler.begin(), enqueues the call, and posts handler.postProcess() to the main
 * looper. It posts either a NetworkFailedResult or whatever handler.preProcess() returned for the
 * response. Clients rebuilt for a proxy change keep the same TokenExpiredInterceptor instance, so
 * listeners added earlier stay in place.
 */
package com.symero.tun.common.netwoke

import android.os.Handler
import android.os.Looper
import com.symero.tun.common.netwoke.interceptor.TokenExpiredInterceptor
import com.symero.tun.common.netwoke.responsehandler.AbstractResponseHandler
import com.symero.tun.common.netwoke.result.NetworkFailedResult
import com.symero.tun.common.utils.LogUtils
import java.io.File
import java.io.IOException
import java.net.Proxy
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * The app's OkHttp client: each call runs handler.begin() on the calling thread,
 * handler.preProcess() on OkHttp's thread and handler.postProcess() on the main thread.
 */
class HttpClient private constructor() {

    private val tokenExpiredInterceptor = TokenExpiredInterceptor()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * setShouldRunOnProxy replaces this client rather than changing it; calls already enqueued
     * keep the client they started on.
     */
    private var okHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(tokenExpiredInterceptor)
        .proxy(Proxy.NO_PROXY)
        .build()

    fun addTokenExpired(listener: TokenExpiredInterceptor.TokenExpiredListener?) {
        tokenExpiredInterceptor.addListener(listener)
    }

    /**
     * true: requests go through the system's proxy; false: they bypass it.
     */
    fun setShouldRunOnProxy(shouldRunOnProxy: Boolean) {
        // newBuilder keeps the timeouts and the interceptor. A null proxy lets OkHttp's proxy
        // selector choose, and NO_PROXY forces direct connections.
        okHttpClient = okHttpClient.newBuilder().proxy(if (shouldRunOnProxy) null else Proxy.NO_PROXY).build()
    }

    fun <H : AbstractResponseHandler> get(url: String, query: HashMap<String, String>, handler: H) {
        execute(Request.Builder().url(withQuery(url, query)).get(), handler)
    }

    fun <H : AbstractResponseHandler> urlRequstPost(
        url: String, query: HashMap<String, String>, body: HashMap<String, String>, handler: H
    ) {
        execute(Request.Builder().url(withQuery(url, query)).post(formBody(body)), handler)
    }

    fun <H : AbstractResponseHandler> urlRequstPut(
        url: String, query: HashMap<String, String>, body: HashMap<String, String>, handler: H
    ) {
        execute(Request.Builder().url(withQuery(url, query)).put(formBody(body)), handler)
    }

    /**
     * The same as urlRequstPost, since its FormBody is already sent URL-encoded.
     */
    fun <H : AbstractResponseHandler> urlEncodedPost(
        url: String, query: HashMap<String, String>, body: HashMap<String, String>, handler: H
    ) {
        urlRequstPost(url, query, body, handler)
    }

    fun <H : AbstractResponseHandler> urlEncodedPut(
        url: String, query: HashMap<String, String>, body: HashMap<String, String>, handler: H
    ) {
        urlRequstPut(url, query, body, handler)
    }

    fun <H : AbstractResponseHandler> multiPartPost(
        url: String, query: HashMap<String, String>, params: HashMap<String, String>,
        files: HashMap<String, File>, handler: H
    ) {
        execute(Request.Builder().url(withQuery(url, query)).post(multipartBody(params, files)), handler)
    }

    fun <H : AbstractResponseHandler> multiPartPut(
        url: String, query: HashMap<String, String>, params: HashMap<String, String>,
        files: HashMap<String, File>, handler: H
    ) {
        execute(Request.Builder().url(withQuery(url, query)).put(multipartBody(params, files)), handler)
    }

    fun <H : AbstractResponseHandler> delete(url: String, query: HashMap<String, String>, handler: H) {
        execute(Request.Builder().url(withQuery(url, query)).delete(), handler)
    }

    fun <H : AbstractResponseHandler> urlCLSPost(url: String, jsonBody: String, handler: H) {
        // Takes no query map; the JSON text is sent unchanged with a UTF-8 JSON media type.
        execute(Request.Builder().url(url).post(RequestBody.create(JSON, jsonBody)), handler)
    }

    private fun withQuery(url: String, query: HashMap<String, String>): HttpUrl {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL. This happens on the
        // caller's thread, before handler.begin() runs.
        val builder = HttpUrl.get(url).newBuilder()
        // Each name and value is encoded and added after any existing parameters, in HashMap
        // iteration order: "/list?page=1" with {q: "a b"} becomes "/list?page=1&q=a%20b".
        query.forEach { (name, value) -> builder.addQueryParameter(name, value) }
        return builder.build()
    }

    private fun formBody(params: HashMap<String, String>): RequestBody {
        val builder = FormBody.Builder()
        params.forEach { (name, value) -> builder.add(name, value) }
        return builder.build()
    }

    private fun multipartBody(params: HashMap<String, String>, files: HashMap<String, File>): RequestBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.forEach { (name, value) -> builder.addFormDataPart(name, value) }
        // Each file part uses its map key as the field name and the file's own name as the
        // filename, sent as octet-stream.
        files.forEach { (name, file) -> builder.addFormDataPart(name, file.name, RequestBody.create(OCTET_STREAM, file)) }
        return builder.build()
    }

    private fun execute(request: Request.Builder, handler: AbstractResponseHandler) {
        // begin() runs synchronously before enqueue, so it always comes before postProcess.
        handler.begin()
        okHttpClient.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val result = NetworkFailedResult()
                result.url = call.request().url().toString()
                result.exception = e
                // preProcess is skipped on failure; the result carries the request URL and the
                // IOException.
                mainHandler.post { handler.postProcess(result) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response once preProcess returns, so preProcess must read the
                // body within that call. If preProcess throws, postProcess is not posted.
                val result = response.use { handler.preProcess(call, it) }
                mainHandler.post { handler.postProcess(result) }
            }
        })
    }

    companion object {
        private const val TAG = "HttpClient"
        private val JSON = MediaType.get("application/json; charset=utf-8")
        private val OCTET_STREAM = MediaType.get("application/octet-stream")
        /**
         * lazy is synchronized by default, so the first caller creates the one instance that every
         * caller shares.
         */
        private val httpClient by lazy { HttpClient() }

        /**
         * The return type is nullable, but the lazy value is never null.
         */
        fun instance(): HttpClient? = httpClient

        fun logHttpUrlInfo(url: String, params: HashMap<String, String>) {
            // Logs only while HttpConfig.IS_DEBUG is set; the map is printed with its toString.
            if (HttpConfig.IS_DEBUG) {
                LogUtils.i("$TAG - $url $params")
            }
        }
    }
}
