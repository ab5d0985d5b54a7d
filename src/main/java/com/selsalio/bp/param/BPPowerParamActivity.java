package com.selsalio.bp.param;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.StringUtil;
import com.selsalio.common.ViewHolder;
import com.selsalio.param.ParamPageActivity;

/**
 * BP power page: the output side (string 2) with its voltage and current, and the output power
 * (kW) as the BP home works it out, refreshed every 2000 ms.
 */
public class BPPowerParamActivity extends ParamPageActivity {

    @Override
    protected int getTitleId() {
        return R.string.title_power_parameters;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.bp_powerparam_list_item;
    }

    @Override
    protected void showValues(ViewHolder holder) {
        double pvPower = Constant.REL_vpv1 * Constant.REL_ipv1;
        double string2Power = Constant.REL_vpv2 * Constant.REL_ipv2;
        // Discharging (battery mode 2) adds string 2 to the PV power, charging (3) takes it off.
        double outputPower = pvPower;
        if (Constant.REL_battery1Mode_int == 2) {
            outputPower = pvPower + string2Power;
        } else if (Constant.REL_battery1Mode_int == 3) {
            outputPower = pvPower - string2Power;
        }
        holder.setTextToTextView(R.id.label_vpv2_Value, StringUtil.FormatDouble(Constant.REL_vpv2));
        holder.setTextToTextView(R.id.label_ipv2_Value, StringUtil.FormatDouble(Constant.REL_ipv2));
        holder.setTextToTextView(R.id.label_pout_Value, StringUtil.FormatDouble2(outputPower / 1000));
    }
}
