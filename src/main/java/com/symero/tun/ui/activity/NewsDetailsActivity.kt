/*
 * Shows an article detail page in a WebView. It is opened through the companion launcher, which
 * passes an article id as an Intent extra. initViews reads that id, then calls initRequest,
 * setFavoriteView and initWebView in that order. mArticleFavoriteStatus sets the favorite icon's
 * image and decides which toggle the toolbar click runs. The nav bar title is replaced by whatever
 * title the WebView reports, and back hides the keyboard before the default back handling.
 */
package com.symero.tun.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.symero.tun.Constant
import com.symero.tun.R
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.common.utils.ButtonUtils
import com.symero.tun.common.utils.ImeUtils
import com.symero.tun.common.utils.StatusBarUtils

class NewsDetailsActivity : RxBaseActivity() {

    /**
     * Passed to initWebView as a second page to load after the details URL; an empty value skips
     * that load.
     */
    private var mUrl = ""
    private var mArticleId = ""
    /**
     * Read by setFavoriteView to pick the icon and by the favorite click to choose cancel (true)
     * or add (false).
     */
    var mArticleFavoriteStatus = false
    override fun getLayoutId(): Int {
        return R.layout.activity_news_details
    }

    companion object {
        private const val ARTICLE_ID = "article_id"
        /**
         * The id may be null; it goes under ARTICLE_ID, which initViews reads back.
         */
        fun toNewsDetailsActivity(context: Context, articleId: String?) {
            val intent = Intent(context, NewsDetailsActivity::class.java)
            intent.putExtra(ARTICLE_ID, articleId)
            context.startActivity(intent)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // toNewsDetailsActivity accepts a null id, as from an article without one; it reads as "".
        mArticleId = intent.getStringExtra(ARTICLE_ID) ?: ""
        // The favorite icon is drawn from mArticleFavoriteStatus after initRequest runs, and the
        // WebView is set up last.
        initRequest()
        setFavoriteView()
        initWebView(mUrl)
    }



    // 添加收藏
    private fun addArticle() {

    }

    // 取消收藏
    private fun cancelArticle() {

    }

    // 请求数据
    private fun initRequest() {

    }

    override fun initToolBar() {
        StatusBarUtils.setStatusBarColor(this, R.color.color_white)
        StatusBarUtils.setStatusTextColor(true, this)
        // Tops the content with the status bar height, since the status bar is recolored white
        // here and the layout would otherwise start under it.
        findViewById<ConstraintLayout>(R.id.cl_content).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0)
        findViewById<TextView>(R.id.tv_nav_bar_title).text = title
        findViewById<ImageView>(R.id.iv_nav_bar_back).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.iv_attention).setOnClickListener {
            // A tap that ButtonUtils reports as a fast double click is dropped, so a quick double
            // press runs the toggle only once.
            if (ButtonUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }

            findViewById<ImageView>(R.id.iv_attention).isClickable = false
            if (mArticleFavoriteStatus) {
                // 已收藏，点击取消收藏
                cancelArticle()
            } else {
                // 未收藏，点击添加收藏
                addArticle()
            }
        }
    }

    private fun initWebView(content: String) {
        val webView = findViewById<WebView>(R.id.web_view)
        // The apply block below sets cacheMode again to LOAD_DEFAULT, and that later value is the
        // one that stays.
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // 自适应字体
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        webView.webChromeClient = object : WebChromeClient() {
            // Returning true tells the WebView this dialog handles the alert; the page's script
            // waits until result is completed, which the button does with cancel().
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                val builder = AlertDialog.Builder(this@NewsDetailsActivity)
                builder.setMessage(message).setPositiveButton("确定",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                result.cancel()
                                dialog.dismiss()
                            }
                        })

                // With back disabled, the button is the only way to close the dialog, so
                // result.cancel() always gets called.
                builder.setCancelable(false) //禁用响应back键的功能
                builder.create()
                builder.show()
                return true
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                findViewById<TextView>(R.id.tv_nav_bar_title).text = title
            }
        }

        // Holds for API 22 and up: SDK 21 skips the block and SDK 22 blocks HTTP content inside
        // HTTPS pages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        webView.settings.apply {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            blockNetworkImage = false
        }
        // Color 0 is fully transparent, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0)

        webView.loadUrl(Constant.DOUBLE_CHANNEL_DETAILS_URL)

        // An empty url would replace the details page with a blank one.
        if (content.isNotEmpty()) {
            webView.loadUrl(content)
        }
    }

    /**
     * True shows the selected icon and false shows the default one.
     */
    private fun setFavoriteView() {
        if (mArticleFavoriteStatus) {
            findViewById<ImageView>(R.id.iv_attention).setImageResource(R.mipmap.icon_favorite_selected)
        } else {
            findViewById<ImageView>(R.id.iv_attention).setImageResource(R.mipmap.icon_favorite_default)
        }
    }

    override fun onBackPressed() {

        // Hides the soft keyboard attached to the window before the activity handles back.
        ImeUtils.hideIme(window.decorView)
        super.onBackPressed()
    }
}
