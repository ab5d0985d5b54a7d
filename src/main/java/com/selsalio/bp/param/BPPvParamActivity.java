package com.selsalio.bp.param;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.StringUtil;
import com.selsalio.common.ViewHolder;
import com.selsalio.param.ParamPageActivity;

/**
 * BP PV page: the PV input (string 1, the one the BP home counts as PV) with its voltage, current,
 * power (kW) and mode, refreshed every 2000 ms.
 */
public class BPPvParamActivity extends ParamPageActivity {

    @Override
    protected int getTitleId() {
        return R.string.title_pv_param;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.bp_pvparam_list_item;
    }

    @Override
    protected void showValues(ViewHolder holder) {
        holder.setTextToTextView(R.id.label_vpv1_Value, StringUtil.FormatDouble(Constant.REL_vpv1));
        holder.setTextToTextView(R.id.label_ipv1_Value, StringUtil.FormatDouble(Constant.REL_ipv1));
        holder.setTextToTextView(R.id.label_ppv1_Value, StringUtil.FormatDouble2(Constant.REL_vpv1 * Constant.REL_ipv1 / 1000.0));
        holder.setTextToTextView(R.id.label_pv1_mode_Value, Constant.REL_pv1Mode);
    }
}
