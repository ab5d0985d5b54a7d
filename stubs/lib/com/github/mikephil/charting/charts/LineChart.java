// Stand-in of MPAndroidChart's LineChart view (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Draws each data set as a straight-segment line, its area filled below when asked. */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            int n = set.getEntryCount();
            if (n == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    line.moveTo(xPx(e.getX()), yPx(e.getY()));
                } else {
                    line.lineTo(xPx(e.getX()), yPx(e.getY()));
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xPx(set.getEntryForIndex(n - 1).getX()), mContent.bottom);
                fill.lineTo(xPx(set.getEntryForIndex(0).getX()), mContent.bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(100);
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            // The stroke width is fixed at 1.5 dp in this stub, whereas MPAndroidChart takes it
            // from each data set's line width.
            mPaint.setStrokeWidth(dp(1.5f));
            mPaint.setColor(set.getColor());
            canvas.drawPath(line, mPaint);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < n; i++) {
                    Entry e = set.getEntryForIndex(i);
                    mPaint.setColor(set.getCircleColor());
                    // Both circle radii are fixed here, whereas MPAndroidChart uses the data set's
                    // circle radius and hole radius.
                    canvas.drawCircle(xPx(e.getX()), yPx(e.getY()), dp(3), mPaint);
                    mPaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(xPx(e.getX()), yPx(e.getY()), dp(1.5f), mPaint);
                }
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
    }
}
