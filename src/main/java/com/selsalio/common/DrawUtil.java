package com.selsalio.common;

import android.content.Context;
import android.graphics.Color;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builds the history charts: a curve (battery SOC over the day) and pairs of bars (generation and
 * load per day, month or year).
 */
public class DrawUtil
{
	private static final int LINE_COLOR = Color.rgb(33, 150, 243);
	private static final int[] BAR_COLORS = { Color.rgb(76, 175, 80), Color.rgb(255, 152, 0) };

	/**
	 * One curve through the points (xValues[i], yValues[i]) on the given axis ranges. head is the
	 * chart title, title the curve's name in the legend.
	 */
	public static GraphicalView DrawLineView(String head, String xTitle, String yTitle, String title,
			double[] xValues, double[] yValues, double xMin, double xMax, double yMin, double yMax, Context context)
	{
		XYSeries series = new XYSeries(title);
		for (int i = 0; i < xValues.length && i < yValues.length; i++)
		{
			series.add(xValues[i], yValues[i]);
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		XYMultipleSeriesRenderer renderer = buildRenderer(head, xTitle, yTitle, xMin, xMax, yMin, yMax, LINE_COLOR);
		return ChartFactory.getLineChartView(context, dataset, renderer);
	}

	/**
	 * Two bar series side by side, titled titles[0] and titles[1]. The callers set xMin one below the
	 * first period's number, so value i stands at x = xMin + 1 + i.
	 */
	public static GraphicalView DrawDoubleBarView(String head, String xTitle, String yTitle, String[] titles,
			double[] values, double[] values2, double xMin, double xMax, double yMin, double yMax, Context context)
	{
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		double[][] all = { values, values2 };
		for (int s = 0; s < all.length; s++)
		{
			XYSeries series = new XYSeries(titles[s]);
			for (int i = 0; i < all[s].length; i++)
			{
				series.add(xMin + 1 + i, all[s][i]);
			}
			dataset.addSeries(series);
		}
		XYMultipleSeriesRenderer renderer = buildRenderer(head, xTitle, yTitle, xMin, xMax, yMin, yMax, BAR_COLORS);
		renderer.setBarSpacing(0.5);
		return ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
	}

	private static XYMultipleSeriesRenderer buildRenderer(String head, String xTitle, String yTitle,
			double xMin, double xMax, double yMin, double yMax, int... colors)
	{
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setChartTitle(head);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setXLabels(12);
		renderer.setYLabels(5);
		renderer.setShowGrid(true);
		for (int color : colors)
		{
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}
}
