/*
 * Submits a device bar code in one of three modes, taken from the "mode" extra: quick account
 * registration, creating a power station for the current user, or adding a device to the current
 * station. On create it checks camera and location permissions, and once they allow it, it opens
 * the scanner and starts LocationService. A scanned 16-character code fills the serial field,
 * while a 22-character code (serial plus 6-character check code) is submitted at once. Typed
 * serial and check code are joined into the same 22-character form. startTask shows a progress
 * dialog and calls the API for the mode; on success the callback returns the code as the activity
 * result and finishes. Location fixes from the system LocationManager are written into the shared
 * static Constant latitude and longitude.
 */
package com.selsalio.cloud.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.CameraPosition;
import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.cloud.service.LocationService;
import com.selsalio.common.Constant;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.utils.LocaleUtils;
import com.selsalio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, AMapLocationListener, AMap.OnCameraChangeListener {

    private static final String TAG = "RegisterActivity";
    /**
     * Request code for ScanerActivity, matched in onActivityResult.
     */
    private static final int SCAN_REQUEST = 10;
    /**
     * Values of the "mode" extra. They select the button label in onCreate and the API call in
     * startTask. CloudStationActivity passes 2.
     */
    private static final int MODE_QUICK_REGISTER = 0;
    private static final int MODE_CREATE_STATION = 1;
    private static final int MODE_ADD_DEVICE = 2;
    private EditText etSN, etCheckCode;
    /**
     * Code being submitted: the 16-character serial followed by the 6-character check code. The
     * substring(0, 16) and substring(16, 22) calls in quickRegister depend on this layout.
     */
    private String barCode;
    private int mode = MODE_QUICK_REGISTER;
    private ProgressDialog mProgressDialg;
    private LocationManager locationManager; // 位置管理者对象
    private String provider;
    /**
     * Tracks whether LocationService has been started. onClick starts the service only while this
     * is false, for example after the user granted the camera but not location.
     */
    private boolean isStartService = false;
    /**
     * Main-thread handler for the delayed location read. onDestroy clears it so no read runs after
     * teardown.
     */
    private Handler handlerPost = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.title_activity_register));
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extra falls back to 0, quick register.
        mode = getIntent().getIntExtra("mode", 0);
        etSN = (EditText) findViewById(R.id.editText_register_sn);
        etCheckCode = (EditText) findViewById(R.id.editText_register_checkcode);
        Button btnRegister = (Button) findViewById(R.id.button_register_submit);
        if (btnRegister != null) {
            switch (mode) {
                case MODE_QUICK_REGISTER:
                    btnRegister.setText(getResources().getString(R.string.quick_register));
                    break;
                case MODE_CREATE_STATION:
                    btnRegister.setText(getResources().getString(R.string.create_station));
                    break;
                case MODE_ADD_DEVICE:
                    btnRegister.setText(getResources().getString(R.string.add_device));
                    break;
                default:
                    break;
            }
            btnRegister.setOnClickListener(this);

        }

        // When permissions are already held, this opens the scanner straight away from onCreate.
        checkPermission();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted 100 ms after every resume, so the location read and update registration happen
        // again each time the screen returns to the foreground.
        handlerPost.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLocationByNet();
            }
        }, 100);
    }

    /**
     * GPS is preferred over network when both are enabled. If neither is enabled, the method
     * returns without touching Constant.
     */
    private void getLocationByNet() {

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);//获取位置服务
        List<String> providers = locationManager.getProviders(true);//true只获取可用的位置提供者
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 如果是GPS
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 如果是Network
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }
        // Reading and registering require at least one of fine or coarse location; when neither is
        // held, nothing is read.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        } else {
            // The last known fix is stored right away when one exists, so coordinates are
            // available before any update arrives.
            Location location = locationManager.getLastKnownLocation(provider); //得到位置信息
            if (location != null)
                getLocation(location);
            // Asks for updates every 2000 ms or 2 m, delivered to locationListener. onDestroy
            // removes them using the same reference.
            locationManager.requestLocationUpdates(provider, 2000, 2, locationListener);
        }
    }


    /**
     * Listener instance passed to requestLocationUpdates and to removeUpdates, so both calls must
     * use this same field.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Writes the fix into the shared static Constant.currentLatitude and currentLongitude, where
     * other code reads the current position.
     */
    private void getLocation(Location location) {
        String s = "纬度为：" + location.getLatitude() + ",经度为："
                + location.getLongitude();
        // A fix of exactly 0,0 is treated as no fix, and it is not stored.
        if (location.getLongitude() == 0 && location.getLatitude() == 0) return;
        Constant.currentLatitude = location.getLatitude();
        Constant.currentLongitude = location.getLongitude();
        Log.d(TAG, "onCreate: " + s);

    }

    /**
     * On API 23 and above, the camera, coarse-location and fine-location permissions that are
     * missing are collected. If any are missing they are requested with code 100; otherwise the
     * scanner and LocationService start at once. Below API 23 the same start happens without a
     * check.
     */
    private void checkPermission() {
        List<String> permissionsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permissionsList.size() != 0) {
                isStartService = false;
                // Request code 100 is the one onRequestPermissionsResult tests for.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 100);
            } else {
                isStartService = true;
                startActivityForResult(new Intent(this, ScanerActivity.class), SCAN_REQUEST);
                startService(new Intent(this, LocationService.class));
            }
        } else {
            isStartService = true;
            startActivityForResult(new Intent(this, ScanerActivity.class), SCAN_REQUEST);
            startService(new Intent(this, LocationService.class));
        }
    }


    /**
     * The branch is chosen from the current permission state, not from the grantResults entries.
     * All three granted: scanner plus service. Camera granted but both location permissions
     * denied: scanner only, with isStartService false so onClick starts the service later. Camera
     * denied but both location permissions granted: service only, and the user types the codes.
     * Any other mix, such as camera plus coarse only, or an empty grantResults from a cancelled
     * dialog, starts nothing.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                isStartService = true;
                startActivityForResult(new Intent(this, ScanerActivity.class), SCAN_REQUEST);
                startService(new Intent(this, LocationService.class));
            } else if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                isStartService = false;
                startActivityForResult(new Intent(this, ScanerActivity.class), SCAN_REQUEST);
            } else if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                isStartService = true;
                startService(new Intent(this, LocationService.class));

            }
        }
    }


    /**
     * The scanner returns its text in the "code" extra. A 16-character code is a serial that needs
     * a typed check code. A 22-character code is complete and is submitted at once. Any other
     * length leaves the form as it is. A null result, such as when the scanner is backed out of,
     * closes this activity too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCAN_REQUEST) {
            if (data != null) {
                String code = data.getStringExtra("code");
                if (code.length() == 16) {
                    etSN.setText(code);
                } else if (code.length() == 22) {
                    barCode = code;
                    startTask();
                }
            } else {
                finish();
            }
        }
    }


    /**
     * Either field empty after trimming shows a toast. A serial of exactly 16 and a check code of
     * exactly 6 characters are joined into the 22-character barCode and submitted. Any other
     * lengths, such as 15 and 6, give the format-error toast.
     */
    public void onSubmit(View v) {

        if (etSN.getEditableText().toString().trim().length() == 0 || etCheckCode.getEditableText().toString().trim().length() == 0) {
            ToastUtils.showShort(getResources().getString(R.string.sn_checkcode_null));
        } else if (etSN.getEditableText().toString().trim().length() == 16 && etCheckCode.getEditableText().toString().trim().length() == 6) {
            barCode = etSN.getEditableText().toString().trim() + etCheckCode.getEditableText().toString().trim();
            startTask();
        } else {
            ToastUtils.showShort(getResources().getString(R.string.account_password_format_error));
        }
    }

    /**
     * The dialog is shown before the request. Each mode's callback dismisses it on both success
     * and failure.
     */
    private void startTask() {
        mProgressDialg = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait));
        switch (mode) {
            case MODE_QUICK_REGISTER:
                quickRegister();
                break;
            case MODE_CREATE_STATION:
                createStation();
                break;
            case MODE_ADD_DEVICE:
                addDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Result "0" returns the code and shows a toast of the account (first 16 characters) and
     * password (last 6). "1" shows the server's ErrorMessage, and "2" reports that the account
     * exists. All three finish the activity. Any other Result value, or JSON that cannot be
     * parsed, keeps the form open after the dialog closes.
     */
    private void quickRegister() {
        // The bar code carries the check code (password), so it is not logged
        Log.d(TAG, "quickRegister: http://203.0.113.10/Mobile/OneClickRegister?BarCodeInfo=***" + "&Language=" + LocaleUtils.getLocale() + "&Latitude=" + Constant.currentLatitude + "&Longitude=" + Constant.currentLongitude);
        SelsalioAPIs.quickRegister(barCode, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String resultStr = jo.getString("Result");
                    if (resultStr.equals("0")) {
                        Intent i = new Intent();
                        i.putExtra("code", barCode);
                        setResult(RESULT_OK, i);
                        ToastUtils.showLong(getResources().getString(R.string.account) + barCode.substring(0, 16) + getResources().getString(R.string.password) + barCode.substring(16, 22) + getResources().getString(R.string.register_success));
                        finish();
                    } else if (resultStr.equals("1")) {
                        ToastUtils.showShort(jo.getString("ErrorMessage"));
                        finish();
                    } else if (resultStr.equals("2")) {
                        ToastUtils.showShort(getResources().getString(R.string.account_exist));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mProgressDialg.dismiss();
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.showShort(getResources().getString(R.string.networkError));
                mProgressDialg.dismiss();
            }
        });
    }

    /**
     * Uses the shared Constant.userId. The Result codes are handled as in quickRegister, except
     * that success returns the code with no toast and "2" means the device already exists.
     */
    private void createStation() {
        SelsalioAPIs.createPowerStation(Constant.userId, barCode, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String resultStr = jo.getString("Result");
                    if (resultStr.equals("0")) {
                        Intent i = new Intent();
                        i.putExtra("code", barCode);
                        setResult(RESULT_OK, i);
                        finish();
                    } else if (resultStr.equals("1")) {
                        ToastUtils.showShort(jo.getString("ErrorMessage"));
                        finish();
                    } else if (resultStr.equals("2")) {
                        ToastUtils.showShort(getResources().getString(R.string.device_exist));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mProgressDialg.dismiss();
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.showShort(getResources().getString(R.string.networkError));
                mProgressDialg.dismiss();
            }
        });
    }

    /**
     * Uses the shared Constant.userId and Constant.stationId. On success the caller receives the
     * 22-character code; CloudStationActivity then shows a toast and switches to its devices page.
     */
    private void addDevice() {
        SelsalioAPIs.addDevice(Constant.userId, Constant.stationId, barCode, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String resultStr = jo.getString("Result");
                    if (resultStr.equals("0")) {
                        Intent i = new Intent();
                        i.putExtra("code", barCode);
                        setResult(RESULT_OK, i);
                        finish();
                    } else if (resultStr.equals("1")) {
                        ToastUtils.showShort(jo.getString("ErrorMessage"));
                        finish();
                    } else if (resultStr.equals("2")) {
                        ToastUtils.showShort(getResources().getString(R.string.device_exist));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mProgressDialg.dismiss();
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.showShort(getResources().getString(R.string.networkError));
                mProgressDialg.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops LocationService, drops any pending delayed location read, then unregisters the
     * location listener. removeUpdates is skipped when neither location permission is held, the
     * same condition under which getLocationByNet never registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, LocationService.class));
        if (handlerPost != null) handlerPost.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Attached to the submit button in onCreate. LocationService is started first if it is not yet
     * running, then the fields are checked by the same length rules as onSubmit, with a different
     * empty-field message.
     */
    @Override
    public void onClick(View v) {
        if (!isStartService) {
            isStartService = true;
            startService(new Intent(this, LocationService.class));
        }
        if (etSN.getEditableText().toString().trim().length() == 0 || etCheckCode.getEditableText().toString().trim().length() == 0) {
            ToastUtils.showShort(getResources().getString(R.string.account_password_empty));
        } else if (etSN.getEditableText().toString().trim().length() == 16 && etCheckCode.getEditableText().toString().trim().length() == 6) {
            barCode = etSN.getEditableText().toString().trim() + etCheckCode.getEditableText().toString().trim();
            startTask();
        } else {
            ToastUtils.showShort(getResources().getString(R.string.account_password_format_error));
        }

    }


    /**
     * Logs the shared Constant coordinates rather than the fix passed in.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.d(TAG, "onLocationChangedonLocationChanged: " + Constant.currentLatitude + "--" + Constant.currentLongitude);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * The camera target is only logged, not stored.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        double latitude = cameraPosition.target.latitude;
        double longitude = cameraPosition.target.longitude;
        Log.d(TAG, "onCameraChange: " + latitude + "--" + longitude);
    }
}
