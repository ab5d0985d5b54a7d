/*
 * Fills the one list row of ParamPageActivity with the load readings from Constant. showValues is
 * called again on every 2000 ms redraw, so each pass reads the latest values.
 */
package com.selsalio.param;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.StringUtil;
import com.selsalio.common.ViewHolder;

/**
 * Shows the on-grid load's voltage, current, power (kW), frequency and mode, the backup load
 * power (kW) and the load energy today and in total, refreshed every 2000 ms.
 */
public class LoadParamActivity extends ParamPageActivity {

    @Override
    protected int getTitleId() {
        return R.string.title_load_param;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.loadparam_list_item;
    }

    @Override
    protected void showValues(ViewHolder holder) {
        holder.setTextToTextView(R.id.label_vload_Value, StringUtil.FormatDouble(Constant.REL_vload));
        holder.setTextToTextView(R.id.label_iload_Value, StringUtil.FormatDouble(Constant.REL_iload));
        // The raw load power is an unsigned 16-bit number. signed16 makes values above 32768
        // negative, and dividing by 1000 gives kW. For example, raw 64536 becomes 64536 - 65536 =
        // -1000 W, or -1.0 before formatting.
        holder.setTextToTextView(R.id.label_pload_Value, StringUtil.FormatDouble2(signed16(Constant.REL_pload) / 1000));
        holder.setTextToTextView(R.id.label_fload_Value, StringUtil.FormatDouble(Constant.REL_fload));
        holder.setTextToTextView(R.id.label_load_mode_Value, Constant.REL_loadMode);
        // The backup power is divided without signed16, so a raw value above 32768 stays positive
        // here.
        holder.setTextToTextView(R.id.label_pback_up_Value, StringUtil.FormatDouble2(Constant.REL_pback_up / 1000));
        holder.setTextToTextView(R.id.label_eload_day_Value, StringUtil.FormatDouble(Constant.REL_eLoadDay));
        holder.setTextToTextView(R.id.label_eload_total_Value, StringUtil.FormatDouble(Constant.REL_eTotalLoad));
    }
}
