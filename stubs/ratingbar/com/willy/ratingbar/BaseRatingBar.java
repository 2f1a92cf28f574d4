/*
 * Stand-in for SimpleRatingBar's BaseRatingBar (com.github.ome450901:SimpleRatingBar): a row of
 * five stars; touching or dragging over it sets the rating to the star under the finger (at
 * least one) and tells the listener.
 */
package com.willy.ratingbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lays out five path-drawn stars and sets a whole-star rating from touch. Unlike the library's
 * BaseRatingBar, it reads none of the srb_ layout attributes (star count, size, step, drawables,
 * initial rating) and has no setRating.
 */
public class BaseRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private static final int NUM_STARS = 5;

    private float rating;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        int margin = size / 8;
        for (int i = 0; i < NUM_STARS; i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(new Star(context, i), params);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public float getRating() {
        return rating;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            int stars = 1;
            for (int i = 0; i < getChildCount(); i++) {
                if (event.getX() > getChildAt(i).getLeft()) stars = i + 1;
            }
            if (stars != rating) {
                rating = stars;
                for (int i = 0; i < getChildCount(); i++) getChildAt(i).invalidate();
                if (listener != null) listener.onRatingChange(this, rating, true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** One star, filled while it is within the rating. */
    private class Star extends View {
        private final int index;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Star(Context context, int index) {
            super(context);
            this.index = index;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f, outer = Math.min(cx, cy), inner = outer * 0.4f;
            path.reset();
            for (int i = 0; i < 10; i++) {
                double a = Math.PI / 5 * i - Math.PI / 2;
                float r = i % 2 == 0 ? outer : inner;
                float x = cx + (float) (r * Math.cos(a)), y = cy + (float) (r * Math.sin(a));
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            path.close();
            boolean filled = index < rating;
            paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(outer / 8);
            paint.setColor(filled ? Color.rgb(0xFF, 0xB3, 0x00) : Color.GRAY);
            canvas.drawPath(path, paint);
        }
    }
}
