/*
 * Stand-in for MPAndroidChart's LineChart (com.github.PhilJay:MPAndroidChart): a view that draws
 * its LineData as lines over the enabled axes, grid and limit lines, showing at most the visible
 * x range from the x it was moved to. It has no gestures.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;
import java.util.Locale;

public class LineChart extends View {

    private static final int LABEL_COUNT = 5;

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private LineData data;
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private float visibleXRangeMaximum = Float.NaN;
    private float viewLowX = -Float.MAX_VALUE;
    private float phaseY = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The stand-in has no gestures to turn on or off. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
        invalidate();
    }

    /** Lets the lines grow from the bottom over durationMillis. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** null until set. */
    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Takes in changes of the data's entries. */
    public void notifyDataSetChanged() {
        if (data != null) data.notifyDataChanged();
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Scrolls so that the visible range starts at xValue, as far as the data reaches. */
    public void moveViewToX(float xValue) {
        viewLowX = xValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        paint.reset();
        paint.setAntiAlias(true);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float labelSpace = 30 * dp;
        float left = getPaddingLeft() + (axisLeft.isEnabled() ? labelSpace : 0);
        float right = getWidth() - getPaddingRight() - (axisRight.isEnabled() ? labelSpace : 0);
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float top = getPaddingTop() + (xAxis.isEnabled() && !xBottom ? 16 * dp : 8 * dp);
        float bottom = getHeight() - getPaddingBottom() - (xAxis.isEnabled() && xBottom ? 16 * dp : 8 * dp);
        if (right <= left || bottom <= top) return;

        float lowX = data.getXMin(), highX = data.getXMax();
        if (!Float.isNaN(visibleXRangeMaximum) && highX - lowX > visibleXRangeMaximum) {
            lowX = Math.max(data.getXMin(), Math.min(viewLowX, data.getXMax() - visibleXRangeMaximum));
            highX = lowX + visibleXRangeMaximum;
        }
        if (highX <= lowX) highX = lowX + 1;
        YAxis yAxis = axisLeft.isEnabled() || !axisRight.isEnabled() ? axisLeft : axisRight;
        // Uses the data's own bounds with no margin, unlike the library, whose YAxis by default
        // adds 10% of the range as space above and below.
        float yMin = Float.isNaN(yAxis.getAxisMinimum()) ? data.getYMin() : yAxis.getAxisMinimum();
        float yMax = Float.isNaN(yAxis.getAxisMaximum()) ? data.getYMax() : yAxis.getAxisMaximum();
        if (yMax <= yMin) yMax = yMin + 1;

        paint.setTextSize(10 * dp);
        float yStep = step(yAxis, yMax - yMin);
        for (float v = yMin; v <= yMax + yStep / 1000; v += yStep) {
            float y = bottom - (v - yMin) / (yMax - yMin) * (bottom - top);
            if (yAxis.isEnabled() && yAxis.isDrawGridLinesEnabled()) gridLine(canvas, yAxis, left, y, right, y, dp);
            for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
                if (!axis.isEnabled()) continue;
                paint.setColor(axis.getTextColor());
                paint.setTextAlign(axis == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(label(v, yStep), axis == axisLeft ? left - 4 * dp : right + 4 * dp, y + 4 * dp, paint);
            }
        }
        if (xAxis.isEnabled()) {
            float xStep = step(xAxis, highX - lowX);
            for (float v = lowX; v <= highX + xStep / 1000; v += xStep) {
                float x = left + (v - lowX) / (highX - lowX) * (right - left);
                if (xAxis.isDrawGridLinesEnabled()) gridLine(canvas, xAxis, x, top, x, bottom, dp);
                paint.setColor(xAxis.getTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label(v, xStep), x, xBottom ? bottom + 13 * dp : top - 4 * dp, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        paint.setPathEffect(null);
        paint.setColor(Color.GRAY);
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) canvas.drawLine(left, top, left, bottom, paint);
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) canvas.drawLine(right, top, right, bottom, paint);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = xBottom ? bottom : top;
            canvas.drawLine(left, y, right, y, paint);
        }
        for (LimitLine limit : yAxis.getLimitLines()) {
            float y = bottom - (limit.getLimit() - yMin) / (yMax - yMin) * (bottom - top);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(limit.getLineColor());
            paint.setStrokeWidth(limit.getLineWidth() * dp);
            paint.setPathEffect(limit.getDashPathEffect());
            path.reset();
            path.moveTo(left, y);
            path.lineTo(right, y);
            canvas.drawPath(path, paint);
            if (limit.getLabel() != null && !limit.getLabel().isEmpty()) {
                LimitLine.LimitLabelPosition p = limit.getLabelPosition();
                boolean atRight = p == LimitLine.LimitLabelPosition.RIGHT_TOP || p == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
                boolean atTop = p == LimitLine.LimitLabelPosition.LEFT_TOP || p == LimitLine.LimitLabelPosition.RIGHT_TOP;
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                paint.setColor(limit.getTextColor());
                paint.setTextSize(limit.getTextSize() * dp);
                paint.setTextAlign(atRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(limit.getLabel(), atRight ? right - 4 * dp : left + 4 * dp,
                        atTop ? y - 4 * dp : y + limit.getTextSize() * dp + 4 * dp, paint);
            }
        }

        // Neither description text nor legend is drawn here, though the library draws both by
        // default.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (ILineDataSet set : data.getDataSets()) {
            LineDataSet line = (LineDataSet) set;
            List<Entry> entries = line.getEntries();
            path.reset();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = left + (e.getX() - lowX) / (highX - lowX) * (right - left);
                // Scales only the height above yMin by phaseY, so lines rise from the bottom edge;
                // the library multiplies the y value itself, so lines grow from zero.
                float y = bottom - (e.getY() - yMin) * phaseY / (yMax - yMin) * (bottom - top);
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                if (line.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(line.getCircleColor());
                    canvas.drawCircle(x, y, 4 * dp, paint);
                }
                if (line.isDrawValuesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(data.getValueTextColor());
                    paint.setTextSize(9 * dp);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label(e.getY(), 0.1f), x, y - 6 * dp, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            // One dp wide, thinner than the library's default data set line width of 2.5 dp.
            paint.setStrokeWidth(dp);
            paint.setPathEffect(null);
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    private float step(AxisBase axis, float range) {
        // Splits the range into exactly five steps, with none of the library's rounding to round
        // intervals, so a range of 0 to 37 gives labels 7.4 apart.
        float step = range / LABEL_COUNT;
        // Rounds up to whole steps with a fixed granularity of 1; the library uses the axis'
        // settable granularity, which is 1 only by default.
        return axis.isGranularityEnabled() ? Math.max(1f, (float) Math.ceil(step)) : step;
    }

    private static String label(float value, float step) {
        return String.format(Locale.ROOT, step >= 1 ? "%.0f" : "%.1f", value);
    }

    private void gridLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2, float dp) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp / 2);
        // Light gray and half a dp wide, unlike the library's gray grid lines one dp wide.
        paint.setColor(Color.LTGRAY);
        paint.setPathEffect(axis.getGridDashPathEffect());
        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
    }
}
