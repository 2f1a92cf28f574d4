/*
 * Shows one image full screen, loaded from a URL passed as an intent extra, with a back button
 * that closes the screen. Callers go through toImageDetailsActivity so that the extra key matches
 * the one initViews reads.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.symero.tun.R
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.common.utils.StatusBarUtils

import kotlinx.android.synthetic.main.activity_image_details.*

class ImageDetailsActivity : RxBaseActivity() {

    override fun initToolBar() {
        StatusBarUtils.setStatusBarColor(this, R.color.background_white)
        StatusBarUtils.setStatusTextColor(true, this)
        // Top padding equal to the status bar height keeps the content below the bar.
        cl_content.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_details
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val imageDetailsUrl = intent.getStringExtra(IMAGE_DETAILS_URL)
        // If no image loader is returned, the load is skipped and the view stays empty.
        ImageLoaderUtil.getImageLoader()?.loadImageView(this, imageDetailsUrl, photo_view)
        iv_nav_bar_back.setOnClickListener { finish() }

    }

    companion object {
        private const val IMAGE_DETAILS_URL = "image_details_url"

        fun toImageDetailsActivity(context: Context, url: String) {
            val intent = Intent(context, ImageDetailsActivity::class.java)
            intent.putExtra(IMAGE_DETAILS_URL, url)
            context.startActivity(intent)
        }
    }
}
