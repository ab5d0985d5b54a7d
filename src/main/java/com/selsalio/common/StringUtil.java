/*
 * Static helpers for date formatting, fixed-decimal number formatting, and null- or blank-aware
 * string checks and comparisons.
 */
package com.selsalio.common;

import android.util.Log;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串的工具类
 */
public class StringUtil
{
	public static final String TAG = "StringUtil";
	public static final String EMPTY = "";
	public static final int INDEX_NOT_FOUND = -1;

	
	/**
	 * 格式化时间，格式为yyyy-MM-dd HH:mm:ss
	 */
	public static String FormatDate(Date dtCurrent)
	{
		// A new formatter is built per call, using the default locale and time zone, so no
		// instance is shared.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(dtCurrent);
	}


	/**
	 * 格式化浮点数
	 */
	public static String FormatDouble(Double douValue)
	{
		String strDouble = "0.0";
		try
		{
			// The US locale gives a '.' decimal and ',' grouping, with exactly one fraction digit:
			// 1234.56 becomes "1,234.6". A null input makes format throw, and "0.0" is returned.
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
			nf.setMaximumFractionDigits(1);
			nf.setMinimumFractionDigits(1);
			strDouble = nf.format(douValue);
		}
		catch (Exception ex)
		{
			Log.e(TAG,ex.toString());
		}
		return strDouble;
	}


	/**
	 * 格式化浮点数
	 */
	public static String FormatDouble2(Double douValue)
	{
		String strDouble = "0.0";
		try
		{
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
			// Gives exactly two fraction digits, so 1234.5 becomes "1,234.50"; on failure it still
			// returns the one-digit "0.0".
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			strDouble = nf.format(douValue);
		}
		catch (Exception ex)
		{
			Log.e(TAG,ex.toString());
		}
		return strDouble;
	}


	/**
	 * 判断字符串是否为空或空字符组成
	 */
	public static boolean IsEmptyOrNull(String str)
	{
		// A string of only whitespace counts as empty here.
		if (str == null || str.trim().length() < 1)
		{
			return true;
		}
		return false;
	}


	/**
	 * 返回当前的时间，格式为yyyy-MM-dd HH:mm:ss
	 */
	public static String GetSysNow()
	{
		Date now = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(now);
	}

    
    /**
     * null返回空字符串，否则去除首尾空白
     */
    public static String trimToEmpty(String str)
    {
        return str == null ? EMPTY : str.trim();
    }


    public static String trimToNull(String str)
    {
        // A null or whitespace-only string gives null; anything else is returned trimmed.
        return trimToEmpty(str).length()==0?null:trimToEmpty(str);
    }


    /**
     * 判断字符串是否为null或空字符串
     * @param str
     * @return
     */
    public static boolean isEmpty(String str)
    {
        // Unlike isBlack, " " is not empty here.
        if (str==null || EMPTY.equals(str))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    
    /**
     * 判断字符串是否为null或仅由空白组成
     * @param str
     * @return
     */
    public static boolean isBlack(String str)
    {
        if (trimToEmpty(str).length()==0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * 判断两个字符串是否相等，包括大小写
     * 
     * @param x
     * @param y
     * @return if x == y return true,otherwise return false
     */
    public static boolean equals(String x, String y)
    {
        // Two nulls are equal and one null is not; otherwise String.equals decides.
        return x == null && y == null ? true : (x == null && y != null) || (x != null && y == null) ? false : x.equals(y);
    }


    /**
     * 判断两个字符串是否相等，忽略大小写
     * 
     * @param x
     * @param y
     * @return if x == y return true,otherwise return false
     */
    public static boolean equalsIgnoreCase(String x, String y)
    {
        // Lowercased copies are compared using the default locale.
        return x == null && y == null ? true : (x == null && y != null) || (x != null && y == null) ? false : x.toLowerCase().equals(y.toLowerCase());
    }
}
