// Stand-in of MPAndroidChart's IAxisValueFormatter (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns a position on an axis into its label. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
