/*
 * Stand-in for MPAndroidChart's AxisBase (com.github.PhilJay:MPAndroidChart): an axis' range,
 * lines and limit lines, drawn by LineChart. Without a set maximum or minimum the axis spans
 * the data.
 */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    private float axisMaximum = Float.NaN;
    private float axisMinimum = Float.NaN;
    private boolean granularityEnabled;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private DashPathEffect gridDashPathEffect;
    private final List<LimitLine> limitLines = new ArrayList<>();

    /** NaN until set. */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** NaN until set. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** When enabled, labels are at least 1 apart. */
    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /** null for solid grid lines. */
    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
