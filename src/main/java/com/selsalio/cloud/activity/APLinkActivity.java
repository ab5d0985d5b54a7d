/*
 * Lets the user configure a device through its access point using an APLinkManager. onResume reads
 * the AP connection status, enables the start button only while connected, and starts a device
 * scan. Each click first opens a non-cancelable progress dialog, then either asks for the device's
 * network list, sends the home Wi-Fi credentials, or requests a reset. APLinkManager reports back
 * through an APLinkListener whose callbacks post their work to the UI thread, update the screen
 * and close that dialog. Static fields in Constant carry state to and from GetWiFiActivity:
 * isOpenGPS, wiFiItemList, getStationWiFi, fromGetWiFiActivity and wifiSSID.
 */
package com.selsalio.cloud.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalio.EzManage.GetWiFiActivity;
import com.selsalio.EzManage.PermissionsActivity;
import com.selsalio.EzManage.PermissionsChecker;
import com.selsalio.EzManage.R;
import com.selsalio.bean.WIFiItem;
import com.selsalio.cloud.adapter.ModuleListAdapter;
import com.selsalio.cloud.link.APLinkManager;
import com.selsalio.common.Constant;
import com.selsalio.entity.WiFiModuleItem;
import com.selsalio.listener.APLinkListener;
import com.selsalio.utils.CrashHandler;
import com.selsalio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 接入设备
 */


public class APLinkActivity extends AppCompatActivity implements View.OnClickListener,Thread.UncaughtExceptionHandler{
    /**
     * Location permissions handed to PermissionsActivity together with REQUEST_CODE by
     * startPermissionsActivity.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Matched in onActivityResult, where a result code of 1 for this request closes the activity.
     */
    private static final int REQUEST_CODE = 0;
    private static final String TAG = "APLinkActivity";
    private Button mButton;
    private APLinkManager mApManager;
    private WifiManager mWifiManager;
    private ListView mListView;
    private ModuleListAdapter mAdapter;
    /**
     * Backing list shared by reference with mAdapter. onScanDevice refills it in place rather than
     * replacing it, so the adapter keeps seeing the same list.
     */
    private List<WiFiModuleItem> list;
    private LocationManager locationManager;  //定位管理器
    private String provider;
    private PermissionsChecker mPermissionsChecker; // 权限检测器


    //    处理弹出窗口计时
    private Handler handlerPost = new Handler();
    private TextView getWifiSSID;
    private Button resetButton;
    // AP账号表单
    private TextInputLayout apAccountInput;
    private TextInputLayout apPasswordInput;
    private TextView apStatusTextView;
    private EditText etWifiSSIDInputLayout;

