/*
 * Stand-in for MPAndroidChart's Description (com.github.PhilJay:MPAndroidChart); the stand-in
 * chart has no description text to draw.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
