/*
 * Shows a web page inside this app, with the URL and toolbar title passed in as intent extras by
 * the companion helpers. initViews reads the extras, configures and loads the WebView, and
 * registers a keyboard watcher. The watcher infers keyboard show and hide from changes in the
 * window's visible height and moves the WebView's bottom margin to match. initToolBar lays out the
 * status bar and header, and the toolbar title is later replaced by the title the page itself
 * reports.
 */
package com.symero.tun.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout

import com.symero.tun.R
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.common.utils.ImeUtils
import com.symero.tun.common.utils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_webview.*

open class WebActivity : RxBaseActivity() {
    // Filled from the TITLE extra and shown in the header by initToolBar; onReceivedTitle later
    // overwrites the shown text, but not this field.
    var title: String = ""
    var mUrl: String = ""

    companion object {
        const val TITLE = "title"
        const val BUNDLE_URL = "url"
        /**
         * Delegates with an empty title, so the header stays blank until the page reports its own
         * title.
         */
        fun toWebViewActivity(context: Context, url: String?) {
            toWebViewActivity(context, url, "")
        }

        /**
         * The extras are stored under the same keys that initViews reads back.
         */
        fun toWebViewActivity(context: Context, url: String?, title: String?) {
            val intent = Intent(context, WebActivity::class.java).apply {
                putExtra(BUNDLE_URL, url)
                putExtra(TITLE, title)
            }
            context.startActivity(intent)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        title = intent.getStringExtra(TITLE)
        mUrl = intent.getStringExtra(BUNDLE_URL)
        initWebView(mUrl)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {  //软键盘弹出
                // The margin equals the height drop the watcher reports, so the page ends at the
                // keyboard's top edge; for example, a drop from 1800 to 1000 px gives an 800 px
                // margin.
                val webViewLayoutParams: ConstraintLayout.LayoutParams = web_view.layoutParams as ConstraintLayout.LayoutParams
                webViewLayoutParams.bottomMargin = height
                web_view.layoutParams = webViewLayoutParams
            }
            override fun keyBoardHide(height: Int) {  //软键盘收起
                val webViewLayoutParams: ConstraintLayout.LayoutParams = web_view.layoutParams as ConstraintLayout.LayoutParams
                // The margin set on show is reset, so the page fills the screen again.
                webViewLayoutParams.bottomMargin = 0
                web_view.layoutParams = webViewLayoutParams
            }
        })
    }

    // Detects the soft keyboard only by comparing the decor view's visible height across global
    // layout passes, because it has no direct keyboard callback.
    class SoftKeyBoardListener(activity: Activity) {
        private val rootView: View
        /**
         * The last accepted visible height; 0 means no layout pass has been measured yet.
         */
        var rootViewVisibleHeight = 0
        private var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null
        interface OnSoftKeyBoardChangeListener {
            fun keyBoardShow(height: Int)
            fun keyBoardHide(height: Int)
        }
        private fun setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener) {
            this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener
        }
        companion object {
            /**
             * The new instance is not returned, but the layout listener registered in init
             * captures it and so keeps it alive.
             */
            fun setListener(activity: Activity, onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener) {
                SoftKeyBoardListener(activity).apply {
                    setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener)
                }
            }
        }

        init {
            rootView = activity.window.decorView
            rootView.viewTreeObserver.addOnGlobalLayoutListener {
                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                val visibleHeight: Int = r.height()
                println("$visibleHeight")
                // The first pass only records a baseline and fires no callback.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight
                    return@addOnGlobalLayoutListener
                }
                //根视图显示高度没有变化，可以不用处理
                if (rootViewVisibleHeight == visibleHeight) {
                    return@addOnGlobalLayoutListener
                }
                //根视图显示高度变小超过200，判定为键盘弹出
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    onSoftKeyBoardChangeListener?.keyBoardShow(rootViewVisibleHeight - visibleHeight)
                    rootViewVisibleHeight = visibleHeight
                    return@addOnGlobalLayoutListener
                }
                //根视图显示高度变大超过200，判定为键盘隐藏
                if (visibleHeight - rootViewVisibleHeight > 200) {
                    onSoftKeyBoardChangeListener?.keyBoardHide(visibleHeight - rootViewVisibleHeight)
                    rootViewVisibleHeight = visibleHeight
                }
            }
        }
    }

    // Pads the content down by the status bar height so the header sits below the status bar.
    override fun initToolBar() {
        StatusBarUtils.setStatusBarColor(this, R.color.background_white)
        StatusBarUtils.setStatusTextColor(true, this)
        ll_content.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0)
        tv_nav_bar_title.text = title
        iv_nav_bar_back.setOnClickListener {
            onBackPressed()
        }
    }

    private fun initWebView(url: String) {
        //加载网络
        web_view.apply {
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            // Makes the WebView transparent so the layout's background shows until the page
            // paints.
            setBackgroundColor(0)
            webChromeClient = object : WebChromeClient() {
                // Returning true tells the WebView that the alert is handled here. Because the
                // dialog cannot be cancelled, only its button closes it and settles the JsResult.
                override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this@WebActivity)
                    builder.setMessage(message).setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                        result.cancel()
                        dialog.dismiss()
                    }).setCancelable(false)
                    builder.create()
                    builder.show()
                    return true
                }

                // Replaces the header text with the document title whenever the page reports one.
                override fun onReceivedTitle(view: WebView, title: String) {
                    super.onReceivedTitle(view, title)
                    tv_nav_bar_title.text = title
                }
            }
            webViewClient = object : WebViewClient() {
                // Returning false lets the WebView itself load the link in place.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    loadurlLocalMethod(view, url)
                    return false
                }
            }
            settings.apply {
                // JavaScript and DOM storage are turned on for pages that script and use local
                // storage.
                this.javaScriptEnabled = true
                this.cacheMode = WebSettings.LOAD_DEFAULT
                if (Build.VERSION.SDK_INT > 21) {
                    // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
                    // blocking all of them.
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
                this.blockNetworkImage = false
                this.domStorageEnabled = true
            }
            loadUrl(url)
        }
    }

    fun loadurlLocalMethod(webView: WebView, url: String?) {
        Thread {
            webView.loadUrl(url)
        }
    }

    // Hides the soft keyboard before leaving so that it does not stay on screen over the previous
    // screen.
    override fun onBackPressed() {
        val view: View = window.decorView
        ImeUtils.hideIme(view)
        super.onBackPressed()
    }

    // The layout supplies web_view, ll_content, tv_nav_bar_title and iv_nav_bar_back through the
    // synthetic import.
    override fun getLayoutId(): Int = R.layout.activity_webview
}
