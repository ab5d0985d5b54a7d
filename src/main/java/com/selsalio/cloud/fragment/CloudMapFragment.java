/*
 * Shows the logged-in user's stations as markers on an AMap map and, when a marker's info window
 * is tapped, fetches that station's devices and opens the screen that fits them. The station list
 * loads once, the first time the fragment becomes visible to the user. Each marker is titled with
 * its station name, and that title is the only link from a tap back to a StationMapItem. The
 * device lookup sums a power rating parsed from each serial number and writes the station, the
 * total and a from-map flag into shared Constant fields. It then starts one of four activities,
 * chosen from the device serials and firmware versions, while the map view is reused across view
 * recreations and lifecycle calls are forwarded to it.
 */
package com.selsalio.cloud.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.cloud.activity.CloudStationActivity;
import com.selsalio.cloud.activity.StationDevicesActivity;
import com.selsalio.cloud.setting.BpCloudSettingActivity;
import com.selsalio.cloud.setting.EsCloudSettingActivity;
import com.selsalio.common.Constant;
import com.selsalio.entity.InverterBean;
import com.selsalio.entity.StationMapItem;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.utils.GPSUtil;
import com.selsalio.utils.LocaleUtils;
import com.selsalio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudMapFragment extends Fragment implements AMap.OnInfoWindowClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Filled only by the first successful map load and never cleared; goToStation searches it by
     * name.
     */
    private List<StationMapItem> stationList = new ArrayList<>();
    /**
     * Rebuilt on each device lookup and cleared before each request, so the single-device check
     * and the routing loop see only the latest station's devices.
     */
    private List<InverterBean> inverterLists = new ArrayList<>();

    private View mapLayout;
    private MapView mapView;
    private AMap aMap;
    private MarkerOptions markerOption;
    private ProgressDialog mProgressDialog;

    private float stationCurrentPower;
    /**
     * Sum of the ratings parsed from serial numbers for the current station's devices; reset in
     * onResume and before each device request.
     */
    private float stationTotalPower;
    private static final String TAG = "CloudMapFragment";

    /**
     * The two strings are stored in the argument bundle, and onCreate reads them back under the
     * same keys.
     */
    public static CloudMapFragment newInstance(String param1, String param2) {
        CloudMapFragment fragment = new CloudMapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CloudMapFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new non-cancelable dialog is built on each view creation; getStationDevices shows it
        // and both of its callbacks cancel it.
        mProgressDialog = new ProgressDialog(getActivity(), 0);
        mProgressDialog.setMessage(getString(R.string.progress_get_params));
        mProgressDialog.setCancelable(false);

        // The inflated layout and its MapView are kept in fields, so a later onCreateView reuses
        // them and keeps the markers already added instead of inflating a fresh, empty map.
        if (mapLayout == null) {
            mapLayout = inflater.inflate(R.layout.fragment_cloud_map, null);
            mapView = (MapView) mapLayout.findViewById(R.id.map);
            mapView.onCreate(savedInstanceState);// 此方法必须重写

            // aMap is fetched once per layout; registering this fragment as the info-window
            // listener is what routes taps to onInfoWindowClick.
            if (aMap == null) {
                aMap = mapView.getMap();
                aMap.setMapLanguage(LocaleUtils.getLocale());
                aMap.setOnInfoWindowClickListener(this);
            }
        } else {
            // A view can have only one parent, so the cached layout is detached from its previous
            // container before it is returned; returning it still attached would make the
            // framework throw IllegalStateException when adding it.
            if (mapLayout.getParent() != null) {
                ((ViewGroup) mapLayout.getParent()).removeView(mapLayout);
            }
        }

        return mapLayout;
    }

    /**
     * isInit guards the one-time station load; deviceListType holds the routing decision of the
     * latest device lookup and is not reset between lookups.
     */
    private boolean isInit = false;
    private int deviceListType = 0;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The flag is set before initMap rather than in its callback, so another visibility
            // change cannot start a second request while the first is in flight; since it is never
            // cleared, this fragment never reloads the station list.
            if (!isInit) {
                isInit = true;
                initMap();
            }
        }
    }

    private void initMap() {
        // The request is keyed by Constant.loginName, which CloudUserFragment updates after a
        // successful rename.
        SelsalioAPIs.getMapData(Constant.loginName, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                try {
                    JSONArray ja = new JSONArray(result);
                    // An empty array only shows a toast; if parsing fails midway, the stations
                    // added before the failure stay in the list and are still drawn below.
                    if (ja.length() <= 0) {
                        ToastUtils.showShort(getResources().getString(R.string.toast_no_stations));
                    } else {
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.optJSONObject(i);
                            StationMapItem item = new StationMapItem();
                            // getString throws JSONException when a key is missing, which ends
                            // parsing at that station.
                            item.setId(jo.getString("stationid"));
                            item.setName(jo.getString("stationName"));
                            item.setLat(jo.getString("lat"));
                            item.setLng(jo.getString("lng"));
                            item.setStationPicUrl(jo.getString("stationpic"));
                            item.setShadowPicUrl(jo.getString("shadowpic"));
                            item.setContentInfo(jo.getString("contentinfo"));
                            stationList.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (StationMapItem item : stationList) {
                    // Coordinates arrive as strings and are parsed outside the try block, so a
                    // non-numeric lat or lng throws NumberFormatException out of the callback; the
                    // converted array is read as latitude then longitude.
                    double bdLat = Double.parseDouble(item.getLat());
                    double bdLng = Double.parseDouble(item.getLng());
                    double[] doubles = GPSUtil.bd09_To_Gcj02(bdLat, bdLng);
                    LatLng mLatLng = new LatLng(doubles[0], doubles[1]);
                    markerOption = new MarkerOptions();
                    // The title must be the station name, because onInfoWindowClick passes it to
                    // goToStation, which matches it against stationList.
                    markerOption.position(mLatLng).title(item.getName());
                    markerOption.icon(BitmapDescriptorFactory.defaultMarker(0));
                    aMap.addMarker(markerOption);
                    builder.include(mLatLng);
                }
                // With no stations the camera keeps its default position; otherwise it is fitted
                // to every marker with zero padding.
                if (!stationList.isEmpty()) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
                }

                isInit = true;
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.showShort(R.string.toast_net_error);
                isInit = true;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is created in onCreateView, which runs before onResume, and each lifecycle
        // callback below is forwarded to it.
        mapView.onResume();
        stationTotalPower = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        goToStation(marker.getTitle());
    }

    /**
     * Matches the first station whose name equals the tapped title, so two stations with the same
     * name resolve to the earlier one; no match does nothing.
     */
    private void goToStation(String name) {
        for (StationMapItem mapItem : stationList) {
            if (mapItem.getName().equals(name)) {
                Constant.stationId = mapItem.getId();
                Constant.stationName = mapItem.getName();
                getStationDevices(Constant.stationId);
                break;
            }
        }
    }

    private void getStationDevices(String stationId) {
        // An empty id skips the request, the dialog and the reset below.
        if (!stationId.equals("")) {
            inverterLists.clear();
            stationTotalPower = 0;
            mProgressDialog.show();
            SelsalioAPIs.getDeviceList(stationId, new DataReceiveListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONArray ja = new JSONArray(result);
                        if (ja.length() <= 0) {
                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.no_device), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.optJSONObject(i);
                                InverterBean item = new InverterBean();
                                item.setSn(jo.getString("inventersn"));
                                item.setFirmwareVersion(jo.getString("FirmwareVersion"));
                                item.setName(jo.getString("desc"));
                                item.setPower(jo.getString("power"));
                                item.setStatus(jo.getString("status"));
                                item.setEday(jo.getString("eday"));
                                item.seteTotal(jo.getString("etotal"));
                                item.setErrorMsg(jo.getString("errormsg"));


                                int power;
                                String pStr = jo.getString("inventersn");
                                // These four serial kinds take the single digit at index 1 as
                                // kilowatts, e.g. a serial whose second character is 5 gives 5 ×
                                // 1000 = 5000.
                                if (pStr.contains("ESU") || pStr.contains("BPU") || pStr.contains("EMU") || pStr.contains("BPS")) {
                                    power = Integer.parseInt(pStr.substring(1, 2)) * 1000;
                                } else {
                                    // Other serials use their first five characters: with a K
                                    // among them, characters 1 to 3 are read as kilowatts ("A010K"
                                    // gives 10 × 1000 = 10000), otherwise characters 1 to 4 are
                                    // read as is ("A3600" gives 3600). A non-digit in that range
                                    // throws NumberFormatException and a serial under five
                                    // characters throws StringIndexOutOfBoundsException; the
                                    // JSONException handler catches neither.
                                    String substring = pStr.substring(0, 5);
                                    if (substring.contains("K")) {
                                        power = Integer.parseInt(substring.substring(1, 4)) * 1000;
                                    } else {
                                        power = Integer.parseInt(substring.substring(1, 5));
                                    }
                                }

                                stationTotalPower += power;


                                inverterLists.add(item);
                            }


                            //判断选择进入哪个路径
                            if (inverterLists.size() == 1) {
                                // With one device the route depends on its serial and, for ESU and
                                // BPU, on its firmware version; the checks run in the order ESU,
                                // EMU, BPS, BPU, and the first match wins.
                                Constant.Inverter_sn_cloud = inverterLists.get(0).getSn();
                                if (inverterLists.get(0).getSn().contains("ESU")) {
                                    final String firmwareVersion = inverterLists.get(0).getFirmwareVersion();

                                    float version = 0;
                                    // The text "null" and empty text both count as no version and
                                    // select type 5.
                                    if (firmwareVersion.equals("null") || firmwareVersion.equals("") || firmwareVersion == null) {
                                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.devices_not_support), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        deviceListType = 5;
                                    } else {
                                        // Parsed as a float: "9.5" is below 10 and rejected with
                                        // type 5, "10.2" selects type 3; non-numeric text throws
                                        // NumberFormatException.
                                        version = Float.parseFloat(firmwareVersion);

                                        if (version >= 10) {
                                            deviceListType = 3;
                                        } else {
                                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.devices_not_support), Toast.LENGTH_LONG);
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
                                    final String firmwareVersion = inverterLists.get(0).getFirmwareVersion();

                                    float version = 0;
                                    if (firmwareVersion.equals("null") || firmwareVersion.equals("") || firmwareVersion == null) {
                                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.devices_not_support), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        deviceListType = 5;
                                    } else {
                                        version = Float.parseFloat(firmwareVersion);

                                        // BPU firmware must be at least 1: "0.9" is rejected with
                                        // type 5, "1.0" selects type 4.
                                        if (version >= 1) {
                                            deviceListType = 4;
                                        } else {
                                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.devices_not_support), Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            deviceListType = 5;
                                        }
                                    }
                                } else {
                                    // A single device with any other serial is opened through the
                                    // station screen.
                                    deviceListType = 0;
                                }
                            } else {
                                //有多个设备：全部为 ESU/BPU/EMU/BPS 时为 1，否则为 0 电站
                                for (int i = 0; i < inverterLists.size(); i++) {
                                    // The loop stops at the first serial outside the four kinds,
                                    // so an ESU device followed by any other serial ends with 0
                                    // even though the first pass set 1.
                                    if (inverterLists.get(i).getSn().contains("ESU") || inverterLists.get(i).getSn().contains("BPU")
                                            || inverterLists.get(i).getSn().contains("EMU") || inverterLists.get(i).getSn().contains("BPS")) {
                                        deviceListType = 1;
                                    } else {
                                        deviceListType = 0;
                                        break;
                                    }
                                }
                            }
                            // The shared values are written before any activity starts, so the
                            // next screen finds this station's total already in place.
                            Constant.pieData = stationCurrentPower / stationTotalPower;
                            Constant.stationTotalPower = stationTotalPower;
                            Constant.fromMap = true;
                            // Type 5 has no case here, so an unsupported single device leaves the
                            // user on the map after its toast.
                            switch (deviceListType) {

                                case 0:
                                    //通过电站进入
                                    startActivity(new Intent(getActivity(), CloudStationActivity.class));
                                    break;
                                case 1:
                                    //多个设备，非单独进入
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

                    // The dialog is cancelled here and in onFailed, so both outcomes dismiss it.
                    isInit = true;
                    mProgressDialog.cancel();
                }

                @Override
                public void onFailed(String error) {
                    // No activity is started on failure; the Constant station fields set by
                    // goToStation keep the tapped station.
                    Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.networkError), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mProgressDialog.cancel();
                }
            });
        }
    }

}
