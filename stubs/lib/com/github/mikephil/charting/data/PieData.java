// Stand-in of MPAndroidChart's PieData (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.data;

import java.util.Collections;

/** The single slice set of a pie chart. */
public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    /** Sum of the slices' values. */
    public float getYValueSum() {
        float sum = 0f;
        PieDataSet set = getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += set.getEntryForIndex(i).getValue();
        }
        return sum;
    }
}
