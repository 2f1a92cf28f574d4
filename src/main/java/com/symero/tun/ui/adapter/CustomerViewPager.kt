package com.symero.tun.ui.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that never handles touch events, so pages cannot be swiped.
 */
class CustomerViewPager : ViewPager {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Both touch hooks return false, so swipes never move pages. Pages change only when set from
     * code.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return false
    }
}
