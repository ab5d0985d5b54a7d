/*
 * Provides static helpers over the app's default SharedPreferences for reading and writing string
 * and boolean values by key. Missing keys read as "" or false, and writes commit synchronously and
 * return whether the commit succeeded.
 */
package com.selsalio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class PropertyUtil {
    /**
     * Returns "" when the key is absent; a key stored with a non-string type makes getString throw
     * ClassCastException.
     */
    public static String GetValue(Context ctx, String key) {
        String value = "";
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(ctx);
        value = spf.getString(key, value);
        return value;
    }

    /**
     * A missing key reads as false, the same as a stored false.
     */
    public static boolean GetBooleanValue(Context ctx, String key) {
        boolean value = false;
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(ctx);
        value = spf.getBoolean(key, value);
        return value;
    }

    /**
     * The returned map must not be modified; changes would not be written back to the preferences.
     */
    public static Map<String, ?> GetAllValue(Context ctx) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(ctx);
        Map<String, ?> value = spf.getAll();
        return value;
    }

    /**
     * commit writes on the calling thread and returns its result; any exception also yields false.
     */
    public static boolean SetValue(Context ctx, String key, String value) {
        boolean flag = false;
        try {
            SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor et = spf.edit();
            et.putString(key, value);
            flag = et.commit();
        } catch (Exception ex) {
        }
        return flag;
    }

    /**
     * Same flow as the string version, but stores a boolean under the key.
     */
    public static boolean SetValue(Context ctx, String key, boolean value) {
        boolean flag = false;
        try {
            SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor et = spf.edit();
            et.putBoolean(key, value);
            flag = et.commit();
        } catch (Exception ex) {
        }
        return flag;
    }

    /**
     * Removing an absent key is harmless; the commit result is not returned.
     */
    public static void deleteValue(Context ctx, String key) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor et = spf.edit();
        et.remove(key);
        et.commit();
    }
}
