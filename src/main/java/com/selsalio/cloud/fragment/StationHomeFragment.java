/*
 * Shows a summary of the station in Constant.stationId: current power, status, capacity, creation
 * date, energy, income, CO2 and tree figures, plus a half pie chart of current power against
 * Constant.stationTotalPower. getData asks SelsalioAPIs for the station detail, copies each JSON
 * value into a String field and draws the chart. showData then writes those fields into the text
 * views. The fetch runs once after the view is built and again on each swipe refresh.
 */
package com.selsalio.cloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.common.Constant;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.utils.ChartUtils;
import com.selsalio.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StationHomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StationHomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = "StationHomeFragment";
    
    private String mParam1;
    private String mParam2;

    private SwipeRefreshLayout mSwipeLayout;

    private TextView powerTextView;
    private TextView statusTextView;
    private TextView capacityTextView;
    private TextView dateTextView;

    private TextView edayTextView;
    private TextView eTotalTextView;
    private TextView incomeTextView;
    private TextView totalIncomeTextView;
    private TextView co2TextView;
    private TextView totalCo2TextView;
    private TextView treeTextView;
    private TextView totalTreeTextView;

    private RelativeLayout halfPieChartLayout;
    private PieChart mChart;

	/**
	 * Every figure starts as "NA" and keeps its last value when a request fails. So showData after
	 * a failure shows either "NA" or the previous result.
	 */
	private String power = "NA";
	private String status = "NA";
	private String capacity = "NA";
	private String createDate = "NA";
	
	private String eday = "NA";
	private String etotal = "NA";
	private String income = "NA";
	private String totalincome = "NA";
	private String co2reduce = "NA";
	private String totalco2reduce = "NA";
	private String treesaved = "NA";
	private String totaltreesaved = "NA";
    public StationHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1
     * @param param2
     * @return A new instance of fragment StationHomeFragment.
     */
    public static StationHomeFragment newInstance(String param1, String param2) {
        StationHomeFragment fragment = new StationHomeFragment();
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
        return inflater.inflate(R.layout.fragment_station_home, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up before getData, which uses mSwipeLayout at once and the text
        // views and chart in its callback.
        initViews(view);
        getData();
    }

	private void getData(){
		mSwipeLayout.setRefreshing(true);
		SelsalioAPIs.getStationDetail(Constant.stationId, new DataReceiveListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					// Fields are assigned one by one, so a missing key throws JSONException after
					// the earlier fields are updated. The later fields keep their old values and
					// the chart is not redrawn.
					power = jo.getString("curpower");
					status = jo.getString("status");
					capacity = jo.getString("capacity");
					createDate = jo.getString("createdate");
					
					eday = jo.getString("eday");
					etotal = jo.getString("etotal");
					income = jo.getString("income");
					totalincome = jo.getString("totalincome");
					co2reduce = jo.getString("co2reduce");
					totalco2reduce = jo.getString("totalco2reduce");
					treesaved = jo.getString("treesaved");
					totaltreesaved = jo.getString("totaltreesaved");

					Log.d(TAG, "onSuccess: " + power + "--" + Constant.stationTotalPower);
					// A total power of zero draws the chart at 0 instead of dividing by zero.
					if(Constant.stationTotalPower != 0.0f){
						// The last two characters of power are dropped before parsing, then the
						// value is scaled by 1000 and divided by the total. For example, "1.5"
						// followed by two characters, with a total of 3000, gives 1.5 * 1000 /
						// 3000 = 0.5.
						ChartUtils.getPieChart(getActivity(), halfPieChartLayout,
								mChart, Float.parseFloat(power.substring(0,power.length() - 2)) * 1000 / Constant.stationTotalPower, false);
					}else{
						ChartUtils.getPieChart(getActivity(), halfPieChartLayout,
								mChart, 0, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also reached after a JSONException, so the spinner stops and the text views show
				// whichever fields were set.
				mSwipeLayout.setRefreshing(false);
				
				showData();
			}
			
			@Override
			public void onFailed(String error) {
				mSwipeLayout.setRefreshing(false);
				ToastUtils.showShort(R.string.toast_net_error);
				showData();
			}
		});
	}
	
	/**
	 * Called from both request callbacks. It only reads the String fields, so after a failure it
	 * redisplays values left from an earlier load.
	 */
	protected void showData() {
		// getString needs an attached fragment
		if(!isAdded()){
			return;
		}
		// The four station values are shown as label, colon and value. The figures below are shown
		// bare or with a unit label appended.
		powerTextView.setText(getString(R.string.label_station_power) + ": " + power);
		statusTextView.setText(getString(R.string.label_station_status) + ": " + status);
		capacityTextView.setText(getString(R.string.label_station_capacity) + ": " + capacity);
		dateTextView.setText(getString(R.string.label_station_created) + ": " + createDate);
		
		edayTextView.setText(eday);
		eTotalTextView.setText(etotal);
		incomeTextView.setText(income);
		totalIncomeTextView.setText(totalincome);
		co2TextView.setText(co2reduce + getString(R.string.label_ton));
		totalCo2TextView.setText(totalco2reduce + getString(R.string.label_ton));
		treeTextView.setText(treesaved + getString(R.string.label_tree));
		totalTreeTextView.setText(totaltreesaved + getString(R.string.label_tree));
	}

	private void initViews(View view){
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary);

        powerTextView = (TextView) view.findViewById(R.id.textView_mystation_power);
        statusTextView = (TextView) view.findViewById(R.id.textView_mystation_status);
        capacityTextView = (TextView) view.findViewById(R.id.textView_mystation_capacity);
        dateTextView = (TextView) view.findViewById(R.id.textView_mystation_createdate);
        
        edayTextView = (TextView) view.findViewById(R.id.textView_mystation_eday);
        eTotalTextView = (TextView) view.findViewById(R.id.textView_mystation_etotal);
        incomeTextView = (TextView) view.findViewById(R.id.textView_mystation_income);
        totalIncomeTextView = (TextView) view.findViewById(R.id.textView_mystation_totalincome);
        co2TextView = (TextView) view.findViewById(R.id.textView_mystation_co2);
        totalCo2TextView = (TextView) view.findViewById(R.id.textView_mystation_totalco2);
        treeTextView = (TextView) view.findViewById(R.id.textView_mystation_tree);
        totalTreeTextView = (TextView) view.findViewById(R.id.textView_mystation_totaltree);
        
        halfPieChartLayout = (RelativeLayout) view.findViewById(R.id.half_piechart_layout_view);
        mChart = (PieChart) view.findViewById(R.id.pie_chart);
    }
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onRefresh() {
		getData();
	}
}
