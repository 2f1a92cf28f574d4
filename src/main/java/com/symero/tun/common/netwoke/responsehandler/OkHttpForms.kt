package com.symero.tun.common.netwoke.responsehandler

// OkHttp 4 property forms used by the handlers of this package, on OkHttp 3.14
internal val okhttp3.Request.url: okhttp3.HttpUrl get() = url()
internal val okhttp3.Response.code: Int get() = code()
internal val okhttp3.Response.message: String get() = message()
internal val okhttp3.Response.body: okhttp3.ResponseBody? get() = body()
