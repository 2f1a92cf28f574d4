/*
 * A Glide bitmap transformation that centre-crops to the requested size and rounds the corners.
 * The radius is given in dp and is converted to pixels each time a bitmap is transformed.
 */
package com.symero.tun.common.imageloader.glide.transform

import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Centre-crops the image to the target size and rounds its corners by radius dp.
 */
class GlideRoundTransform(private val radius: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // Converts dp to px with the system display density and truncates: radius 5 at density
        // 2.75 gives 13.75, so 13 px.
        val px = (radius * Resources.getSystem().displayMetrics.density).toInt()
        return TransformationUtils.roundedCorners(pool, cropped, px)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(CHARSET))
        // The radius's four float bytes follow the ID, so different radii get different cache
        // keys, in line with equals and hashCode.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array())
    }

    override fun equals(other: Any?): Boolean = other is GlideRoundTransform && other.radius == radius

    override fun hashCode(): Int = ID.hashCode() * 31 + radius.hashCode()

    companion object {
        private const val ID = "com.symero.tun.common.imageloader.glide.transform.GlideRoundTransform"
    }
}
