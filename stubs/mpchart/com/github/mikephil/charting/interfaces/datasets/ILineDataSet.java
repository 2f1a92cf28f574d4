/*
 * Stand-in for MPAndroidChart's ILineDataSet (com.github.PhilJay:MPAndroidChart); LineDataSet is
 * its one implementation.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {

    int getEntryCount();
}
