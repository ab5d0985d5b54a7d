/*
 * Formats a float with exactly two decimals: 3.456f gives "3.46" and 2f gives "2.00".
 */
package com.selsalio.utils;

import java.text.DecimalFormat;

/**
 * Number formatting helpers
 *
 */
public class NumberUtils {
  //格式化float类型的函数
  public static  String converterFloat(float number){
    DecimalFormat df = new DecimalFormat("0.00");
    String p = df.format(number);
    return p;
  }
}
