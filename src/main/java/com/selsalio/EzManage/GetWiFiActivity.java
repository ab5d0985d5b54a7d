/*
 * Lets the user pick a Wi-Fi network name and hands it back through shared static fields. A tap
 * stores that row's SSID in Constant.wifiSSID, sets Constant.fromGetWiFiActivity and finishes, so
 * the previous screen can read both. In onCreate, Constant.isOpenGPS picks the list source: a live
 * WifiManager scan, or the prebuilt Constant.wiFiItemList. getWiFi and manualInput are view click
 * handlers; the first rescans only when isOpenGPS is set, and the second just closes the screen.
 */
package com.selsalio.EzManage;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selsalio.adapter.WiFiAdapter;
import com.selsalio.bean.WIFiItem;
import com.selsalio.cloud.link.APLinkManager;
import com.selsalio.common.Constant;

import java.util.ArrayList;
import java.util.List;

public class GetWiFiActivity extends AppCompatActivity {

    private static final String TAG = "GetWiFiActivity";

    private WiFiAdapter wiFiAdapter;
    private List<WIFiItem> wiFiItems = new ArrayList<>();
    private List<WIFiItem> wiFiItemsCopy = new ArrayList<>();
    private ListView listView;
    private APLinkManager mApManager;
    private WifiManager mWifiManager;
    private ProgressDialog progressDialog;
    private boolean isStartService = false;
    private boolean isClickRefresh = false;
    private ImageView iv_manualInput;

    private PermissionsChecker mPermissionsChecker; // 权限检测器

    /**
     * Coarse location is the permission Android requires before it returns Wi-Fi scan results to
     * an app.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final int REQUEST_CODE = 0; // 请求码

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_wifi);

        listView = (ListView) findViewById(R.id.listView);
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Scans return networks only while Wi-Fi is on, and getWiFiListFromGPS may run later in
        // this same method.
        mWifiManager.setWifiEnabled(true);
        mApManager = new APLinkManager(this);

        wiFiItemsCopy = Constant.wiFiItemList;
        if (Constant.isOpenGPS) {
            Log.d(TAG, "Constant.isOpenGPS: true");
            getWiFiListFromGPS();
        } else {
            getWiFiListFromRak();
            Log.d(TAG, "Constant.isOpenGPS: false");
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes wiFiItems, the same list object the adapter was built from, so
                // the tapped row and the stored SSID match.
                Constant.wifiSSID = wiFiItems.get(position).getSSID();
                Constant.fromGetWiFiActivity = true;
                finish();
            }
        });

        iv_manualInput = (ImageView) findViewById(R.id.iv_manualInput);
    }

    /**
     * Reuses the shared Constant.wiFiItemList instead of scanning; it must be non-null, since the
     * log line calls toString on it.
     */
    private void getWiFiListFromRak() {
        Log.d(TAG, "getWiFiListFromRak: " + Constant.wiFiItemList.toString());
        wiFiItems.clear();
        // From here wiFiItems and Constant.wiFiItemList are one object, so a later clear or add
        // through wiFiItems, as in getWiFiListFromGPS, changes the shared list too.
        wiFiItems = Constant.wiFiItemList;

        wiFiAdapter = new WiFiAdapter(GetWiFiActivity.this, wiFiItems);
        listView.setAdapter(wiFiAdapter);
        wiFiAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Constant.curLanguage must be non-null; any language code containing zh gets the Chinese
        // button image, and every other code gets the English one.
        if (Constant.curLanguage.contains("zh")) {
            iv_manualInput.setImageResource(R.drawable.btn_manually_ch);
        } else {
            iv_manualInput.setImageResource(R.drawable.btn_manually_en);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void getWiFiListFromGPS() {

        progressDialog = new ProgressDialog(GetWiFiActivity.this, 0);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // startScan only requests a scan; getScanResults returns the most recent results the
        // system holds, which may come from an earlier scan rather than this request.
        mWifiManager.startScan();
        wiFiItems.clear();
        List<ScanResult> scanResults = null;
        try {
            scanResults = mWifiManager.getScanResults();
        } catch (Exception e) {
            Log.d("printStackTrace", "printStackTrace: ");
        }
        // A failed or null read becomes an empty list, so the loop is skipped and the empty-result
        // dialog below is shown.
        if (scanResults == null) {
            scanResults = new ArrayList<>();
        }
        Log.d(TAG, "getWiFi: " + scanResults.toString());
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult scanResult = scanResults.get(i);
            // Only the SSID is kept, and several access points broadcasting the same SSID each get
            // their own row.
            wiFiItems.add(new WIFiItem(scanResult.SSID));
        }
        Log.d(TAG, "getWiFi: " + wiFiItems.toString());
        wiFiAdapter = new WiFiAdapter(GetWiFiActivity.this, wiFiItems);
        listView.setAdapter(wiFiAdapter);

        // With no results, the dialog asks the user to turn on GPS manually; its button does
        // nothing beyond closing the dialog.
        if (scanResults.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.reminder)).setMessage(getResources().getString(R.string.open_gps_manually))
                    .setPositiveButton(getResources().getString(R.string.btn_register_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        }

        // The scan read runs synchronously on the UI thread, so the progress dialog is dismissed
        // before this method returns, and its reference is cleared for the next call.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            progressDialog = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void getWiFi(View view) {
        if (Constant.isOpenGPS) {
            getWiFiListFromGPS();
        }
    }

    /**
     * finish does not end this method, so the dialog cleanup below still runs afterward.
     */
    public void manualInput(View view) {
        finish();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            progressDialog = null;
        }
    }


}
