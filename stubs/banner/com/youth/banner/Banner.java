/*
 * Stand-in for youth Banner's Banner view (io.github.youth5201314:banner): the served 2.x view is
 * generic, which Kotlin's findViewById<Banner> can't name. A ViewPager2 that pages through the
 * adapter's pages (which must fill it: match_parent).
 */
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.youth.banner.adapter.BannerAdapter;

public class Banner extends FrameLayout {

    private final ViewPager2 viewPager;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setAdapter(BannerAdapter<?, ?> adapter) {
        viewPager.setAdapter(adapter);
        return this;
    }
}
