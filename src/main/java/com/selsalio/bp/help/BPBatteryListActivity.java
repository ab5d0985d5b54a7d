/*
 * Lists the battery models for the inverter serial in Constant.Inverter_sn and lets the user
 * choose one. Tapping row 0 records index 0 and closes at once. Tapping any other row copies that
 * model's parameters into shared Constant fields, then a background thread sends four
 * DataCollectUtil commands and posts the combined outcome to the main-thread Handler. On success
 * the handler saves the parameters through PropertyUtil, updates the current and back indices, and
 * finishes after five seconds; on failure it shows a failure toast. The progress dialog is held in
 * MainApplication.progressDialog, so onItemClick creates it and the result paths cancel and null
 * it.
 */
package com.selsalio.bp.help;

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
import com.selsalio.help.BatteryListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BPBatteryListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{
    private ListView bpBatteryListView;
    private BatteryListAdapter adapter;
    private boolean isNewFirewareVersion = false;
    private List<BatteryModel> batteryModels;
    /**
     * Holds one map per battery model, in the same order as batteryModels, so a list position
     * indexes both.
     */
    private ArrayList<HashMap<String,Object>> arrayList = new ArrayList<HashMap<String,Object>>();
    private int batteryType;
    /**
     * Row last tapped; the success branch of the handler reads its name from arrayList.
     */
    private int curPosition = 0;
    /**
     * Reused result Intent; extra "3" carries the chosen index back through setResult(1, intent).
     */
    private Intent intent = new Intent();
    private static final int BP_BATTERY_MODE = 0;
    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and
     * handleMessage runs on the UI thread while setBatteryMode's worker posts to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BP_BATTERY_MODE:
                    // True only when all four battery commands returned true, false as soon as one
                    // returned false.
                    Boolean setFlag = (Boolean) msg.obj;
                    if (setFlag) {
                        // Only the dialog dismissal, success toast and finish wait five seconds;
                        // the index updates and persistence below run straight away.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (MainApplication.progressDialog != null) {
                                    if (MainApplication.progressDialog.isShowing()) {
                                        MainApplication.progressDialog.cancel();
                                    }
                                    MainApplication.progressDialog = null;
                                }

                                Toast toast = Toast.makeText(BPBatteryListActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                finish();
                            }
                        }, 5000);

                        intent.putExtra("3", Constant.Float_set_battery_model_set_bp);
                        // By this point getSetBatteryParam has replaced the tapped position in
                        // Float_set_battery_model_set_bp with the model's set index value, so both
                        // indices store that value; initDatas preselects from the back index next
                        // time.
                        Constant.CURRENT_BP_BATTERY_INDEX = Constant.Float_set_battery_model_set_bp;//设置当前index值
                        Constant.Float_set_battery_model_back_bp = Constant.Float_set_battery_model_set_bp;//将点击当前的值 存进

                        adapter.notifyDataSetChanged();

                        Constant.ES_BATTERY_MODE_NAME = arrayList.get(curPosition).get("BatteryName").toString();

                        // Each key mirrors a Constant value filled by getSetBatteryParam, written
                        // as a string.
                        PropertyUtil.SetValue(BPBatteryListActivity.this, "battery_type_index_back_bp", String.valueOf(Constant.Float_set_battery_model_set_bp));
                        PropertyUtil.SetValue(BPBatteryListActivity.this, "BatteryCapcityValueBp", Constant.CapacityValue_set + "");
                        PropertyUtil.SetValue(BPBatteryListActivity.this, "LeadchargeVBp", Constant.Charge_V_Value_set + "");
                        PropertyUtil.SetValue(BPBatteryListActivity.this, "LeadchargeIBp", Constant.Charge_I_Value_set + "");
                        PropertyUtil.SetValue(BPBatteryListActivity.this, "LeadDischargeVBp", Constant.Discharge_V_Value_set + "");

                        PropertyUtil.SetValue(BPBatteryListActivity.this, "LeadDischargeIBp", Constant.Discharge_I_Value_set + "");
                        // Stores the complement of the discharge depth: a depth of 80 is saved as
                        // "20".
                        PropertyUtil.SetValue(BPBatteryListActivity.this, "LeadDepthdischargeBp", (100 - Constant.Depth_Discharge_Value_set) + "");


                        PropertyUtil.SetValue(BPBatteryListActivity.this, "Float_set_voltage_back_Bp", Constant.Float_set_voltage + "");
                        PropertyUtil.SetValue(BPBatteryListActivity.this, "Float_set_current_back_Bp", Constant.Float_set_current + "");
                        PropertyUtil.SetValue(BPBatteryListActivity.this, "Float_set_time_back_Bp", Constant.Float_set_time + "");
                        // the values shown and uploaded follow, as the next start loads them
                        Constant.CapacityValue_back_bp = Constant.CapacityValue_set;
                        DataCollectUtil.keepBatteryValuesBp();
                        // Set true here after a successful write and false in the failure branch.
                        Constant.isCheckBatteryChargeV = true;


                    } else {
                        if (MainApplication.progressDialog != null) {
                            if (MainApplication.progressDialog.isShowing()) {
                                MainApplication.progressDialog.cancel();
                            }
                            MainApplication.progressDialog = null;
                        }
                        Toast toast = Toast.makeText(BPBatteryListActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        Constant.isCheckBatteryChargeV = false;
                    }
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_list);
        initViews();
        initDatas();
        bpBatteryListView.setOnItemClickListener(this);
    }


    //===============================数据初始化========================================================================================================

    private void initDatas() {
        // Builds the row maps from the models for the current inverter serial; positions in
        // arrayList match indices in batteryModels.
        batteryModels = Utils.getBatteryMode(Constant.Inverter_sn, this);

        arrayList.clear();
        for (int i = 0; i < batteryModels.size(); i++) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("batteryId", batteryModels.get(i).getId());
            hashMap.put("BatteryIcon", Utils.getImageResourceId(batteryModels.get(i).getIcon(),R.drawable.battery_default));
            hashMap.put("BatteryName", batteryModels.get(i).getName());
            hashMap.put("batteryShowIndexValue", batteryModels.get(i).getBatteryShowIndex());
            hashMap.put("batterySetIndexValue", batteryModels.get(i).getBatterySetIndexValue());
            // Every row starts with the unchecked icon; the adapter is also given the saved back
            // index.
            hashMap.put("checkEnable", R.drawable.list_nocheck);
            arrayList.add(hashMap);
        }

        adapter = new BatteryListAdapter(this, arrayList,Constant.Float_set_battery_model_back_bp);
        bpBatteryListView.setAdapter(adapter);
        bpBatteryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        //定位到设置的电池
        for (int i = 0; i < batteryModels.size(); i++) {
            int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
            if (batterySetIndexValue == Constant.Float_set_battery_model_back_bp) {
                bpBatteryListView.setSelection(i);
            }

        }

        adapter.notifyDataSetInvalidated();

    }
    //===============================事件处理=============================================================================================================================================================

    //返回按钮点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //=============================初始化View==================================

    private void initViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_select_battery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bpBatteryListView = (ListView) findViewById(R.id.batterylist);

    }


    //=========================设置单个item的点击事件=====================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Kept in the static MainApplication field so the handler and the row-0 path can find and
        // cancel it.
        MainApplication.progressDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
        MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
        MainApplication.progressDialog.setCancelable(false);
        MainApplication.progressDialog.show();

        curPosition = position;
        // Temporarily the list position; for rows other than 0, getSetBatteryParam overwrites it
        // with the model's set index value before the commands run.
        Constant.Float_set_battery_model_set_bp = position;
        String batteryModelName = arrayList.get(position).get("BatteryName").toString();
        Constant.ES_BATTERY_MODE_NAME = batteryModelName;
        // Row 0 sends no commands: it returns index 0 and closes without waiting for a reply.
        if (position != 0) {
            getSetBatteryParam(position);
            setBatteryMode();
        } else {
            Constant.Float_set_battery_model_set_bp = 0;
            Constant.CURRENT_BP_BATTERY_INDEX = 0;
            intent.putExtra("3", Constant.Float_set_battery_model_set_bp);
            setResult(1, intent);
            if (MainApplication.progressDialog != null) {
                if (MainApplication.progressDialog.isShowing()) {
                    MainApplication.progressDialog.cancel();
                }
                MainApplication.progressDialog = null;
            }
            finish();
        }

        // Runs for both branches; for rows other than 0 the activity stays open until the
        // handler's delayed finish.
        setResult(1, intent);
    }

    //==========================取得选中的电池参数============================

    private void getSetBatteryParam(int position) {
        // Model fields are strings parsed here on the UI thread; a non-numeric value makes
        // parseInt or parseDouble throw NumberFormatException.
        batteryType = batteryModels.get(position).getBatterytype();
        Constant.Float_set_battery_model = Constant.Float_set_battery_model_set_bp = batteryModels.get(position).getBatterySetIndexValue();
        Constant.CapacityValue_set = Integer.parseInt(batteryModels.get(position).getCapacity());
        // Voltages and currents are scaled by ten: a charge voltage of "56.4" becomes 564.0.
        Constant.Charge_V_Value_set = Double.parseDouble(batteryModels.get(position).getChargeVoltage()) * 10;
        Constant.Charge_I_Value_set = Double.parseDouble(batteryModels.get(position).getChargeCurrent()) * 10;
        // Type 1 uses the model's discharge voltage and type 2 a fixed 400; any other type leaves
        // the previous Discharge_V_Value_set unchanged.
        if (batteryType == 1) {
            Constant.Discharge_V_Value_set = Double.parseDouble(batteryModels.get(position).getDisChargeVoltage()) * 10;
        } else if (batteryType == 2) {
            Constant.Discharge_V_Value_set = 400;
        }
        Constant.Discharge_I_Value_set = Double.parseDouble(batteryModels.get(position).getDisChargeCurrent()) * 10;
        Constant.Depth_Discharge_Value_set = Integer.parseInt(batteryModels.get(position).getDisChargeDepth());
        //类型2的电池有浮充电压，电流，时间，均充电压，时间；其他类型用充电电压和固定值
        if (batteryType == 2) {
            Constant.Float_set_voltage = Double.parseDouble(batteryModels.get(position).getFloatingVoltage()) * 10;
            Constant.Float_set_current = Double.parseDouble(batteryModels.get(position).getFloatingCurrent()) * 10;
            Constant.Float_set_time = Integer.parseInt(batteryModels.get(position).getFloatingTime());
            // When the average voltage contains "NA", both Average_set fields keep their earlier
            // values. Otherwise the time is multiplied by 24, so "2" becomes 48.
            if (!batteryModels.get(position).getAverageVoltage().contains("NA")) {
                Constant.Average_set_voltage = Double.parseDouble(batteryModels.get(position).getAverageVoltage()) * 10;
                Constant.Average_set_time = Integer.parseInt(batteryModels.get(position).getAverageTime()) * 24;
            }

        } else {

            // For types other than 2, the float voltage reuses the charge voltage times ten, and
            // the float current and time are both fixed at 30.
            Constant.Float_set_voltage = Double.parseDouble(batteryModels.get(position).getChargeVoltage()) * 10;
            Constant.Float_set_current = 30;
            Constant.Float_set_time = 30;

        }

    }

    //============设置电池的模式=================================================================================================

    private void setBatteryMode() {
        // The four commands are chained with &&, so they run in order and stop at the first false.
        // For example, if the charge V/I command fails, the discharge and float commands are not
        // sent and false is posted. If a command throws, only the stack trace is printed and no
        // message reaches the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setBatteryCmd() && DataCollectUtil.setBatteryChargeVICmd()&& DataCollectUtil.setBatteryDischargeVICmd()&&
                            DataCollectUtil.setFloatChargeCmd()) {

                        Message message = new Message();
                        message.what = BP_BATTERY_MODE;
                        message.obj = true;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = BP_BATTERY_MODE;
                        message.obj = false;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
