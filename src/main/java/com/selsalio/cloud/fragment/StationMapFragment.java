/*
 * Shows the open station on an AMap map. The station data is requested once the page is both
 * visible and has a map, whichever of onCreateView and setUserVisibleHint sees both conditions
 * first. The answer is a JSON array of stations whose coordinates are converted with bd09_To_Gcj02
 * before each marker is added, and the camera centres on the first station. isInit prevents asking
 * twice and is cleared when the request fails or the view is destroyed, so the next visible view
 * asks again.
 */
package com.selsalio.cloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.common.Constant;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.utils.GPSUtil;
import com.selsalio.utils.LocaleUtils;
import com.selsalio.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map page of a station (CloudStationActivity page 3): the open station (Constant.stationId) as a
 * marker, loaded from the server when the page is first shown.
 */
public class StationMapFragment extends Fragment {

    private static final String TAG = "StationMapFragment";
    /**
     * Zoom level used when centring on the first station.
     */
    private static final float STATION_ZOOM = 14;

    private MapView mapView;
    private AMap aMap;
    private boolean isInit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapLayout = inflater.inflate(R.layout.fragment_cloud_map, container, false);
        mapView = (MapView) mapLayout.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setMapLanguage(LocaleUtils.getLocale());
        // setUserVisibleHint may arrive before the view exists, while aMap is still null and the
        // request is skipped there, so the same check is repeated here.
        if (getUserVisibleHint() && !isInit) {
            initMap();
        }
        return mapLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isInit && aMap != null) {
            initMap();
        }
    }

    private void initMap() {
        // Set before the request is sent, so another visible callback during the request does not
        // start a second one.
        isInit = true;
        SelsalioAPIs.getMapDataById(Constant.stationId, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                // The answer may arrive after onDestroyView has cleared aMap, and then it is
                // dropped.
                if (aMap == null) {
                    return;
                }
                try {
                    JSONArray ja = new JSONArray(result);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        // lat and lng arrive as strings, and a parse error lands in the catch
                        // below. Element 0 of the converted pair is used as the latitude.
                        double[] doubles = GPSUtil.bd09_To_Gcj02(Double.parseDouble(jo.getString("lat")), Double.parseDouble(jo.getString("lng")));
                        LatLng latLng = new LatLng(doubles[0], doubles[1]);
                        aMap.addMarker(new MarkerOptions().position(latLng).title(jo.getString("stationName"))
                                .icon(BitmapDescriptorFactory.defaultMarker(0)));
                        // Only the first station moves the camera. A JSON error partway through
                        // keeps the markers already added.
                        if (i == 0) {
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, STATION_ZOOM));
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.showShort(R.string.toast_net_error);
                // Cleared so the request is made again the next time the page becomes visible.
                isInit = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onSaveInstanceState can run after the view is gone, when mapView is null.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        mapView = null;
        aMap = null;
        // A recreated view must load its markers again, because the map they were on has been
        // destroyed.
        isInit = false;
    }
}
