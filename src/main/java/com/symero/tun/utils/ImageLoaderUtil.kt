/*
 * Lazily creates one shared GlideImageLoader on first access and returns that same instance on
 * later calls.
 */
package com.symero.tun.utils

import com.symero.tun.common.imageloader.glide.GlideImageLoader

object ImageLoaderUtil {
    private var mImageLoader: GlideImageLoader? = null

    @JvmStatic
    val imageLoader: GlideImageLoader?
        get() {
            if (mImageLoader == null) {
                synchronized(ImageLoaderUtil::class.java) {
                    // Checked again inside the lock so two threads that both passed the first test
                    // create only one instance.
                    if (mImageLoader == null) {
                        mImageLoader = GlideImageLoader()
                    }
                }
            }
            return mImageLoader
        }

}
