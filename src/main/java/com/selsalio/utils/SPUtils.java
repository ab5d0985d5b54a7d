package com.selsalio.utils;

import android.content.Context;

import com.selsalio.common.PropertyUtil;

/**
 * Values with a default, kept through PropertyUtil in the default preferences: a Boolean, or else
 * a String, by the value given to put() and the default given to get().
 */
public class SPUtils {

    public static void put(Context context, String key, Object value) {
        if (value instanceof Boolean) {
            PropertyUtil.SetValue(context, key, (Boolean) value);
        } else {
            PropertyUtil.SetValue(context, key, String.valueOf(value));
        }
    }

    public static Object get(Context context, String key, Object defaultValue) {
        if (!contains(context, key)) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return PropertyUtil.GetBooleanValue(context, key);
        }
        return PropertyUtil.GetValue(context, key);
    }

    public static boolean contains(Context context, String key) {
        return PropertyUtil.GetAllValue(context).containsKey(key);
    }

    public static void remove(Context context, String key) {
        PropertyUtil.deleteValue(context, key);
    }
}
