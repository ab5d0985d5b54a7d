/*
 * Shows the battery mode chosen for the connected inverter and lets the user pick another from a
 * list activity. onViewCreated loads the BatteryModel list for Constant.Inverter_sn before binding
 * the views, because both initDatas1 and onActivityResult search that list. A model is matched by
 * its batterySetIndexValue, not by its list position, and its name goes into the text view. After
 * a pick, the host activity's right-hand label switches between next and OK depending on the
 * chosen index.
 */
package com.selsalio.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.Utils;

import java.util.List;

public class BasicSetting3Fragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private Button btnBatteryMode;
    private TextView txtBatteryMode;
    /**
     * Loaded each time the view is created. Lookups loop over every entry, so if several models
     * share an index value, the last one's name is shown.
     */
    private List<BatteryModel> batteryModels;
    private boolean isSetMode = true;
    public static BasicSetting3Fragment newInstance() {
        BasicSetting3Fragment fragment = new BasicSetting3Fragment();
        return fragment;
    }

    public static BasicSetting3Fragment newInstance(String param1, String param2) {
        BasicSetting3Fragment fragment = new BasicSetting3Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BasicSetting3Fragment() {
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_basic_setting3, container, false);
    }

	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        batteryModels = Utils.getBatteryMode(Constant.Inverter_sn, getActivity());
        initViews(view);
        initDatas1();
        initEvents();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case 1:
                        // Extra "3" carries the picked batterySetIndexValue, or 0 if it is absent.
                        // If no model matches, both the text and the host label are left
                        // unchanged.
                        int index = data.getIntExtra("3", 0);
                        // The cast requires the fragment to be hosted by BasicSetting1Activity.
                        // Under any other host it throws ClassCastException.
                        BasicSetting1Activity activity = (BasicSetting1Activity) getActivity();
                        for(int i = 0; i < batteryModels.size(); i++){
                            int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
                            if(batterySetIndexValue == index){
                                String batteryName = batteryModels.get(i).getName();
                                txtBatteryMode.setText(batteryName);
                                // Index 0 sets the host's right label to next, and any other index
                                // sets it to OK.
                                if(index == 0){
                                    activity.setTxtRight(getResources().getString(R.string.str_next));
                                }else{
                                    activity.setTxtRight(getResources().getString(R.string.str_ok));
                                }
                            }
                        }
                        break;
                }
                break;
        }
    }

    private void initEvents() {
        btnBatteryMode.setOnClickListener(this);
    }




    /**
     * Shows the name of the model whose index value equals Constant.Float_set_battery_model_back.
     * With no match, the text keeps its layout value.
     */
    private void initDatas1(){
			for(int i = 0; i < batteryModels.size(); i++){
			int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
			if(batterySetIndexValue == Constant.Float_set_battery_model_back){
				String batteryName = batteryModels.get(i).getName();
				txtBatteryMode.setText(batteryName);
			}
		}
	}

    private void initDatas() {
		Constant.Float_set_battery_model_set = Constant.Float_set_battery_model_back;
        try {
            if(Constant.Inverter_sn.contains("ESU")){
                if(Constant.Inverter_fireware_version_code<=4){
                    Constant.Float_set_battery_model_back = Integer.parseInt(PropertyUtil.GetValue(getActivity(),"battery_type_index_back_es"));
                }else{
                if(Constant.Float_set_battery_model_back ==0){
                    txtBatteryMode.setText("Default");
                }else if(Constant.Float_set_battery_model_back ==100){
                    String batteryName = batteryModels.get(0).getName();
                    txtBatteryMode.setText(batteryName);
                }else{
                    String batteryName = batteryModels.get(Constant.Float_set_battery_model_back).getName();
                    txtBatteryMode.setText(batteryName);
                }}
            } else if(Constant.Float_set_battery_model_back == 0){
                txtBatteryMode.setText("Self-Define");
            } else if(Constant.Float_set_battery_model_back == 100){
                String batteryName = batteryModels.get(0).getName();
                txtBatteryMode.setText(batteryName);
            } else {
                String batteryName = batteryModels.get(Constant.Float_set_battery_model_back).getName();
                txtBatteryMode.setText(batteryName);
            }
        }catch (Exception e){
            e.printStackTrace();
            txtBatteryMode.setText("Self-Define");
        }


    }

	
    private void initViews(View view) {
        txtBatteryMode = (TextView) view.findViewById(R.id.txt_battery_mode);
        btnBatteryMode = (Button) view.findViewById(R.id.btn_battery_mode);
    }

    @Override
    public void onClick(View v) {
        // Only the battery mode button registers this listener, so every click opens the list with
        // request code 0, which onActivityResult handles.
        Intent intent = new Intent(getActivity(), BatteryListActivity.class);
        startActivityForResult(intent, 0);
    }
}
