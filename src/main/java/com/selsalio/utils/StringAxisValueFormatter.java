/*
 * Turns chart axis values into labels by truncating each value to an int index into the given
 * list, so 2.7 shows the third string.
 */
package com.selsalio.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class StringAxisValueFormatter implements IAxisValueFormatter {
    private List<String> mStrs;

    // 坐标轴数据格式化对象，按下标取对应的字符串
    public StringAxisValueFormatter (List<String> mStrs){
        this.mStrs = mStrs;
    }

    @Override
    public String getFormattedValue(float v, AxisBase axisBase) {
        return mStrs.get((int) v);
    }
}
