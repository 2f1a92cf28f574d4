package com.symero.tun.ui.activity

import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.symero.tun.App

import java.io.IOException
import java.net.URL

import kotlinx.android.synthetic.main.activity_webview.*

/**
 * The notice of the game being accelerated (App.quantou_url). A request of the page whose URL
 * holds one of the notice's source parts (mobile page, sign-up SDK, analytics) is fetched from
 * the URL with the matching target part in its place.
 */
class QTWebActivity : WebActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra(BUNDLE_URL, App.mInstance.quantou_url)
        intent.putExtra(TITLE, "")
        super.onCreate(savedInstanceState)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        web_view.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val url = request.url.toString()
                val target = replaceUrl(url)
                if (target == url || request.method != "GET") return null
                return try {
                    val connection = URL(target).openConnection()
                    val type = connection.contentType ?: "text/html"
                    WebResourceResponse(type.substringBefore(';').trim(), type.substringAfter("charset=", "utf-8"),
                        connection.getInputStream())
                } catch (e: IOException) {
                    null
                }
            }
        }
    }

    fun replaceUrl(url: String): String {
        val app = App.mInstance
        var target = url
        for ((source, replacement) in listOf(app.source_mobile to app.target_mobile,
                app.source_signup_sdk_min to app.target_signup_sdk_min, app.source_analytics to app.target_analytics)) {
            if (source.isNotEmpty()) target = target.replace(source, replacement)
        }
        return target
    }
}
