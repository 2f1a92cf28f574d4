package com.symero.tun.common.netwoke.interceptor

import com.google.gson.Gson
import com.symero.tun.common.netwoke.HttpUtils
import com.symero.tun.common.utils.AESUtils
import com.symero.tun.common.utils.URLEncoded
import java.io.IOException
import java.util.HashMap
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http.HttpMethod

class ParamsInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val body = request.body()
        // JSON, multipart and other non-form bodies pass through unencrypted and without phone
        // info.
        if (body != null && body !is FormBody) {
            return chain.proceed(request)
        }

        val url = request.url()
        val urlQueryParams: HashMap<String, String> = HashMap()
        // A request with no body starts from an empty map, so only provider fields get encrypted.
        if (body != null) {
            val formBody = body as FormBody
            // Collect the form fields into a map
            var i = 0
            val n = formBody.size()
            while (i < n) {
                urlQueryParams.put(formBody.name(i), formBody.value(i))
                i++
            }
        }
        // Phone info is merged before encryption so it is carried inside "params".
        HttpUtils.appendPhoneInfo(url.toString(), urlQueryParams)
        val requestBuilder = request.newBuilder()

        // Replace all fields with a single AES-encrypted "params" field
        val json = Gson().toJson(urlQueryParams)
        urlQueryParams.clear()
        val encryptedParam = URLEncoded.toURLEncoded(AESUtils.encrypt(json))
        urlQueryParams.put("params", encryptedParam)
        val formBody2Builder = FormBody.Builder()
        urlQueryParams.entries.forEach{
            formBody2Builder.add(it.key, it.value)
        }
        // Keeps the original method and swaps in a body holding the single "params" field; a
        // method that takes no body (GET, HEAD) is sent without one.
        requestBuilder.method(request.method(), if (HttpMethod.permitsRequestBody(request.method())) formBody2Builder.build() else null)

        val mResponse = chain.proceed(requestBuilder.build())
        // Error responses are returned undecrypted.
        if (!mResponse.isSuccessful) {
            return mResponse
        }
        // Without a content type the body is left untouched.
        val mediaType = mResponse.body()?.contentType() ?: return mResponse
        // Responses from /v4/ endpoints are AES-encrypted
        if (mResponse.request().url().toString().contains("/v4/")) {
            // Only bodies whose content type declares a charset are decrypted; others are returned
            // as received.
            mediaType.charset() ?: return mResponse
            // string() consumes the original body; a null body is decrypted as an empty string.
            val decryptContent = AESUtils.decrypt(mResponse.body()?.string() ?: "")
            // The status is forced to 200 and the decrypted text keeps the original media type.
            return mResponse.newBuilder().body(ResponseBody.create(mediaType, decryptContent)).code(200).build()
        } else {
            return mResponse
        }


    }

}
