// Stand-in of MPAndroidChart's ViewPortHandler (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The area of the chart view that the data is drawn in. */
public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public void setContentRect(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
    }

    public RectF getContentRect() {
        return contentRect;
    }
}
