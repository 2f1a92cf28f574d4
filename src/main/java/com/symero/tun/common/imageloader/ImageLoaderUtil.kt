/*
 * Lazily creates one shared GlideImageLoader, guarded by double-checked locking on the class
 * object.
 */
package com.symero.tun.common.imageloader

import com.symero.tun.common.imageloader.glide.GlideImageLoader

object ImageLoaderUtil {

    private var mImageLoader: GlideImageLoader? = null

    @JvmStatic
    fun getImageLoader(): GlideImageLoader? {
            // The outer check skips locking once the loader exists; the inner one stops two
            // threads that both saw null from creating two loaders.
            if (mImageLoader == null) {
                synchronized(ImageLoaderUtil::class.java) {
                    if (mImageLoader == null) {
                        mImageLoader = GlideImageLoader()
                    }
                }
            }
            return mImageLoader
        }
}
