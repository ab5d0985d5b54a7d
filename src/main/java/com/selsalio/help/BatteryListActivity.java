/*
 * Lists the battery models known for the current inverter serial and sends the one the user taps
 * to the device. initDatas turns the model list into row maps for BatteryListAdapter. onItemClick
 * shows a blocking progress dialog, copies the tapped model's parameters into Constant's *_set
 * fields through getSetBatteryParam, and has setBatteryMode send them on a worker thread. The
 * worker reports the outcome to handler, which dismisses the dialog and, on success, copies the
 * *_set values into the *_back fields and saved properties. Row 0 skips the send and only resets
 * the selection to index 0.
 */
package com.selsalio.help;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selsalio.EzManage.MainApplication;
import com.selsalio.EzManage.R;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BatteryListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Serves as the Message.what code the worker posts, as the row index that bypasses the send,
     * and as the theme argument of the progress dialog.
     */
    private static final int BATTERY_MODE = 0;
    private ListView batteryListView;
    /**
     * Row maps in the same order as batteryModels, so one list position indexes both; the adapter
     * reads the BatteryIcon, BatteryName and checkEnable keys.
     */
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    /**
     * Position of the last tapped row, kept so handler can read that row's name once the send
     * completes.
     */
    private int curPosition = 0;
    private BatteryListAdapter adapter;
    /**
     * One result Intent reused by every setResult call; extra "3" carries the chosen battery set
     * index.
     */
    private Intent intent = new Intent();
    private List<BatteryModel> batteryModels;
    private int batteryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_list);
        // initViews must run first, because initDatas attaches the adapter to batteryListView,
        // which is only looked up there.
        initViews();
        initDatas();
        batteryListView.setOnItemClickListener(this);
    }

    private void initDatas() {

        int batterySetIndexValue;
        // The adapter's three-argument constructor makes the same call with the same arguments,
        // which keeps the rows and the adapter's models aligned by position.
        batteryModels = Utils.getBatteryMode(Constant.Inverter_sn, BatteryListActivity.this);

        arrayList.clear();
        // load batteryIcon_list
        for (int i = 0; i < batteryModels.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("batteryId", batteryModels.get(i).getId());
            map.put("BatteryIcon", Utils.getImageResourceId(batteryModels.get(i).getIcon(), R.drawable.battery_default));
            map.put("BatteryName", batteryModels.get(i).getName());
            map.put("batteryShowIndexValue", batteryModels.get(i).getBatteryShowIndex());
            map.put("batterySetIndexValue", batteryModels.get(i).getBatterySetIndexValue());
            // Every row starts unchecked; the adapter shows the check image on the row whose set
            // index matches.
            map.put("checkEnable", R.drawable.list_nocheck);
            arrayList.add(map);
        }

        // The third argument is the saved set index, not a list position: the adapter checks the
        // row whose getBatterySetIndexValue equals it.
        adapter = new BatteryListAdapter(this, arrayList, Constant.Float_set_battery_model_back);

        batteryListView.setAdapter(adapter);
        // set item selected
        batteryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Scrolls to the row whose set index equals the saved one. If several rows match, the last
        // one wins; if none match, setSelection is never called.
        for (int i = 0; i < batteryModels.size(); i++) {
            batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
            if (batterySetIndexValue == Constant.Float_set_battery_model_back) {
                batteryListView.setSelection(i);
            }
        }
        adapter.notifyDataSetInvalidated();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_select_battery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        batteryListView = (ListView) findViewById(R.id.batterylist);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept in the MainApplication static so handler and the row-0 branch can find and dismiss
        // it; setCancelable(false) blocks further taps until the send reports back.
        MainApplication.progressDialog = new ProgressDialog(this, BATTERY_MODE);
        MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
        MainApplication.progressDialog.setCancelable(false);
        MainApplication.progressDialog.show();
        curPosition = position;
        String batteryName = arrayList.get(position).get("BatteryName").toString();
        // Set before the send; on success handler writes the same row's name again through
        // curPosition.
        Constant.ES_BATTERY_MODE_NAME = batteryName;
        arrayList.get(position).get("batterySetIndexValue");
        // Row 0 sends nothing to the device. It resets both the requested and the current index to
        // 0, stops battery data collection, returns result code 1 with extra "3" = 0, and closes.
        if (position != BATTERY_MODE) {

            // The Constant *_set fields are filled before setBatteryMode starts the worker, whose
            // send calls take no arguments.
            getSetBatteryParam(position);
            setBatteryMode();
        } else {

            Constant.Float_set_battery_model_set = 0;
            Constant.CURRENT_ES_BATTERY_INDEX = 0;
            intent.putExtra("3", Constant.Float_set_battery_model_set);
            setResult(1, intent);
            Constant.isStartGetDatas = false;// 停止获取电池电量
            if (MainApplication.progressDialog != null) {
                if (MainApplication.progressDialog.isShowing()) {
                    MainApplication.progressDialog.cancel();
                }
                MainApplication.progressDialog = null;
            }
            finish();
        }
        // Result code 1 is set at once; on success handler later puts extra "3" into this same
        // Intent object.
        setResult(1, intent);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed before the outcome is checked, so it also closes on failure.
            if (MainApplication.progressDialog != null) {
                if (MainApplication.progressDialog.isShowing()) {
                    MainApplication.progressDialog.cancel();
                }
                MainApplication.progressDialog = null;
            }
            switch (msg.what) {
                case BATTERY_MODE:

                    // Cleared on both outcomes; setBatteryMode raises it just before the send.
                    Constant.isSetBattery = false;// 关闭下发设置
                    // Always a Boolean, because setBatteryMode posts only true or false with this
                    // what code.
                    Boolean setFlag = (Boolean) msg.obj;
                    if (setFlag) {
                        intent.putExtra("3", Constant.Float_set_battery_model_set);// 选中哪种电池类型
                        Constant.CURRENT_ES_BATTERY_INDEX = Constant.Float_set_battery_model_set;
                        Constant.Float_set_battery_model_back = Constant.Float_set_battery_model_set;

                        adapter.notifyDataSetChanged();

                        Constant.ES_BATTERY_MODE_NAME = arrayList.get(curPosition).get("BatteryName").toString();

                        // 电池信息保存
                        PropertyUtil.SetValue(BatteryListActivity.this, "battery_type_index_back_es", String.valueOf(Constant.Float_set_battery_model_set));
                        // Each *_set value is saved as a string under an *Es key and then mirrored
                        // into the matching *_back static below.
                        PropertyUtil.SetValue(BatteryListActivity.this, "BatteryCapcityValueEs", "" + Constant.CapacityValue_set);
                        PropertyUtil.SetValue(BatteryListActivity.this, "LeadchargeVEs", "" + Constant.Charge_V_Value_set);
                        PropertyUtil.SetValue(BatteryListActivity.this, "LeadchargeIEs", "" + Constant.Charge_I_Value_set);
                        PropertyUtil.SetValue(BatteryListActivity.this, "LeadDischargeVEs", "" + Constant.Discharge_V_Value_set);
                        PropertyUtil.SetValue(BatteryListActivity.this, "LeadDischargeIEs", "" + Constant.Discharge_I_Value_set);
                        // Depth is stored inverted: a model depth of 80 is saved, and kept in
                        // Depth_Discharge_Value_back, as 20.
                        PropertyUtil.SetValue(BatteryListActivity.this, "LeadDepthdischargeEs", "" + (100 - Constant.Depth_Discharge_Value_set));
                        PropertyUtil.SetValue(BatteryListActivity.this, "Float_set_voltage_back_Es", "" + (Constant.Float_set_voltage));
                        PropertyUtil.SetValue(BatteryListActivity.this, "Float_set_current_back_Es", "" + (Constant.Float_set_current));
                        PropertyUtil.SetValue(BatteryListActivity.this, "Float_set_time_back_Es", "" + (Constant.Float_set_time));
                        PropertyUtil.SetValue(BatteryListActivity.this, "Average_set_voltage_backe_Es", "" + (Constant.Average_set_voltage));
                        PropertyUtil.SetValue(BatteryListActivity.this, "Average_set_time_back_Es", "" + (Constant.Average_set_time));

                        Constant.Float_set_battery_model_back = Constant.Float_set_battery_model_set;// 保存配置
                        Constant.CapacityValue_back = Constant.CapacityValue_set;
                        Constant.Charge_V_Value_back = Constant.Charge_V_Value_set;
                        Constant.Charge_I_Value_back = Constant.Charge_I_Value_set;
                        Constant.Discharge_V_Value_back = Constant.Discharge_V_Value_set;
                        Constant.Discharge_I_Value_back = Constant.Discharge_I_Value_set;
                        Constant.Depth_Discharge_Value_back = 100 - Constant.Depth_Discharge_Value_set;

                        Constant.Float_set_voltage_back = Constant.Float_set_voltage;
                        Constant.Float_set_current_back = Constant.Float_set_current;
                        Constant.Float_set_time_back = Constant.Float_set_time;
                        Constant.Average_set_voltage_back = Constant.Average_set_voltage;
                        Constant.Average_set_time_back = Constant.Average_set_time;

                        Toast toast = Toast.makeText(BatteryListActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // True after a successful send and false after a failed one, so it
                        // reflects the last attempt.
                        Constant.isCheckBatteryChargeV = true;
                        finish();// 设置成功关闭选中列表页面
                    } else {
                        // Rolls the requested index back to the last confirmed one and keeps the
                        // list open for another pick. The other *_set fields keep the values of
                        // the failed attempt.
                        Constant.Float_set_battery_model_set = Constant.Float_set_battery_model_back;
                        Toast toast = Toast.makeText(BatteryListActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Constant.isCheckBatteryChargeV = false;
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Parses the tapped model's string fields into Constant *_set fields, scaling voltages and
     * currents by 10 into 0.1 units; for example, a charge voltage of "56.4" becomes 564.0. Text
     * that parseInt or parseDouble cannot read, such as "NA" or "100.0" for an int field, throws
     * NumberFormatException.
     */
    private void getSetBatteryParam(int position) {
        // 电池类型
        batteryType = batteryModels.get(position).getBatterytype();
        // 电池型号
        Constant.Float_set_battery_model_set = batteryModels.get(position).getBatterySetIndexValue();
        // 电池容量
        Constant.CapacityValue_set = Integer.parseInt(batteryModels.get(position).getCapacity());
        // 充电电压 以 0.1V 为单位
        Constant.Charge_V_Value_set = Double.parseDouble(batteryModels.get(position).getChargeVoltage()) * 10;
        // 充电电流 以 0.1A 为单位
        Constant.Charge_I_Value_set = Double.parseDouble(batteryModels.get(position).getChargeCurrent()) * 10;
        // 放电电压
        if (batteryType == 1) {
            // Only types 1 and 2 assign the discharge voltage; any other type leaves the previous
            // Discharge_V_Value_set in place.
            Constant.Discharge_V_Value_set = Double.parseDouble(batteryModels.get(position).getDisChargeVoltage()) * 10;
        } else if (batteryType == 2) {// 固定400
            // 400 代表 40.0V，以 0.1V 为单位上传
            Constant.Discharge_V_Value_set = 400;
        }
        // 放电电流 以 0.1A 为单位
        Constant.Discharge_I_Value_set = Double.parseDouble(batteryModels.get(position).getDisChargeCurrent()) * 10;
        // 放电深度
        Constant.Depth_Discharge_Value_set = Integer.parseInt(batteryModels.get(position).getDisChargeDepth());
        // Type 2 takes its float and average settings from the model. Every other type reuses the
        // charge voltage as the float voltage and fixed constants for the rest.
        if (batteryType == 2) {
            // 浮充电压
            Constant.Float_set_voltage = Double.parseDouble(batteryModels.get(position).getFloatingVoltage()) * 10;
            // 浮充电流
            Constant.Float_set_current = Double.parseDouble(batteryModels.get(position).getFloatingCurrent()) * 10;
            // 浮充时间
            Constant.Float_set_time = Integer.parseInt(batteryModels.get(position).getFloatingTime());
            // A value containing "NA" skips both average fields, so the previous
            // Average_set_voltage and Average_set_time stay. Otherwise the time is multiplied by
            // 24, so "30" becomes 720.
            if (!batteryModels.get(position).getAverageVoltage().contains("NA")) {
                // 平充电压
                Constant.Average_set_voltage = Double.parseDouble(batteryModels.get(position).getAverageVoltage()) * 10;
                // 平充间隔
                Constant.Average_set_time = Integer.parseInt(batteryModels.get(position).getAverageTime()) * 24;
            }
        } else {
            // 浮充电压
            Constant.Float_set_voltage = Double.parseDouble(batteryModels.get(position).getChargeVoltage()) * 10;
            // 浮充电流
            Constant.Float_set_current = 30 * 1.0;
            // 浮充时间
            Constant.Float_set_time = 30;
            // 平充电压、平充间隔
            Constant.Average_set_voltage = 550 * 1.0;
            Constant.Average_set_time = 0;
        }
    }

    /**
     * 设置电池型号
     */
    private void setBatteryMode() {
        // Sends on a new thread and reports back through handler with what = BATTERY_MODE and a
        // Boolean obj.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Constant.isSetBattery = true;
                // Markers are checked by substring in the order ESU, EMU, BPS, so a serial
                // containing several markers takes the first match. A serial with none of them
                // sends nothing and posts no message.
                if (Constant.Inverter_sn.contains("ESU")) {

                    // For ESU serials the firmware code picks the command: 6 or above uses
                    // setBatteryParamCmd, exactly 5 uses the Version05 variant, and anything lower
                    // uses Version04.
                    if (Constant.Inverter_fireware_version_code >= 6) {
                        if (DataCollectUtil.setBatteryParamCmd()) {
                            Message msg = new Message();
                            msg.what = BATTERY_MODE;
                            msg.obj = true;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = BATTERY_MODE;
                            msg.obj = false;
                            handler.sendMessage(msg);
                        }
                    } else if (Constant.Inverter_fireware_version_code == 5) {
                        if (DataCollectUtil.setBatteryParamCmdVersion05()) {
                            Message msg = new Message();
                            msg.what = BATTERY_MODE;
                            msg.obj = true;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = BATTERY_MODE;
                            msg.obj = false;
                            handler.sendMessage(msg);
                        }

                    } else {
                        if (DataCollectUtil.setBatteryParamCmdVersion04()) {
                            Message msg = new Message();
                            msg.what = BATTERY_MODE;
                            msg.obj = true;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = BATTERY_MODE;
                            msg.obj = false;
                            handler.sendMessage(msg);
                        }
                    }

                } else if (Constant.Inverter_sn.contains("EMU")) {
                    // EMU and BPS serials use setBatteryParamCmd whatever the firmware code.
                    if (DataCollectUtil.setBatteryParamCmd()) {
                        Message msg = new Message();
                        msg.what = BATTERY_MODE;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = BATTERY_MODE;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } else if (Constant.Inverter_sn.contains("BPS")) {

                    if (DataCollectUtil.setBatteryParamCmd()) {
                        Message msg = new Message();
                        msg.what = BATTERY_MODE;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = BATTERY_MODE;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                }
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean retValue = true;
        switch (menuItem.getItemId()) {
            // The toolbar up arrow enabled in initViews closes the list without sending anything.
            case android.R.id.home:
                finish();
                break;
            default:
                retValue = super.onOptionsItemSelected(menuItem);
                break;
        }
        return retValue;
    }

}
