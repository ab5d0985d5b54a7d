/*
 * Battery parameter screen for the chosen model. On view creation, and again each time the
 * fragment is shown, it parses the battery model list from Utils.readJsonBPUFile with Gson and
 * picks the entry for Constant.Float_set_battery_model_set_bp. initDatas copies that model's
 * charge, discharge and, for type 2, float values into the shared Constant *_set fields in tenths,
 * and shows a charge-rate hint. A text watcher checks the capacity field and keeps
 * Constant.CapacityValue_set in range. The button shows the shared progress dialog and sends four
 * DataCollectUtil commands in order on a worker thread. The handler then closes the dialog, saves
 * the model index on success and shows a toast.
 */
package com.selsalio.bp.help;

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

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;

public class BpBasicSetting4Fragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private EditText etBatteryCapacity;
    private Button btnSetting;
    private Toast mToast;
    private int curPosition = -1;
    private Thread setCmdThread = null;
    private SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    private long editTime = System.currentTimeMillis();
    private List<BatteryModel> batteryModels;
    /**
     * The selected model's type. initDatas handles only 1 and 2 separately.
     */
    private int batterytype;
    // 0：setting battery param cmd.
    private static final int BP_BATTERY_PARAM = 0x00;
    private RefreshManager rm;

    public static BpBasicSetting4Fragment newInstance() {
        BpBasicSetting4Fragment fragment = new BpBasicSetting4Fragment();
        return fragment;
    }

    public static BpBasicSetting4Fragment newInstance(String param1, String param2) {
        BpBasicSetting4Fragment fragment = new BpBasicSetting4Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BpBasicSetting4Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        return inflater.inflate(R.layout.fragment_bp_basic_setting4, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // load the batteryModels and the selected model's type
        getBatteryType();
        initViews(view);
        initDatas();
        initEvents();
    }

    /**
     * get the battery type.
     */
    private void getBatteryType() {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<List<BatteryModel>>() {
        }.getType();
        // get the battery model is selected.
        batteryModels = gson.fromJson(Utils.readJsonBPUFile(getActivity()), collectionType);
        // The stored selection is 1-based, so a value of 3 reads list entry 2. A value of 0 gives
        // index -1 and get throws.
        batterytype = batteryModels.get(Constant.Float_set_battery_model_set_bp - 1).getBatterytype();
    }

    /**
     * Reload the data when the fragment becomes visible.
     *
     * @param hidden Hidden or not.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloading when the fragment is shown again picks up a changed model selection or
        // capacity held in Constant.
        if (!hidden) {
            // load the batteryModels and the selected model's type.
            getBatteryType();
            initDatas();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Initialize the datas to load.
     */
    private void initDatas() {
        // load the battery capacity.
        etBatteryCapacity.setText(String.valueOf(Constant.CapacityValue_back_bp));
        // Text values from the model are scaled by 10 and stored in tenths, for example "56.4"
        // becomes 564.0.
        Constant.Charge_V_Value_set = Double.parseDouble(batteryModels.get(Constant.Float_set_battery_model_set_bp - 1)
                .getChargeVoltage()) * 10;
        Constant.Charge_I_Value_set = Double.parseDouble(batteryModels.get(Constant.Float_set_battery_model_set_bp - 1)
                .getChargeCurrent()) * 10;
        // get the battery model is selected.
        if (batterytype == 1) {
            Constant.Discharge_V_Value_set = Double.parseDouble(batteryModels.get(Constant.Float_set_battery_model_set_bp - 1)
                    .getDisChargeVoltage()) * 10;
        } else if (batterytype == 2) {
            Constant.Discharge_V_Value_set = 400;
        }
        Constant.Discharge_I_Value_set = Double.parseDouble(batteryModels.get(Constant.Float_set_battery_model_set_bp - 1)
                .getDisChargeCurrent()) * 10;
        // Depth is parsed as a plain integer and is not scaled.
        Constant.Depth_Discharge_Value_set = Integer.parseInt(batteryModels.get(Constant.Float_set_battery_model_set_bp - 1)
                .getDisChargeDepth());

        // The float-charge fields are loaded only for type 2. Other types keep whatever values are
        // already in Constant.
        if (batterytype == 2) {
            Constant.Float_set_voltage = Double.parseDouble(batteryModels.get(Constant.Float_set_battery_model_set_bp - 1)
                    .getFloatingVoltage()) * 10;
            Constant.Float_set_current = Double.parseDouble(batteryModels.get(Constant.Float_set_battery_model_set_bp - 1)
                    .getFloatingCurrent()) * 10;
            Constant.Float_set_time = Integer.parseInt(batteryModels.get(Constant.Float_set_battery_model_set_bp - 1)
                    .getFloatingTime());
        }

        // Display toast to notice.
        if ((Constant.Charge_I_Value_set / 10.0 / Constant.CapacityValue_back_bp) > 0.25
                && (Constant.Charge_I_Value_set / 10.0 / Constant.CapacityValue_back_bp) < 0.5) {
            showToast(R.string.hint_025c);
        } else if ((Constant.Charge_I_Value_set / 10.0 / Constant.CapacityValue_back_bp) > 0.5) {
            showToast(R.string.hint_05c);
        }
    }

    /**
     * Initialize the events.
     */
    private void initEvents() {
        // set the text change listener to notice the user set the battery param properly.
        etBatteryCapacity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String temp = s.toString();
                    // A lone "." or any text containing ".." clears the field. Clearing re-enters
                    // the watcher with empty text, which returns straight away.
                    if (temp.equals(".")) {
                        etBatteryCapacity.setText("");
                        return;
                    }
                    if (temp.contains("..")) {
                        etBatteryCapacity.setText("");
                        return;
                    }

                    if (temp.isEmpty()) {
                        return;
                    }
                    // the maximum battery capacity is 1000ah, the minimum is 50ah.
                    int inputValue = Integer.parseInt(s.toString());
                    // The range is inclusive. For example, 49 turns the text red, shows a toast
                    // and keeps the previous CapacityValue_set.
                    if (inputValue >= 50 && inputValue <= 1000) {
                        etBatteryCapacity.setTextColor(Color.BLACK);
                        Constant.CapacityValue_set = inputValue;
                    } else {
                        etBatteryCapacity.setTextColor(Color.RED);
                        showToast(R.string.Wall_Battery_capacity_BP);
                        return;
                    }

                    int length = s.length();
                    // toast if the charge/discharge ampere is not correct.
                    if (System.currentTimeMillis() - editTime > 3000) {
                        if ((Constant.Charge_I_Value_set / 10.0 / inputValue) > 0.25
                                && (Constant.Charge_I_Value_set / 10.0 / inputValue) < 0.5) {
                            showToast(R.string.hint_025c);
                        } else if ((Constant.Charge_I_Value_set / 10.0 / inputValue) > 0.5) {
                            showToast(R.string.hint_05c);
                        }
                        editTime = System.currentTimeMillis();
                    }

                } catch (Exception e) {

                }
            }
        });
        btnSetting.setOnClickListener(this);
    }

    /**
     * Initialize the views.
     *
     * @param view The view.
     */
    private void initViews(View view) {
        etBatteryCapacity = (EditText) view.findViewById(R.id.et_battery_capacity);
        btnSetting = (Button) view.findViewById(R.id.btn_setting);
    }

    /**
     * Show toast with resId.
     *
     * @param resId The resId.
     */
    private void showToast(int resId) {
        // A single Toast is reused, so a quick run of hints replaces the text instead of queueing
        // several toasts.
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
    public void onClick(View v) {
        // An empty or decimal field, or one the watcher marked red, stops the write.
        if (Utils.isInvalid(etBatteryCapacity, true)) {
            showToast(R.string.str_SetFail);
            return;
        }
        // show the progress dialog
        MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
        MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
        MainApplication.progressDialog.setCancelable(false);
        MainApplication.progressDialog.show();
        // Overwrites Constant.CapacityValue_set with the field's current text before the worker
        // thread starts, even if the watcher did not store it.
        Constant.CapacityValue_set = Integer.parseInt(etBatteryCapacity.getEditableText().toString());
        // setting the battery param.
        setBatteryParamCmd(batterytype);
    }

    Runnable setCmdRunnable = new Runnable() {
        public void run() {
        }
    };

    /**
     * Set battery param commands.
     *
     * @param bpBatteryType The type of commands.
     */
    private void setBatteryParamCmd(final int bpBatteryType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // send the commands.
                try {
                    // The commands run in a fixed order: battery, charge V/I, discharge V/I, then
                    // float charge. The first false stops the chain and sends false, so all four
                    // failure points give the same message.
                    if (DataCollectUtil.setBatteryCmd()) {
                        if (DataCollectUtil.setBatteryChargeVICmd()) {
                            if (DataCollectUtil.setBatteryDischargeVICmd()) {
                                if (DataCollectUtil.setFloatChargeCmd()) {
                                    Message msg = new Message();
                                    msg.what = BP_BATTERY_PARAM;
                                    msg.obj = true;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = BP_BATTERY_PARAM;
                                    msg.obj = false;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                Message msg = new Message();
                                msg.what = BP_BATTERY_PARAM;
                                msg.obj = false;
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = BP_BATTERY_PARAM;
                            msg.obj = false;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = BP_BATTERY_PARAM;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * This Handler() binds to the looper of the thread that constructs the fragment, so the dialog
     * and toasts are handled on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // remove the dialog if it is displaying.
            if (MainApplication.progressDialog != null) {
                if (MainApplication.progressDialog.isShowing()) {
                    MainApplication.progressDialog.cancel();
                }
                MainApplication.progressDialog = null;
            }

            switch (msg.what) {
                // show toast with the response result for setting·
                case BP_BATTERY_PARAM:
                    Boolean bSuccess = (Boolean) msg.obj;
                    if (bSuccess) {
                        // Only the selected model index is saved on success. The capacity is not
                        // stored through PropertyUtil here.
                        PropertyUtil.SetValue(getActivity(), "battery_type_index_back_bp", String.valueOf(Constant.Float_set_battery_model_set_bp));
                        // Unlike showToast, the result toast is created fresh each time with
                        // LENGTH_LONG.
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };
}
