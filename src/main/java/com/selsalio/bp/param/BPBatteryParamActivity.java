package com.selsalio.bp.param;

import com.selsalio.param.BatteryParamActivity;

/**
 * BP battery page: the battery page of the ES series, which already reads the BP battery model
 * (Float_set_battery_model_back_bp) for its current limits.
 */
public class BPBatteryParamActivity extends BatteryParamActivity {
}
