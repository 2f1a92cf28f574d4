package com.symero.tun.common.imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * All parameters are nullable, but the Glide implementation throws NullPointerException on a null
 * context or imageView, so callers must pass both. Width and height are sizes in pixels. Resource
 * ids name the placeholder shown while loading and the image shown when loading fails. The
 * SkipCache variants bypass both memory and disk caches, so every call loads path again. The
 * loadImageViewCircleCrop overloads differ only in the placeholder type. A null placeholder can
 * only match the Drawable overload, since Int is not nullable. guideClearMemory has to run on the
 * main thread. guideClearDiskCache can be called from any thread because it clears on its own
 * thread.
 */
interface ImageLoader {
    /**
     * 加载网络图片
     *
     * @param path 路径
     * @param imageView View
     */
    fun loadImageView(context: Context?, path: String?, imageView: ImageView?)


    /**
     * 加载网络图片
     *
     * @param path 路径
     * @param width 宽度
     * @param height 高度
     * @param imageView View
     */
    fun loadImageViewSize(context: Context?, path: String?, width: Int, height: Int, imageView: ImageView?)

    /**
     * 加载网络图片(居中裁剪)并加正在加载中以及图片加载错误图片
     *
     * @param path 路径
     * @param imageView View
     * @param lodingImage 正在加载中图片id
     * @param errorImageView 加载图片异常展示图片id
     */
    fun loadImageViewLoading(context: Context?, path: String?, imageView: ImageView?, lodingImage: Int, errorImageView: Int)

    /**
     * 加载网络图片固定大小并加正在加载中以及图片加载错误图片
     *
     * @param path 路径
     * @param width 宽度
     * @param height 高度
     * @param imageView View
     * @param lodingImage 正在加载中图片id
     * @param errorImageView 加载图片异常展示图片id
     */
    fun loadImageViewLoadingSize(context: Context?, path: String?, width: Int, height: Int, imageView: ImageView?, lodingImage: Int, errorImageView: Int)

    /**
     * 加载网络图片，不使用缓存
     *
     * @param path 路径
     * @param imageView View
     */
    fun loadImageViewSkipCache(context: Context?, path: String?, imageView: ImageView?)

    /**
     * 加载网络图片
     *
     * @param path 路径
     * @param sizeMultiplier 元数据的百分比
     * @param imageView View
     */
    fun loadImageViewThumbnail(context: Context?, path: String?, imageView: ImageView?, sizeMultiplier: Float)


    /**
     * ScaleType加载网络图片
     */
    fun loadImageViewCrop(context: Context?, path: String?, imageView: ImageView?, type: ImageView.ScaleType?)


    /**
     * 裁切图片(圆形)
     *
     * @param path 路径
     * @param imageView View
     */
    fun loadImageViewCircleCrop(context: Context?, path: String?, imageView: ImageView?)

    /**
     * 裁切图片(圆形)，不使用缓存
     *
     * @param path 路径
     * @param imageView View
     * @param lodingImage 正在加载中图片id
     * @param errorImageView 加载图片异常展示图片id
     */
    fun loadImageViewCircleCropSkipCache(context: Context?, path: String?, imageView: ImageView?, lodingImage: Int, errorImageView: Int)

    /**
     * 加载圆形并加正在加载中以及图片加载错误图片
     *
     * @param path 路径
     * @param imageView View
     */
    fun loadImageViewCircleCrop(context: Context?, path: String?, imageView: ImageView?, lodingImage: Int, errorImageView: Int)

    /**
     * 加载圆形并加正在加载中以及图片加载错误图片
     *
     * @param path 路径
     * @param imageView View
     * @param placeholder 正在加载中图片
     */
    fun loadImageViewCircleCrop(context: Context?, path: String?, imageView: ImageView?, placeholder: Drawable?, errorImageView: Int)

    /**
     * 加载圆角矩形
     *
     * @param path 路径
     * @param imageView View
     * @param radius 设置圆角比例
     */
    fun loadImageViewRoundConnor(context: Context?, path: String?, imageView: ImageView?, radius: Int)

    /**
     * 加载圆角矩形并加正在加载中以及图片加载错误图片
     *
     * @param path 路径
     * @param lodingImage 正在加载中图片id
     * @param errorImageView 加载图片异常展示图片id
     * @param radius 设置圆角比例
     */
    fun loadImageViewRoundConnor(context: Context?, path: String?, imageView: ImageView?, lodingImage: Int, errorImageView: Int, radius: Int)

    /**
     * 根据上下文清除磁盘缓存
     *
     * @param context Context
     */
    fun guideClearDiskCache(context: Context?)

    /**
     * 根据上下文清除内存缓存
     *
     * @param context Context
     */
    fun guideClearMemory(context: Context?)

}
