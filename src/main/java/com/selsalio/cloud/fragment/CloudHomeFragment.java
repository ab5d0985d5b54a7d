/*
 * Lists the user's stations in a pull-to-refresh list and, when a station is tapped, loads its
 * devices to work out capacity figures and choose which screen to open. initData fetches the
 * stations for Constant.loginName into mLists, which the adapter renders; it runs one second after
 * the view is built and again on each pull. A tap parses the station's current power, stores the
 * station id and name in Constant, shows a blocking progress dialog and calls the one-argument
 * getStationDevices. That load adds a rated power derived from each device serial into
 * stationTotalPower, writes the current-to-total ratio to Constant.pieData, sorts the devices into
 * a deviceListType code and starts the matching activity.
 */
package com.selsalio.cloud.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.cloud.activity.CloudStationActivity;
import com.selsalio.cloud.activity.StationDevicesActivity;
import com.selsalio.cloud.adapter.StationListAdapter;
import com.selsalio.cloud.setting.BpCloudSettingActivity;
import com.selsalio.cloud.setting.EsCloudSettingActivity;
import com.selsalio.common.Constant;
import com.selsalio.entity.InverterBean;
import com.selsalio.entity.StationItem;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudHomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "CloudHomeFragment";
    /**
     * This is the same list instance handed to StationListAdapter, so every change to it must be
     * followed by notifyDataSetChanged for the rows to update.
     */
    private List<StationItem> mLists = new ArrayList<>();
    /**
     * Filled only by the one-argument device load, which clears it before each request.
     */
    private List<InverterBean> inverterLists = new ArrayList<>();
    private String mParam1;
    private String mParam2;
    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListview;
    private StationListAdapter mAdapter;
    /**
     * Current power of the tapped station, scaled by 1000 from the list row's text. It is the
     * numerator of Constant.pieData.
     */
    private float stationCurrentPower;
    /**
     * This is reset in onResume and before each device request made by a tap, and every
     * device-list load adds to it. Loads of the two-argument overload without a reset in between
     * therefore add up.
     */
    private float stationTotalPower;
    private boolean isInit = false;
    /**
     * Codes chosen from the loaded devices. 0, 1, 3 and 4 each open an activity in the switch
     * below, while 5 marks an unsupported device and opens nothing.
     */
    private int deviceListType = 0;
    /**
     * Created as non-cancelable, so the user cannot dismiss it; only the device callbacks close
     * it.
     */
    private ProgressDialog mProgressDialog;


    public static CloudHomeFragment newInstance(String param1, String param2) {
        CloudHomeFragment fragment = new CloudHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CloudHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cloud_home, container, false);
        mProgressDialog = new ProgressDialog(getActivity(), 0);
        mProgressDialog.setMessage(getString(R.string.progress_get_params));
        mProgressDialog.setCancelable(false);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // 绑定刷新事件
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary);

        mListview = (ListView) view.findViewById(R.id.listview);
        // The tap handler reads the row at the same position in mLists, which the adapter shows in
        // list order.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String currentPower = mLists.get(position).getStationCurrentPower();
                // The last two characters are dropped as a unit suffix and the rest is multiplied
                // by 1000. For example, 1.5 followed by two unit letters gives 1.5 * 1000 = 1500.
                stationCurrentPower = Float.parseFloat(currentPower.substring(0, currentPower.length() - 2)) * 1000;
                Constant.stationId = mLists.get(position).getStationId();
                Constant.stationName = mLists.get(position).getStationName();
                // The dialog is shown before the request so that the user cannot tap another row
                // while it runs. Both the success and failure callbacks cancel it.
                mProgressDialog.show();
                getStationDevices(Constant.stationId);
            }
        });
        mAdapter = new StationListAdapter(getActivity(), mLists);
        mListview.setAdapter(mAdapter);


        // 显示下拉刷新圈圈
        mSwipeLayout.setProgressViewOffset(true, 0, 100);
        // 这句话是为了，第一次进入页面的时候显示加载进度条
        mSwipeLayout.setRefreshing(true);
        // Loading is deferred by 1000 ms after setRefreshing(true), so the refresh circle is
        // already visible on first entry when initData starts.
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                initData();
            }
        }, 1000);
        return view;
    }

    /**
     * Adds each device's rated power into stationTotalPower without resetting it first, then
     * updates Constant.pieData and Constant.stationTotalPower. It neither classifies devices nor
     * navigates.
     */
    private void getStationDevices(String stationsID, final String stationName) {
        if (!stationsID.equals("")) {
            SelsalioAPIs.getDeviceList(stationsID, new DataReceiveListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        int power;
                        JSONArray ja;
                        ja = new JSONArray(result);
                        if (ja.length() <= 0) {
                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.no_device), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                        } else {
                            for (int i = 0; i < ja.length(); i++) {

                                String invertersn = ja.optJSONObject(i).getString("inventersn");
                                if (invertersn.contains("ES") || invertersn.contains("BP") || invertersn.contains("EM")) {
                                    // A serial containing "ES", "BP" or "EM" anywhere takes its
                                    // second character as a digit times 1000. For example, a
                                    // second character of 5 gives 5000.
                                    power = Integer.parseInt(invertersn.substring(1, 2)) * 1000;

                                } else {
                                    // Other serials use their first five characters. When these
                                    // contain "K", characters 1 to 3 are parsed and multiplied by
                                    // 1000, so "A010K" gives 10 * 1000 = 10000. Otherwise
                                    // characters 1 to 4 are parsed as is, so "A3000" gives 3000.
                                    String inverPower = invertersn.substring(0, 5);
                                    if (inverPower.contains("K")) {
                                        power = Integer.parseInt(inverPower.substring(1, 4)) * 1000;
                                    } else {
                                        power = Integer.parseInt(inverPower.substring(1, 5));
                                    }
                                }
                                stationTotalPower = stationTotalPower + power;
                            }
                            // For example, a current power of 1500 and a total of 5000 give 0.3. A
                            // total of 0 yields Infinity in float division, or NaN if the current
                            // power is also 0, rather than throwing.
                            Constant.pieData = stationCurrentPower / stationTotalPower;
                            Constant.stationTotalPower = stationTotalPower;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after any reply that arrives, including an empty list or a
                    // JSONException, so the dialog never stays open after a response.
                    isInit = true;
                    mProgressDialog.cancel();
                }

                @Override
                public void onFailed(String msg) {
                    Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.networkError), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mProgressDialog.cancel();
                }
            });
        }
    }

    /**
     * Handles a tap. It loads the station's devices, fills inverterLists, recomputes the total
     * power from zero and opens the screen chosen by deviceListType.
     */
    private void getStationDevices(String stationsID) {
        if (!stationsID.equals("")) {
            // The list and the total are reset synchronously before the request, so the sum covers
            // only this station's reply.
            inverterLists.clear();
            stationTotalPower = 0;
            SelsalioAPIs.getDeviceList(stationsID, new DataReceiveListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONArray ja;
                        ja = new JSONArray(result);
                        if (ja.length() <= 0) {
                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.no_device), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                        } else {
                            for (int i = 0; i < ja.length(); i++) {
                                // Each device object becomes an InverterBean. A missing key makes
                                // getString throw JSONException, which ends the loop and skips
                                // pieData and navigation entirely.
                                JSONObject jo = ja.optJSONObject(i);
                                InverterBean bean = new InverterBean();
                                bean.setSn(jo.getString("inventersn"));
                                bean.setFirmwareVersion(jo.getString("FirmwareVersion"));
                                bean.setName(jo.getString("desc"));
                                bean.setPower(jo.getString("power"));
                                bean.setStatus(jo.getString("status"));
                                bean.setEday(jo.getString("eday"));
                                bean.seteTotal(jo.getString("etotal"));
                                bean.setErrorMsg(jo.getString("errormsg"));
                                int power;
                                String invertersn = jo.getString("inventersn");
                                // The prefixes here are three letters, stricter than in the other
                                // overload. A serial containing "ES" but not "ESU" falls to the
                                // five-character rule here, while the two-argument overload would
                                // use its second character.
                                if (invertersn.contains("ESU") || invertersn.contains("BPU") || invertersn.contains("EMU") || invertersn.contains("BPS")) {
                                    power = Integer.parseInt(invertersn.substring(1, 2)) * 1000;

                                } else {
                                    String inverPower = invertersn.substring(0, 5);
                                    if (inverPower.contains("K")) {
                                        power = Integer.parseInt(inverPower.substring(1, 4)) * 1000;
                                    } else {
                                        power = Integer.parseInt(inverPower.substring(1, 5));
                                    }
                                }
                                stationTotalPower = stationTotalPower + power;
                                inverterLists.add(bean);
                            }
                            // With exactly one device, its serial goes to
                            // Constant.Inverter_sn_cloud, and the serial code and firmware choose
                            // the screen. ESU needs firmware 10 or higher, EMU and BPS are always
                            // accepted, BPU needs firmware 1 or higher, and anything else gets
                            // type 0.
                            if (inverterLists.size() == 1) {
                                Log.d(TAG, "onSuccess: " + inverterLists.get(0).getSn());
                                Constant.Inverter_sn_cloud = inverterLists.get(0).getSn();
                                if (inverterLists.get(0).getSn().contains("ESU")) {
                                    String firmwareVersion = inverterLists.get(0).getFirmwareVersion();
                                    Log.d(TAG, "onSuccess: " + firmwareVersion);
                                    float firmV = 0;
                                    // The server may send the text "null". That case, or an empty
                                    // version, shows the toast and sets 5; only a version that was
                                    // read is compared with 10.
                                    if (firmwareVersion.equals("null") || firmwareVersion.equals("") || firmwareVersion == null) {
                                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.devices_not_support),
                                                Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        deviceListType = 5;
                                    } else {
                                        firmV = Float.parseFloat(firmwareVersion);

                                        // For example, firmware "9.5" gives the toast and type 5,
                                        // while "10" or "10.2" gives type 3, which opens
                                        // EsCloudSettingActivity.
                                        if (firmV >= 10) {
                                            deviceListType = 3;
                                        } else {
                                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.devices_not_support),
                                                    Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            deviceListType = 5;
                                        }
                                    }

                                } else if (inverterLists.get(0).getSn().contains("EMU")) {
                                    deviceListType = 3;
                                } else if (inverterLists.get(0).getSn().contains("BPS")) {
                                    deviceListType = 3;
                                } else if (inverterLists.get(0).getSn().contains("BPU")) {
                                    String firmwareVersion = inverterLists.get(0).getFirmwareVersion();
                                    Log.d(TAG, "onSuccess: " + firmwareVersion);
                                    float firmV = 0;
                                    // A "null" or empty version leaves firmV at 0, which fails the
                                    // check below. It therefore reaches the same toast and type 5
                                    // as an old firmware, such as "0.8".
                                    if (!firmwareVersion.equals("null") && !firmwareVersion.equals("") && firmwareVersion != null) {
                                        firmV = Float.parseFloat(firmwareVersion);
                                    }

                                    if (firmV >= 1) {
                                        deviceListType = 4;
                                    } else {
                                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.devices_not_support),
                                                Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        deviceListType = 5;
                                    }
                                } else {
                                    deviceListType = 0;
                                }
                            } else {
                                // With several devices, type 1 is kept only if every serial
                                // contains one of the four codes. The first serial without one
                                // sets 0 and stops the loop; for example, an ESU device followed
                                // by an unrelated serial ends at 0.
                                for (int i = 0; i < inverterLists.size(); i++) {
                                    if (inverterLists.get(i).getSn().contains("ESU")
                                            || inverterLists.get(i).getSn().contains("BPU")
                                            || inverterLists.get(i).getSn().contains("EMU")
                                            || inverterLists.get(i).getSn().contains("BPS")) {
                                        deviceListType = 1;
                                    } else {
                                        deviceListType = 0;
                                        break;
                                    }
                                }
                            }
                            // Same ratio as in the other overload. It is stored before
                            // startActivity so that the values are set by the time the new
                            // activity starts.
                            Constant.pieData = stationCurrentPower / stationTotalPower;
                            Constant.stationTotalPower = stationTotalPower;
                            // Type 5 matches no case, so only the earlier toast is shown. No code
                            // in this class assigns 2.
                            switch (deviceListType) {
                                case 0:
                                    startActivity(new Intent(getActivity(), CloudStationActivity.class));
                                    break;
                                case 1:
                                    startActivity(new Intent(getActivity(), StationDevicesActivity.class));
                                    break;
                                case 3:
                                    startActivity(new Intent(getActivity(), EsCloudSettingActivity.class));
                                    break;
                                case 4:
                                    startActivity(new Intent(getActivity(), BpCloudSettingActivity.class));
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after any reply, as in the other overload, so the dialog closes even
                    // when parsing stops early.
                    isInit = true;
                    mProgressDialog.cancel();
                }

                @Override
                public void onFailed(String msg) {
                    Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.networkError), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mProgressDialog.cancel();
                }
            });
        }
    }

    /**
     * Reloads the station list. When Constant.loginName is empty nothing is requested, and the
     * refresh indicator keeps whatever state it had.
     */
    public void initData() {
        if (!Constant.loginName.equals("")) {
            // The list is emptied and the adapter notified before the request, so old rows
            // disappear while the new list loads.
            mLists.clear();
            mAdapter.notifyDataSetChanged();
            mSwipeLayout.setRefreshing(true);
            SelsalioAPIs.getMyStationList(Constant.loginName, new DataReceiveListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONArray ja;
                        ja = new JSONArray(result);
                        if (ja.length() <= 0) {
                            ToastUtils.showShort(R.string.toast_no_stations);
                        } else {
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.optJSONObject(i);
                                // Each station needs all nine keys. A missing key throws
                                // JSONException, which stops the loop with the earlier stations
                                // already in mLists but skips the notify call below.
                                StationItem item = new StationItem(jo.getString("stationId"), jo.getString("stationName"),
                                        jo.getString("station_pic"), jo.getString("capacity"), jo.getString("currentPower"),
                                        jo.getString("value_dayIncome"), jo.getString("value_totalIncome"),
                                        jo.getString("value_eDayTotal"), jo.getString("value_eTotal"));
                                mLists.add(item);
                            }
                            // The adapter is notified again when stations were added.
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The spinner is stopped on every successful response, whether or not parsing
                    // completed.
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onFailed(String msg) {
                    mSwipeLayout.setRefreshing(false);
                    ToastUtils.showShort(R.string.toast_net_error);
                }
            });
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onRefresh() {
        // A pull gesture runs the same reload as the first entry, clearing the rows before the
        // request.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        stationTotalPower = 0;
    }
}
