// Stand-in of MPAndroidChart's BarChart view (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Draws each entry as a bar centred on its x value, from the axis bottom (or 0) to its y value. */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    /** Widens the x range by half a bar on each end so the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        invalidate();
    }

    @Override
    protected float xRangePadding() {
        return fitBars ? mData.getBarWidth() / 2f : 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        float base = yPx(Math.max(mYMin, 0f));
        mPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                mPaint.setColor(set.getColor(i));
                float top = yPx(e.getY());
                canvas.drawRect(xPx(e.getX() - half), Math.min(top, base), xPx(e.getX() + half), Math.max(top, base), mPaint);
            }
        }
    }
}
