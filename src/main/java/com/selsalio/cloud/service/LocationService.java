package com.selsalio.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selsalio.common.Constant;

/**
 * Keeps Constant.currentLatitude/currentLongitude at the phone's position while it runs
 * (RegisterActivity starts it and stops it again); the one-click register and the new station send
 * these coordinates. AMap's location client runs on the device's own GPS only, so it asks no AMap
 * server for a network position or an address.
 */
public class LocationService extends Service implements AMapLocationListener {

    private static final String TAG = "LocationService";
    private AMapLocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        option.setNeedAddress(false);
        option.setInterval(2000);
        AMapLocationClientOption.setDownloadCoordinateConvertLibrary(false);
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationClient.startLocation();
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null) {
            return;
        }
        if (location.getErrorCode() == 0) {
            Constant.currentLatitude = location.getLatitude();
            Constant.currentLongitude = location.getLongitude();
        } else {
            Log.d(TAG, "onLocationChanged: " + location.getErrorCode() + " " + location.getErrorInfo());
        }
    }

    @Override
    public void onDestroy() {
        locationClient.stopLocation();
        locationClient.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
