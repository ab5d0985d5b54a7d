// Stand-in of MPAndroidChart's BarLineChartBase (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;

/**
 * A chart with an x axis and y axes: draws the left axis labels, the x labels below, the grid and
 * the axis line, then lets the subclass draw the data between the value range's ends.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final DecimalFormat numberFormat = new DecimalFormat("0.##");
    private boolean pinchZoom;
    protected float mXMin;
    protected float mXMax;
    protected float mYMin;
    protected float mYMax;
    protected RectF mContent;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** Kept for the callers' settings; the stand-in draws the left axis only. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * The flag is only kept; this stub has no touch zooming, while MPAndroidChart with pinch zoom
     * on scales both axes together on a pinch.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Room added on both ends of the x range, in x units. */
    protected float xRangePadding() {
        return 0f;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        mXMin = mData.getXMin() - xRangePadding();
        mXMax = mData.getXMax() + xRangePadding();
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1f;
        }
        Float fixedMin = axisLeft.getAxisMinimum();
        mYMin = fixedMin != null ? fixedMin : mData.getYMin();
        mYMax = Math.max(mData.getYMax(), mYMin);
        float range = mYMax > mYMin ? mYMax - mYMin : 1f;
        mYMax = mYMax + range * axisLeft.getSpaceTop() / 100f;
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
        }

        mPaint.setTextSize(dp(10));
        float textHeight = mPaint.getTextSize();
        mContent = new RectF(area.left + mPaint.measureText(label(axisLeft, mYMax)) + dp(4),
                area.top + textHeight / 2, area.right, area.bottom - textHeight - dp(4));
        mViewPortHandler.setContentRect(mContent.left, mContent.top, mContent.right, mContent.bottom);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(dp(0.5f));
        // Labels fall at equal steps across the padded range, so mYMin 0, mYMax 110 and 6 labels
        // give 0, 22, 44, 66, 88, 110; MPAndroidChart instead rounds the step to a round number.
        int yCount = Math.max(2, axisLeft.getLabelCount());
        for (int i = 0; i < yCount; i++) {
            float v = mYMin + (mYMax - mYMin) * i / (yCount - 1);
            float py = yPx(v);
            if (axisLeft.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(mContent.left, py, mContent.right, py, mPaint);
            }
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(axisLeft, v), mContent.left - dp(2), py + textHeight / 3, mPaint);
        }

        float step = (mXMax - mXMin) / Math.max(1, xAxis.getLabelCount());
        float first = mXMin;
        float g = xAxis.getGranularity();
        if (g > 0) {
            step = (float) Math.ceil(step / g) * g;
            first = (float) Math.ceil(mXMin / g) * g;
        }
        // X labels go only below the content here, while MPAndroidChart puts the x axis at the top
        // by default and follows the position set on it.
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (float v = first; v <= mXMax; v += step) {
            float px = xPx(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(px, mContent.top, px, mContent.bottom, mPaint);
            }
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(label(xAxis, v), px, mContent.bottom + textHeight + dp(2), mPaint);
        }
        if (xAxis.getAxisLineWidth() > 0) {
            mPaint.setColor(Color.GRAY);
            mPaint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        }
        drawData(canvas);
    }

    /** Draws the data sets inside mContent. */
    protected abstract void drawData(Canvas canvas);

    protected float xPx(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    protected float yPx(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    private String label(AxisBase axis, float value) {
        if (axis.getValueFormatter() != null) {
            return axis.getValueFormatter().getFormattedValue(value, axis);
        }
        return numberFormat.format(value);
    }
}
