package com.symero.tun.ui.widget.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height is derived from its width in a 366:700 ratio and whose drawing is
 * clipped to rounded corners. onMeasure stores both sizes in fields, and onDraw reads those fields
 * to build the clip path. Clipping therefore relies on a measure pass having run first.
 */
public class BannerImageView extends AppCompatImageView {
    private int defaultHeight;
    private int defaultWidth;
    /**
     * Corner radius in raw pixels.
     */
    private int round = 10;

    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        defaultWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Integer math truncates: width 700 gives 366, and width 1080 gives 395280 / 700 = 564.
        defaultHeight = defaultWidth * 366 / 700;
        // The height spec is ignored entirely.
        this.setMeasuredDimension(defaultWidth, defaultHeight);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping is skipped when the view is not larger than the radius, so the corner curves
        // cannot overlap.
        if(defaultWidth >= round && defaultHeight > round){
            Path path = new Path();
            path.moveTo(round, 0);
            path.lineTo(defaultWidth - round, 0);
            // Each quadTo uses the corner point as control, bending from (w - r, 0) to (w, r) to
            // round that corner.
            path.quadTo(defaultWidth, 0, defaultWidth, round);

            path.lineTo(defaultWidth, defaultHeight -round);
            path.quadTo(defaultWidth, defaultHeight, defaultWidth - round, defaultHeight);

            path.lineTo(round, defaultHeight);
            path.quadTo(0, defaultHeight, 0, defaultHeight - round);

            path.lineTo(0, round);
            path.quadTo(0, 0, round, 0);
            // The clip is set before super.onDraw, so image pixels outside the rounded outline are
            // not drawn.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
