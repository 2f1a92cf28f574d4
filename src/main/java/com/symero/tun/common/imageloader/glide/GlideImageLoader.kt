/*
 * Implements ImageLoader on top of Glide: each load method builds RequestOptions for size, crop,
 * placeholder, error image, priority, caching or a circle or rounded transform, then starts a
 * request bound to the given context and delivers the result into the view. Every load method
 * force-unwraps context and imageView, so a null for either throws NullPointerException before any
 * request starts, while a null path is handed to Glide unchanged. Loads are asynchronous and
 * return before the image appears. The two clearing methods act on the Glide instance obtained
 * from the context, not on any state of this class.
 */
package com.symero.tun.common.imageloader.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.symero.tun.common.imageloader.ImageLoader
import com.symero.tun.common.imageloader.glide.transform.GlideCircleTransform
import com.symero.tun.common.imageloader.glide.transform.GlideRoundTransform

class GlideImageLoader : ImageLoader {

    override fun loadImageView(context: Context?, path: String?, imageView: ImageView?) {
        Glide.with(context!!)
            .load(path)
            .into(imageView!!)
    }

    override fun loadImageViewSize(context: Context?, path: String?, width: Int, height: Int, imageView: ImageView?) {
        // override makes Glide decode at the given pixel size instead of the view's measured size;
        // for example, 200 and 100 produce a 200x100 target.
        val options = RequestOptions().override(width, height)
        Glide.with(context!!)
            .load(path)
            .apply(options)
            .into(imageView!!)
    }

    override fun loadImageViewLoading(context: Context?, path: String?, imageView: ImageView?, lodingImage: Int, errorImageView: Int) {
        // centerCrop fills the view and trims the overflow; the placeholder resource shows until
        // the load ends, and the error resource replaces it if the load fails.
        val options = RequestOptions().centerCrop().placeholder(lodingImage).error(errorImageView)
        Glide.with(context!!)
            .load(path)
            .apply(options)
            .into(imageView!!)
    }

    override fun loadImageViewLoadingSize(context: Context?, path: String?, width: Int, height: Int, imageView: ImageView?, lodingImage: Int, errorImageView: Int) {
        val options = RequestOptions().override(width, height).placeholder(lodingImage).error(errorImageView)
        Glide.with(context!!)
            .load(path)
            .apply(options)
            .into(imageView!!)
    }

    override fun loadImageViewSkipCache(context: Context?, path: String?, imageView: ImageView?) {
        // With the memory cache skipped and disk caching off, nothing is read from or written to
        // either cache, so each call fetches path again.
        val options = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(context!!)
            .load(path)
            .apply(options)
            .into(imageView!!)
    }

    override fun loadImageViewThumbnail(context: Context?, path: String?, imageView: ImageView?, sizeMultiplier: Float) {
        // Glide first shows a copy at sizeMultiplier of the full size, e.g. 0.1f gives a
        // tenth-size preview, until the full image arrives.
        Glide.with(context!!)
            .load(path)
            .thumbnail(sizeMultiplier)
            .into(imageView!!)
    }

    override fun loadImageViewCrop(context: Context?, path: String?, imageView: ImageView?, type: ImageView.ScaleType?) {
        val options = RequestOptions()
        // Only these three scale types map to a Glide option; any other, including null, leaves
        // the options empty, so the load behaves like loadImageView.
        when (type) {
            ImageView.ScaleType.CENTER_CROP -> options.centerCrop()
            ImageView.ScaleType.CENTER_INSIDE -> options.centerInside()
            ImageView.ScaleType.FIT_CENTER -> options.fitCenter()
            else -> {
            }
        }
        Glide.with(context!!)
            .load(path)
            .apply(options)
            .into(imageView!!)
    }

    override fun loadImageViewCircleCrop(context: Context?, path: String?, imageView: ImageView?) {
        // dontAnimate drops the fade-in; skipMemoryCache(false) and AUTOMATIC keep both caches in
        // use.
        val options = RequestOptions()
            .centerCrop()
            .priority(Priority.HIGH)
            .transform(GlideCircleTransform())
            .dontAnimate()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context!!)
            .load(path)
            .apply(options)
            .into(imageView!!)
    }

    override fun loadImageViewCircleCropSkipCache(context: Context?, path: String?, imageView: ImageView?, lodingImage: Int, errorImageView: Int) {
        // Unlike the other circle loads, this one bypasses both caches, so the cropped image is
        // rebuilt from path on every call.
        val options = RequestOptions()
            .centerCrop()
            .placeholder(lodingImage)
            .error(errorImageView)
            .priority(Priority.HIGH)
            .transform(GlideCircleTransform())
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(context!!)
            .load(path)
            .apply(options)
            .into(imageView!!)
    }

    override fun loadImageViewCircleCrop(context: Context?, path: String?, imageView: ImageView?, lodingImage: Int, errorImageView: Int) {
        // Keeps Glide's default caching and fade-in, unlike the three-argument circle load.
        val options = RequestOptions()
            .centerCrop()
            .placeholder(lodingImage)
            .error(errorImageView)
            .priority(Priority.HIGH)
            .transform(GlideCircleTransform())
        Glide.with(context!!)
            .load(path)
            .apply(options)
            .into(imageView!!)
    }

    override fun loadImageViewCircleCrop(context: Context?, path: String?, imageView: ImageView?, placeholder: Drawable?, errorImageView: Int) {
        // Takes the placeholder as a Drawable rather than a resource id; dontAnimate lets the
        // loaded image replace it without a fade.
        val options = RequestOptions()
            .centerCrop()
            .placeholder(placeholder)
            .error(errorImageView)
            .priority(Priority.HIGH)
            .dontAnimate()
            .skipMemoryCache(false)
            .transform(GlideCircleTransform())
        Glide.with(context!!)
            .load(path)
            .apply(options)
            .into(imageView!!)
    }

    override fun loadImageViewRoundConnor(context: Context?, path: String?, imageView: ImageView?, radius: Int) {
        // radius is converted to Float for GlideRoundTransform, so 8 becomes 8f.
        val options = RequestOptions().centerCrop().priority(Priority.HIGH).transform(GlideRoundTransform(radius.toFloat()))
        Glide.with(context!!)
            .load(path)
            .apply(options)
            .into(imageView!!)
    }

    override fun loadImageViewRoundConnor(context: Context?, path: String?, imageView: ImageView?, lodingImage: Int, errorImageView: Int, radius: Int) {
        val options = RequestOptions().centerCrop().placeholder(lodingImage).error(errorImageView).priority(Priority.HIGH).transform(GlideRoundTransform(radius.toFloat()))
        Glide.with(context!!)
            .load(path)
            .apply(options)
            .into(imageView!!)
    }

    override fun guideClearDiskCache(context: Context?) {
        // clearDiskCache must not run on the main thread
        object : Thread() {
            override fun run() {
                super.run()
                Glide.get(context!!).clearDiskCache()
            }
        }.start()
    }

    override fun guideClearMemory(context: Context?) {
        // Runs on the caller's thread, which Glide requires to be the main thread, unlike the disk
        // clear above.
        Glide.get(context!!).clearMemory()
    }


}
