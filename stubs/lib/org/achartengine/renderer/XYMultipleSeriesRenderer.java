// Stand-in of AChartEngine's XYMultipleSeriesRenderer (org.achartengine), own code written from the app's callers.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/** The chart's titles, axis ranges, label counts and grid, and one renderer per series. */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private double xMin;
    private double xMax;
    private double yMin;
    private double yMax;
    private int xLabels = 5;
    private int yLabels = 5;
    private boolean showGrid;
    private double barSpacing;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setChartTitle(String title) {
        chartTitle = title == null ? "" : title;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setXTitle(String title) {
        xTitle = title == null ? "" : title;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setYTitle(String title) {
        yTitle = title == null ? "" : title;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public double getXAxisMin() {
        return xMin;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public double getXAxisMax() {
        return xMax;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public double getYAxisMin() {
        return yMin;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public double getYAxisMax() {
        return yMax;
    }

    /** About how many labels the x axis gets. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getXLabels() {
        return xLabels;
    }

    /** About how many labels the y axis gets. */
    public void setYLabels(int count) {
        yLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    /** Gap between two bar groups, as a share of a bar group's width. */
    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public double getBarSpacing() {
        return barSpacing;
    }
}
