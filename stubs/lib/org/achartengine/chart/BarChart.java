// Stand-in of AChartEngine's BarChart (org.achartengine), own code written from the app's callers: only its Type.
package org.achartengine.chart;

/** How the bars of several series stand: DEFAULT puts them side by side. */
public class BarChart {
    public enum Type { DEFAULT }
}
