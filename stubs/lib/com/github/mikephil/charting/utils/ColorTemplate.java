// Stand-in of MPAndroidChart's ColorTemplate (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made colour lists for data sets. */
public class ColorTemplate {
    /** Green, amber, red and blue of the Material palette. */
    public static final int[] MATERIAL_COLORS = {
            Color.rgb(76, 175, 80), Color.rgb(255, 193, 7), Color.rgb(244, 67, 54), Color.rgb(33, 150, 243)
    };
}
