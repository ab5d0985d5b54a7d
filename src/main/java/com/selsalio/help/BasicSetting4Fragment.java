/*
 * Shows a battery capacity field and a setting button, and writes battery parameters to an
 * inverter. On view creation it checks the shared serial number and firmware prefix to pick a
 * command variant, and parses a battery model list from a JSON file. It then copies the selected
 * model's values, scaled by 10, into shared Constant fields, and fills the field with the
 * read-back capacity. A text watcher validates edits into Constant.CapacityValue_set. Clicking the
 * button shows a shared progress dialog and runs the write on a new thread, which reports back
 * through a Handler that dismisses the dialog and shows the outcome.
 */
package com.selsalio.help;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selsalio.EzManage.MainApplication;
import com.selsalio.EzManage.R;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.Utils;
import com.selsalio.utils.RefreshManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 基本设置-电池参数
 */
public class BasicSetting4Fragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys under which newInstance(String, String) stores its two strings and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Message code shared by the background thread in setCmd and the handler's switch.
     */
    private static final int ES_BATTERY_PARAM = 0;

    private String mParam1;
    private String mParam2;

    private EditText etBatteryCapacity;
    private Button btnSetting;
    private Toast mToast;

    private RefreshManager rm;

    /**
     * Type of the selected battery model; initDatas treats 1 and 2 differently and copies float
     * and average values only for 2.
     */
    private int getBatteryType;

    private Thread setCmdThread = null;
    private SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    /**
     * Parsed from JSON and indexed with Constant.Float_set_battery_model_set - 1, so a set index
     * of 3 reads element 2.
     */
    private List<BatteryModel> batteryModels;

    private boolean isInit = false;
    /**
     * Stays false unless getInverterFirewareVersion sees an ESU serial with a firmware prefix of 6
     * or more; setCmd uses it to pick between the two DataCollectUtil commands.
     */
    private boolean isNewFirewareVersion = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BasicSetting4Fragment.
     */
    public static BasicSetting4Fragment newInstance() {
        BasicSetting4Fragment fragment = new BasicSetting4Fragment();
        return fragment;
    }

    /**
     * Same as the no-argument factory, but attaches both strings as arguments for onCreate to
     * read.
     */
    public static BasicSetting4Fragment newInstance(String param1, String param2) {
        BasicSetting4Fragment fragment = new BasicSetting4Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BasicSetting4Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment comes from the no-argument factory.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_basic_setting4, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before initDatas, which writes to etBatteryCapacity, and
        // getBatteryMode must run before it, which fills batteryModels.
        getInverterFirewareVersion();
        // The file's list without the Self-Define entry, which initDatas indexes from set index 1.
        getBatteryMode();
        initViews(view);
        initDatas();
        initEvents();
    }

    private void getBatteryMode() {//获取Json数据
        // The anonymous TypeToken subclass keeps the generic List<BatteryModel> type past erasure,
        // so Gson builds BatteryModel elements rather than maps.
        Gson gson = new Gson();
        //实例化Gson
        Type collectionType = new TypeToken<List<BatteryModel>>() {
        }.getType();
        batteryModels = gson.fromJson(Utils.readJsonESUFile(getActivity()), collectionType);
    }

    private void getInverterFirewareVersion() {
        // Takes the first two characters as a number: a version "0612" gives "06", which is 6, so
        // the flag is true, while "0518" gives 5 and the flag is false. A serial without ESU, or a
        // null or one-character version, leaves the flag unchanged.
        if (Constant.Inverter_sn.contains("ESU") && Constant.Inverter_fireware_version != null && Constant.Inverter_fireware_version.length()>=2) {
            String str = Constant.Inverter_fireware_version.substring(0, 2);
            if (Integer.parseInt(str) >= 6) {
                isNewFirewareVersion = true;
            } else {
                isNewFirewareVersion = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showToast(int resId) {
        // One Toast is reused so a new message replaces the showing one instead of queueing behind
        // it.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the shared values and the field are reloaded from
        // the current model index and read-back capacity.
        if (!hidden) {
            initDatas();
        }
    }

    private void initEvents() {
        etBatteryCapacity.addTextChangedListener(new TextWatcher() {//监听文本变化
            // Set when the watcher is created, so no ratio warning shows in the first 3 seconds
            // after setup.
            long editTime = System.currentTimeMillis();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String temp = s.toString();
                    // Clearing the field calls this watcher again with empty text, which the
                    // isEmpty branch ignores.
                    if (temp.equals(".")) {
                        etBatteryCapacity.setText("");
                    } else if (temp.contains("..")) {
                        etBatteryCapacity.setText("");
                    } else if (!temp.isEmpty()) {
                        // A decimal such as "150.5" makes parseInt throw; the empty catch then
                        // leaves the colour and CapacityValue_set as they were.
                        int inputValue = Integer.parseInt(s.toString());
                        // Range is inclusive. Typing 1500 passes through "1" and "15", which turn
                        // red and toast, before "150" turns black and is stored.
                        if (inputValue >= 100 && inputValue <= 2000) {
                            etBatteryCapacity.setTextColor(Color.BLACK);
                            Constant.CapacityValue_set = inputValue;
                            // Warn about the charge-current/capacity ratio at most every 3 seconds
                            if (System.currentTimeMillis() - editTime > 3000) {
                                // Charge_I_Value_set holds tenths of a unit, hence the division by
                                // 10.0. For example, 500 with a capacity of 150 gives 50/150 =
                                // 0.33 and hint_025c; a capacity of 100 gives exactly 0.5, which
                                // matches neither branch.
                                if (Constant.Charge_I_Value_set / 10.0 / inputValue > 0.25 && Constant.Charge_I_Value_set / 10.0 / inputValue < 0.5) {
                                    showToast(R.string.hint_025c);
                                } else if (Constant.Charge_I_Value_set / 10.0 / inputValue > 0.5) {
                                    showToast(R.string.hint_05c);
                                }
                                // The timer resets only when a check ran, so in-range edits within
                                // 3 seconds of the last check are not checked.
                                editTime = System.currentTimeMillis();
                            }
                        } else {
                            // An out-of-range value keeps the previous CapacityValue_set and
                            // toasts on every keystroke.
                            etBatteryCapacity.setTextColor(Color.RED);
                            showToast(R.string.Wall_Battery_capacity);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        btnSetting.setOnClickListener(this);
    }

    private void initDatas() {
        // Model index is 1-based. String values are multiplied by 10 to store tenths, so "56.4"
        // becomes 564.0.
        getBatteryType = batteryModels.get(Constant.Float_set_battery_model_set - 1).getBatterytype();
        etBatteryCapacity.setText(String.valueOf(Constant.CapacityValue_back));
        // setText has already run the watcher, but this assignment also stores values outside 100
        // to 2000, which the watcher would skip.
        Constant.CapacityValue_set = Integer.parseInt(etBatteryCapacity.getText().toString());
        Constant.Charge_V_Value_set = Double.parseDouble(batteryModels.get(Constant.Float_set_battery_model_set - 1).getChargeVoltage()) * 10;
        Constant.Charge_I_Value_set = Double.parseDouble(batteryModels.get(Constant.Float_set_battery_model_set - 1).getChargeCurrent()) * 10;
        if (getBatteryType == 1) {
            Constant.Discharge_V_Value_set = Double.parseDouble(batteryModels.get(Constant.Float_set_battery_model_set - 1).getDisChargeVoltage()) * 10;
        } else if (getBatteryType == 2) {
            // Type 2 uses a fixed 400.0 instead of the model's discharge voltage; other types
            // leave Discharge_V_Value_set unchanged.
            Constant.Discharge_V_Value_set = 400.0;
        }
        Constant.Discharge_I_Value_set = Double.parseDouble(batteryModels.get(Constant.Float_set_battery_model_set - 1).getDisChargeCurrent()) * 10;
        Constant.Depth_Discharge_Value_set = Integer.parseInt(batteryModels.get(Constant.Float_set_battery_model_set - 1).getDisChargeDepth());

        if (getBatteryType == 2) {
            Constant.Float_set_voltage = Double.parseDouble(batteryModels.get(Constant.Float_set_battery_model_set - 1).getFloatingVoltage()) * 10;
            Constant.Float_set_current = Double.parseDouble(batteryModels.get(Constant.Float_set_battery_model_set - 1).getFloatingCurrent()) * 10;
            Constant.Float_set_time = Integer.parseInt(batteryModels.get(Constant.Float_set_battery_model_set - 1).getFloatingTime());
            Constant.Average_set_voltage = Double.parseDouble(batteryModels.get(Constant.Float_set_battery_model_set - 1).getAverageVoltage()) * 10;
            // The model's average time is multiplied by 24, so "2" is stored as 48.
            Constant.Average_set_time = Integer.parseInt(batteryModels.get(Constant.Float_set_battery_model_set - 1).getAverageTime()) * 24;
        }

        // Uses the read-back capacity, not the field. In double arithmetic a capacity of 0 with a
        // positive current gives Infinity and hint_05c, while 0/0 gives NaN and no toast.
        if (Constant.Charge_I_Value_set / 10.0 / Constant.CapacityValue_back > 0.25 && Constant.Charge_I_Value_set / 10.0 / Constant.CapacityValue_back < 0.5) {
            showToast(R.string.hint_025c);
        } else if (Constant.Charge_I_Value_set / 10.0 / Constant.CapacityValue_back > 0.5) {
            showToast(R.string.hint_05c);
        }
    }

    private void initViews(View view) {
        etBatteryCapacity = (EditText) view.findViewById(R.id.et_battery_capacity);
        btnSetting = (Button) view.findViewById(R.id.btn_setting);
    }

    @Override
    public void onClick(View v) {
        // An empty or decimal field, or one the watcher marked red, stops the write.
        if (Utils.isInvalid(etBatteryCapacity, true)) {
            showToast(R.string.str_SetFail);
            return;
        }
        // Kept in the shared MainApplication field so the handler can dismiss it, and
        // non-cancelable so no second write starts while one is pending.
        MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
        MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
        MainApplication.progressDialog.setCancelable(false);
        MainApplication.progressDialog.show();
        // Re-reads the field just before sending, because the watcher skips storing values it
        // rejects.
        Constant.CapacityValue_set = Integer.parseInt(etBatteryCapacity.getEditableText().toString());
        setCmd();
    }

    private void setCmd() {
        // A new thread is started per click. An exception is only printed and sends no message;
        // otherwise exactly one ES_BATTERY_PARAM message carries the boolean result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isNewFirewareVersion) {
                        if (DataCollectUtil.setBatteryParamCmd()) {
                            Message msg = new Message();
                            msg.what = ES_BATTERY_PARAM;
                            msg.obj = true;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = ES_BATTERY_PARAM;
                            msg.obj = false;
                            handler.sendMessage(msg);
                        }
                    } else {
                        if (DataCollectUtil.setBatteryParamCmdVersion05()) {
                            Message msg = new Message();
                            msg.what = ES_BATTERY_PARAM;
                            msg.obj = true;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = ES_BATTERY_PARAM;
                            msg.obj = false;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    Runnable setCmdRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs there rather than on the command thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed and cleared for every message before its code is checked.
            if (MainApplication.progressDialog != null) {
                if (MainApplication.progressDialog.isShowing()) {
                    MainApplication.progressDialog.cancel();
                }
                MainApplication.progressDialog = null;
            }
            switch (msg.what) {
                case ES_BATTERY_PARAM:
                    Boolean bSuccess = (Boolean) msg.obj;
                    if (bSuccess) {
                        // Persists the model index as a string only after a successful write.
                        PropertyUtil.SetValue(getActivity(), "battery_type_index_back_es", String.valueOf(Constant.Float_set_battery_model_set));
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // No other message codes are sent to this handler.
                default:

                    break;
            }
        }
    };
}
