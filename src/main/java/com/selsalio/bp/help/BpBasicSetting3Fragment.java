/*
 * Shows the name of the currently chosen battery model and lets the user pick another one from
 * BPBatteryListActivity. The model list comes from Utils.getBatteryMode for Constant.Inverter_sn.
 * initDatas1 shows the name of the model whose batterySetIndexValue equals
 * Constant.Float_set_battery_model_back_bp. The button opens the list with request code 0. The
 * returned index updates the shown name and the host activity's right-hand label: index 0 gives
 * "next" and any other index gives "ok". The host activity must be a BPBasicSetting1Activity,
 * because onActivityResult casts to it.
 */
package com.selsalio.bp.help;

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
import com.selsalio.common.Utils;

import java.util.List;

/**
 * BpBasicSetting3 Fragment.
 */
public class BpBasicSetting3Fragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private TextView txtBatteryMode;
    private Button btnBatteryMode;
    private boolean isSetMode = true;
    /**
     * Loaded in onViewCreated and read by initDatas1 and onActivityResult to turn an index value
     * into a model name.
     */
    private List<BatteryModel> batteryModels;

    public static BpBasicSetting3Fragment newInstance() {
        BpBasicSetting3Fragment fragment = new BpBasicSetting3Fragment();
        return fragment;
    }

    public static BpBasicSetting3Fragment newInstance(String param1, String param2) {
        BpBasicSetting3Fragment fragment = new BpBasicSetting3Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    public BpBasicSetting3Fragment() {
        // Required empty public constructor.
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
        return inflater.inflate(R.layout.fragment_bp_basic_setting3, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // load the batteryModels
        batteryModels = Utils.getBatteryMode(Constant.Inverter_sn, getActivity());
        // The list must already be loaded here, because initDatas1 iterates it.
        initViews(view);
        initDatas1();
        initEvents();
    }

    /**
     * set the result of active activity.
     *
     * @param requestCode The code of request activity.
     * @param resultCode The code of result activity.
     * @param data The return data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In fragment class callback
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 from onClick together with result code 1 is handled. If extra "3" is
        // missing, the index defaults to 0.
        if (requestCode == 0 && resultCode == 1) {
            final int index = data.getIntExtra("3", 0);
            BPBasicSetting1Activity activity = (BPBasicSetting1Activity)getActivity();
            // The loop does not break. If several models share the index value, the last match
            // sets the text. If none match, the text and label stay unchanged.
            for (int i = 0; i < batteryModels.size(); i++) {
                int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
                if (batterySetIndexValue == index) {
                    String batteryName = batteryModels.get(i).getName();
                    txtBatteryMode.setText(batteryName);
                    // The label change depends on the returned index and not on the position in
                    // the list.
                    if (index == 0) {
                        activity.setTxtRight(
                                getResources().getString(R.string.str_next));
                    } else {
                        activity.setTxtRight(
                                getResources().getString(R.string.str_ok));
                    }
                }
            }
        }
    }

    /**
     * Initialize the views.
     *
     * @param view The view.
     */
    private void initViews(View view) {
        txtBatteryMode = (TextView) view.findViewById(R.id.txt_battery_mode);
        btnBatteryMode = (Button) view.findViewById(R.id.btn_battery_mode);
    }

    /**
     * Initialize the events.
     */
    private void initEvents() {
        btnBatteryMode.setOnClickListener(this);
    }

    /**
     * Initialize the datas to load.
     */
    private void initDatas1() {
        // load the selected model of battery.
        for (int i = 0; i < batteryModels.size(); i++) {
            int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
            if (batterySetIndexValue == Constant.Float_set_battery_model_back_bp) {
                String batteryName = batteryModels.get(i).getName();
                txtBatteryMode.setText(batteryName);
            }
        }
    }

    /**
     * Initialize the datas to set.
     */
    private void initDatas() {
        // save the battery model to be set.
        Constant.Float_set_battery_model_set_bp = Constant.Float_set_battery_model_back_bp;
        try {
            // show the battery model.
            if (Constant.Float_set_battery_model_back_bp == 0) {
                txtBatteryMode.setText("Default");
            } else if (Constant.Float_set_battery_model_back_bp == 100) {
                String batteryName = batteryModels.get(0).getName();
                txtBatteryMode.setText(batteryName);
            } else {
                String batteryName = batteryModels.get(Constant.Float_set_battery_model_back_bp).getName();
                txtBatteryMode.setText(batteryName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            txtBatteryMode.setText("Default");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), BPBatteryListActivity.class);
        // Request code 0 is the one onActivityResult checks.
        startActivityForResult(intent, 0);
    }
}
