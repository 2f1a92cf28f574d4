/*
 * Stand-in for MPAndroidChart's ColorTemplate (com.github.PhilJay:MPAndroidChart).
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Only getHoloBlue of the library's colors.
 */
public class ColorTemplate {

    private ColorTemplate() {
    }

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
