/*
 * Stand-in for MPAndroidChart's LegendEntry (com.github.PhilJay:MPAndroidChart).
 */
package com.github.mikephil.charting.components;

public class LegendEntry {

    public LegendEntry() {
    }
}
