/*
 * Builds MPAndroidChart views for the station screens: a single-series line chart, a single-series
 * bar chart and a half-circle pie gauge showing one fraction. The two public builders create and
 * style a new chart: white background, X axis at the bottom, both Y axes starting at zero, an
 * optional legend and touch disabled. They then hand the values to private setters, which either
 * overwrite existing data sets and notify the chart or create new ones. The line setter rescales
 * its inputs, dividing x by 6 and y by 1000, before plotting. The pie builder styles an existing
 * PieChart in place and gives it a negative bottom margin so that only its upper half shows inside
 * the layout.
 */
package com.selsalio.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.selsalio.EzManage.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ChartUtils {
    /**
     * Slice colours in order. setPieChartData applies this array, so the filled fraction takes the
     * first colour and the remainder the second.
     */
    public static final int[] PIE_COLORS = {
            Color.rgb(131, 220, 131), Color.rgb(63, 151, 99), Color.rgb(181, 194, 202),
            Color.rgb(129, 216, 200), Color.rgb(241, 214, 145), Color.rgb(108, 176, 223),
            Color.rgb(195, 221, 155), Color.rgb(251, 215, 191), Color.rgb(237, 189, 189),
            Color.rgb(172, 217, 243)
    };

    /**
     * Line colours indexed by data-set position. getNewLineChart always passes this array, and the
     * fallback branch in setLinesChartData uses only its first three entries.
     */
    public static final int[] LINE_COLORS = {
            Color.rgb(42, 154, 240), Color.rgb(181, 194, 202), Color.rgb(129, 216, 200),
            Color.rgb(241, 214, 145),  Color.rgb(108, 176, 223), Color.rgb(195, 221, 155),
            Color.rgb(251, 215, 191), Color.rgb(237, 189, 189), Color.rgb(172, 217, 243)
    };
    /**
     * Area fill colours. Fill is applied only when a line chart has exactly one data set, at index
     * 0, so only the first entry is used.
     */
    public static final int[] LINE_FILL_COLORS = {
            Color.rgb(42, 154, 240), Color.rgb(222, 239, 228),Color.rgb(246, 234, 208),
            Color.rgb(235, 228, 248)
    };

    //产生一条折线图
    public static LineChart getNewLineChart(Context context, List<Float> x, List<Float> y, String label, Integer lineColor, boolean showLegend) {
        // Builds a full-size line chart with one series named label. x must hold at least as many
        // items as y, because setLinesChartData reads x.get(j) for every index of y.
        List<String> labels = new ArrayList<>();
        labels.add(label);

        LineChart mLineChart = new LineChart(context);
        mLineChart.setBackgroundColor(Color.WHITE);
        mLineChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Below API 18 (JELLY_BEAN_MR2) the chart is drawn in software instead of with hardware
        // acceleration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mLineChart.setHardwareAccelerationEnabled(false);
        }

        mLineChart.getDescription().setEnabled(false);//隐藏右下角标签
        mLineChart.setPinchZoom(true);//设置曲线可缩放

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setGranularity(1f);//设置间隔数据标签为1
        xAxis.setLabelCount(12);//X轴显示12个标签
        xAxis.setAxisLineWidth(0);//隐藏X轴线

        YAxis leftAxis = mLineChart.getAxisLeft();
        // Aims for 8 left-axis labels; false lets the library pick round steps instead of forcing
        // exactly 8.
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 15% headroom above the highest point. A minimum of 0 keeps the axis, and the area
        // fill, anchored at zero even when all values are larger.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        // Configured like the left axis, with the same label count, headroom and zero minimum, but
        // without grid lines.
        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);

        mLineChart.setDrawMarkers(false);
        Legend legend = mLineChart.getLegend();
        // When shown, the legend sits below the plot at the left and runs horizontally with small
        // square markers; otherwise it is hidden.
        if (showLegend) {
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.setDrawInside(false);
            legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
            legend.setForm(Legend.LegendForm.SQUARE);

            legend.setForm(Legend.LegendForm.SQUARE);
            legend.setFormSize(8);
            legend.setTextSize(8);
        }else {
            legend.setEnabled(false); //隐藏掉角标
        }

        // Data is applied after the axes and legend are styled and before the offsets and
        // animation.
        setLinesChartData(mLineChart, x, y, labels,LINE_COLORS);

        mLineChart.setExtraOffsets(10, 0, 20, 0);
        mLineChart.animateXY(1500, 1500);
        // Touch is turned off last, so the chart is display-only and ignores gestures.
        mLineChart.setTouchEnabled(false);
        return mLineChart;
    }

    private static void setLinesChartData(LineChart mLineChart, List<Float> x, List<Float> y, List<String> labels, int[] lineColors) {
        // Wraps the single y list as a list of series, so the per-series loops below run exactly
        // once.
        List<List<Float>> yList = new ArrayList<>();
        yList.add(y);

        List<List<Entry>> entriesList = new ArrayList<>();
        for (int i = 0; i < yList.size(); i++) {
            ArrayList<Entry> entries = new ArrayList<>();
            int n = yList.get(i).size();
            for (int j = 0; j < n; j++) {
                Float fx = x.get(j);
                // Each point is scaled to (x/6, y/1000): x=18 and y=2500 give the entry (3.0,
                // 2.5). x is read at y's index, so a shorter x list throws here.
                entries.add(new Entry(x.get(j)/6f,yList.get(i).get(j)/1000f));
            }
            entriesList.add(entries);
        }
        // If the chart already holds data sets, their values are replaced in place and the chart
        // is notified. Otherwise new sets are built. The update branch reads entriesList.get(i)
        // for every existing set, so the chart must not hold more sets than the series passed in.
        if (mLineChart.getData() != null && ((LineData) mLineChart.getData()).getDataSetCount() > 0) {
            for (int i = 0; i <((LineData) mLineChart.getData()).getDataSetCount() ; i++) {
                LineDataSet set = (LineDataSet) (((LineData) mLineChart.getData())).getDataSetByIndex(i);
                set.setValues(entriesList.get(i));
                set.setDrawCircles(false);
                set.setDrawValues(false);
                set.setLabel(labels.get(i));//设置折线名称
            }
            ((LineData) mLineChart.getData()).notifyDataChanged();
            mLineChart.notifyDataSetChanged();
        } else {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            for (int i = 0; i < entriesList.size(); i++) {
                LineDataSet set; //创建一个数据集的对象
                set = new LineDataSet(entriesList.get(i), labels.get(i)); //设置曲线值

                if (lineColors != null) {
                    // i % entriesList.size() stays inside the list; with one series it is always
                    // 0, so the first colour is used.
                    set.setColor(lineColors[i % entriesList.size()]); //设置线的颜色
                    set.setCircleColor(lineColors[i % entriesList.size()]);
                    set.setCircleColorHole(Color.WHITE);
                } else {
                    // Without a colour array, the first three LINE_COLORS cycle by data-set index.
                    set.setColor(LINE_COLORS[i % 3]);
                    set.setCircleColor(LINE_COLORS[i % 3]);
                    set.setCircleColorHole(Color.WHITE);
                }
                // The area under the line is filled only when exactly one series is drawn.
                if (entriesList.size() == 1) {
                    set.setDrawFilled(true);//设置包括的范围区域填充颜色
                    set.setFillColor(LINE_FILL_COLORS[i % 3]);//设置填充的颜色
                }
                set.setDrawCircles(false);//不绘制圆点
                set.setDrawValues(false);//设置线上的数据是否显示
                dataSets.add(set);
            }

            LineData data = new LineData(dataSets);
            data.setValueTextSize(10f);
            // Formats each value label through StringUtils.double2String; the labels appear only
            // if drawing of values is switched on.
            data.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                    return StringUtils.double2String(value, 1);
                }
            });
            mLineChart.setData(data);
        }
    }

    //产生一条柱状图
    public static BarChart getNewBarChart(Context context, int[] x, float[] y, String label, Integer barColor, boolean showLegend) {
        // Builds a full-size bar chart with one series. Bars sit at positions 0 to n-1 and x
        // supplies the label text, so x[i] is the label meant for bar i.
        BarChart mBarChart = new BarChart(context);
        mBarChart.setBackgroundColor(Color.WHITE);
        mBarChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mBarChart.getDescription().setEnabled(false);//隐藏右下角标签
        mBarChart.setPinchZoom(true);//设置可双指缩放

        // The x values are turned into strings and handed to StringAxisValueFormatter for the axis
        // labels.
        List<String> xAxisValue = new ArrayList<>();
        for (int i = 0; i < x.length; i++) {
            xAxisValue.add(String.valueOf(x[i]));
        }
        IAxisValueFormatter xAxisFormatter = new StringAxisValueFormatter(xAxisValue);

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setDrawGridLines(true);//绘制网格线
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(12);//X轴显示12个标签
        xAxis.setValueFormatter(xAxisFormatter);//修改X轴数据标签格式

        // Overrides the label count set above. It uses one label per bar up to 12: 7 bars give 7
        // labels, and 31 bars give 12.
        if (xAxisValue.size() > 12) {
            xAxis.setLabelCount(12);
        } else{
           xAxis.setLabelCount(xAxisValue.size());
        }

        //左侧Y轴样式设置
        YAxis leftAxis = mBarChart.getAxisLeft();
        // Aims for 8 labels; false lets the library pick round steps instead of forcing exactly 8.
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);//上方留空间,顶部空余15%
        leftAxis.setAxisMinimum(0f);

        //右侧Y轴样式设置
        YAxis rightAxis = mBarChart.getAxisRight();
        // Right axis keeps the left axis's scale settings but draws no grid lines.
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);

        mBarChart.setDrawMarkers(false);
        Legend legend = mBarChart.getLegend();
        if (showLegend) {
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.setDrawInside(false);
            legend.setForm(Legend.LegendForm.SQUARE);
            legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
            legend.setForm(Legend.LegendForm.SQUARE);
            legend.setFormSize(8);
            legend.setTextSize(8);
        } else {
            legend.setEnabled(false);
        }

        mBarChart.setExtraOffsets(10, 0, 20, 0);

        mBarChart.animateX(1500);

        mBarChart.setTouchEnabled(false);

        // Data is set after the styling. setFitBars then pads the X range so that the first and
        // last bars are not cut in half.
        setBarChartData(mBarChart, x, y, label, barColor);

        // 柱子适应图表宽度
        mBarChart.setFitBars(true);
        mBarChart.animateXY(1500, 1500);
        return mBarChart;
    }

    private static void setBarChartData(BarChart mBarChart, int[] x, float[] y, String label, Integer barColor) {
        ArrayList<BarEntry> entries = new ArrayList<>();

        // Entries come from y alone, with the array position as the X value; x is used only for
        // labels.
        int n = y.length;

        for (int i = 0; i < n; i++) {
            entries.add(new BarEntry(i, y[i]));
        }
        // Reuses the first existing data set if there is one. Only its values are replaced, so its
        // label and colour stay as they were first set.
        if (mBarChart.getData() != null && ((BarData) mBarChart.getData()).getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
            set1.setValues(entries);

            ((BarData) mBarChart.getData()).notifyDataChanged();
            mBarChart.notifyDataSetChanged();

        } else {
            // create a dataset and give it a type
            BarDataSet set1 = new BarDataSet(entries, label);

            // A null barColor falls back to the app's colorPrimary resource.
            if (barColor == null) {
                set1.setColor(ContextCompat.getColor(mBarChart.getContext(), R.color.colorPrimary));
            } else {
                set1.setColor(barColor);
            }

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            BarData data = new BarData(dataSets);
            data.setDrawValues(false);
            data.setValueTextSize(10f);
            // A bar width of 0.9 on a spacing of 1 leaves a gap of 0.1 between neighbouring bars.
            data.setBarWidth(0.9f); // 柱宽

            mBarChart.setData(data);
            mBarChart.setNoDataText("You need to provide data for the chart.");
        }
    }

    //产生一个半圆饼图 参数：上下文、包容半圆饼图的布局、饼图对象、百分比、是否显示角标
    public static void getPieChart(Context context, RelativeLayout halfPieChartLayout, PieChart mPieChart, float pieData,boolean showLegend) {
        //设置画布背景
        mPieChart.setBackgroundColor(context.getResources().getColor(R.color.colorStationTopBack));
        //设置位置不在屏幕显示
        moveOffScreen(halfPieChartLayout, mPieChart);
        // Slice values are shown as percentages of their total; the two slices below always sum to
        // 1.
        mPieChart.setUsePercentValues(true);
        mPieChart.getDescription().setEnabled(false);

        // pieData is a fraction from 0 to 1, split into two slices: the value and its remainder.
        // For example, 0.37 gives slices of 0.37 and 0.63 and a centre text of "37.0%".
        ArrayList<PieEntry> values = new ArrayList<>();
        values.add(new PieEntry(pieData, ""));
        values.add(new PieEntry(1-pieData,""));
        mPieChart.setCenterText(getValue(pieData * 100) + "%"); //饼状图中间显示数字
        mPieChart.setCenterTextSize(35);
        mPieChart.setCenterTextColor(Color.WHITE);
        // 显示中间的空洞
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(context.getResources().getColor(R.color.colorStationTopBack)); //设置中间形成的圆圈的颜色
        mPieChart.setTransparentCircleColor(Color.WHITE);
        mPieChart.setTransparentCircleAlpha(110);
        mPieChart.setHoleRadius(58f);//中间形成的小圆圈的大小
        mPieChart.setTransparentCircleRadius(0f);
        mPieChart.setDrawCenterText(true); //设置是否在中间显示数字
        mPieChart.setRotationEnabled(false); // 设置是否可以通过手势来旋转饼状图
        mPieChart.setHighlightPerTapEnabled(true);
        // A maximum angle of 180 with drawing starting at 180 degrees (the left side) places both
        // slices over the upper half only, running from left through the top to right.
        mPieChart.setMaxAngle(180f); //设置最大角度（半圆）
        mPieChart.setRotationAngle(180f); //设置初始角度
        mPieChart.setCenterTextOffset(0, -20);

        // setPieChartData sets the data and invalidates the chart, so the styling above takes
        // effect in the same redraw.
        setPieChartData(mPieChart, 2, 100, values);    //开始往mPieChart里塞值
        Legend l = mPieChart.getLegend();//设置角标、标签
        // The legend follows showLegend directly, with no extra styling.
        l.setEnabled(showLegend);
        mPieChart.setEntryLabelColor(Color.WHITE);
        mPieChart.setEntryLabelTextSize(12f);
    }

    private static CharSequence getValue(float pieData) {
        // Rounds to one decimal place with rounding mode 4, HALF_UP: 36.75 becomes 36.8, which is
        // then turned back into a float and a string.
        int scale = 1;
        //更改小数点后面多少位数字
        int roundingMode = 4;
        BigDecimal bd = new BigDecimal(pieData);
        bd = bd.setScale(scale, roundingMode);
        pieData = bd.floatValue();
        return "" + pieData;
    }

    private static void setPieChartData(PieChart mPieChart, int count, float maxValue, ArrayList<PieEntry> values) {
        // The two slices are drawn edge to edge with no gap; a tapped slice pushes out by 5
        // pixels.
        PieDataSet dataSet = new PieDataSet(values, "Election Results");
        //设置扇区间距
        dataSet.setSliceSpace(0f);
        // 选中态多出的长度
        dataSet.setSelectionShift(5f);

        // Values are not drawn on the slices; the centre text set in getPieChart shows the
        // percentage instead.
        dataSet.setDrawValues(false);

        // add a lot of colors
        dataSet.setColors(ColorTemplate.MATERIAL_COLORS);

        // This list replaces the MATERIAL_COLORS set just before it, so slice 0 (the value) takes
        // the first PIE_COLORS entry and slice 1 the second.
        dataSet.setColors(PIE_COLORS);

        PieData data = new PieData(dataSet);

        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        mPieChart.setData(data);
        // 刷新图表
        mPieChart.invalidate();
    }

    private static void moveOffScreen(RelativeLayout halfPieChartLayout, PieChart mPieChart) {
        // getHeight is 0 until the layout has been measured, and in that case the margin below is
        // 0. The cast needs the chart's layout params to be RelativeLayout.LayoutParams.
        int height = halfPieChartLayout.getHeight();
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) mPieChart.getLayoutParams();
        // A bottom margin of minus the layout height lets the chart extend below the layout, so
        // the empty lower half of the circle falls outside it.
        rlParams.setMargins(0, 0, 0, -height);
        mPieChart.setLayoutParams(rlParams);
    }

}
