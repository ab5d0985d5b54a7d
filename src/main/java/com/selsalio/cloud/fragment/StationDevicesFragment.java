/*
 * Shows the devices of the station whose id is in Constant.stationId as a pull-to-refresh list,
 * and opens a settings screen for a tapped device. initData clears mLists and asks SelsalioAPIs
 * for the device list. Its callback turns each JSON object into an InverterBean, adds it to the
 * same list and notifies the adapter that shows it. Loading runs when the view is created, on each
 * swipe, and when the page becomes visible before any response has been handled. A tap copies the
 * device serial into Constant.Inverter_sn_cloud and picks the screen from the serial text and
 * firmware version.
 */
package com.selsalio.cloud.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StationDevicesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StationDevicesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListview;

    private ProgressDialog mProgressDialog;

    private InverterListAdapter mAdapter;
    /**
     * Passed to mAdapter and only ever changed in place, with notifyDataSetChanged called after
     * each change so the list view stays in step.
     */
    private List<InverterBean> mLists = new ArrayList<>();

    /**
     * Set once a device-list response has been handled, even an empty or partly unparsable one. A
     * failed request leaves it false, so setUserVisibleHint tries again on the next visit.
     */
    private boolean isInit = false;

    public StationDevicesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1
     * @param param2
     * @return A new instance of fragment StationDevicesFragment.
     */
    public static StationDevicesFragment newInstance(String param1, String param2) {
        StationDevicesFragment fragment = new StationDevicesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_station_device, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
    private void initViews(View view){
        mProgressDialog = new ProgressDialog(getActivity(), 0);
        mProgressDialog.setMessage(getString(R.string.progress_get_params));
        mProgressDialog.setCancelable(false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary);

        mListview = (ListView) view.findViewById(R.id.station_devices_list);
        // The adapter must exist before initData runs, because initData calls notifyDataSetChanged
        // on it straight away.
        mAdapter = new InverterListAdapter(getActivity(), mLists);

        initData();

        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(this);
    }

    private void initData(){
    	// With an empty station id nothing is requested and the list keeps its current contents.
    	if(!Constant.stationId.equals("")){
			// Clearing first makes each load replace the list rather than append to it.
			mLists.clear();
			mAdapter.notifyDataSetChanged();
			mSwipeLayout.setRefreshing(true);
			SelsalioAPIs.getDeviceList(Constant.stationId, new DataReceiveListener() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONArray ja = new JSONArray(result);
						if(ja.length() <= 0){
							Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.no_device), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}else{
							// Each field is read with getString, which throws on a missing key.
							// The catch below then shows only the items added before that object:
							// if the fourth of five objects lacks "power", three items appear.
							for(int i = 0; i < ja.length(); i++){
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
								mLists.add(item);
							}
							mAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mAdapter.notifyDataSetChanged();
					}
					mSwipeLayout.setRefreshing(false);
					isInit = true;
				}
				@Override
				public void onFailed(String error) {
					// The list was already cleared, so it stays empty until a later load succeeds,
					// and isInit stays false.
					mSwipeLayout.setRefreshing(false);
				}
			});
        }
    }
    /**
     * Loads on becoming visible only if no earlier response was handled, so switching back to this
     * page does not fetch again.
     */
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			if(!isInit){
				initData();
			}
		}
	}
    private void initBpParams(){
    }
    private void initEsParams(){
    }
	@Override
	public void onRefresh() {
		initData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Stored before the branch below, so it is set even when the device is refused.
		Constant.Inverter_sn_cloud = mLists.get(position).getSn();
		// The checks run in this order, so a serial containing both ESU and BPU takes this branch.
		// ESU needs firmware 10.0 or higher, BPU needs 1.0 or higher, BPS has no version check,
		// and any other serial is refused.
		if(mLists.get(position).getSn().contains("ESU")){
            //Judge the device supported or not
            String fwVer = mLists.get(position).getFirmwareVersion();
            // A version given as the text "null" keeps 0.0 and is refused. "9.5" parses to 9.5,
            // which is below 10.0, so the toast is shown, while "10.2" opens
            // EsCloudSettingActivity.
            float ver = 0.0f;
            if(!fwVer.equals("null") && fwVer != null){
                ver = Float.parseFloat(fwVer);
            }
            if(ver >= 10.0){
                Intent intent = new Intent(getActivity(), EsCloudSettingActivity.class);
                startActivity(intent);
            }else{
                Toast toast = Toast.makeText(getActivity(),getResources().getString(R.string.devices_not_support), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
		}else if(mLists.get(position).getSn().contains("BPU")){
            //Judge the device supported or not
            String fwVer = mLists.get(position).getFirmwareVersion();
            float ver = 0.0f;
            if(!fwVer.equals("null") && fwVer != null){
                ver = Float.parseFloat(fwVer);
            }
            if(ver >= 1.0) {
                Intent intent = new Intent(getActivity(), BpCloudSettingActivity.class);
                startActivity(intent);
            }else{
                Toast toast = Toast.makeText(getActivity(),getResources().getString(R.string.devices_not_support), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
		}else if(mLists.get(position).getSn().contains("BPS")){
            // BPS devices open the same screen as ESU devices.
            Intent intent = new Intent(getActivity(), EsCloudSettingActivity.class);
            startActivity(intent);
        }else{
            Toast toast = Toast.makeText(getActivity(),R.string.devices_not_support, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
