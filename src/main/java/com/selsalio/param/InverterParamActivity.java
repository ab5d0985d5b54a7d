/*
 * Fills the one list row that ParamPageActivity builds with the inverter's readings from Constant.
 * The base class asks for the title and row layout once in onCreate, then calls showValues on
 * every redraw, each time reading whatever Constant holds at that moment.
 */
package com.selsalio.param;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.StringUtil;
import com.selsalio.common.ViewHolder;

/**
 * Shows the inverter's work mode, temperature, error message, energy today and in total and
 * running hours, refreshed every 2000 ms.
 */
public class InverterParamActivity extends ParamPageActivity {

    @Override
    protected int getTitleId() {
        return R.string.title_inverter_param;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.inverterparam_list_item;
    }

    @Override
    protected void showValues(ViewHolder holder) {
        // Work mode and error message are already text and go in as they are; the numeric readings
        // below go through StringUtil.FormatDouble.
        holder.setTextToTextView(R.id.label_work_mode_Value, Constant.REL_strworkMode);
        holder.setTextToTextView(R.id.label_temperature_Value, StringUtil.FormatDouble(Constant.REL_temperature));
        holder.setTextToTextView(R.id.label_error_message_Value, Constant.REL_errorMessage);
        holder.setTextToTextView(R.id.label_eday_Value, StringUtil.FormatDouble(Constant.REL_eDay));
        holder.setTextToTextView(R.id.label_etotal_Value, StringUtil.FormatDouble(Constant.REL_eTotal));
        holder.setTextToTextView(R.id.label_htotal_Value, StringUtil.FormatDouble(Constant.REL_hTotal));
    }
}
