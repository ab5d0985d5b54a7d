// Stand-in of AChartEngine's GraphicalView (org.achartengine), own code written from the app's callers.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.DecimalFormat;

/**
 * A plain chart view that keeps its dataset and renderer and draws them plainly: the chart title,
 * the axes with their labels, titles and grid, the series as lines (no bar type) or as bars side by
 * side, and a legend of the series titles.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final BarChart.Type barType;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat numberFormat = new DecimalFormat("0.##");
    private RectF content;

    /**
     * The view takes the dataset and renderer directly and has no touch handling, so it cannot pan
     * or zoom as AChartEngine's view does.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type barType) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.barType = barType;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All text is a fixed 11 dp, because the renderer's text sizes are never read, unlike
        // AChartEngine.
        float text = dp(11);
        paint.setTextSize(text);
        paint.setStyle(Paint.Style.FILL);
        float pad = dp(6);
        content = new RectF(pad + text * 2 + paint.measureText(label(renderer.getYAxisMax())), pad + text * 2,
                getWidth() - pad * 2, getHeight() - pad - text * 4);

        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, pad + text, paint);
        canvas.drawText(renderer.getXTitle(), content.centerX(), content.bottom + text * 2 + pad, paint);
        canvas.save();
        canvas.rotate(-90, pad + text, content.centerY());
        canvas.drawText(renderer.getYTitle(), pad + text, content.centerY(), paint);
        canvas.restore();

        int yCount = Math.max(1, renderer.getYLabels());
        for (int i = 0; i <= yCount; i++) {
            double v = renderer.getYAxisMin() + (renderer.getYAxisMax() - renderer.getYAxisMin()) * i / yCount;
            float py = yPx(v);
            if (renderer.isShowGrid()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(v), content.left - dp(3), py + text / 3, paint);
        }
        // x labels on whole units, a whole number of units apart, about getXLabels() of them
        double step = Math.max(1, Math.ceil((renderer.getXAxisMax() - renderer.getXAxisMin()) / Math.max(1, renderer.getXLabels())));
        paint.setTextAlign(Paint.Align.CENTER);
        for (double v = Math.ceil(renderer.getXAxisMin()); v <= renderer.getXAxisMax(); v += step) {
            float px = xPx(v);
            if (renderer.isShowGrid()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(label(v), px, content.bottom + text + dp(2), paint);
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);

        canvas.save();
        canvas.clipRect(content);
        if (barType == null) {
            drawLines(canvas);
        } else {
            // Any bar type is drawn as bars side by side, whereas AChartEngine stacks the series
            // for its STACKED type.
            drawBars(canvas);
        }
        canvas.restore();
        // The legend is always drawn here, whereas AChartEngine leaves it out when the renderer's
        // show-legend setting is off.
        drawLegend(canvas, getHeight() - pad);
    }

    private void drawLines(Canvas canvas) {
        // The line width is fixed at 1.5 dp, whereas AChartEngine takes it from each series
        // renderer.
        paint.setStrokeWidth(dp(1.5f));
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(renderer.getSeriesRendererAt(s).getColor());
            for (int i = 1; i < series.getItemCount(); i++) {
                canvas.drawLine(xPx(series.getX(i - 1)), yPx(series.getY(i - 1)), xPx(series.getX(i)), yPx(series.getY(i)), paint);
            }
        }
        paint.setStrokeWidth(0);
    }

    private void drawBars(Canvas canvas) {
        int count = dataset.getSeriesCount();
        float unit = xPx(renderer.getXAxisMin() + 1) - xPx(renderer.getXAxisMin());
        float group = (float) (unit / (1 + renderer.getBarSpacing()));
        float bar = group / Math.max(1, count);
        float base = yPx(Math.max(0, renderer.getYAxisMin()));
        for (int s = 0; s < count; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(renderer.getSeriesRendererAt(s).getColor());
            for (int i = 0; i < series.getItemCount(); i++) {
                float left = xPx(series.getX(i)) - group / 2 + s * bar;
                float top = yPx(series.getY(i));
                canvas.drawRect(left, Math.min(top, base), left + bar, Math.max(top, base), paint);
            }
        }
    }

    private void drawLegend(Canvas canvas, float baseline) {
        float form = dp(10);
        float x = content.left;
        paint.setTextAlign(Paint.Align.LEFT);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            paint.setColor(renderer.getSeriesRendererAt(s).getColor());
            canvas.drawRect(x, baseline - form, x + form, baseline, paint);
            x += form + dp(4);
            String title = dataset.getSeriesAt(s).getTitle() == null ? "" : dataset.getSeriesAt(s).getTitle();
            paint.setColor(Color.BLACK);
            canvas.drawText(title, x, baseline, paint);
            x += paint.measureText(title) + dp(12);
        }
    }

    private float xPx(double x) {
        double range = renderer.getXAxisMax() - renderer.getXAxisMin();
        return (float) (content.left + (x - renderer.getXAxisMin()) / (range > 0 ? range : 1) * content.width());
    }

    private float yPx(double y) {
        double range = renderer.getYAxisMax() - renderer.getYAxisMin();
        return (float) (content.bottom - (y - renderer.getYAxisMin()) / (range > 0 ? range : 1) * content.height());
    }

    private String label(double value) {
        return numberFormat.format(value);
    }
}
