// Stand-in of AChartEngine's XYSeriesRenderer (org.achartengine), own code written from the app's callers.
package org.achartengine.renderer;

import android.graphics.Color;

/** How one series is drawn: its colour. */
public class XYSeriesRenderer {
    private int color = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
