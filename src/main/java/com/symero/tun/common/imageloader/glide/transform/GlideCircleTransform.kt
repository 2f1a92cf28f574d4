/*
 * A Glide bitmap transformation that centre-crops to the requested size, then cuts a circle out of
 * the crop. Both steps take their bitmaps from the given pool.
 */
package com.symero.tun.common.imageloader.glide.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Centre-crops the image to the target size and cuts it to a circle.
 */
class GlideCircleTransform : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return TransformationUtils.circleCrop(pool, cropped, outWidth, outHeight)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key holds only the fixed ID because the transformation has no parameters; equals and
        // hashCode agree with it, so all instances share one cache entry.
        messageDigest.update(ID.toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is GlideCircleTransform

    override fun hashCode(): Int = ID.hashCode()

    companion object {
        private const val ID = "com.symero.tun.common.imageloader.glide.transform.GlideCircleTransform"
    }
}
