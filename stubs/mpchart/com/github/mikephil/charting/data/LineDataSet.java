/*
 * Stand-in for MPAndroidChart's LineDataSet (com.github.PhilJay:MPAndroidChart): a line over a
 * list of entries. It keeps the given list itself, so the caller's later changes to it show after
 * LineData.notifyDataChanged().
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private boolean drawValues = true;
    private boolean drawCircles = true;

    /** yVals and label may be null. */
    public LineDataSet(List<Entry> yVals, String label) {
        entries = yVals != null ? yVals : new ArrayList<Entry>();
    }

    public List<Entry> getEntries() {
        return entries;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }
}
