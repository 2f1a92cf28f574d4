package com.symero.tun.common.retrofit

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory
import com.symero.tun.api.ApiV4Service
import com.symero.tun.common.netwoke.interceptor.ParamsInterceptor
import com.symero.tun.httpagent.HttpURLConstant
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Retrofit on HttpURLConstant.HOST_URL: ParamsInterceptor encrypts the form fields and decrypts
 * the answers, fastjson reads them with the models' @JSONField names.
 */
object RetrofitHelper {

    val v4Service: ApiV4Service by lazy {
        Retrofit.Builder()
            .baseUrl(HttpURLConstant.HOST_URL)
            .client(OkHttpClient.Builder().addInterceptor(ParamsInterceptor()).build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(Retrofit2ConverterFactory())
            .build()
            .create(ApiV4Service::class.java)
    }
}
