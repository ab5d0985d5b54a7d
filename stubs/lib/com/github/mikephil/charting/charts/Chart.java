// Stand-in of MPAndroidChart's Chart base view (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A plain chart view: it keeps the data it is given (getData() gives it back) and draws it plainly,
 * with a legend line below when the legend is on. No animation, no touch handling.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;
    private boolean touchEnabled = true;
    private boolean drawMarkers = true;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Redraws after the data changed. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The description is only kept here; this stub never draws it, while MPAndroidChart draws an
     * enabled description's text in a corner of the chart.
     */
    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawMarkers(boolean enabled) {
        // The flag is only kept; this stub never highlights or draws markers, while MPAndroidChart
        // draws its marker over a highlighted entry.
        drawMarkers = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Extra room around the drawing, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    /** The stand-in does not animate; it draws the whole data at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        // Both durations are ignored and the chart redraws whole at once, while MPAndroidChart
        // animates each axis over its given time.
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float legendHeight = legend.isEnabled() ? dp(Math.max(legend.getFormSize(), legend.getTextSize())) + dp(8) : 0f;
        RectF area = new RectF(getPaddingLeft() + dp(extraLeft), getPaddingTop() + dp(extraTop),
                getWidth() - getPaddingRight() - dp(extraRight),
                getHeight() - getPaddingBottom() - dp(extraBottom) - legendHeight);
        mViewPortHandler.setContentRect(area.left, area.top, area.right, area.bottom);
        drawChart(canvas, area);
        if (legend.isEnabled()) {
            drawLegend(canvas, area.left, area.bottom + legendHeight);
        }
    }

    /** Draws the data into the area left by the offsets and the legend. */
    protected abstract void drawChart(Canvas canvas, RectF area);

    private void drawLegend(Canvas canvas, float left, float baseline) {
        float form = dp(legend.getFormSize());
        mPaint.setTextSize(dp(legend.getTextSize()));
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        float x = left;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2, baseline - form / 2, form / 2, mPaint);
            } else if (legend.getForm() != Legend.LegendForm.NONE && legend.getForm() != Legend.LegendForm.EMPTY) {
                canvas.drawRect(x, baseline - form, x + form, baseline, mPaint);
            }
            x += form + dp(4);
            String label = set.getLabel() == null ? "" : set.getLabel();
            mPaint.setColor(Color.BLACK);
            canvas.drawText(label, x, baseline, mPaint);
            x += mPaint.measureText(label) + dp(12);
        }
    }
}
