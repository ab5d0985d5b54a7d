// Stand-in of MPAndroidChart's IDataSet (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** What a chart reads from a data set to draw it. */
public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    String getLabel();

    /** The colour of the data set (the first one when it has several). */
    int getColor();

    /** The colour at this index, the colours repeating. */
    int getColor(int index);

    void setDrawValues(boolean enabled);
}
