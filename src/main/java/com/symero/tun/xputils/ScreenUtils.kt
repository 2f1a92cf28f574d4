package com.symero.tun.xputils

import android.content.Context

object ScreenUtils {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dip2px(mContext: Context, dpValue: Float): Int {
        val scale: Float = mContext.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative input, e.g.
        // 10dp at density 2.75 gives 27.5 + 0.5, which is 28px.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dip(mContext: Context, pxValue: Float): Int {
        val scale: Float = mContext.resources.displayMetrics.density
        // Same rounding in reverse: 28px at density 2.75 gives about 10.18 + 0.5, which truncates
        // to 10dp.
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * px 转成 sp，供 setTextSize(Float) 使用
     */
    fun px2sp(mContext: Context, pxValue: Int): Float {
        return pxValue / mContext.resources.displayMetrics.scaledDensity
    }
}
