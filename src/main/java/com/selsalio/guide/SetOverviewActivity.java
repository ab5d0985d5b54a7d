/*
 * Shows a one-row summary of the inverter's battery, charge, discharge and advanced settings, and
 * keeps it current while ConnectStatusActivity.refreshThreadFlag stays true. onCreate builds the
 * row list, and initListData starts a background loop. Every three seconds the loop calls
 * DataCollectUtil.GetSettingData and, on success, posts message 0 to the handler, which makes the
 * adapter redraw the row. Each redraw reads the static values imported from Constant plus a few
 * stored properties, and showSetResult marks every label whose set result is 2. onDestroy
 * interrupts this instance's loop and drops any pending messages.
 */
package com.selsalio.guide;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.SmartAdapter;
import com.selsalio.common.StringUtil;
import com.selsalio.common.TopBar;
import com.selsalio.common.ViewHolder;

import java.util.ArrayList;

import static com.selsalio.common.Constant.*;

public class SetOverviewActivity extends AppCompatActivity {

    private TopBar topBar;
    private TextView titleText;
    private ImageView titleImageView;
    private ListView overviewListView;

    /**
     * Backed by arrayList, which only ever holds the single item added in initListData, so the
     * list shows exactly one row.
     */
    private SmartAdapter<OverviewData> overViewSmartAdapter;
    private ArrayList<OverviewData> arrayList;
    /**
     * Static, so it is shared by every instance of this activity; getSettingData starts a new loop
     * only while it is null.
     */
    public static Thread getSettingDataThread = null;
    /**
     * This instance's own handle to its loop, kept so onDestroy can interrupt it even after run()
     * has cleared the static field.
     */
    private Thread settingDataThread = null;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_listview_layout);

        titleText = (TextView)this.findViewById(R.id.guide_title_text);
        titleText.setText(getResources().getString(R.string.title_overview));
        titleImageView = (ImageView)this.findViewById(R.id.guide_title_image);
        titleImageView.setBackgroundResource(R.drawable.overview);

        overviewListView = (ListView)this.findViewById(R.id.common_listview);
        arrayList = new ArrayList<OverviewData>();

        // Starts the refresh loop before the adapter exists. This is still fine: handler messages
        // run on the main thread, which cannot process them until onCreate returns and the adapter
        // has been assigned.
        initListData();

        overViewSmartAdapter = new SmartAdapter<OverviewData>(SetOverviewActivity.this,
                arrayList,R.layout.overview_list_item) {
            @Override
            public void makeItemView(int layoutId, int positon, ViewHolder holder, OverviewData itemData) {
                // overview_list_item is the only layout passed to the adapter. The item data is
                // not read here; every value comes from shared statics and stored properties.
                if (layoutId == R.layout.overview_list_item) {
                    Log.e("SetOverviewActivity","===overview_list_item");
                    // The stored battery index only counts when the saved serial number matches
                    // the connected Inverter_sn. An empty saved serial, a different serial or an
                    // empty stored index all fall back to index 0.
                    String savedSN = PropertyUtil.GetValue(SetOverviewActivity.this, "SAVEDSN");
                    int batteryVlaue = 0;
                    if (savedSN.equals("")) {
                        batteryVlaue = 0;
                    }
                    else if (savedSN.equals(Inverter_sn)) {
                        String strBatteryValue = PropertyUtil.GetValue(SetOverviewActivity.this, "BATTERYINDEX");
                        if (strBatteryValue.equals("")) {
                            batteryVlaue = 0;
                        }
                        else {
                            batteryVlaue = Integer.parseInt(strBatteryValue);
                        }
                    }
                    else {
                        batteryVlaue = 0;
                    }

                    // getBatteryName looks the index up in the battery string array, so the stored
                    // index must be in range for that array.
                    holder.setTextToTextView(R.id.overview_value_battery_model, getBatteryName(batteryVlaue));
                    holder.setTextToTextView(R.id.overview_value_country, Inverter_safty_country);

                    // Power_Factor is held as a hundredfold integer, e.g. 95 becomes 0.95 before
                    // StringUtil.FormatDouble2 formats it.
                    holder.setTextToTextView(R.id.overview_value_pf, StringUtil.FormatDouble2(Power_Factor/100d));
                    holder.setTextToTextView(R.id.overview_value_charge_time, Time_begin_charge+"-->"+Time_end_charge);
                    holder.setTextToTextView(R.id.overview_value_charge_power,ChargePowerLimitValue+"%");
                    holder.setTextToTextView(R.id.overview_value_discharge_time, Time_begin_discharge+"-->"+Time_end_discharge);
                    holder.setTextToTextView(R.id.overview_value_discharge_power, DischargePowerLimitValue+"%");
                    holder.setTextToTextView(R.id.overview_value_capacity, String.valueOf(CapacityValue_back)+"Ah");
                    // Voltages and currents in this block are held in tenths, e.g. a stored 565
                    // displays as "56.5V".
                    holder.setTextToTextView(R.id.overview_value_chargeV, String.valueOf(Charge_V_Value_back/10d)+"V");
                    holder.setTextToTextView(R.id.overview_value_chargeI, String.valueOf(Charge_I_Value_back/10d)+"A");
                    holder.setTextToTextView(R.id.overview_value_dischargeV, String.valueOf(Discharge_V_Value_back/10d)+"V");
                    holder.setTextToTextView(R.id.overview_value_dischargeI, String.valueOf(Discharge_I_Value_back/10d)+"A");
                    // The stored value is subtracted from 100, e.g. a stored 20 displays as "80%".
                    holder.setTextToTextView(R.id.overview_value_discharge_depth, String.valueOf(100-Depth_Discharge_Value_back)+"%");
                    holder.setTextToTextView(R.id.overview_value_floating_voltage, String.valueOf(Float_set_voltage_back/10d)+"V");
                    holder.setTextToTextView(R.id.overview_value_floating_current, String.valueOf(Float_set_current_back/10d)+"A");
                    // The minute unit comes from string resources, so it follows the device
                    // language.
                    holder.setTextToTextView(R.id.overview_value_floating_time, String.valueOf(Float_set_time_back)+getString(R.string.title_float_charge_minute));

                    // Runs on every redraw, so each label's mark is set or cleared from the
                    // current result codes.
                    showSetResult(holder);

                    // Shows the stored GridUplimitPower text exactly as saved, with no unit or
                    // scaling.
                    holder.setTextToTextView(R.id.overview_grid_power_limit_value, PropertyUtil.GetValue(SetOverviewActivity.this, "GridUplimitPower"));

                    // A positive BackflowStateFlag shows switch_off and hides the grid power limit
                    // row. Zero or below shows switch_on and the row. This is the opposite sense
                    // of the three switches below.
                    if (BackflowStateFlag > 0) {
                        holder.setBackGroundResourceToView(R.id.overview_image_backflow_prevention, R.drawable.switch_off);
                        holder.setVisibility(R.id.layout_overview_grid_power_limit, View.GONE);
                    }
                    else {
                        holder.setBackGroundResourceToView(R.id.overview_image_backflow_prevention, R.drawable.switch_on);
                        holder.setVisibility(R.id.layout_overview_grid_power_limit, View.VISIBLE);
                    }

                    // For shadow scan, off-grid charge and backup, a positive flag shows switch_on
                    // and zero or below shows switch_off.
                    if (ShadowscanStateFlag > 0) {
                        holder.setBackGroundResourceToView(R.id.overview_image_shadowscan, R.drawable.switch_on);
                    }
                    else {
                        holder.setBackGroundResourceToView(R.id.overview_image_shadowscan, R.drawable.switch_off);
                    }

                    if (Off_GridchargeStateFlag > 0) {
                        holder.setBackGroundResourceToView(R.id.overview_image_offCharge, R.drawable.switch_on);
                    }
                    else {
                        holder.setBackGroundResourceToView(R.id.overview_image_offCharge, R.drawable.switch_off);
                    }

                    if (BackupStateFlag > 0) {
                        holder.setBackGroundResourceToView(R.id.overview_image_backup, R.drawable.switch_on);
                    }
                    else {
                        holder.setBackGroundResourceToView(R.id.overview_image_backup, R.drawable.switch_off);
                    }

                    // The icon is made visible first because a later branch may hide it. Without
                    // this reset, an earlier INVISIBLE would stick after the conditions change.
                    holder.setVisibility(R.id.overview_image_offgridstart, View.VISIBLE);
                    // The icon applies only when the grid voltage is exactly 0. Bit 0x01 is
                    // checked before 0x04, so a mode of 5 (both bits set) shows switch_on, a mode
                    // of 4 shows switch_off, and any nonzero grid voltage hides the icon.
                    if (REL_vgrid == 0d && (REL_int_effectiveWorkMode & 0x01) != 0) {
                        holder.setBackGroundResourceToView(R.id.overview_image_offgridstart, R.drawable.switch_on);
                    }
                    else if (REL_vgrid == 0d && (REL_int_effectiveWorkMode & 0x04) != 0) {
                        holder.setBackGroundResourceToView(R.id.overview_image_offgridstart, R.drawable.switch_off);
                    }
                    else {
                        holder.setVisibility(R.id.overview_image_offgridstart, View.INVISIBLE);
                    }

                }
            }
        };

        overviewListView.setAdapter(overViewSmartAdapter);
    }

    private void initListData() {
        OverviewData overData = new OverviewData();
        // The flags are a snapshot taken once at creation, and the rendering code does not read
        // them. BackupStateFlag here comes from REL_loadModeVlaue == 1, while the row's backup
        // switch reads Constant's BackupStateFlag.
        overData.LayoutId = 1;
        overData.BackflowStateFlag = BackflowStateFlag > 0 ? true : false;
        overData.ShadowscanStateFlag = ShadowscanStateFlag > 0 ? true : false;
        overData.OffchargeStateFlag = Off_GridchargeStateFlag > 0 ? true : false;
        overData.BackupStateFlag = REL_loadModeVlaue == 1 ? true : false;

        arrayList.add(overData);

        // Starting the refresh here ties it to list setup, so it begins once per onCreate.
        getSettingData();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // ACTION_UP falls through to default, so the last request on the list stays in place until
        // the next gesture sets it again.
        switch (ev.getAction())
        {
            // 按下
            case MotionEvent.ACTION_DOWN:
                // 不允许父类拦截
                overviewListView.requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                overviewListView.requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_CANCEL:
                // 允许父类拦截
                overviewListView.requestDisallowInterceptTouchEvent(false);
                break;

            default:
                break;
        }

        // The event still goes through normal dispatch; only the parents' right to intercept
        // changes.
        return super.dispatchTouchEvent(ev);
    }

    public class OverviewData {
        private int LayoutId;
        private boolean BackflowStateFlag;
        private boolean ShadowscanStateFlag;
        private boolean OffchargeStateFlag;
        private boolean BackupStateFlag;
    }

    //region data refresh
    @Override
    protected void onDestroy() {
        // Interrupting wakes the loop from Thread.sleep, and the resulting InterruptedException
        // breaks it. Clearing the reference stops a second interrupt on a later destroy.
        if (settingDataThread != null) {
            settingDataThread.interrupt();
            settingDataThread = null;
        }
        // The null token removes every queued message, so no notifyDataSetChanged arrives for a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void getSettingData() {
        // The check only blocks a new start while the static is non-null. Because run() clears it
        // at once, another instance's call can start a second loop while this one is still
        // running.
        if (getSettingDataThread == null) {
            getSettingDataThread = new Thread(runnable_get_setting_data);
            settingDataThread = getSettingDataThread;
            getSettingDataThread.start();
        }
    }

    Runnable runnable_get_setting_data = new Runnable() {

        @Override
        public void run() {
            // Cleared as soon as the thread runs, so the static marks only the short time between
            // creation and start.
            getSettingDataThread = null;
            // This loop ends when ConnectStatusActivity.refreshThreadFlag turns false. An
            // interrupt is logged and ends the loop.
            while (ConnectStatusActivity.refreshThreadFlag) {
                try {
                    // The sleep comes before the read, so the first refresh arrives about three
                    // seconds after start. The sleep is also where an interrupt from onDestroy is
                    // noticed.
                    Thread.sleep(3000);
                    // one retry if the first read fails
                    if (DataCollectUtil.GetSettingData()) {
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    } else {
                        // If both reads fail, no message is sent and the row keeps its old values
                        // until the next three-second cycle.
                        if (DataCollectUtil.GetSettingData()) {
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        }

                    }
                } catch (InterruptedException e) {
                    Log.e("SetOverviewActivity",e.toString());
                    break;
                }
            }
        }

    };

    /**
     * Built in a field initializer with the no-argument constructor, so it binds to the looper of
     * the thread creating the activity, normally the main thread. That is where
     * notifyDataSetChanged must run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The redraw calls makeItemView again, which re-reads all the shared values.
                    overViewSmartAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    //endregion

    private void showSetResult(ViewHolder holder)
    {
        //safety country
        if (Constant.ES_safety_set_result == 2) {
            // Every group below follows one rule: a result code of exactly 2 adds a left drawable
            // to the group's labels, and any other code removes it. The removal matters because
            // the same views are redrawn on each refresh.
            holder.setDrawableLeft(R.id.countryLabel);
        }
        else {
            holder.removeDrawableLeft(R.id.countryLabel);
        }

        //PF
        if (Constant.ES_pf_set_result == 2) {
            holder.setDrawableLeft(R.id.pfLabel);
        }
        else {
            holder.removeDrawableLeft(R.id.pfLabel);
        }

        //Battery Capacity
        if (Constant.ES_batteryCapacity_set_result == 2) {
            holder.setDrawableLeft(R.id.overview_capacity);
        }
        else {
            holder.removeDrawableLeft(R.id.overview_capacity);
        }

        //Battery Charge
        if (Constant.ES_batteryCharge_set_result == 2) {
            // Charge voltage and current share one result code, so both labels are marked or
            // cleared together.
            holder.setDrawableLeft(R.id.overview_chargeV);
            holder.setDrawableLeft(R.id.overview_chargeI);
        }
        else {
            holder.removeDrawableLeft(R.id.overview_chargeV);
            holder.removeDrawableLeft(R.id.overview_chargeI);
        }

        //Battery DisCharge
        if (Constant.ES_batteryDisCharge_set_result == 2) {
            // Discharge voltage, current and depth share one result code and change as a group.
            holder.setDrawableLeft(R.id.overview_dischargeV);
            holder.setDrawableLeft(R.id.overview_dischargeI);
            holder.setDrawableLeft(R.id.overview_discharge_depth);
        }
        else {
            holder.removeDrawableLeft(R.id.overview_dischargeV);
            holder.removeDrawableLeft(R.id.overview_dischargeI);
            holder.removeDrawableLeft(R.id.overview_discharge_depth);
        }

        //-----------------------------
        //ES mode Advanced setting
        //-----------------------------

        //Advanced ExportPower
        if (Constant.ES_advExportPower_set_result == 2) {
            // The marks go on label views, not on the switch images set in makeItemView.
            holder.setDrawableLeft(R.id.overview_backflow_prevention);
        }
        else {
            holder.removeDrawableLeft(R.id.overview_backflow_prevention);
        }

        //Advanced ExportPowerLimit
        if (Constant.ES_advExportPowerLimit_set_result == 2) {
            holder.setDrawableLeft(R.id.overview_grid_power_limit);
        }
        else {
            holder.removeDrawableLeft(R.id.overview_grid_power_limit);
        }

        //Advanced ShadowScan
        if (Constant.ES_advShadowScan_set_result == 2) {
            holder.setDrawableLeft(R.id.overview_shadowscan);
        }
        else {
            holder.removeDrawableLeft(R.id.overview_shadowscan);
        }

        //Advanced OffGridCharge
        if (Constant.ES_advOffGridCharge_set_result == 2) {
            holder.setDrawableLeft(R.id.overview_offCharge);
        }
        else {
            holder.removeDrawableLeft(R.id.overview_offCharge);
        }

        //Advanced Backup
        if (Constant.ES_advBackup_set_result == 2) {
            holder.setDrawableLeft(R.id.overview_backup);
        }
        else {
            holder.removeDrawableLeft(R.id.overview_backup);
        }

        //Advanced OffGridOut
        if (Constant.ES_advOffGridOut_set_result == 2) {
            holder.setDrawableLeft(R.id.overview_offgridstart);
        }
        else {
            holder.removeDrawableLeft(R.id.overview_offgridstart);
        }

        //-----------------------------
        //ES mode Charge setting
        //-----------------------------

        //Charge
        if (Constant.ES_charge_set_result == 2) {
            // Charge time and charge power share ES_charge_set_result.
            holder.setDrawableLeft(R.id.overview_charge_time);
            holder.setDrawableLeft(R.id.overview_charge_power);
        }
        else {
            holder.removeDrawableLeft(R.id.overview_charge_time);
            holder.removeDrawableLeft(R.id.overview_charge_power);
        }

        //DisCharge
        if (Constant.ES_discharge_set_result == 2) {
            holder.setDrawableLeft(R.id.overview_discharge_time);
            holder.setDrawableLeft(R.id.overview_discharge_power);
        }
        else {
            holder.removeDrawableLeft(R.id.overview_discharge_time);
            holder.removeDrawableLeft(R.id.overview_discharge_power);
        }

        //Battery Float
        if (Constant.ES_batteryFloat_set_result == 2) {
            // The float-charge current, time and voltage labels share one result code.
            holder.setDrawableLeft(R.id.overview_floating_current);
            holder.setDrawableLeft(R.id.overview_floating_time);
            holder.setDrawableLeft(R.id.overview_floating_voltage);
        }
        else {
            holder.removeDrawableLeft(R.id.overview_floating_current);
            holder.removeDrawableLeft(R.id.overview_floating_time);
            holder.removeDrawableLeft(R.id.overview_floating_voltage);
        }
    }

    /**
     * value indexes straight into the battery string array with no range check. 0 is the default
     * the caller falls back to, so the array must have at least one entry.
     */
    private String getBatteryName(int value)
    {
        String batteryModel="";
        Resources res =getResources();
        String[] arrBatteryType = res.getStringArray(R.array.battery);
        batteryModel = arrBatteryType[value];
        return batteryModel;
    }

}
