// Stand-in of MPAndroidChart's IBarDataSet (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/** A bar data set as the bar chart draws it. */
public interface IBarDataSet extends IDataSet<BarEntry> {
}
