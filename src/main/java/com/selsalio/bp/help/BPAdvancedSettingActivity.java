/*
 * Shows the battery charging parameters for the inverter whose serial is in Constant.Inverter_sn,
 * lets the user edit them, runs DataCollectUtil set commands on background threads, and saves the
 * confirmed values as properties. Values move through static fields of Constant: the *_back_bp
 * fields fill the form, and the text watchers and onClick write the *_set fields before the set
 * commands are called. Each background thread reports by posting a Message with a Boolean to the
 * handler. The handler closes the shared progress dialog and updates switches, toasts or popups on
 * the main thread. When the screen is destroyed, the stored configuration is posted as an HTTP
 * form.
 */
package com.selsalio.bp.help;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.EzManage.MainApplication;
import com.selsalio.EzManage.R;
import com.selsalio.cloud.setting.CloudEditTextWacherLinsterEs;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the listener for the set button and both switches; the text fields get MyTextWatcher
 * instances instead. Most state lives in static Constant fields, so values written here outlive
 * the activity and are read again by the upload in onDestroy.
 */
public class BPAdvancedSettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView txtHelpChargeA;
    private SwitchCompat switchBpBatteryActivated;
    private SwitchCompat switchSocProtect;
    private EditText etChargeV, etChargeA, etDischargeV, etDischargeA, etDischargeDepth, etFloatchargeV, etFloatchargeA, etFloatchargeTime;
    private LinearLayout layoutAverageParam;
    private LinearLayout layoutSocProtect;
    private LinearLayout layoutBatteryCapacity;
    private RelativeLayout layoutBtnSetting;

    /**
     * Picks the branch setCmdRunnable runs. Only the value 1 does anything, and the field starts
     * at -1, which matches no case.
     */
    private int curPosition = -1;
    private Thread setCmdThread = null;

    private Button btnSetting;
    private LinearLayout dischargeDepthLayout;
    private LinearLayout layoutDischargeV;
    private LinearLayout layoutFloatchargeParam;

    private boolean btnSocprotectState = false;
    private boolean bpBtnBatteryActivatedState = false;
    /**
     * Battery type of the selected model, filled by initDatas or getBatteryType. Types 1 and 2
     * decide which discharge-voltage and float-charge rows show, and in setBatteryParamCmd whether
     * the float command is sent. It stays 0 when no model matches.
     */
    private int bpBatteryType = 0;
    /**
     * Stays true unless getInverterFirewareVersion finds a serial containing BPU whose firmware
     * version starts with a number below 2.
     */
    private boolean isNewFirewareVersion = true;

    private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    private static final String Tag = BPAdvancedSettingActivity.class.getSimpleName();
    private static final String KEY_BATTERY = "BATTERYINDEX";
    private static final String KEY_SN = "SAVEDSN";

    /**
     * Message codes for the handler. The background threads post these with a Boolean obj telling
     * whether their commands succeeded; the refresh codes carry no obj.
     */
    private static final int BP_M_BATTERY_ACTIVATED = 7;
    private static final int SocProtect = 77;
    private static final int BP_BATTERY_PARAM = 55;
    private static final int RESET_BP = 100;
    private static final int BP_REFESH_DATA = 66;
    private static final int UPDATA_DATA = 777;

    /**
     * When curPosition is 1, sends the charge, discharge, float-charge and average-charge commands
     * in that order, then reports the combined outcome as BP_BATTERY_PARAM. It touches no views,
     * so it can run off the main thread.
     */
    Runnable setCmdRunnable = new Runnable() {
        @Override
        public void run() {
            switch (curPosition) {
                case 1:
                    // && stops at the first command that returns false, so the later commands are
                    // not sent and the handler gets false.
                    if (DataCollectUtil.setBatteryChargeVICmd() && DataCollectUtil.setBatteryDischargeVICmd() &&
                            DataCollectUtil.setFloatChargeCmd() && DataCollectUtil.setAverageChargeCmd()) {
                        Message message = new Message();
                        message.what = BP_BATTERY_PARAM;
                        message.obj = true;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = BP_BATTERY_PARAM;
                        message.obj = false;
                        handler.sendMessage(message);
                    }
                    break;
            }
        }
    };

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may touch views. Every message, even a refresh, first closes and clears
     * MainApplication.progressDialog. That is how the waiting dialog opened before each command
     * ends.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            //return to normal state
            if (MainApplication.progressDialog != null) {
                if (MainApplication.progressDialog.isShowing())
                    MainApplication.progressDialog.cancel();
                MainApplication.progressDialog = null;
            }

            Boolean bSuccess;
            switch (msg.what) {
                case BP_BATTERY_PARAM:
                    bSuccess = (Boolean) msg.obj;
                    if (bSuccess) {
                        // The result flags use 1 for success and 2 for failure; the three always
                        // change together here.
                        Constant.BP_batteryCharge_set_result = 1;
                        Constant.BP_batteryDisCharge_set_result = 1;
                        Constant.BP_batteryFloat_set_result = 1;
                        // On success the sent values become the saved baseline.
                        // battery_type_index_back_bp is set to 0, the custom model that onClick
                        // also recorded.
                        PropertyUtil.SetValue(BPAdvancedSettingActivity.this, "battery_type_index_back_bp","0");
                        PropertyUtil.SetValue(BPAdvancedSettingActivity.this, "LeadchargeVBp", Constant.Charge_V_Value_set + "");
                        PropertyUtil.SetValue(BPAdvancedSettingActivity.this, "LeadchargeIBp", (Constant.Charge_I_Value_set) + "");
                        PropertyUtil.SetValue(BPAdvancedSettingActivity.this, "LeadDischargeVBp", Constant.Discharge_V_Value_set + "");
                        PropertyUtil.SetValue(BPAdvancedSettingActivity.this, "LeadDischargeIBp", Constant.Discharge_I_Value_set + "");
                        // Depth is saved inverted: an entered 80 is stored as 20. This matches
                        // initDatas, which shows Depth_Discharge_Value_back_bp as 100 minus the
                        // stored value.
                        PropertyUtil.SetValue(BPAdvancedSettingActivity.this, "LeadDepthdischargeBp", (100 - Constant.Depth_Discharge_Value_set) + "");

                        PropertyUtil.SetValue(BPAdvancedSettingActivity.this, "Float_set_voltage_back_Bp", Constant.Float_set_voltage + "");
                        PropertyUtil.SetValue(BPAdvancedSettingActivity.this, "Float_set_current_back_Bp", (Constant.Float_set_current) + "");
                        PropertyUtil.SetValue(BPAdvancedSettingActivity.this, "Float_set_time_back_Bp", Constant.Float_set_time + "");
                        PropertyUtil.SetValue(BPAdvancedSettingActivity.this, "SAVEDSN", Constant.Inverter_sn);
                        // the values shown and uploaded follow, as the next start loads them
                        DataCollectUtil.keepBatteryValuesBp();
                        // A successful set leads to the reset prompt (popup 0) instead of a toast;
                        // the break skips the failure branch.
                        showPopWindow(0);
                        break;
                    } else {
                        Constant.BP_batteryCharge_set_result = 2;
                        Constant.BP_batteryDisCharge_set_result = 2;
                        Constant.BP_batteryFloat_set_result = 2;
                        Toast toast = Toast.makeText(BPAdvancedSettingActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                case RESET_BP:
                    bSuccess = (Boolean) msg.obj;
                    if (bSuccess) {
                        finish();
                    } else {
                        Toast.makeText(BPAdvancedSettingActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
                case SocProtect:
                    bSuccess = (Boolean) msg.obj;
                    if (bSuccess) {
                        // setSocProtect changes BpSocProtectStateFlag only on success, so both
                        // branches set the switch and the depth row from it: 2 shows checked, 0
                        // unchecked.
                        if (Constant.BpSocProtectStateFlag > 0) {
                            switchSocProtect.setChecked(true);
                            dischargeDepthLayout.setVisibility(View.VISIBLE);
                        } else {
                            switchSocProtect.setChecked(false);
                            dischargeDepthLayout.setVisibility(View.GONE);
                        }
                        Toast toast = Toast.makeText(BPAdvancedSettingActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        if (Constant.BpSocProtectStateFlag > 0) {
                            switchSocProtect.setChecked(true);
                            dischargeDepthLayout.setVisibility(View.VISIBLE);
                        } else {
                            switchSocProtect.setChecked(false);
                            dischargeDepthLayout.setVisibility(View.GONE);
                        }
                        Toast toast = Toast.makeText(BPAdvancedSettingActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                case BP_M_BATTERY_ACTIVATED:
                    Boolean isSuccess = (Boolean) msg.obj;
                    if (isSuccess) {
                        // On success the switch follows BpBatteryActivatedStateFlag, which
                        // setBatteryActivated has just set to 2 or 0.
                        if (Constant.BpBatteryActivatedStateFlag > 0) {
                            switchBpBatteryActivated.setChecked(true);
                        } else {
                            switchBpBatteryActivated.setChecked(false);
                        }
                        showToast(R.string.str_SetSuccess);
                    } else {
                        // The listener is detached while the switch is reverted to the last
                        // confirmed Constant.BP_BATTERY_ACTIVATED. Otherwise the revert would call
                        // onCheckedChanged and send another command. The listener is reattached
                        // afterwards.
                        switchBpBatteryActivated.setOnCheckedChangeListener(null);
                        if (Constant.BP_BATTERY_ACTIVATED > 0) {
                            switchBpBatteryActivated.setChecked(true);
                        } else {
                            switchBpBatteryActivated.setChecked(false);
                        }
                        switchBpBatteryActivated.setOnCheckedChangeListener(BPAdvancedSettingActivity.this);
                        showToast(R.string.str_SetFail);
                    }
                    break;
                // The refresh codes, including the bare 7777, only refill the form from the
                // *_back_bp values. refeshData posts BP_REFESH_DATA with a three-second delay.
                case BP_REFESH_DATA:
                    initDatas();
                    break;
                case UPDATA_DATA:
                    initDatas();
                    break;
                case 7777:
                    initDatas();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * A single toast is reused, so a quick series of watcher warnings replaces the visible text
     * instead of queueing one toast per keystroke.
     */
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_advanced_setting);
        // Set to false while this screen is open; onDestroy sets it back to true.
        Constant.isStartGetDatas = false;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_advancedSet);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loads the model list for the current serial. initDatas loops over this list, so it must
        // be set before initDatas runs.
        batteryModels = Utils.getBatteryMode(Constant.Inverter_sn, this);

        // Order matters. initDatas sets the switch states and field texts before initEvents
        // attaches listeners and watchers, so filling the form neither sends commands nor triggers
        // validation.
        initViews();
        initDatas();
        initEvents();


        // Runs after the texts are set, so each cursor lands after the loaded value.
        setEditTextFocusEnd();
    }

    /**
     * For serials containing BPU, reads the first two characters of the firmware version as an
     * integer. A version shorter than two characters leaves the flag unchanged. A non-numeric
     * prefix makes parseInt throw, and nothing here catches it. For example, the prefix 01 parses
     * to 1 and sets the flag to false.
     */
    private void getInverterFirewareVersion() {
        if (Constant.Inverter_sn.contains("BPU")) {
            if (Constant.Inverter_fireware_version != null && Constant.Inverter_fireware_version.length() >= 2) {
                String str = Constant.Inverter_fireware_version.substring(0, 2);
                int firewareVersionCode = Integer.parseInt(str);
                if (firewareVersionCode >= 2) {
                    isNewFirewareVersion = true;
                } else {
                    isNewFirewareVersion = false;
                }
            }
        }
    }

    /**
     * Replaces batteryModels with the list that Gson parses from the JSON returned by
     * Utils.readJsonBPUFile, then takes the battery type of the selected model by its position in
     * the list. Model 0 leaves bpBatteryType unchanged.
     */
    private void getBatteryType() {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<List<BatteryModel>>() {
        }.getType();
        batteryModels = gson.fromJson(Utils.readJsonBPUFile(this), collectionType);

        if (Constant.Float_set_battery_model_back_bp != 0) {
            // Model number n reads list entry n - 1, so model 1 is the first entry. initDatas
            // instead matches on getBatterySetIndexValue.
            bpBatteryType = batteryModels.get(Constant.Float_set_battery_model_back_bp - 1).getBatterytype();
        }
    }

    /**
     * Moves each cursor to the end of its text; the text length is the last valid selection
     * position.
     */
    private void setEditTextFocusEnd() {
        etChargeV.setSelection(etChargeV.getText().length());
        etChargeA.setSelection(etChargeA.getText().length());
        etDischargeV.setSelection(etDischargeV.getText().length());
        etDischargeA.setSelection(etDischargeA.getText().length());
        etDischargeDepth.setSelection(etDischargeDepth.getText().length());
        etFloatchargeV.setSelection(etFloatchargeV.getText().length());
        etFloatchargeA.setSelection(etFloatchargeA.getText().length());
        etFloatchargeTime.setSelection(etFloatchargeTime.getText().length());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Restores isStartGetDatas and uploads the stored configuration. The upload runs on a new
     * thread because the OkHttp call blocks, and Android does not allow network I/O on the main
     * thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.isStartGetDatas = true;
        new Thread() {
            @Override
            public void run() {
                PostConfigParamForBP();
            }
        }.start();
    }

    /**
     * Shows a centred short toast from a string resource. mToast is created once; later calls only
     * swap its text and duration.
     */
    private void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Runs the activation command off the main thread. value is 15 when switching on and 0 when
     * switching off (see onCheckedChanged). The flags, Constant.BP_BATTERY_ACTIVATED and the
     * batteryActivatedVlaueBp property change only on success, so after a failure the handler can
     * revert the switch. An exception is only logged and posts no message, so the progress dialog
     * stays open until a key press closes it in onKeyDown.
     */
    private void setBatteryActivated(final int value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setBatteryActivated()) {
                        if (value == 0) {
                            Constant.BP_BATTERY_ACTIVATED_FLAG = false;
                            Constant.BpBatteryActivatedStateFlag = 0;
                        } else {
                            Constant.BP_BATTERY_ACTIVATED_FLAG = true;
                            // State flag 2 means on and 0 means off; the handler's
                            // BP_M_BATTERY_ACTIVATED branch tests it with > 0.
                            Constant.BpBatteryActivatedStateFlag = 2;
                        }
                        Constant.BP_BATTERY_ACTIVATED = value;
                        PropertyUtil.SetValue(BPAdvancedSettingActivity.this, "batteryActivatedVlaueBp", String.valueOf(value));

                        Message msg = new Message();
                        msg.what = BP_M_BATTERY_ACTIVATED;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = BP_M_BATTERY_ACTIVATED;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.d(Tag, e.toString());
                }
            }
        }).start();

    }

    /**
     * Follows the same pattern for SOC protection. The command runs off the main thread. On
     * success, BP_SOC_PROTECT_FLAG, BpSocProtectStateFlag and the socProtectFlag property become
     * true, 2 and 1 for setFlag true, or false, 0 and 0 otherwise. The outcome is posted as
     * SocProtect. Exceptions are logged and post nothing.
     */
    private void setSocProtect(final boolean setFlag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setSocProtect()) {
                        if (setFlag) {
                            Constant.BP_SOC_PROTECT_FLAG = true;
                            Constant.BpSocProtectStateFlag = 2;
                            PropertyUtil.SetValue(BPAdvancedSettingActivity.this, "socProtectFlag", "1");
                        } else {
                            Constant.BP_SOC_PROTECT_FLAG = false;
                            Constant.BpSocProtectStateFlag = 0;
                            PropertyUtil.SetValue(BPAdvancedSettingActivity.this, "socProtectFlag", "0");
                        }
                        Message msg = new Message();
                        msg.what = SocProtect;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = SocProtect;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.d(Tag, e.toString());
                }
            }
        }).start();
    }

    /**
     * For a preset model (a non-zero model number), the fields get a white background, cannot take
     * focus and get no watchers. For the custom model 0, they get the edit background, focus and
     * validating watchers. The button and both switches are then wired to this activity.
     */
    private void initEvents() {
        if (Constant.Float_set_battery_model_back_bp != 0) {
            etChargeV.setBackgroundResource(R.color.white);
            etChargeA.setBackgroundResource(R.color.white);
            etDischargeV.setBackgroundResource(R.color.white);
            etDischargeA.setBackgroundResource(R.color.white);
            etDischargeDepth.setBackgroundResource(R.color.white);
            etFloatchargeV.setBackgroundResource(R.color.white);
            etFloatchargeA.setBackgroundResource(R.color.white);
            etFloatchargeTime.setBackgroundResource(R.color.white);
            clearFocus();
        } else {
            etChargeV.setBackgroundResource(R.drawable.bg_edittext);
            etChargeA.setBackgroundResource(R.drawable.bg_edittext);
            etDischargeV.setBackgroundResource(R.drawable.bg_edittext);
            etDischargeA.setBackgroundResource(R.drawable.bg_edittext);
            etDischargeDepth.setBackgroundResource(R.drawable.bg_edittext);
            etFloatchargeV.setBackgroundResource(R.drawable.bg_edittext);
            etFloatchargeA.setBackgroundResource(R.drawable.bg_edittext);
            etFloatchargeTime.setBackgroundResource(R.drawable.bg_edittext);
            getFocus();
        }

        btnSetting.setOnClickListener(this);
        switchBpBatteryActivated.setOnCheckedChangeListener(this);
        switchSocProtect.setOnCheckedChangeListener(this);
    }

    /**
     * Makes each field editable and attaches a MyTextWatcher keyed by the field's view id, which
     * selects its validation rule. etChargeV also gets a CloudEditTextWacherLinsterEs before its
     * MyTextWatcher.
     */
    private void getFocus() {
        etChargeV.setFocusable(true);
        etChargeV.setFocusableInTouchMode(true);
        etChargeV.addTextChangedListener(new CloudEditTextWacherLinsterEs(this, etChargeV, R.id.et_charge_v));
        etChargeA.setEnabled(true);
        etChargeV.addTextChangedListener(new MyTextWatcher(R.id.et_charge_v));
        etChargeA.setFocusableInTouchMode(true);
        etChargeA.addTextChangedListener(new MyTextWatcher(R.id.et_charge_a));
        etDischargeV.setEnabled(true);
        etDischargeV.setFocusableInTouchMode(true);
        etDischargeV.addTextChangedListener(new MyTextWatcher(R.id.et_discharge_v));
        etDischargeA.setEnabled(true);
        etDischargeA.setFocusableInTouchMode(true);
        etDischargeA.addTextChangedListener(new MyTextWatcher(R.id.et_discharge_a));
        etDischargeDepth.setEnabled(true);
        etDischargeDepth.setFocusableInTouchMode(true);
        etDischargeDepth.addTextChangedListener(new MyTextWatcher(R.id.et_discharge_depth));
        etFloatchargeV.setEnabled(true);
        etFloatchargeV.setFocusableInTouchMode(true);
        etFloatchargeV.addTextChangedListener(new MyTextWatcher(R.id.et_floatcharge_v));
        etFloatchargeA.setEnabled(true);
        etFloatchargeA.setFocusableInTouchMode(true);
        etFloatchargeA.addTextChangedListener(new MyTextWatcher(R.id.et_floatcharge_a));
        etFloatchargeTime.setEnabled(true);
        etFloatchargeTime.setFocusableInTouchMode(true);
        etFloatchargeTime.addTextChangedListener(new MyTextWatcher(R.id.et_floatcharge_time));
    }

    /**
     * Removes focus and touch focus, so the preset values can be read but not typed over.
     */
    private void clearFocus() {
        etChargeV.clearFocus();
        etChargeV.setFocusable(false);
        etChargeV.setFocusableInTouchMode(false);
        etChargeA.clearFocus();
        etChargeA.setFocusable(false);
        etChargeA.setFocusableInTouchMode(false);
        etDischargeV.clearFocus();
        etDischargeV.setFocusable(false);
        etDischargeV.setFocusableInTouchMode(false);
        etDischargeA.clearFocus();
        etDischargeA.setFocusable(false);
        etDischargeA.setFocusableInTouchMode(false);
        etDischargeDepth.clearFocus();
        etDischargeDepth.setFocusable(false);
        etDischargeDepth.setFocusableInTouchMode(false);
        etFloatchargeV.clearFocus();
        etFloatchargeV.setFocusable(false);
        etFloatchargeV.setFocusableInTouchMode(false);
        etFloatchargeA.clearFocus();
        etFloatchargeA.setFocusable(false);
        etFloatchargeA.setFocusableInTouchMode(false);
        etFloatchargeTime.clearFocus();
        etFloatchargeTime.setFocusable(false);
        etFloatchargeTime.setFocusableInTouchMode(false);
    }

    /**
     * Model list from Utils.getBatteryMode. Each entry supplies getBatterySetIndexValue and
     * getBatterytype to initDatas.
     */
    private List<BatteryModel> batteryModels;
    private BatteryModel currentModel;

    private String BatteryType;
    private String batteryTypeIndex;

    /**
     * Fills the switch and the fields from the *_back_bp values. Voltages are stored in tenths and
     * shown divided by 10.0, so 535 shows as 53.5. Charge and discharge currents are shown as
     * stored, float current is divided by 10.0, and depth is shown as 100 minus the stored value.
     * A non-zero model gets the read-only preset layout, with rows chosen by battery type; model 0
     * shows every value plus the set button.
     */
    private void initDatas() {
        // Finds the entry whose set index equals the selected model number. If several match, the
        // last one wins; if none matches, bpBatteryType keeps its previous value.
        for (int i = 0; i < batteryModels.size(); i++) {
            int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
            if (batterySetIndexValue == Constant.Float_set_battery_model_back_bp) {
                bpBatteryType = batteryModels.get(i).getBatterytype();
            }
        }

        if (Constant.BP_BATTERY_ACTIVATED > 0) {
            switchBpBatteryActivated.setChecked(true);
        } else {
            switchBpBatteryActivated.setChecked(false);
        }

        // Replaces any listener on the activation switch with one that does nothing. In onCreate,
        // initEvents runs after this and installs the activity as the listener.
        switchBpBatteryActivated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // Preset model: the set button is hidden because these values are not edited here.
        if (Constant.Float_set_battery_model_back_bp != 0) {
            layoutBtnSetting.setVisibility(View.GONE);

            etChargeV.setText(String.valueOf(Constant.Charge_V_Value_back_bp / 10.0));
            etChargeA.setText(String.valueOf((Constant.Charge_I_Value_back_bp)));
            // Firmware code 2 or higher hides the discharge-voltage row. Below that, type 2 hides
            // it, type 1 shows and fills it, and type 0 leaves its visibility and text as they
            // were.
            if (Constant.Inverter_fireware_version_code_bp >= 2) {
                layoutDischargeV.setVisibility(View.GONE);
            } else {
                if (bpBatteryType == 2) {
                    layoutDischargeV.setVisibility(View.GONE);
                } else if (bpBatteryType == 1) {
                    layoutDischargeV.setVisibility(View.VISIBLE);
                    etDischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back_bp / 10.0));
                }
            }
            // Discharge current is shown capped at 50, matching the watcher's 0 to 50 range: a
            // stored 60 shows as 50.0 and a stored 30 as 30.0.
            double disCurrent = (double) Constant.Discharge_I_Value_back_bp;
            if (disCurrent >= 50) {
                disCurrent = 50d;
            }
            etDischargeA.setText(String.valueOf((disCurrent)));

            etDischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back_bp));
            // Type 1 hides the float-charge row. Type 2 shows it, with voltage and current divided
            // by 10.0 and time as stored. Type 0 leaves the row as it was.
            if (bpBatteryType == 1) {
                layoutFloatchargeParam.setVisibility(View.GONE);
            } else if (bpBatteryType == 2) {
                layoutFloatchargeParam.setVisibility(View.VISIBLE);
                etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back_bp / 10.0));
                etFloatchargeA.setText(String.valueOf((Constant.Float_set_current_back_bp / 10.0)));
                etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back_bp));
            }
        } else {
            // Custom model: every field is filled, including discharge voltage and the float
            // values, whatever the battery type, so onClick can parse all eight fields.
            layoutBtnSetting.setVisibility(View.VISIBLE);

            etChargeV.setText(String.valueOf(Constant.Charge_V_Value_back_bp / 10.0));
            etChargeA.setText(String.valueOf((Constant.Charge_I_Value_back_bp)));
            if (Constant.Inverter_fireware_version_code_bp >= 2) {
                layoutDischargeV.setVisibility(View.GONE);
            } else {
                layoutDischargeV.setVisibility(View.VISIBLE);
            }
            etDischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back_bp / 10.0));
            double disCurrent = (double) Constant.Discharge_I_Value_back_bp;
            if (disCurrent >= 50) {
                disCurrent = 50d;
            }
            etDischargeA.setText(String.valueOf((disCurrent)));
            etDischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back_bp));

            etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back_bp / 10.0));
            etFloatchargeA.setText(String.valueOf((Constant.Float_set_current_back_bp / 10.0)));
            etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back_bp));
        }
    }

    /**
     * Posts BP_REFESH_DATA 3000 ms ahead, so the form reloads from the *_back_bp values three
     * seconds later.
     */
    private void refeshData() {
        Message message = new Message();
        message.what = BP_REFESH_DATA;
        handler.sendMessageDelayed(message, 3000);
    }

    /**
     * Looks up the views and hides the average-charge, SOC-protection and capacity rows.
     */
    private void initViews() {
        txtHelpChargeA = (TextView) findViewById(R.id.txt_help_charge_a);
        txtHelpChargeA.setText(getResources().getString(R.string.help_bp_charge_a));

        switchBpBatteryActivated = (SwitchCompat) findViewById(R.id.switch_bp_battery_activated);
        switchSocProtect = (SwitchCompat) findViewById(R.id.switch_socprotect);

        dischargeDepthLayout = (LinearLayout) findViewById(R.id.discharge_depth_layout);

        etChargeV = (EditText) findViewById(R.id.et_charge_v);
        etChargeA = (EditText) findViewById(R.id.et_charge_a);
        etDischargeV = (EditText) findViewById(R.id.et_discharge_v);
        etDischargeA = (EditText) findViewById(R.id.et_discharge_a);
        etDischargeDepth = (EditText) findViewById(R.id.et_discharge_depth);
        etFloatchargeV = (EditText) findViewById(R.id.et_floatcharge_v);
        etFloatchargeA = (EditText) findViewById(R.id.et_floatcharge_a);
        etFloatchargeTime = (EditText) findViewById(R.id.et_floatcharge_time);

        layoutAverageParam = (LinearLayout) findViewById(R.id.average_param_layout);
        layoutAverageParam.setVisibility(View.GONE);

        layoutSocProtect = (LinearLayout) findViewById(R.id.soc_protect__layout);
        layoutSocProtect.setVisibility(View.GONE);

        layoutBatteryCapacity = (LinearLayout) findViewById(R.id.battery_capacity_layout);
        layoutBatteryCapacity.setVisibility(View.GONE);

        layoutBtnSetting = (RelativeLayout) findViewById(R.id.btn_setting_layout);

        btnSetting = (Button) findViewById(R.id.btn_setting);

        layoutDischargeV = (LinearLayout) findViewById(R.id.discharge_v_layout);
        layoutFloatchargeParam = (LinearLayout) findViewById(R.id.floatcharge_param_layout);
    }

    /**
     * The toolbar's up arrow opens the reset prompt (popup 3) instead of closing, so the screen
     * closes only through that popup. Other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isExitActivity = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                showPopWindow(3);
                isExitActivity = true;
                break;
            default:
                isExitActivity = super.onOptionsItemSelected(item);
                break;
        }
        return isExitActivity;
    }

    @Override
    public void onClick(View v) {
        // Every field must hold a number when the button is pressed; an empty or non-numeric one,
        // or one the watchers marked red, stops the set with a warning. Values are stored in
        // tenths: 53.5 V becomes 535.0 and 12.5 A becomes 125.0. Depth and float time are kept as
        // entered. The text is parsed again here rather than reusing what the watchers stored.
        if (hasInvalidField()) {
            showToast(R.string.str_SetFail);
            return;
        }
        try {
            // Every field is parsed, including those in hidden rows, so hidden fields must still
            // hold numbers; initDatas fills them all for the custom model.
            Constant.Charge_I_Value_set = Double.valueOf(etChargeA.getEditableText().toString()) * 10;
            Constant.Charge_V_Value_set = Double.valueOf(etChargeV.getEditableText().toString()) * 10;
            Constant.Discharge_I_Value_set = Double.valueOf(etDischargeA.getEditableText().toString()) * 10;
            Constant.Discharge_V_Value_set = Double.valueOf(etDischargeV.getEditableText().toString()) * 10;
            // Depth and float time must be whole numbers: an entry such as 80.5 throws here and
            // ends in the failure toast.
            Constant.Depth_Discharge_Value_set = Integer.parseInt(etDischargeDepth.getEditableText().toString());
            Constant.Float_set_voltage = Double.valueOf(etFloatchargeV.getEditableText().toString()) * 10;
            Constant.Float_set_current = Double.valueOf(etFloatchargeA.getEditableText().toString()) * 10;
            Constant.Float_set_time = Integer.parseInt(etFloatchargeTime.getEditableText().toString());
        } catch (NumberFormatException e) {
            showToast(R.string.str_SetFail);
            return;
        }
        // The chained assignment records model 0, the custom model, in both fields before any
        // command goes out.
        Constant.Float_set_battery_model = Constant.Float_set_battery_model_set_bp = 0;

        // Compares the charge current, converted back from tenths, with CapacityValue_set. Against
        // a capacity of 100: 30 gives 0.3, so popup 1 asks for confirmation; 60 gives 0.6, so
        // popup 2 only warns; 20 gives 0.2, so the commands go out at once. A capacity of 0 with a
        // positive current gives Infinity, which picks popup 2.
        if (((Constant.Charge_I_Value_set / 10.0) / Constant.CapacityValue_set) > 0.25d
                && ((Constant.Charge_I_Value_set / 10.0) / Constant.CapacityValue_set) <= 0.5d) {
            showPopWindow(1);
        } else if ((Constant.Charge_I_Value_set / 10.0) / Constant.CapacityValue_set > 0.5d) {
            showPopWindow(2);
        } else {
            // The user cannot cancel this dialog; the handler closes it when the BP_BATTERY_PARAM
            // result arrives.
            MainApplication.progressDialog = new ProgressDialog(this, 0);
            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
            MainApplication.progressDialog.setCancelable(false);
            MainApplication.progressDialog.show();
            setBatteryParamCmd(bpBatteryType);
        }
    }

    /**
     * Returns true if any of the eight fields currently has red text, the mark each watcher leaves
     * on an out-of-range value. Fields in hidden rows are checked too. A field the watchers never
     * coloured passes unless its colour is already red.
     */
    private boolean hasInvalidField() {
        EditText[] fields = {etChargeV, etChargeA, etDischargeV, etDischargeA, etDischargeDepth,
                etFloatchargeV, etFloatchargeA, etFloatchargeTime};
        for (EditText field : fields) {
            if (field.getCurrentTextColor() == Color.RED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a modal popup from reset_layout. Index 0: the set succeeded, and confirming calls
     * setResetInverter. Index 1: confirms a charge current above 0.25 of capacity. Any other
     * index, meaning 2: warns above 0.5 and has no cancel button. Index 3: back or up was pressed,
     * and confirming calls setResetInverter, with the title hidden. The window is dimmed to 40%
     * opacity while the popup shows.
     */
    private void showPopWindow(final int index) {
        LayoutInflater showLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = showLayoutInflater.inflate(R.layout.reset_layout, null);
        Button btnSetCancel = (Button) view.findViewById(R.id.reset_cancel);
        Button btnSet = (Button) view.findViewById(R.id.reset_set);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtMessage = (TextView) view.findViewById(R.id.message);
        txtTitle.setText(R.string.warning);

        if (index == 0) {
            btnSet.setText(getResources().getString(R.string.reset));
            txtTitle.setText(R.string.str_SetSuccess);
            txtMessage.setText(getResources().getString(R.string.reset_es_msg));
        } else if (index == 1) {
            txtMessage.setText(getResources().getString(R.string.hint_025c));
        } else if (index == 3) {
            txtTitle.setVisibility(View.GONE);
            txtTitle.setText(R.string.warning);
            txtMessage.setText(getResources().getString(R.string.reset_es_msg));
        } else {
            txtMessage.setText(getResources().getString(R.string.hint_05c));
            btnSetCancel.setVisibility(View.GONE);
        }

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // Restores full opacity whenever the popup closes, whichever button or outside touch
        // closed it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        btnSetCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For 0 and 3, cancel closes the screen without a reset. For 1, it only closes the
                // popup, so the values can be changed.
                if (index == 0 || index == 3) {
                    popupWindow.dismiss();
                    finish();
                } else {
                    popupWindow.dismiss();
                }
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming popup 1 sends only the charge and discharge commands, whatever
                // bpBatteryType is; the float command is not sent on this path.
                if (index == 1) {
                    MainApplication.progressDialog = new ProgressDialog(BPAdvancedSettingActivity.this, 0);
                    MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                    MainApplication.progressDialog.setCancelable(false);
                    MainApplication.progressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (DataCollectUtil.setBatteryChargeVICmd() && DataCollectUtil.setBatteryDischargeVICmd()) {
                                Message message = new Message();
                                message.what = BP_BATTERY_PARAM;
                                message.obj = true;
                                handler.sendMessage(message);
                            } else {
                                // After a failed chain, the discharge command is sent once more
                                // and its result is ignored; the handler gets false either way.
                                DataCollectUtil.setBatteryDischargeVICmd();
                                Message message = new Message();
                                message.what = BP_BATTERY_PARAM;
                                message.obj = false;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();
                } else if (index == 0 || index == 3) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (DataCollectUtil.setResetInverter()) {
                                Message msg = new Message();
                                msg.what = RESET_BP;
                                msg.obj = true;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = RESET_BP;
                                msg.obj = false;
                                handler.sendMessage(msg);
                            }
                        }
                    }).start();
                }
                // Every path dismisses the popup, which fires the dismiss listener. For index 2,
                // that is all the set button does.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sends the battery commands for a type and posts BP_BATTERY_PARAM. Types 0 and 1 send charge
     * then discharge; type 2 also sends the float command. && stops at the first failure. Any
     * other type sends nothing and posts nothing, so the progress dialog stays open.
     */
    private void setBatteryParamCmd(final int bpBatteryType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (bpBatteryType) {
                    case 0:
                        if (DataCollectUtil.setBatteryChargeVICmd() && DataCollectUtil.setBatteryDischargeVICmd()) {
                            Message message = new Message();
                            message.what = BP_BATTERY_PARAM;
                            message.obj = true;
                            handler.sendMessage(message);
                        } else {
                            DataCollectUtil.setBatteryDischargeVICmd();
                            Message message = new Message();
                            message.what = BP_BATTERY_PARAM;
                            message.obj = false;
                            handler.sendMessage(message);
                        }
                        break;
                    case 1:
                        if (DataCollectUtil.setBatteryChargeVICmd() && DataCollectUtil.setBatteryDischargeVICmd()) {
                            Message message = new Message();
                            message.what = BP_BATTERY_PARAM;
                            message.obj = true;
                            handler.sendMessage(message);
                        } else {
                            DataCollectUtil.setBatteryDischargeVICmd();
                            Message message = new Message();
                            message.what = BP_BATTERY_PARAM;
                            message.obj = false;
                            handler.sendMessage(message);
                        }
                        break;
                    case 2:
                        if (DataCollectUtil.setBatteryChargeVICmd() &&
                                DataCollectUtil.setBatteryDischargeVICmd() &&
                                DataCollectUtil.setFloatChargeCmd()) {
                            Message message = new Message();
                            message.what = BP_BATTERY_PARAM;
                            message.obj = true;
                            handler.sendMessage(message);
                        } else {
                            DataCollectUtil.setBatteryDischargeVICmd();
                            Message message = new Message();
                            message.what = BP_BATTERY_PARAM;
                            message.obj = false;
                            handler.sendMessage(message);
                        }
                        break;
                    default:
                        break;
                }
            }
        }).start();
    }

    /**
     * Handles both switches. The progress dialog opens before the switch is identified and closes
     * when setSocProtect or setBatteryActivated posts its result. The switch already shows the new
     * state while the command runs; the handler then sets it from the confirmed flags.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainApplication.progressDialog = new ProgressDialog(this, 0);
        MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
        MainApplication.progressDialog.setCancelable(false);
        MainApplication.progressDialog.show();

        switch (buttonView.getId()) {
            case R.id.switch_socprotect:
                if (isChecked) {
                    // SOC_PROTECT_VALUE and BP_SOC_PROTECT_FLAG are set before the thread starts.
                    // After a failure the handler resets the switch, but these two keep the
                    // requested value.
                    Constant.SOC_PROTECT_VALUE = 1;
                    Constant.BP_SOC_PROTECT_FLAG = true;
                    setSocProtect(true);
                } else {
                    Constant.SOC_PROTECT_VALUE = 0;
                    Constant.BP_SOC_PROTECT_FLAG = false;
                    setSocProtect(false);
                }

                // The depth row follows the switch immediately, before the command result arrives;
                // the handler sets it again from BpSocProtectStateFlag.
                if (switchSocProtect.isChecked()) {
                    dischargeDepthLayout.setVisibility(View.VISIBLE);
                } else {
                    dischargeDepthLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.switch_bp_battery_activated:
                if (isChecked) {
                    // Activation uses 15 for on and 0 for off. The same number goes to
                    // setBatteryActivated and is stored in BP_BATTERY_ACTIVATED on success.
                    Constant.BATTERY_ACTIVATED_VALUE = 15;
                    Constant.BP_BATTERY_ACTIVATED_FLAG = true;
                    setBatteryActivated(15);
                } else {
                    Constant.BATTERY_ACTIVATED_VALUE = 0;
                    Constant.BP_BATTERY_ACTIVATED_FLAG = false;
                    setBatteryActivated(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the stored configuration as a form to a fixed endpoint and logs the Result integer
     * from the JSON reply. It blocks on the network, so it must run off the main thread, as
     * onDestroy arranges. Every failure, from building the body to parsing the reply, is printed
     * and dropped, and nothing reaches the UI.
     */
    @SuppressLint("LongLogTag")
    private void PostConfigParamForBP() {

        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            // Sends the *_back_bp baseline, converted the same way initDatas shows it: voltages
            // and float current divided by 10.0, depth as 100 minus the stored value, and the
            // other currents as stored.
            RequestBody requestBody = new FormEncodingBuilder().add("SN", Constant.Inverter_sn)
                    .add("FirmwareVer", Constant.Inverter_fireware_version)
                    .add("SaftyCountry", Constant.Inverter_safty_country_bp)
                    .add("DiachargeMode", String.valueOf(Constant.Bp_pvDischarge))
                    .add("BatteryType", Constant.Float_set_battery_model_back_bp + "")
                    .add("BatteryCapacity", String.valueOf(Constant.CapacityValue_back_bp))
                    .add("ChargeVoltage", String.valueOf(Constant.Charge_V_Value_back_bp / 10.0))
                    .add("ChargeCurrent", String.valueOf(Constant.Charge_I_Value_back_bp))
                    .add("DischargeVoltage", String.valueOf(Constant.Discharge_V_Value_back_bp / 10.0))
                    .add("DischargeCurrent", String.valueOf(Constant.Discharge_I_Value_back_bp))
                    .add("DischargeDepth", String.valueOf(100 - Constant.Depth_Discharge_Value_back_bp))
                    .add("FloatingChargeVoltage", String.valueOf(Constant.Float_set_voltage_back_bp / 10.0))
                    .add("FloatingChargeCurrent", String.valueOf(Constant.Float_set_current_back_bp / 10.0))
                    .add("FloatingTime", String.valueOf(Constant.Float_set_time_back_bp))
                    .add("BatteryActivity", String.valueOf(Constant.BP_BATTERY_ACTIVATED))
                    .build();

            Request request = new Request.Builder().url("http://203.0.113.10/Mobile/PostConfigParamForBP?").post(requestBody).build();
            try {
                Response response = okHttpClient.newCall(request).execute();

                // The body is read before the status check, and reading it also closes it. Result
                // is parsed only for a 2xx status.
                String responseString = response.body().string();

                if (response.isSuccessful()) {
                    int postResult = new JSONObject(responseString).getInt("Result");
                    Log.i("BPAdvancedSettingActivity", postResult + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While MainApplication.progressDialog is held, any key closes the dialog and is consumed;
     * this is the way out when a command posts no result. Otherwise back opens the reset prompt
     * (popup 3) instead of finishing, and other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean resetCmd = true;

        if (MainApplication.progressDialog != null) {
            if (MainApplication.progressDialog.isShowing())
                MainApplication.progressDialog.cancel();
            MainApplication.progressDialog = null;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                showPopWindow(3);
                resetCmd = true;
            } else {
                resetCmd = super.onKeyDown(keyCode, event);
            }
        }
        return resetCmd;
    }

    /**
     * Validates one field per instance, chosen by editTextId. In-range values are copied into the
     * matching Constant *_set field in tenths, except depth and time, which are stored as entered.
     * Out-of-range values turn the text red, which hasInvalidField later checks, and show a
     * warning toast.
     */
    private class MyTextWatcher implements TextWatcher {

        private int editTextId;
        private EditText editText;

        /**
         * getFocus uses this constructor with the field's view id, which selects the case in
         * afterTextChanged.
         */
        public MyTextWatcher(int editTextId) {
            this.editTextId = editTextId;
        }

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Runs after every edit, including its own: setText and s.delete change the text again and
         * re-enter this method, which then validates the corrected text.
         */
        @Override
        public void afterTextChanged(Editable s) {
            int posDot = 0;
            // Any exception is swallowed, such as parseInt on a depth like 8.5 or parseDouble on
            // text that is not a number. The field then keeps its previous colour and the Constant
            // value stays as it was.
            try {
                String temp;
                switch (editTextId) {
                    case R.id.et_charge_v:
                        String temp_charge_v = s.toString();
                        // A lone dot becomes 0. with the cursor after it. The re-entered call
                        // parses 0. as 0.0, which is below 50, so the field turns red.
                        if (temp_charge_v.equals(".")) {
                            etChargeV.setText("0" + s.toString());
                            etChargeV.setSelection(2);
                        } else if (temp_charge_v.contains("..")) {
                            etChargeV.setText("");
                        } else {
                            // posDot is -1 without a dot and 0 for a leading dot. Both take the
                            // branch without trimming, so .5 parses to 0.5 and is out of range.
                            posDot = temp_charge_v.indexOf(".");
                            if (!temp_charge_v.isEmpty()) {
                                if (posDot <= 0) {
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 50 && inputValue <= 60) {
                                        etChargeV.setTextColor(Color.parseColor("#000000"));
                                        Constant.Charge_V_Value_set = inputValue * 10;
                                    } else {
                                        etChargeV.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Charge_V_BP);
                                    }
                                } else {
                                    // keep at most one digit after the decimal point
                                    if ((temp_charge_v.length() - posDot - 1) > 1) {
                                        // For example, 53.55 has its dot at index 2 and two
                                        // decimals, so delete(4, 5) removes the last 5 and leaves
                                        // 53.5. That edit re-enters this method, and this call
                                        // then parses 53.5 and stores 535.0. A longer pasted tail
                                        // loses one character per re-entry.
                                        s.delete(posDot + 2, posDot + 3);
                                    }
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 50 && inputValue <= 60) {
                                        etChargeV.setTextColor(Color.parseColor("#000000"));
                                        Constant.Charge_V_Value_set = inputValue * 10;
                                    } else {
                                        etChargeV.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Charge_V_BP);
                                    }
                                }
                            }
                        }
                        break;
                    case R.id.et_charge_a:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etChargeA.setText("0" + s.toString());
                            etChargeA.setSelection(2);
                        } else if (temp.contains("..")) {
                            etChargeA.setText("");
                        } else {
                            posDot = temp.indexOf(".");
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    Double inputValue = Double.parseDouble(s.toString());
                                    // Whole numbers pass from 5 to 50 in this branch; the decimal
                                    // branch below accepts 0 to 50.
                                    if (inputValue >= 5 && inputValue <= 50) {
                                        etChargeA.setTextColor(Color.parseColor("#000000"));
                                        Constant.Charge_I_Value_set = inputValue * 10;
                                    } else {
                                        etChargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Charge_I_BP);
                                    }
                                } else {
                                    if ((temp.length() - posDot - 1) > 1) {
                                        s.delete(posDot + 2, posDot + 3);
                                    }

                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0 && inputValue <= 50) {
                                        etChargeA.setTextColor(Color.parseColor("#000000"));
                                        Constant.Charge_I_Value_set = inputValue * 10;
                                    } else {
                                        etChargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Charge_I_BP);
                                    }
                                }
                            } else {
                                // Emptying this field shows the current warning. The field keeps
                                // its previous colour, and onClick then fails when it parses the
                                // empty text.
                                showToast(R.string.Wall_Charge_I_BP);
                            }
                        }
                        break;
                    case R.id.et_discharge_v:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etDischargeV.setText("0" + s.toString());
                            etDischargeV.setSelection(2);
                        } else if (temp.contains("..")) {
                            etDischargeV.setText("");
                        } else {
                            posDot = temp.indexOf(".");
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    Double inputValue = Double.parseDouble(s.toString());
                                    // Discharge voltage must be 40 to 48 and is stored in tenths;
                                    // for example, 46.5 becomes 465.0.
                                    if (inputValue >= 40 && inputValue <= 48) {
                                        etDischargeV.setTextColor(Color.parseColor("#000000"));
                                        Constant.Discharge_V_Value_set = inputValue * 10;
                                    } else {
                                        etDischargeV.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Discharge_V_BP);
                                    }
                                } else {
                                    if ((temp.length() - posDot - 1) > 1) {
                                        s.delete(posDot + 2, posDot + 3);
                                    }

                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 40 && inputValue <= 48) {
                                        etDischargeV.setTextColor(Color.parseColor("#000000"));
                                        Constant.Discharge_V_Value_set = inputValue * 10;
                                    } else {
                                        etDischargeV.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Discharge_V_BP);
                                    }
                                }
                            }
                        }
                        break;
                    case R.id.et_discharge_a:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etDischargeA.setText("0" + s.toString());
                            etDischargeA.setSelection(2);
                        } else if (temp.contains("..")) {
                            etDischargeA.setText("");
                        } else {
                            posDot = temp.indexOf(".");
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    Double inputValue = Double.parseDouble(s.toString());
                                    // Discharge current accepts 0 to 50, the same cap initDatas
                                    // applies when it shows the stored value.
                                    if (inputValue >= 0 && inputValue <= 50) {
                                        etDischargeA.setTextColor(Color.parseColor("#000000"));
                                        Constant.Discharge_I_Value_set = inputValue * 10;
                                    } else {
                                        etDischargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Discharge_I_BP);
                                    }
                                } else {
                                    if ((temp.length() - posDot - 1) > 1) {
                                        s.delete(posDot + 2, posDot + 3);
                                    }

                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0 && inputValue <= 50) {
                                        etDischargeA.setTextColor(Color.parseColor("#000000"));
                                        Constant.Discharge_I_Value_set = inputValue * 10;
                                    } else {
                                        etDischargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Discharge_I_BP);
                                    }
                                }
                            } else {
                                showToast(R.string.Wall_Discharge_I_BP);
                            }
                        }
                        break;
                    case R.id.et_discharge_depth:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etDischargeDepth.setText("0" + s.toString());
                            etDischargeDepth.setSelection(2);
                        } else if (temp.contains("..")) {
                            etDischargeDepth.setText("");
                        } else {
                            if (!temp.isEmpty()) {
                                // Depth has no decimal trimming: text with a single dot reaches
                                // parseInt, which throws, and the outer catch drops it.
                                int inputValue = Integer.parseInt(s.toString());
                                // A valid depth is 10 to 90 and is stored as entered; the
                                // inversion to 100 minus it happens only when the handler saves a
                                // successful set.
                                if (inputValue >= 10 && inputValue <= 90) {
                                    etDischargeDepth.setTextColor(Color.parseColor("#000000"));
                                    Constant.Depth_Discharge_Value_set = inputValue;
                                } else {
                                    etDischargeDepth.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Depth_Discharge_BP);
                                }
                            }

                        }
                        break;
                    case R.id.et_floatcharge_v:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etFloatchargeV.setText("0" + s.toString());
                            etFloatchargeV.setSelection(2);
                        } else if (temp.contains("..")) {
                            etFloatchargeV.setText("");
                        } else {
                            posDot = temp.indexOf(".");
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    Double inputValue = Double.parseDouble(s.toString());
                                    // Float voltage uses the same 50 to 60 range and tenths
                                    // scaling as charge voltage.
                                    if (inputValue >= 50 && inputValue <= 60) {
                                        etFloatchargeV.setTextColor(Color.parseColor("#000000"));
                                        Constant.Float_set_voltage = inputValue * 10;
                                    } else {
                                        etFloatchargeV.setTextColor(Color.RED);
                                        showToast(R.string.Wall_FLOAT_V);
                                    }
                                } else {
                                    if ((temp.length() - posDot - 1) > 1) {
                                        s.delete(posDot + 2, posDot + 3);
                                    }

                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 50 && inputValue <= 60) {
                                        etFloatchargeV.setTextColor(Color.parseColor("#000000"));
                                        Constant.Float_set_voltage = inputValue * 10;
                                    } else {
                                        etFloatchargeV.setTextColor(Color.RED);
                                        showToast(R.string.Wall_FLOAT_V);
                                    }
                                }
                            }
                        }
                        break;
                    case R.id.et_floatcharge_a:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etFloatchargeA.setText("0" + s.toString());
                            etFloatchargeA.setSelection(2);
                        } else if (temp.contains("..")) {
                            etFloatchargeA.setText("");
                        } else {
                            posDot = temp.indexOf(".");
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    Double inputValue = Double.parseDouble(s.toString());
                                    // Float current accepts 0 to 50 and is stored in tenths,
                                    // matching initDatas, which divides Float_set_current_back_bp
                                    // by 10.0.
                                    if (inputValue >= 0 && inputValue <= 50) {
                                        etFloatchargeA.setTextColor(Color.parseColor("#000000"));
                                        Constant.Float_set_current = inputValue * 10;
                                    } else {
                                        etFloatchargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_FLOAT_I);
                                    }
                                } else {
                                    if ((temp.length() - posDot - 1) > 1) {
                                        s.delete(posDot + 2, posDot + 3);
                                    }

                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0 && inputValue <= 50) {
                                        etFloatchargeA.setTextColor(Color.parseColor("#000000"));
                                        Constant.Float_set_current = inputValue * 10;
                                    } else {
                                        etFloatchargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_FLOAT_I);
                                    }
                                }
                            } else {
                                showToast(R.string.Wall_FLOAT_I);
                            }
                        }
                        break;
                    case R.id.et_floatcharge_time:
                        temp = s.toString();
                        // Float time takes whole numbers only: any dot, alone or within the text,
                        // clears the field.
                        if (temp.equals(".")) {
                            etFloatchargeTime.setText("");
                        } else if (temp.contains(".")) {
                            etFloatchargeTime.setText("");
                        } else {
                            if (!temp.isEmpty()) {
                                int inputValue = Integer.parseInt(s.toString());
                                // The allowed time is 0 to 60000, so 60001 turns red. A number
                                // beyond int range makes parseInt throw, and the outer catch
                                // swallows it.
                                if (inputValue >= 0 && inputValue <= 60000) {
                                    etFloatchargeTime.setTextColor(Color.parseColor("#000000"));
                                    Constant.Float_set_time = inputValue;
                                } else {
                                    etFloatchargeTime.setTextColor(Color.RED);
                                    showToast(R.string.Wall_FLOAT_T);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {

            }
        }
    }
}
