package com.selsalio.utils;

/**
 * Coordinate conversion for the station maps: the server keeps station positions in BD-09, the
 * AMap map draws GCJ-02.
 */
public class GPSUtil {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** BD-09 to GCJ-02; returns {latitude, longitude}. */
    public static double[] bd09_To_Gcj02(double bdLat, double bdLng) {
        double x = bdLng - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
