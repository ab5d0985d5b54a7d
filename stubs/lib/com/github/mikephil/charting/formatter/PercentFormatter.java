// Stand-in of MPAndroidChart's PercentFormatter (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/** Writes a value with one decimal and a percent sign. */
public class PercentFormatter implements IValueFormatter {
    private final DecimalFormat format = new DecimalFormat("0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return format.format(value) + " %";
    }
}
