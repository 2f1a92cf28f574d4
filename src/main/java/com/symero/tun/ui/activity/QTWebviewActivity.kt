/*
 * Opens a given URL in the in-app browser with an empty title. toWebViewActivity puts the URL
 * under BUNDLE_URL and "" under TITLE, then starts the activity from the context passed in.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent

/**
 * A stored game notice (GameNoticeLite.notice_url) in the in-app browser.
 */
class QTWebviewActivity : WebActivity() {
    companion object {
        fun toWebViewActivity(context: Context, url: String) {
            val intent = Intent(context, QTWebviewActivity::class.java).apply {
                putExtra(BUNDLE_URL, url)
                putExtra(TITLE, "")
            }
            context.startActivity(intent)
        }
    }
}
