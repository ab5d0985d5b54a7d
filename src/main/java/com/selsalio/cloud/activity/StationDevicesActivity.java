/*
 * Shows the devices of the station whose id and name are held in the shared Constant fields, and
 * opens a settings screen for the tapped device. initViews builds the toolbar, swipe layout and
 * adapter, then calls initData, which clears the list and asks SelsalioAPIs for the station's
 * device list. The listener parses the returned JSON array into InverterBean rows appended to
 * mLists, which the adapter reads by reference. Pull-to-refresh repeats the same load. On a tap,
 * the device serial is written to Constant.Inverter_sn_cloud, and its serial and firmware version
 * decide which settings activity starts, if any.
 */
package com.selsalio.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.cloud.adapter.InverterListAdapter;
import com.selsalio.cloud.setting.BpCloudSettingActivity;
import com.selsalio.cloud.setting.EsCloudSettingActivity;
import com.selsalio.common.Constant;
import com.selsalio.entity.InverterBean;
import com.selsalio.listener.DataReceiveListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationDevicesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Backing list shared with mAdapter; it is only cleared and appended to, never replaced, so
     * notifyDataSetChanged is enough to redraw it.
     */
    private List<InverterBean> mLists = new ArrayList<InverterBean>();
    private ProgressDialog mProgressDialog;
    private InverterListAdapter mAdapter;
    private ListView mListview;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Set to true once a response has been handled, whether or not it held devices; a failed
     * request leaves it unchanged.
     */
    private boolean isInit = false;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_station_devices);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(Constant.stationName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressDialog = new ProgressDialog(this, 0);
        mProgressDialog.setMessage(getString(R.string.progress_get_params));
        mProgressDialog.setCancelable(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary);
        mListview = (ListView) findViewById(R.id.station_devices_list);
        // The adapter and swipe layout must exist before initData runs, because it notifies the
        // adapter and toggles the refresh spinner.
        mAdapter = new InverterListAdapter(this, mLists);
        initData();
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(this);
    }

    private void initData(){
        // With an empty station id nothing is cleared or requested, and the list keeps whatever it
        // showed before.
        if (!Constant.stationId.equals("")) {
            // Clearing and notifying first removes stale rows, so a refresh never appends
            // duplicates onto the previous result.
            mLists.clear();
            mAdapter.notifyDataSetChanged();
            mSwipeLayout.setRefreshing(true);

            SelsalioAPIs.getDeviceList(Constant.stationId, new DataReceiveListener() {
                @Override
                public void onSuccess(String result) {
                    JSONArray ja;
                    try {
                        ja = new JSONArray(result);
                        // An empty array leaves the list empty and only shows a centered no-device
                        // toast.
                        if(ja.length() <= 0){
                            Toast toast =Toast.makeText(StationDevicesActivity.this, getResources().getString(R.string.no_device),Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0, 0);
                            toast.show();
                        }else {
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.optJSONObject(i);
                                InverterBean item = new InverterBean();
                                // getString throws JSONException when a key is missing; rows added
                                // before the bad object stay in the list, and the catch below
                                // still redraws them.
                                item.setSn(jo.getString("inventersn"));
                                item.setFirmwareVersion(jo.getString("FirmwareVersion"));
                                item.setName(jo.getString("desc"));
                                item.setPower(jo.getString("power"));
                                item.setStatus(jo.getString("status"));
                                item.setEday(jo.getString("eday"));
                                item.seteTotal(jo.getString("etotal"));
                                item.setErrorMsg(jo.getString("errormsg"));
                                mLists.add(item);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mAdapter.notifyDataSetChanged();
                    }
                    // The spinner is stopped on both the parsed path and the JSON-error path,
                    // since both fall through to here.
                    mSwipeLayout.setRefreshing(false);
                    isInit = true;
                }

                @Override
                public void onFailed(String error) {
                    // On a network failure the list stays empty, because initData cleared it
                    // before sending the request.
                    mSwipeLayout.setRefreshing(false);
                    Toast toast = Toast.makeText( StationDevicesActivity.this, getResources().getString(R.string.networkError),Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0, 0);
                    toast.show();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The serial is stored in the shared field before any check, so it is overwritten even
        // when the device turns out to be unsupported.
        Constant.Inverter_sn_cloud = mLists.get(position).getSn();
        // Checks run in this order and use substring matches, so a serial containing both ESU and
        // BPU takes the ESU branch. The firmware string is parsed as a float: for ESU, "10.2"
        // gives 10.2 and opens EsCloudSettingActivity, while "9.5" shows the unsupported toast.
        if (mLists.get(position).getSn().contains("ESU")) {
            String firmwareVersion = mLists.get(position).getFirmwareVersion();
            float firmwareVersionCode = Float.parseFloat(firmwareVersion);
            if (firmwareVersionCode >= 10) {
                startActivity(new Intent(this, EsCloudSettingActivity.class));
            }else {
                Toast toast1 = Toast.makeText(this, getResources().getString(R.string.devices_not_support), Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.CENTER, 0, 0);
                toast1.show();
            }
        } else if (mLists.get(position).getSn().contains("BPU")) {
            String firmwareVersion = mLists.get(position).getFirmwareVersion();
            float firmwareVersionCode = Float.parseFloat(firmwareVersion);
            // BPU devices need firmware version 1 or higher; "0.9" is rejected with the toast.
            if (firmwareVersionCode >= 1) {
                startActivity(new Intent(this, BpCloudSettingActivity.class));
            }else {
                Toast toast1 = Toast.makeText(this, getResources().getString(R.string.devices_not_support), Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.CENTER, 0, 0);
                toast1.show();
            }
        }else if (mLists.get(position).getSn().contains("EMU") || mLists.get(position).getSn().contains("BPS")) {
            startActivity(new Intent(this, EsCloudSettingActivity.class));
        }else {
            Toast toast1 = Toast.makeText(this, R.string.devices_not_support, Toast.LENGTH_SHORT);
            toast1.setGravity(Gravity.CENTER, 0, 0);
            toast1.show();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the full load, including clearing the list.
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {//点击返回图标事件
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
