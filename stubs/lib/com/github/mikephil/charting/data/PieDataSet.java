// Stand-in of MPAndroidChart's PieDataSet (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.data;

import java.util.List;

/** The slices of a pie with the gap between them. */
public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    /** Gap between two slices, in dp. */
    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** How far a highlighted slice moves out, in dp (the stand-in highlights none). */
    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
