// Stand-in of MPAndroidChart's XAxis (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.components;

/** The x axis; the stand-in draws its labels below the chart. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
