/*
 * Listens for spinner selections and copies the chosen zero-based position into one of two shared
 * static settings in Constant, picking which one by the resource id given at construction.
 */
package com.selsalio.cloud.setting;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.selsalio.EzManage.R;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;

import java.util.List;

//实现OnItemSelectedListener接口
public class SpinnerSelectedLinster implements AdapterView.OnItemSelectedListener {
    private Context context;
    private int spinnerId;
    private Spinner spinner;
    private List<BatteryModel> batteryModels;
    private EditText etBatteryCapacity;

    public SpinnerSelectedLinster() {
    }

    public SpinnerSelectedLinster(Context context, int resId) {
        this.context = context;
        this.spinnerId = resId;
    }

    public SpinnerSelectedLinster(Spinner spinner, int resId) {
        this.spinner = spinner;
        this.spinnerId = resId;
    }

    public SpinnerSelectedLinster(Spinner spinner, int resId, List<BatteryModel> batteryModels) {
        this.spinner = spinner;
        this.spinnerId = resId;
        this.batteryModels = batteryModels;
    }

    public SpinnerSelectedLinster(Spinner spinner, int resId, List<BatteryModel> batteryModels, EditText editText) {
        this.spinner = spinner;
        this.spinnerId = resId;
        this.batteryModels = batteryModels;
        this.etBatteryCapacity = editText;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The id alone decides the target, e.g. picking the third battery-mode entry stores 2 in
        // BatteryTypeSet, and any other id leaves both settings unchanged.
        if (spinnerId == R.id.spinner_battery_mode) {
            Constant.BatteryTypeSet = position;
        } else if (spinnerId == R.id.spinner_battery_diacharge_mode) {
            Constant.BatteryDischargeModeSet = position;
        }
    }

    /**
     * Clearing the selection keeps whatever position was last stored in Constant.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
