/*
 * Supplies the inverter information page to the shared ParamPageActivity: its title, its row
 * layout and the values bound into that row. The values are taken from static Constant fields that
 * other code fills.
 */
package com.selsalio.bp.param;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.StringUtil;
import com.selsalio.common.ViewHolder;
import com.selsalio.param.ParamPageActivity;

/**
 * BP inverter information: serial number and firmware version (read by BPParamActivity's ID-info
 * request), work mode, temperature and error message, refreshed every 2000 ms.
 */
public class BPInverterParamActivity extends ParamPageActivity {

    @Override
    protected int getTitleId() {
        return R.string.title_bp_info;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.bp_inverterparam_list_item;
    }

    @Override
    protected void showValues(ViewHolder holder) {
        holder.setTextToTextView(R.id.label_sn_Value, Constant.Inverter_sn);
        holder.setTextToTextView(R.id.label_firmware_version_Value, Constant.Inverter_fireware_version);
        holder.setTextToTextView(R.id.label_work_mode_Value, Constant.REL_strworkMode);
        // Temperature is the only numeric value and is formatted with FormatDouble. The other
        // values are shown as stored strings.
        holder.setTextToTextView(R.id.label_temperature_Value, StringUtil.FormatDouble(Constant.REL_temperature));
        holder.setTextToTextView(R.id.label_error_message_Value, Constant.REL_errorMessage);
    }
}
