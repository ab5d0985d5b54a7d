/*
 * Builds the settings menu list and routes taps on it to the settings, diagnose, contact, version,
 * AP link and PV auto-test screens. The rows come from one of two resource array pairs, picked by
 * the shared safety-country fields in Constant, and are rebuilt when the view is created and on
 * every resume. A tap is dispatched by substrings of the shared inverter serial to one of three
 * position handlers. The two protected rows open their settings screen directly when
 * Constant.isRemberSettingLoginPassword is set, and otherwise open LoginSettingActivity with a
 * mode extra.
 */
package com.selsalio.EzManage;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsalio.bp.help.BPAdvancedSettingActivity;
import com.selsalio.bp.help.BPBasicSetting1Activity;
import com.selsalio.cloud.ContactActivity;
import com.selsalio.cloud.VersionActivity;
import com.selsalio.cloud.activity.APLinkActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.ItemAdapter;
import com.selsalio.help.AdvancedSettingActivity;
import com.selsalio.help.BasicSetting1Activity;
import com.selsalio.help.DiagnoseActivity;
import com.selsalio.help.LoginSettingActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingFragment extends Fragment implements AdapterView.OnItemClickListener{
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final String TAG = "SettingFragment";

	/**
	 * Reused by every launch; it only holds the most recent Intent.
	 */
	private Intent intent;
	private ItemAdapter simpleAdapter;
	private ListView mSettingListView;
	private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

	private String mParam1,mParam2;
	private TypedArray ta;
	private String[] datas;

	/**
	 * Creates the fragment with no arguments, so mParam1 and mParam2 stay null.
	 */
	public static SettingFragment newInstance() {
		SettingFragment fragment = new SettingFragment();
		return fragment;
	}

	/**
	 * Arguments go through a Bundle so they survive the fragment being recreated; onCreate reads
	 * them back.
	 */
	public static SettingFragment newInstance(String param1, String param2) {
		SettingFragment fragment = new SettingFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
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
	public void onResume() {
		super.onResume();
		// Rebuilding on each resume lets the menu follow changes to the shared country fields made
		// while another screen was in front.
		refreshDatas();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_setting, container,
				false);
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSettingListView = (ListView) view.findViewById(R.id.common_main_listview);
		mSettingListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_divider_dddddd)));
		mSettingListView.setDividerHeight(1);
		Log.d(TAG, "onViewCreated: "+Constant.Inverter_safty_country+"--"+Constant.SaftyCountryIndex);
		// The country "Italy" or index 0 picks the first item/icon array pair; any other
		// combination picks the second pair. refreshDatas repeats the same test.
		if(Constant.Inverter_safty_country.equals("Italy") || Constant.SaftyCountryIndex == 0){
			 datas = getResources().getStringArray(R.array.es_help_items);
			 ta = getResources().obtainTypedArray(R.array.es_help_items_icons);
		}else{
			 datas = getResources().getStringArray(R.array.es_help_items1);
			 ta = getResources().obtainTypedArray(R.array.es_help_items_icons1);
		}
		arrayList.clear();
		// The loop length comes from the icon array, so the chosen text array must have at least
		// as many entries or datas[i] throws. getResourceId returns 0 for an entry that is not a
		// resource.
		for (int i = 0; i < ta.length(); i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("image", ta.getResourceId(i, 0));
			hashMap.put("imageText", datas[i]);
			arrayList.add(hashMap);
		}
		// A TypedArray may not be used after recycle, so each build obtains a fresh one.
		ta.recycle();
		simpleAdapter = new ItemAdapter(getActivity(), arrayList);
		mSettingListView.setAdapter(simpleAdapter);
		mSettingListView.setOnItemClickListener(this);
		refreshDatas();
	}

	/**
	 * Rebuilds the rows and installs a new adapter and click listener each time. It relies on
	 * mSettingListView having been set in onViewCreated, which runs before onResume.
	 */
	private void refreshDatas(){
		Log.d(TAG, "onViewCreated: "+Constant.Inverter_safty_country+"--"+Constant.SaftyCountryIndex);
		if(Constant.Inverter_safty_country.equals("Italy") || Constant.SaftyCountryIndex == 0){
			datas = getResources().getStringArray(R.array.es_help_items);
			ta = getResources().obtainTypedArray(R.array.es_help_items_icons);
		}else{
			datas = getResources().getStringArray(R.array.es_help_items1);
			ta = getResources().obtainTypedArray(R.array.es_help_items_icons1);
		}
		arrayList.clear();
		for (int i = 0; i < ta.length(); i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("image", ta.getResourceId(i, 0));
			hashMap.put("imageText", datas[i]);
			arrayList.add(hashMap);
		}
		ta.recycle();
		simpleAdapter = new ItemAdapter(getActivity(), arrayList);
		mSettingListView.setAdapter(simpleAdapter);
		mSettingListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The checks run in this order, so a serial containing both "ESU" and "BPU" takes the ES
		// path. A serial matching none of them, including an empty one, also falls back to
		// initEventsEsuEmu.
		if(Constant.Inverter_sn.contains("ESU") || Constant.Inverter_sn.contains("EMU")){
			initEventsEsuEmu(position);
		}else if(Constant.Inverter_sn.contains("BPU")){
			initEventsBpu(position);
		}else if(Constant.Inverter_sn.contains("BPS")){
			initEventsBps(position);
		}else{
			initEventsEsuEmu(position);
		}
	}

	/**
	 * Same mapping as initEventsEsuEmu: rows 0 and 1 use login modes 0 and 10, rows 2 to 6 open
	 * fixed screens, and any higher position does nothing.
	 */
	private void initEventsBps(int position) {
		switch (position) {
			case 0:
				if(Constant.isRemberSettingLoginPassword) {
					intent = new Intent(getActivity(), BasicSetting1Activity.class);
					startActivity(intent);
				}else{
					intent = new Intent(getActivity(), LoginSettingActivity.class);
					intent.putExtra("mode", 0);
					startActivity(intent);
				}
				break;
			case 1:
				if(Constant.isRemberSettingLoginPassword) {
					intent = new Intent(getActivity(), AdvancedSettingActivity.class);
					startActivity(intent);
				}else{
					intent = new Intent(getActivity(), LoginSettingActivity.class);
					intent.putExtra("mode", 10);
					startActivity(intent);
				}
				break;
			case 2:
				intent = new Intent(getActivity(), DiagnoseActivity.class);
				startActivity(intent);
				break;
			case 3:
				intent = new Intent(getActivity(), ContactActivity.class);
				startActivity(intent);
				break;
			case 4:
				intent = new Intent(getActivity(), VersionActivity.class);
				startActivity(intent);
				break;
			case 5:
				intent = new Intent(getActivity(), APLinkActivity.class);
				startActivity(intent);
				break;
			case 6:
				intent = new Intent(getActivity(), PVAutoTestActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Differs from the other two handlers only in rows 0 and 1, which open the BP settings screens
	 * and pass login modes 1 and 11 instead of 0 and 10.
	 */
	private void initEventsBpu(int position) {
		switch (position) {
			case 0:
				if(Constant.isRemberSettingLoginPassword) {
					intent = new Intent(getActivity(), BPBasicSetting1Activity.class);
					startActivity(intent);
				}else{
					intent = new Intent(getActivity(), LoginSettingActivity.class);
					intent.putExtra("mode", 1);
					startActivity(intent);
				}
				break;
			case 1:
				if(Constant.isRemberSettingLoginPassword) {
					intent = new Intent(getActivity(), BPAdvancedSettingActivity.class);
					startActivity(intent);
				}else{
					intent = new Intent(getActivity(), LoginSettingActivity.class);
					intent.putExtra("mode", 11);
					startActivity(intent);
				}
				break;
			case 2:
				intent = new Intent(getActivity(), DiagnoseActivity.class);
				startActivity(intent);
				break;
			case 3:
				intent = new Intent(getActivity(), ContactActivity.class);
				startActivity(intent);
				break;
			case 4:
				intent = new Intent(getActivity(), VersionActivity.class);
				startActivity(intent);
				break;
			case 5:
				intent = new Intent(getActivity(), APLinkActivity.class);
				startActivity(intent);
				break;
			case 6:
				intent = new Intent(getActivity(), PVAutoTestActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Positions match the row order of the menu resource arrays. In every handler, rows 2 to 6
	 * open their screens without a login check.
	 */
	private void initEventsEsuEmu(int position) {
		switch (position) {
		case 0:
			// When the password is remembered, the login screen is skipped; otherwise mode 0 for
			// the basic row or 10 for the advanced row goes with the login intent.
			if(Constant.isRemberSettingLoginPassword) {
				intent = new Intent(getActivity(), BasicSetting1Activity.class);
				startActivity(intent);
			}else{
				intent = new Intent(getActivity(), LoginSettingActivity.class);
				intent.putExtra("mode", 0);
				startActivity(intent);
			}
			break;
		case 1:
			if(Constant.isRemberSettingLoginPassword) {
				intent = new Intent(getActivity(), AdvancedSettingActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent(getActivity(), LoginSettingActivity.class);
				intent.putExtra("mode", 10);
				startActivity(intent);
			}
			break;
		case 2:
			intent = new Intent(getActivity(), DiagnoseActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(getActivity(), ContactActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent(getActivity(), VersionActivity.class);
			startActivity(intent);
			break;
		case 5:
			intent = new Intent(getActivity(), APLinkActivity.class);
			startActivity(intent);
			break;
		case 6:
			intent = new Intent(getActivity(), PVAutoTestActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
