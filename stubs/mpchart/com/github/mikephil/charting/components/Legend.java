/*
 * Stand-in for MPAndroidChart's Legend (com.github.PhilJay:MPAndroidChart); the callers give it
 * no entries or turn it off, so the stand-in chart draws no legend.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {

    private List<LegendEntry> custom = new ArrayList<>();

    public void setCustom(List<LegendEntry> entries) {
        custom = entries;
    }
}