    //    输入WIFI信息
    private TextInputLayout ssidTextInput;
    private TextInputLayout passwordTextInput;
    /**
     * Holds at most one dialog at a time. Every click replaces it, and every completion path
     * cancels it if it is showing and then sets it to null, so all later code null-checks it
     * first.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aplink);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 设置RootView并显示功能按钮

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        getWifiSSID = (TextView) findViewById(R.id.get_wifi_ssid);
        apStatusTextView = (TextView) findViewById(R.id.textView_ap_connect_status);
        apAccountInput = (TextInputLayout) findViewById(R.id.apAccountInputLayout);
        apPasswordInput = (TextInputLayout) findViewById(R.id.apPasswordInputLayout);
        ssidTextInput = (TextInputLayout) findViewById(R.id.wifiSSIDInputLayout);
        etWifiSSIDInputLayout = (EditText)findViewById(R.id.et_wifiSSIDInputLayout);
        passwordTextInput = (TextInputLayout) findViewById(R.id.wifiPasswordInputLayout);
        mListView = (ListView) findViewById(R.id.listView_wifimodeul);
        mButton = (Button) findViewById(R.id.button_ezlink_start);
        resetButton = (Button) findViewById(R.id.button_ezlink_reset);
        list = new ArrayList<WiFiModuleItem>();
        // The adapter is built over the still-empty list, and rows appear only after onScanDevice
        // fills it and calls notifyDataSetChanged.
        mAdapter = new ModuleListAdapter(this,list);
        mListView.setAdapter(mAdapter);
        mApManager = new APLinkManager(this);

        // Both AP login fields are prefilled with "admin". The user may edit them, because every
        // click reads the current text again.
        apAccountInput.getEditText().setText("admin");
        apPasswordInput.getEditText().setText("admin");


        mButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        getWifiSSID.setOnClickListener(this);

        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // Wi-Fi is switched on at start so the scan requested from the get_wifi_ssid click can
        // return results.
        mWifiManager.setWifiEnabled(true);

        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());


        // Callbacks that end an operation (reset success or error, send success, network list,
        // device scan, error) each close progressDialog. onStart, onStop and onStartForReset leave
        // it open.
        mApManager.setListener(new APLinkListener() {
            @Override
            public void onStartForReset() {
            }

            @Override
            public void onSuccessForReset() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(R.string.toast_apreset_success);
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            progressDialog = null;
                        }
                    }
                });
            }

            @Override
            public void onErrorForReset(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(msg);
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            progressDialog = null;
                        }
                    }
                });
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(APLinkActivity.this);
                        builder.setTitle(getResources().getString(R.string.reminder))
                                .setMessage(getResources().getString(R.string.send_success))
                                .setPositiveButton(getResources().getString(R.string.btn_register_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            progressDialog = null;
                        }
                    }
                });
            }

            @Override
            public void onNetworkList(final ArrayList<String> ssids) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onNetworkList" );
                        // isOpenGPS is set by the get_wifi_ssid click. It is false only when the
                        // phone's own getScanResults returned null, and only then is the device's
                        // list offered here as a picker dialog.
                        if(!Constant.isOpenGPS){
                            if (ssids.size() > 0) {
                                Log.d(TAG, "ssids:"+ssids.size()+"--"+ssids.toString());
                                AlertDialog.Builder builder = new AlertDialog.Builder(APLinkActivity.this);
                                builder.setTitle(R.string.title_apconfig_choose_wifi);
                                // Each SSID goes both into the dialog array and into the shared
                                // Constant.wiFiItemList. That list is appended to, not cleared, so
                                // entries from earlier scans stay and raise its size for the click
                                // check.
                                final String[] networks = new String[ssids.size()];
                                for (int i = 0; i < ssids.size(); i++) {
                                    networks[i] = ssids.get(i).toString();
                                    Constant.wiFiItemList.add(new WIFiItem(ssids.get(i).toString()));
                                }
                                Log.d(TAG, "Constant.wiFiItemList:"+Constant.wiFiItemList.toString() );
                                builder.setItems(networks, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The chosen name lands in the SSID field, which is the
                                        // value the start button later sends.
                                        ssidTextInput.getEditText().setText(networks[which]);
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    progressDialog = null;
                                }
                            } else {
                                ToastUtils.showShort(R.string.toast_apconfig_get_network_fail);
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    progressDialog = null;
                                }
                            }

                        }

                    }
                });
            }

            @Override
            public void onScanDevice(final List<WiFiModuleItem> listItem) {
                // The list update, the adapter refresh and the dialog close have to run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before copying makes the list mirror only the latest scan. For
                        // example, 3 old items followed by a scan of 2 leaves 2 rows.
                        APLinkActivity.this.list.clear();
                        for (WiFiModuleItem item : listItem) {
                            APLinkActivity.this.list.add(item);
                        }
                        mAdapter.notifyDataSetChanged();
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            progressDialog = null;
                        }
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(msg);
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            progressDialog = null;
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts the permission screen with REQUEST_CODE so that onActivityResult can recognise its
     * reply.
     */
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to REQUEST_CODE with result code 1 finishes this screen. Any other code,
        // including the standard RESULT_OK of -1, keeps it open.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow, enabled in onCreate, closes the screen like back.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs every time the screen returns to the front, so the AP status, the button state and
        // the device scan follow the current connection.
        super.onResume();
        if (mApManager != null) {
            apStatusTextView.setText(mApManager.getAPstatus());
            if (mApManager.isAPconnected()) {
                apStatusTextView.setTextColor(getResources().getColor(R.color.colorGrenn));
                mButton.setEnabled(true);
                mApManager.startScanDevice();
            } else {
                apStatusTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                mButton.setEnabled(false);
            }
            // The flag is consumed once: the SSID picked in GetWiFiActivity is copied only on the
            // first resume after returning, then the flag is cleared.
            if (Constant.fromGetWiFiActivity){
                etWifiSSIDInputLayout.setText(Constant.wifiSSID.trim());
            }
            Constant.fromGetWiFiActivity = false;
            // Closes the dialog left open by a click that launched GetWiFiActivity, since no
            // listener callback closes it on that path.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                progressDialog = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opened before the switch for any clicked view. Because it cannot be cancelled by touch,
        // each branch relies on a listener callback, the validation path, the reset timeout,
        // onResume or the back key to close it.
        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String account = null;
        String password = null;
        switch (v.getId()) {
            case R.id.get_wifi_ssid:
                account = apAccountInput.getEditText().getEditableText().toString();
                password = apPasswordInput.getEditText().getEditableText().toString();
                // Two lookups start at once: the device's own network list, which arrives through
                // onNetworkList, and the phone's Wi-Fi scan, whose results are read just after.
                mApManager.startScanNetwork(account,password);
                mWifiManager.startScan();
                List<ScanResult> scanResults = null;
                try {
                    scanResults = mWifiManager.getScanResults();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null result sets isOpenGPS false, so onNetworkList shows its own picker.
                // GetWiFiActivity opens only if earlier items exist and getStationWiFi is set. A
                // non-null result sets isOpenGPS true, which suppresses that picker and opens
                // GetWiFiActivity when getStationWiFi is set.
                if (scanResults == null) {
                    Constant.isOpenGPS = false;
                    Log.d(TAG, "scanResults == null" );
                    if (Constant.wiFiItemList.size()>0 && Constant.getStationWiFi) {
                        Intent intent = new Intent(this,GetWiFiActivity.class);
                        startActivity(intent);
                    }
                }else if (scanResults != null) {
                    Constant.isOpenGPS = true;
                    Log.d(TAG, "scanResults != null" );
                    if (Constant.getStationWiFi) {
                        Intent intent = new Intent(this,GetWiFiActivity.class);
                        startActivity(intent);
                    }
                }
            break;
            case R.id.button_ezlink_start:
                // 设置面板
                progressDialog.setMessage(getString(R.string.setting_wait));

                account = apAccountInput.getEditText().getEditableText().toString();
                password = apPasswordInput.getEditText().getEditableText().toString();
                String ssid = ssidTextInput.getEditText().getEditableText().toString();
                String wifiPassowrd = passwordTextInput.getEditText().getEditableText().toString();


                // The Wi-Fi password may be empty, but the AP account, the AP password and the
                // SSID may not. On failure the dialog is closed here, because no callback will
                // come.
                if (account.length() == 0 || password.length() == 0 || ssid.length() == 0){
                    ToastUtils.showShort(R.string.toast_apconfig_ssid_no_empty);
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        progressDialog = null;
                    }
                }else {
                    // The dialog stays open until onSuccess or onError closes it.
                    mApManager.start(account, password, ssid, wifiPassowrd, true);
                    Log.d(TAG, "onClick: "+account);

                }
                break;
            case R.id.button_ezlink_reset:

                progressDialog.setMessage(getString(R.string.setting_wait));
                // A fallback for reset: 120*1000 = 120000 ms, which is 2 minutes. It closes only
                // the dialog opened by this click, leaving any dialog of a later click alone.
                final ProgressDialog resetDialog = progressDialog;
                handlerPost.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resetDialog.isShowing()) {
                            resetDialog.cancel();
                        }
                        // The field is cleared only if it still refers to this click's dialog, so
                        // a newer dialog stays tracked.
                        if (progressDialog == resetDialog) {
                            progressDialog = null;
                        }
                    }
                }, 120*1000);

                account = apAccountInput.getEditText().getEditableText().toString();
                password = apPasswordInput.getEditText().getEditableText().toString();
                // The outcome arrives through onSuccessForReset or onErrorForReset, either of
                // which may close the dialog before the timeout does.
                mApManager.startForReset(account, password, false);
                break;
        }
    }

    /**
     * 判断GPS是否开启
     * @param context
     * @return true 表示开启
     */

    public final boolean isOPenGPS(final Context context) {
        // Reports only whether the GPS provider is enabled in the given context's LocationManager,
        // not network-based location.
        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return gps ? true : false;
    }

    private boolean isOpenLocation() {
        List<String> providers = new ArrayList<String>();
        int versionCode = 23;//android.os.Build.VERSION_CODES.M
        // On API 23 and above, the result reflects whether fine location permission is granted.
        if (Build.VERSION.SDK_INT >= versionCode) { //如果是 6.0 以上
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        } else { //如果是 6.0 以下，如果不为空就是开启了，为空就是未开启
            if (providers != null && providers.size() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handlerPost != null) {
            // Drops a pending reset timeout so its Runnable does not run after the screen is gone.
            handlerPost.removeCallbacksAndMessages(null);
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            progressDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes any open dialog first, then the default handling runs.
        if ((keyCode == event.KEYCODE_BACK) ) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                progressDialog = null;
            }
        }
        Log.d(TAG, "onKeyDown: "+keyCode );
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only logs. The thread and the throwable are not recorded.
        Log.d(TAG, "uncaughtException: " );
    }

}
