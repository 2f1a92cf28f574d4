/*
 * ViewPager whose height follows the page at currentIndex and whose swiping can be switched off.
 * Callers register page views by adapter position with setViewForPosition. onMeasure measures the
 * registered page at currentIndex with unbounded height and pins the pager to exactly that height.
 * resetHeight changes currentIndex and applies the last measured height. When the page set is
 * replaced, the map must be cleared with childranViewClear so old pages no longer drive the size.
 */
package com.symero.tun.ui.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AdaptiveNavViewPager extends ViewPager{

    private int height = 0;
    private int currentIndex;

    /**
     * Keyed by adapter position, and lookups are by key.
     */
    private HashMap<Integer, View> mChildrenViews = new LinkedHashMap<Integer, View>();

    public AdaptiveNavViewPager(Context context) {
        super(context);
    }

    public AdaptiveNavViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isSlidingEnable = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When sliding is off, both touch and intercept return false, so the pager neither
        // consumes drags nor takes them from its children.
        return isSlidingEnable && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSlidingEnable && super.onInterceptTouchEvent(event);
    }

    public void setSlidingEnable(boolean slidingEnable) {
        this.isSlidingEnable = slidingEnable;
    }

    @Override
    public void setCurrentItem(int item) {
        // The one-argument overload always jumps without animation.
        super.setCurrentItem(item, false);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only remeasures when the map holds more entries than currentIndex; otherwise the height
        // from the previous pass is kept.
        if (mChildrenViews.size() > currentIndex) {
            View child = mChildrenViews.get(currentIndex);
            // UNSPECIFIED lets the page report its natural height; a page wanting 400 px gives
            // height 400.
            child.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = child.getMeasuredHeight();
        }
        // With no registered pages, the parent's spec passes through unchanged; otherwise the
        // pager is forced to exactly the page height.
        heightMeasureSpec = mChildrenViews.size() == 0 ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Uses height from the last onMeasure; setLayoutParams requests a new layout, and that next
     * measure pass picks up the new currentIndex.
     */
    public void resetHeight(int current) {
        currentIndex = current;
        if (mChildrenViews.size() > current) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        height);
            } else {
                params.height=height;
            }
            setLayoutParams(params);
        }
    }
    public void setViewForPosition(View view, int position) {
        mChildrenViews.put(position, view);
    }

    public void childranViewClear(){
        mChildrenViews.clear();
    }
}
