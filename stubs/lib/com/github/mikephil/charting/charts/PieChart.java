// Stand-in of MPAndroidChart's PieChart view (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Draws the slices as arcs over maxAngle degrees from rotationAngle (clockwise from 3 o'clock),
 * then the transparent circle, the hole and the centre text.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private float centerTextOffsetX;
    private float centerTextOffsetY;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private float maxAngle = 360f;
    private float rotationAngle = 270f;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        // Only stored: this stub never reads it, while MPAndroidChart shows slice values as
        // percentages when it is set.
        usePercentValues = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    /** Centre text size, in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    /** Moves the centre text, in dp. */
    public void setCenterTextOffset(float x, float y) {
        centerTextOffsetX = x;
        centerTextOffsetY = y;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Radius of the see-through ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        // Only stored: this stub has no touch handling, so the pie never rotates on touch as it
        // does in MPAndroidChart.
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        // Only stored: this stub highlights no slice on a tap, unlike MPAndroidChart.
        highlightPerTap = enabled;
    }

    /** Degrees the whole pie spans (180 draws a half pie). */
    public void setMaxAngle(float angle) {
        maxAngle = angle;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    /** Slice label size, in dp. */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        float cx = area.centerX();
        float cy = area.centerY();
        float r = Math.min(area.width(), area.height()) / 2f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        PieDataSet set = mData.getDataSetByIndex(0);
        float sum = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float v = set.getEntryForIndex(i).getValue();
            if (v > 0) {
                sum += v;
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; sum > 0 && i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            if (!(e.getValue() > 0)) {
                continue;
            }
            float sweep = e.getValue() / sum * maxAngle;
            mPaint.setColor(set.getColor(i));
            // Slices touch with no gap because the set's slice space is not read, and no value
            // text is drawn, unlike MPAndroidChart.
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            String label = e.getLabel();
            if (label != null && label.length() > 0) {
                double mid = Math.toRadians(angle + sweep / 2);
                mPaint.setColor(entryLabelColor);
                mPaint.setTextSize(dp(entryLabelTextSize));
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, cx + (float) Math.cos(mid) * r * 0.75f, cy + (float) Math.sin(mid) * r * 0.75f, mPaint);
            }
            angle += sweep;
        }
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                mPaint.setColor(transparentCircleColor);
                mPaint.setAlpha(transparentCircleAlpha);
                canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, mPaint);
            }
            mPaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, mPaint);
        }
        if (drawCenterText && centerText.length() > 0) {
            mPaint.setColor(centerTextColor);
            mPaint.setTextSize(dp(centerTextSize));
            mPaint.setTextAlign(Paint.Align.CENTER);
            // This is a single drawText call, so line breaks in the centre text are not laid out
            // as MPAndroidChart lays them out.
            canvas.drawText(centerText.toString(), cx + dp(centerTextOffsetX), cy + dp(centerTextOffsetY), mPaint);
        }
    }
}
