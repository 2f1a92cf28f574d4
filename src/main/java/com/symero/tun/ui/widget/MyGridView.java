/*
 * Grid view that measures its height with the largest size an AT_MOST spec can carry, so every row
 * is laid out, then writes that full height into its own layout params so it can sit in a
 * scrolling parent at full size.
 */
package com.symero.tun.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 可嵌套在 ScrollView 中，高度随内容展开
 */
public class MyGridView extends GridView{

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // MEASURED_SIZE_MASK is the largest size a measure spec can hold, so AT_MOST with it lets
        // GridView report the height of all its rows instead of a bounded one.
        int expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

        android.view.ViewGroup.LayoutParams params = getLayoutParams();
        // The incoming height spec is ignored, and the measured content height is stored as the
        // requested height.
        params.height = getMeasuredHeight();
    }
}
