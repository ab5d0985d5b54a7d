/*
 * Lets the user view and change an inverter's advanced and battery settings, picking which rows to
 * show from the ESU, EMU or BPS text in Constant.Inverter_sn and from
 * Constant.Inverter_fireware_version_code. onCreate restores saved values from PropertyUtil into
 * Constant, fills and shows the matching rows, and then attaches listeners. Switches, buttons and
 * text watchers write the requested values into Constant and start a background thread that calls
 * a DataCollectUtil setter. Each worker posts a Boolean result to the main-thread handler, which
 * closes the shared progress dialog, updates Constant, PropertyUtil and the widgets, and toasts.
 * onDestroy posts the confirmed configuration to a web service.
 */
package com.selsalio.help;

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
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.StringUtil;
import com.selsalio.common.Utils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is itself the click listener for the buttons, the checked listener for every switch
 * and the TextWatcher for the power-factor field only. Each battery field and the export limit
 * field gets its own MyTextWatcher instead. Settings live in two layers of Constant fields: *_set
 * values hold what the user has typed, and *_back values hold what the inverter last confirmed.
 * Values move from *_set to *_back only in the handler's success branches.
 */
public class AdvancedSettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher{
    private String Tag = AdvancedSettingActivity.class.getSimpleName();
    private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    /**
     * These are Handler what codes that pair each worker thread with its branch in handleMessage.
     * Because they are case labels in one switch, every code must stay distinct. Changing one
     * means changing both the sender and the case that handles it.
     */
    private static final int REFESH_DATA = 999;
    private static final int M_BATTERY_ACTIVATED = 77;
    private static final int ES_ADV_SOC_PROTECT = 88;
    private static final int RESET_ES =100;
    private static final int BATTERY_PARAM_SETTING =99;
    private static final int setPFMsg = 0x02;

    /**
     * These codes share the same handler switch as the ones above. A few are written in hex and
     * the rest in decimal, but only their distinctness matters to the handler.
     */
    private static final int GridUpLimit = 0x16;//回流限值
    private static final int Backflow = 0x0B;//回流功率限制
    private static final int ShadowScan = 0x21;//阴影扫描
    private static final int setBack_up = 0x42;//紧急/备份角功能
    private static final int setoffcharge = 0x2C;
    private static final int OffgridOut = 55;//离网输出 设置
    private static final int GridQualityCheck = 111;//电网质量检测
    private static final int LowSensitivity = 222;//VDE低灵敏度检测

    public static boolean AdvRefreshThreadFlag;

    /**
     * 过载清除时间设置结果的消息
     */
    private final int OVERLOAD_CLEARANCE_TIME=0x03;
    private boolean isNewFirewareVersion = true;

    private TextView helpSocprotect;
    private RelativeLayout rl_overload_clearance_time;
    /**
     * Power-factor input. Its text is filtered by this activity's afterTextChanged, which also
     * shows or hides btnPF depending on whether the value is in range.
     */
    private EditText etPF;
    private Button btnPF;
    private Button btn_overload_clearance_time;
    private LinearLayout layoutBatteryCapacity;
    private LinearLayout layoutSwitchBackflowLimit;
    private SwitchCompat switchBackflowLimit;
    /**
     * Row holding the export limit field and its button. It is visible only while
     * switchBackflowLimit is checked, which is when BackflowStateFlag is 0.
     */
    private LinearLayout layoutBackflowLimit;
    private EditText etBackflowLimit;
    private Button btnBackflowLimit;
    private LinearLayout layoutSwitchShadowscan;
    private SwitchCompat switchShadowscan;
    private LinearLayout layoutSwitchBackup;
    private SwitchCompat switchBackup;
    private LinearLayout layoutOffGridOut;
    private SwitchCompat switchOffgridOut;
    private LinearLayout layoutSwitchBatteryActivated;
    private SwitchCompat switchBatteryActivated;
    private LinearLayout layoutSwitchGridQualitityCheck;
    private SwitchCompat switchGridQualitityCheck;
    private LinearLayout layoutSwitchLowSensitivityCheck;
    private SwitchCompat switchLowSensitivityCheck;
    /**
     * The ten battery parameter fields show values in display units: voltages and currents are the
     * Constant values divided by 10, and the average time is divided by 24. They can be edited
     * only when the stored battery model index is 0; see initEvents.
     */
    public EditText etChargeV;
    public EditText etChargeA;
    private LinearLayout layoutDischargeV;
    public EditText etDischargeV;
    public EditText etDischargeA;
    private LinearLayout layoutSocProtect;
    private SwitchCompat switchSocProtect;
    private LinearLayout layoutDischargeDepth;
    public EditText etDischargeDepth;
    private LinearLayout layoutFloatchargeParam;
    public EditText etFloatchargeV;
    public EditText etFloatchargeA;
    public EditText etFloatchargeTime;
    private LinearLayout layoutAverageParam;
    public EditText etAverageChargeV;
    public EditText etAverageChargeTime;

    /**
     * Row holding the button that sends all battery parameters. It is visible only for the custom
     * model, index 0, the same case in which the fields are editable.
     */
    private RelativeLayout layoutBtnSetting;
    private Button btnSetting;

    /**
     * Battery models for the current serial number, loaded in onCreate. The code here only uses
     * the list to look up batterytype.
     */
    private List<BatteryModel> batteryModels;
    private BatteryModel currentModel;
    /**
     * Type of the stored battery model, or 0 when no model matches. Type 1 hides the float and
     * average charge rows and type 2 shows them. What other values do depends on the layout method
     * that runs.
     */
    private int batterytype;
    /**
     * PropertyUtil keys written after a successful battery parameter write: the chosen model id
     * and the serial number it was set for.
     */
    private static final String KEY_BATTERY = "BATTERYINDEX";
    private static final String KEY_SN = "SAVEDSN";

    private Thread AdvRefreshThread;
    /**
     * Guard for setOverloadClearanceTime. While it is non-null, another tap does not start a
     * second worker.
     */
    private Thread OverloadClearanceTimeThread = null;

    private int curPosition = -1;

    /**
     * Single reused Toast for showToast. Reusing it means a new message replaces the one on screen
     * instead of queueing behind it.
     */
    private Toast mToast;

    /**
     * Setup order matters. The saved battery model index is read first because initDatas and
     * initEvents both branch on it. initViews binds the widgets that initDatas fills. initEvents
     * attaches listeners only after the fields are filled, so the initial setText calls are not
     * validated or recoloured. setEditTextFocusEnd needs the filled text to place each cursor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_setting);

        // Held false for as long as this screen exists; onDestroy sets it back to true.
        Constant.isStartGetDatas = false;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_advancedSet);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        batteryModels = Utils.getBatteryMode(Constant.Inverter_sn, AdvancedSettingActivity.this);
        // An empty saved value counts as model index 0, the custom model. A non-empty value is
        // parsed as an integer and becomes the index used by the loop below and by initEvents.
        if (!PropertyUtil.GetValue(this, "battery_type_index_back_es").isEmpty()) {
            String str = PropertyUtil.GetValue(this, "battery_type_index_back_es");
            Constant.Float_set_battery_model_back = Integer.parseInt(str);
        } else {
            Constant.Float_set_battery_model_back = 0;
        }
        // Every model is scanned with no early exit, so if several models share the saved index,
        // the last one's type wins. With no match, batterytype keeps its default of 0.
        for (int i = 0; i < batteryModels.size(); i++) {
            int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
            if (batterySetIndexValue == (Constant.Float_set_battery_model_back)) {
                batterytype = batteryModels.get(i).getBatterytype();

            }
        }
        initViews();
        initDatas();
        initEvents();
        setEditTextFocusEnd();
    }

    /**
     * setSelection with the text length is always a valid position, so this also works on empty
     * fields. It must run after initDatas and onResume-style fills, otherwise the cursor is placed
     * on stale text.
     */
    private void setEditTextFocusEnd() {
        etChargeV.setSelection(etChargeV.getText().length());    // 将光标移至文字末尾
        etChargeA.setSelection(etChargeA.getText().length());    // 将光标移至文字末尾
        etDischargeV.setSelection(etDischargeV.getText().length());    // 将光标移至文字末尾
        etDischargeA.setSelection(etDischargeA.getText().length());    // 将光标移至文字末尾
        etDischargeDepth.setSelection(etDischargeDepth.getText().length());    // 将光标移至文字末尾
        etFloatchargeV.setSelection(etFloatchargeV.getText().length());    // 将光标移至文字末尾
        etFloatchargeA.setSelection(etFloatchargeA.getText().length());    // 将光标移至文字末尾
        etFloatchargeTime.setSelection(etFloatchargeTime.getText().length());    // 将光标移至文字末尾
        etAverageChargeV.setSelection(etAverageChargeV.getText().length());    // 将光标移至文字末尾
        etAverageChargeTime.setSelection(etAverageChargeTime.getText().length());    // 将光标移至文字末尾
    }

    /**
     * Runs after onCreate and on every return to this screen. It refills the float, average and
     * power-factor fields from Constant whether or not their rows are visible. Stored voltages and
     * currents are in tenths, so a float voltage of 565 shows as 56.5. The average time is stored
     * multiplied by 24, so a stored 168 shows as 7.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(Tag, "onResume: ");
        etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back / 10.0));
        etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back / 10.0));
        etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back));
        etAverageChargeV.setText(String.valueOf(Constant.Average_set_voltage_back / 10.0));
        etAverageChargeTime.setText(String.valueOf(Constant.Average_set_time_back / 24));
        // Power_Factor is kept multiplied by 100, so a stored 95 is shown from 0.95 after
        // StringUtil.FormatDouble2.
        etPF.setText(StringUtil.FormatDouble2(Constant.Power_Factor / 100.0));
        Log.d(Tag, "****************onResume: " + (Constant.Power_Factor / 100.0));
    }

    /**
     * For any preset model (index not 0), the ten battery fields get a plain background and are
     * locked by clearFocus. For the custom model they get the edit-box drawable and are unlocked,
     * with watchers attached, by getFocus. The switch, button and export-limit listeners are
     * attached in both cases.
     */
    private void initEvents() {
        etPF.addTextChangedListener(this);
        btnPF.setOnClickListener(this);
        btn_overload_clearance_time.setOnClickListener(this);
        if (Constant.Float_set_battery_model_back != 0) {
            etChargeV.setBackgroundResource(R.color.white);
            etChargeA.setBackgroundResource(R.color.white);
            etDischargeV.setBackgroundResource(R.color.white);
            etDischargeA.setBackgroundResource(R.color.white);
            etDischargeDepth.setBackgroundResource(R.color.white);
            etFloatchargeV.setBackgroundResource(R.color.white);
            etFloatchargeA.setBackgroundResource(R.color.white);
            etFloatchargeTime.setBackgroundResource(R.color.white);
            etAverageChargeV.setBackgroundResource(R.color.white);
            etAverageChargeTime.setBackgroundResource(R.color.snow);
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
            etAverageChargeV.setBackgroundResource(R.drawable.bg_edittext);
            etAverageChargeTime.setBackgroundResource(R.drawable.bg_edittext);
            getFocus();
        }
        // Switch listeners are always attached. onCheckedChanged ignores any change that does not
        // come from a press, so the programmatic setChecked calls made elsewhere never send
        // commands.
        switchBackflowLimit.setOnCheckedChangeListener(this);
        btnBackflowLimit.setOnClickListener(this);
        // The export limit field gets its watcher in every case, unlike the battery fields, which
        // get theirs only in getFocus.
        etBackflowLimit.addTextChangedListener(new MyTextWatcher(R.id.et_backflow_limit));
        switchShadowscan.setOnCheckedChangeListener(this);
        switchBackup.setOnCheckedChangeListener(this);
        switchOffgridOut.setOnCheckedChangeListener(this);
        switchBatteryActivated.setOnCheckedChangeListener(this);
        switchGridQualitityCheck.setOnCheckedChangeListener(this);
        switchLowSensitivityCheck.setOnCheckedChangeListener(this);
        switchSocProtect.setOnCheckedChangeListener(this);

        btnSetting.setOnClickListener(this);

    }

    /**
     * Makes the ten battery fields editable and attaches a MyTextWatcher to each one. The watcher
     * is tagged with the field's view id so the single watcher class knows which range to apply.
     * It is called once, from initEvents. A second call would add a second watcher to every field,
     * because addTextChangedListener keeps every listener it is given.
     */
    private void getFocus() {
        etChargeV.setFocusable(true);//可编辑
        etChargeV.setFocusableInTouchMode(true);//可编辑
        etChargeV.addTextChangedListener(new MyTextWatcher(R.id.et_charge_v));

        etChargeA.setEnabled(true);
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

        etAverageChargeV.setEnabled(true);
        etAverageChargeV.setFocusableInTouchMode(true);
        etAverageChargeV.addTextChangedListener(new MyTextWatcher(R.id.et_average_charge_v));

        etAverageChargeTime.setEnabled(true);
        etAverageChargeTime.setFocusableInTouchMode(true);
        etAverageChargeTime.addTextChangedListener(new MyTextWatcher(R.id.et_average_charge_time));
    }

    /**
     * Locks the battery fields for preset models: focus is dropped and the fields can no longer
     * take focus, so the loaded values cannot be typed over. No watcher is attached in this mode,
     * so the text never turns red and hasOutOfRangeInput never rejects these fields.
     */
    private void clearFocus() {
        etChargeV.clearFocus();
        etChargeV.setFocusable(false);//不可编辑
        etChargeV.setFocusableInTouchMode(false);//不可编辑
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
        etAverageChargeV.clearFocus();
        etAverageChargeV.setFocusable(false);
        etAverageChargeV.setFocusableInTouchMode(false);
        etAverageChargeTime.clearFocus();
        etAverageChargeTime.setFocusable(false);
        etAverageChargeTime.setFocusableInTouchMode(false);
    }

    /**
     * Restores the saved battery parameters from PropertyUtil into the *_back fields of Constant.
     * A key whose saved value is empty leaves that Constant field as it was. Values are saved in
     * the same scaled units Constant uses, for example tenths of volts, so they are only divided
     * when shown. After that it picks a layout method by serial number.
     */
    private void initDatas() {
        etPF.setText(StringUtil.FormatDouble2(Constant.Power_Factor / 100.0));
        // Saves the current Constant.Power_Factor1 under the same key. The setPFMsg branch of the
        // handler overwrites this key with the user's text after a successful write.
        PropertyUtil.SetValue(this, "Power_Factor1", Constant.Power_Factor1);
        Log.d(Tag, "*********onCreate: " + (Constant.Power_Factor / 100.0));
        // Re-reads the model index that onCreate already read, so Constant holds the saved index
        // before the layout methods test it.
        if (!PropertyUtil.GetValue(this, "battery_type_index_back_es").isEmpty()) {
            Constant.Float_set_battery_model_back = Integer.parseInt(PropertyUtil.GetValue(this, "battery_type_index_back_es"));
        }
        if (!PropertyUtil.GetValue(this, "BatteryCapcityValueEs").isEmpty()) {
            Constant.CapacityValue_back = Integer.parseInt(PropertyUtil.GetValue(this, "BatteryCapcityValueEs"));
        }
        if (!PropertyUtil.GetValue(this, "LeadchargeVEs").isEmpty()) {
            Constant.Charge_V_Value_back = Double.parseDouble(PropertyUtil.GetValue(this, "LeadchargeVEs"));
        }
        if (!PropertyUtil.GetValue(this, "LeadchargeIEs").isEmpty()) {
            Constant.Charge_I_Value_back = Double.parseDouble(PropertyUtil.GetValue(this, "LeadchargeIEs"));
        }
        if (!PropertyUtil.GetValue(this, "LeadDischargeVEs").isEmpty()) {
            Constant.Discharge_V_Value_back = Double.parseDouble(PropertyUtil.GetValue(this, "LeadDischargeVEs"));
        }
        if (!PropertyUtil.GetValue(this, "LeadDischargeIEs").isEmpty()) {
            Constant.Discharge_I_Value_back = Double.parseDouble(PropertyUtil.GetValue(this, "LeadDischargeIEs"));
        }
        if (!PropertyUtil.GetValue(this, "LeadDepthdischargeEs").isEmpty()) {
            Constant.Depth_Discharge_Value_back = Integer.parseInt(PropertyUtil.GetValue(this, "LeadDepthdischargeEs"));
        }
        if (!PropertyUtil.GetValue(this, "Float_set_voltage_back_Es").isEmpty()) {
            Constant.Float_set_voltage_back = Double.parseDouble(PropertyUtil.GetValue(this, "Float_set_voltage_back_Es"));
        }
        if (!PropertyUtil.GetValue(this, "Float_set_current_back_Es").isEmpty()) {
            Constant.Float_set_current_back = Double.parseDouble(PropertyUtil.GetValue(this, "Float_set_current_back_Es"));
        }
        if (!PropertyUtil.GetValue(this, "Float_set_time_back_Es").isEmpty()) {
            Constant.Float_set_time_back = Integer.parseInt(PropertyUtil.GetValue(this, "Float_set_time_back_Es"));
        }
        if (!PropertyUtil.GetValue(this, "Average_set_voltage_backe_Es").isEmpty()) {
            Constant.Average_set_voltage_back = Double.parseDouble(PropertyUtil.GetValue(this, "Average_set_voltage_backe_Es"));
        }
        if (!PropertyUtil.GetValue(this, "Average_set_time_back_Es").isEmpty()) {
            Constant.Average_set_time_back = Integer.parseInt(PropertyUtil.GetValue(this, "Average_set_time_back_Es"));
        }
        // The tests run in order, so a serial containing ESU always takes the ESU layout even if
        // it also contains another tag. A serial containing none of the three tags also gets the
        // ESU layout.
        if (Constant.Inverter_sn.contains("ESU")) {
            initDatasEsu();
        } else if (Constant.Inverter_sn.contains("EMU")) {
            initDatasEmu();
        } else if (Constant.Inverter_sn.contains("BPS")) {
            layoutSwitchShadowscan.setVisibility(View.GONE);
            initDatasBps();
        } else {
            initDatasEsu();
        }
    }

    /**
     * Layout for BPS serials. The backflow and shadow-scan rows are hidden; the backup, off-grid
     * and battery activation rows are shown. Switch states come from the Constant state flags. The
     * discharge voltage row is always hidden, and the discharge depth row follows the SOC
     * protection switch.
     */
    private void initDatasBps() {
        if (Constant.Inverter_sn.contains("EMU") || Constant.Inverter_sn.contains("BPS")) {
            layoutSwitchBatteryActivated.setVisibility(View.VISIBLE);
            layoutSwitchLowSensitivityCheck.setVisibility(View.VISIBLE);
            layoutSwitchGridQualitityCheck.setVisibility(View.VISIBLE);
        }
        layoutSwitchBackflowLimit.setVisibility(View.GONE);
        layoutBackflowLimit.setVisibility(View.GONE);
        layoutSwitchShadowscan.setVisibility(View.GONE);
        layoutSwitchBackup.setVisibility(View.VISIBLE);
        layoutOffGridOut.setVisibility(View.VISIBLE);
        layoutSwitchBatteryActivated.setVisibility(View.VISIBLE);
        // Backup counts as on when either the saved flag is positive or the relay selection is 3.
        // The off-grid switch is then visible only while REL_vgrid is 0. Bit 4 of the effective
        // work mode is tested before bit 1, so a mode of 5 (both bits) shows the switch unchecked,
        // a mode of 1 shows it checked, and a mode with neither bit makes it invisible.
        if (Constant.BackupStateFlag > 0 || Constant.SelectRelayControl == 3) {
            switchBackup.setChecked(true);
            if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 4) != 0) {
                switchOffgridOut.setChecked(false);
                switchOffgridOut.setVisibility(View.VISIBLE);
            } else if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 1) != 0) {
                switchOffgridOut.setChecked(true);
                switchOffgridOut.setVisibility(View.VISIBLE);
            } else {
                switchOffgridOut.setVisibility(View.INVISIBLE);
            }
        } else {
            switchBackup.setChecked(false);
            switchOffgridOut.setVisibility(View.INVISIBLE);
        }
        // Any positive activation value counts as on, so the value 15 sent by the switch and any
        // other positive value look the same here.
        if (Constant.BATTERY_ACTIVATED > 0) {
            switchBatteryActivated.setChecked(true);
        } else {
            switchBatteryActivated.setChecked(false);
        }
        // Only a flag of exactly 0 shows the grid quality check as on. Any other value, not just
        // 2, shows it off. Low sensitivity below is on only for exactly 1.
        if (Constant.GridQualityCheckStateFlag == 0) {
            switchGridQualitityCheck.setChecked(true);
        } else {
            switchGridQualitityCheck.setChecked(false);
        }
        if (Constant.LowSensitivityStateFlag == 1) {
            switchLowSensitivityCheck.setChecked(true);
        } else {
            switchLowSensitivityCheck.setChecked(false);
        }
        // Stored values are in tenths, so a stored charge voltage of 565 shows as 56.5.
        // FormatDouble is used for the current, while the voltage uses plain String.valueOf.
        etChargeV.setText(String.valueOf(Constant.Charge_V_Value_back / 10.0));
        etChargeA.setText(StringUtil.FormatDouble(Constant.Charge_I_Value_back / 10.0));
        layoutDischargeV.setVisibility(View.GONE);
        etDischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back / 10.0));

        // Only the displayed discharge current is capped at 120. A stored 1500 would be 150.0 and
        // shows as 120.0, while Constant keeps 1500. The same cap appears in every place these
        // fields are refilled.
        double disCurrent = Constant.Discharge_I_Value_back / 10.0;
        if (disCurrent >= 120) {
            disCurrent = 120d;
        }
        etDischargeA.setText(StringUtil.FormatDouble(disCurrent));
        // Depth is stored as its complement, so a stored 20 shows as 80. The BATTERY_PARAM_SETTING
        // branch saves 100 minus the entered value to keep this round trip consistent.
        etDischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back));
        layoutSocProtect.setVisibility(View.VISIBLE);

        // SOC_PROTECT uses inverted coding: 1 means protection is off, which also hides the depth
        // row. Any other value shows protection on with the depth row.
        if (Constant.SOC_PROTECT == 1) {
            switchSocProtect.setChecked(false);
            layoutDischargeDepth.setVisibility(View.GONE);
        } else {
            switchSocProtect.setChecked(true);
            layoutDischargeDepth.setVisibility(View.VISIBLE);
        }
        // Type 1 hides the float and average rows; type 2 shows them and fills them. Any other
        // type, including 0 when no model matched, leaves their visibility as the layout file
        // declares it.
        if (batterytype == 1) {
            layoutFloatchargeParam.setVisibility(View.GONE);
            layoutAverageParam.setVisibility(View.GONE);
        } else if (batterytype == 2) {
            layoutFloatchargeParam.setVisibility(View.VISIBLE);
            etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back / 10.0));
            etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back / 10.0));
            etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back));
            layoutAverageParam.setVisibility(View.VISIBLE);
            etAverageChargeV.setText(String.valueOf(Constant.Average_set_voltage_back / 10.0));
            etAverageChargeTime.setText(String.valueOf(Constant.Average_set_time_back / 24));
        }
        // 如果不是自定义型号，不显示
        if (Constant.Float_set_battery_model_back != 0) {
            // This matches initEvents, which leaves the battery fields editable in exactly the
            // same case, so the Set button appears only when the fields can be edited.
            layoutBtnSetting.setVisibility(View.GONE);
        } else {
            layoutBtnSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Layout for EMU serials. Every optional switch row is shown, the export limit row follows the
     * backflow switch, and the low-sensitivity row follows the grid quality switch. Unlike the BPS
     * layout, a batterytype other than 1 or 2 still shows and fills the float and average rows.
     */
    private void initDatasEmu() {
        if (Constant.Inverter_sn.contains("EMU") || Constant.Inverter_sn.contains("BPS")) {
            layoutSwitchBatteryActivated.setVisibility(View.VISIBLE);
            layoutSwitchLowSensitivityCheck.setVisibility(View.VISIBLE);
            layoutSwitchGridQualitityCheck.setVisibility(View.VISIBLE);
        }
        layoutSwitchBackflowLimit.setVisibility(View.VISIBLE);
        layoutBackflowLimit.setVisibility(View.VISIBLE);
        layoutSwitchShadowscan.setVisibility(View.VISIBLE);
        layoutSwitchBackup.setVisibility(View.VISIBLE);
        layoutOffGridOut.setVisibility(View.VISIBLE);
        layoutSwitchBatteryActivated.setVisibility(View.VISIBLE);
        // The backflow switch is inverted against its flag. A positive BackflowStateFlag shows the
        // switch off and hides the limit row; 0 shows it on with the limit row visible.
        if (Constant.BackflowStateFlag > 0) {
            switchBackflowLimit.setChecked(false);
            layoutBackflowLimit.setVisibility(View.GONE);
        } else {
            switchBackflowLimit.setChecked(true);
            layoutBackflowLimit.setVisibility(View.VISIBLE);
        }
        // Shows the last confirmed limit. setGridUpPowerLimit changes GridUp_limitPower_back only
        // after a successful write.
        etBackflowLimit.setText("" + Constant.GridUp_limitPower_back);
        if (Constant.ShadowscanStateFlag > 0) {
            switchShadowscan.setChecked(true);
        } else {
            switchShadowscan.setChecked(false);
        }
        if (Constant.BackupStateFlag > 0 || Constant.SelectRelayControl == 3) {
            switchBackup.setChecked(true);
            if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 4) != 0) {
                switchOffgridOut.setChecked(false);
                switchOffgridOut.setVisibility(View.VISIBLE);
            } else if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 1) != 0) {
                switchOffgridOut.setChecked(true);
                switchOffgridOut.setVisibility(View.VISIBLE);
            } else {
                switchOffgridOut.setVisibility(View.INVISIBLE);
            }
        } else {
            switchBackup.setChecked(false);
            switchOffgridOut.setVisibility(View.INVISIBLE);
        }
        if (Constant.BATTERY_ACTIVATED > 0) {
            switchBatteryActivated.setChecked(true);
        } else {
            switchBatteryActivated.setChecked(false);
        }
        // Low sensitivity is made visible here and then hidden again below when the grid quality
        // flag is not 0. The result is that its row shows only while that check is on.
        layoutSwitchLowSensitivityCheck.setVisibility(View.VISIBLE);
        layoutSwitchGridQualitityCheck.setVisibility(View.VISIBLE);
        if (Constant.GridQualityCheckStateFlag == 0) {
            switchGridQualitityCheck.setChecked(true);
            layoutSwitchLowSensitivityCheck.setVisibility(View.VISIBLE);
        } else {
            switchGridQualitityCheck.setChecked(false);
            layoutSwitchLowSensitivityCheck.setVisibility(View.GONE);
        }
        if (Constant.LowSensitivityStateFlag == 1) {
            switchLowSensitivityCheck.setChecked(true);
        } else {
            switchLowSensitivityCheck.setChecked(false);
        }
        etChargeV.setText(String.valueOf(Constant.Charge_V_Value_back / 10.0));
        etChargeA.setText(StringUtil.FormatDouble(Constant.Charge_I_Value_back / 10.0));
        layoutDischargeV.setVisibility(View.GONE);
        etDischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back / 10.0));
        double disCurrent = Constant.Discharge_I_Value_back / 10.0;
        if (disCurrent >= 120) {
            disCurrent = 120d;
        }
        etDischargeA.setText(StringUtil.FormatDouble(disCurrent));
        etDischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back));
        layoutSocProtect.setVisibility(View.VISIBLE);
        if (Constant.SOC_PROTECT == 1) {
            switchSocProtect.setChecked(false);
            layoutDischargeDepth.setVisibility(View.GONE);
        } else {
            switchSocProtect.setChecked(true);
            layoutDischargeDepth.setVisibility(View.VISIBLE);
        }
        if (batterytype == 1) {
            layoutFloatchargeParam.setVisibility(View.GONE);
            layoutAverageParam.setVisibility(View.GONE);
        } else if (batterytype == 2) {
            layoutFloatchargeParam.setVisibility(View.VISIBLE);
            layoutAverageParam.setVisibility(View.VISIBLE);
            etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back / 10.0));
            etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back / 10.0));
            etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back));
            etAverageChargeV.setText(String.valueOf(Constant.Average_set_voltage_back / 10.0));
            etAverageChargeTime.setText(String.valueOf(Constant.Average_set_time_back / 24));
        } else {
            layoutFloatchargeParam.setVisibility(View.VISIBLE);
            layoutAverageParam.setVisibility(View.VISIBLE);
            etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back / 10.0));
            etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back / 10.0));
            etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back));
            etAverageChargeV.setText(String.valueOf(Constant.Average_set_voltage_back / 10.0));
            etAverageChargeTime.setText(String.valueOf(Constant.Average_set_time_back / 24));

        }
        // 如果不是自定义型号，不显示
        if (Constant.Float_set_battery_model_back != 0) {
            layoutBtnSetting.setVisibility(View.GONE);
        } else {
            layoutBtnSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Layout for ESU serials and for serials with no known tag, chosen by version code. Below 4
     * there are only the basic battery fields. Version 4 adds backflow, shadow scan, backup and
     * off-grid. Version 5 also adds the float rows for type 2 batteries. Versions 6 and up add
     * battery activation, SOC protection and the average rows. Versions 10 and up add the grid
     * quality and low-sensitivity switches.
     */
    private void initDatasEsu() {
        // The battery fields are filled before the version checks, so they hold values even when
        // their rows end up hidden. onClick may parse hidden fields, so this matters.
        etChargeV.setText(String.valueOf(Constant.Charge_V_Value_back / 10.0));

        etChargeA.setText(StringUtil.FormatDouble(Constant.Charge_I_Value_back / 10.0));

        etDischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back / 10.0));
        double disCurrent = Constant.Discharge_I_Value_back / 10.0;
        if (disCurrent >= 120) {
            disCurrent = 120d;
        }
        etDischargeA.setText(StringUtil.FormatDouble(disCurrent));
        etDischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back));
        // 如果不是自定义型号，不显示
        if (Constant.Float_set_battery_model_back != 0) {
            layoutBtnSetting.setVisibility(View.GONE);
        } else {
            layoutBtnSetting.setVisibility(View.VISIBLE);
        }
        // Below version 4 every switch row is hidden. Type 1 shows the discharge voltage row and
        // type 2 hides it; other types keep the layout's own visibility. The depth row is always
        // shown because the SOC switch is hidden.
        if (Constant.Inverter_fireware_version_code < 4) {
            layoutSwitchBackflowLimit.setVisibility(View.GONE);
            layoutBackflowLimit.setVisibility(View.GONE);
            layoutSwitchShadowscan.setVisibility(View.GONE);
            layoutSwitchBackup.setVisibility(View.GONE);
            layoutOffGridOut.setVisibility(View.GONE);
            layoutSwitchBatteryActivated.setVisibility(View.GONE);
            layoutSwitchLowSensitivityCheck.setVisibility(View.GONE);
            layoutSwitchGridQualitityCheck.setVisibility(View.GONE);
            if (batterytype == 1) {
                layoutDischargeV.setVisibility(View.VISIBLE);
            } else if (batterytype == 2) {
                layoutDischargeV.setVisibility(View.GONE);
            }
            layoutSocProtect.setVisibility(View.GONE);
            layoutDischargeDepth.setVisibility(View.VISIBLE);

            layoutFloatchargeParam.setVisibility(View.GONE);
            layoutAverageParam.setVisibility(View.GONE);
        } else {
            layoutSwitchBackflowLimit.setVisibility(View.VISIBLE);
            layoutBackflowLimit.setVisibility(View.VISIBLE);
            layoutSwitchShadowscan.setVisibility(View.VISIBLE);
            layoutSwitchBackup.setVisibility(View.VISIBLE);
            layoutOffGridOut.setVisibility(View.VISIBLE);

            // The same inverted backflow mapping as in initDatasEmu: a positive flag means the
            // switch is off and the limit row is hidden.
            if (Constant.BackflowStateFlag > 0) {
                switchBackflowLimit.setChecked(false);
                layoutBackflowLimit.setVisibility(View.GONE);
            } else {
                switchBackflowLimit.setChecked(true);
                layoutBackflowLimit.setVisibility(View.VISIBLE);
            }
            etBackflowLimit.setText("" + Constant.GridUp_limitPower_back);
            if (Constant.ShadowscanStateFlag > 0) {
                switchShadowscan.setChecked(true);
            } else {
                switchShadowscan.setChecked(false);
            }

            if (Constant.BackupStateFlag > 0 || Constant.SelectRelayControl == 3) {
                switchBackup.setChecked(true);
                if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 4) != 0) {
                    switchOffgridOut.setChecked(false);
                    switchOffgridOut.setVisibility(View.VISIBLE);
                } else if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 1) != 0) {
                    switchOffgridOut.setChecked(true);
                    switchOffgridOut.setVisibility(View.VISIBLE);
                } else {
                    switchOffgridOut.setVisibility(View.INVISIBLE);
                }
            } else {
                switchBackup.setChecked(false);
                switchOffgridOut.setVisibility(View.INVISIBLE);
            }
            // Version 4 keeps the same battery rows as versions below 4. Only the switch rows
            // handled above are added.
            if (Constant.Inverter_fireware_version_code == 4) {
                layoutSwitchBatteryActivated.setVisibility(View.GONE);
                layoutSwitchLowSensitivityCheck.setVisibility(View.GONE);
                layoutSwitchGridQualitityCheck.setVisibility(View.GONE);

                if (batterytype == 1) {
                    layoutDischargeV.setVisibility(View.VISIBLE);
                } else if (batterytype == 2) {
                    layoutDischargeV.setVisibility(View.GONE);
                }

                layoutSocProtect.setVisibility(View.GONE);
                layoutDischargeDepth.setVisibility(View.VISIBLE);

                layoutFloatchargeParam.setVisibility(View.GONE);
                layoutAverageParam.setVisibility(View.GONE);
            } else if (Constant.Inverter_fireware_version_code == 5) {
                layoutSwitchBatteryActivated.setVisibility(View.GONE);
                layoutSwitchLowSensitivityCheck.setVisibility(View.GONE);
                layoutSwitchGridQualitityCheck.setVisibility(View.GONE);

                layoutSocProtect.setVisibility(View.GONE);
                layoutDischargeDepth.setVisibility(View.VISIBLE);

                if (batterytype == 1) {
                    layoutDischargeV.setVisibility(View.VISIBLE);
                    layoutFloatchargeParam.setVisibility(View.GONE);
                } else if (batterytype == 2) {
                    layoutDischargeV.setVisibility(View.GONE);
                    layoutFloatchargeParam.setVisibility(View.VISIBLE);
                    etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back / 10.0));
                    etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back / 10.0));
                    etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back));
                } else {
                    layoutDischargeV.setVisibility(View.VISIBLE);
                    layoutFloatchargeParam.setVisibility(View.GONE);
                }
                layoutAverageParam.setVisibility(View.GONE);
            } else if (Constant.Inverter_fireware_version_code >= 6) {
                layoutSwitchBatteryActivated.setVisibility(View.VISIBLE);
                layoutSwitchLowSensitivityCheck.setVisibility(View.GONE);
                layoutSwitchGridQualitityCheck.setVisibility(View.GONE);
                if (Constant.BATTERY_ACTIVATED > 0) {
                    switchBatteryActivated.setChecked(true);
                } else {
                    switchBatteryActivated.setChecked(false);
                }
                // The grid quality and low-sensitivity switches are added only from version 10.
                // Versions 6 to 9 keep both rows hidden, as set just above.
                if (Constant.Inverter_fireware_version_code >= 10) {
                    layoutSwitchLowSensitivityCheck.setVisibility(View.VISIBLE);
                    layoutSwitchGridQualitityCheck.setVisibility(View.VISIBLE);
                    if (Constant.GridQualityCheckStateFlag == 0) {//电网质量检测项  0是打开，2是关闭
                        switchGridQualitityCheck.setChecked(true);
                        layoutSwitchLowSensitivityCheck.setVisibility(View.VISIBLE);
                    } else {
                        switchGridQualitityCheck.setChecked(false);
                        layoutSwitchLowSensitivityCheck.setVisibility(View.GONE);
                    }
                    if (Constant.LowSensitivityStateFlag == 1) {//VDE低灵敏度检测  1是打开，2是关闭
                        switchLowSensitivityCheck.setChecked(true);
                    } else {
                        switchLowSensitivityCheck.setChecked(false);
                    }
                }
                layoutDischargeV.setVisibility(View.GONE);
                layoutSocProtect.setVisibility(View.VISIBLE);
                if (Constant.SOC_PROTECT == 1) {
                    switchSocProtect.setChecked(false);
                    layoutDischargeDepth.setVisibility(View.GONE);
                } else {
                    switchSocProtect.setChecked(true);
                    layoutDischargeDepth.setVisibility(View.VISIBLE);
                }
                // Any type other than 1 shows the float and average rows here, including 0 when no
                // model matched.
                if (batterytype == 1) {
                    layoutFloatchargeParam.setVisibility(View.GONE);
                    layoutAverageParam.setVisibility(View.GONE);
                } else {
                    layoutFloatchargeParam.setVisibility(View.VISIBLE);
                    etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back / 10.0));
                    etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back / 10.0));
                    etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back));
                    layoutAverageParam.setVisibility(View.VISIBLE);
                    etAverageChargeV.setText(String.valueOf(Constant.Average_set_voltage_back / 10.0));
                    etAverageChargeTime.setText(String.valueOf(Constant.Average_set_time_back / 24));
                }
            }
        }
    }

    /**
     * Binds every widget the activity uses. This must run before initDatas and initEvents, which
     * use these fields without null checks. It also hides the overload clearance and battery
     * capacity rows where they do not apply.
     */
    private void initViews() {
        helpSocprotect = (TextView) findViewById(R.id.tv_help_socprotect);
        Log.d(Tag, "initViews: helpSocprotect" + helpSocprotect);
        // The two help strings are joined with no separator between them.
        helpSocprotect.setText(getResources().getString(R.string.help_socprotect) + getResources().getString(R.string.help_socprotect1));
        rl_overload_clearance_time = (RelativeLayout) findViewById(R.id.rl_overload_clearance_time);
        // The overload clearance row is kept for EMU and BPS serials, and for ESU serials only
        // from version 12. For example, an ESU unit at version 11, or a serial with no known tag,
        // hides it.
        if (!Constant.Inverter_sn.contains("EMU") && !Constant.Inverter_sn.contains("BPS") && (!Constant.Inverter_sn.contains("ESU") || Constant.Inverter_fireware_version_code < 12) ) {
            rl_overload_clearance_time.setVisibility(View.GONE);
        }
        etPF = (EditText) findViewById(R.id.edittext_pf);
        btnPF = (Button) findViewById(R.id.btn_pf);
        btn_overload_clearance_time=(Button) findViewById(R.id.btn_overload_clearance_time);

        layoutBatteryCapacity = (LinearLayout) findViewById(R.id.battery_capacity_layout);
        // The battery capacity row is always hidden on this screen. The charge-rate check in
        // onClick divides by Constant.CapacityValue_set instead.
        layoutBatteryCapacity.setVisibility(View.GONE);
        layoutSwitchBackflowLimit = (LinearLayout) findViewById(R.id.switch_backflow_limit_layout);

        switchBackflowLimit = (SwitchCompat) findViewById(R.id.switch_backflow_limit);
        layoutBackflowLimit = (LinearLayout) findViewById(R.id.backflow_limit_layout);
        etBackflowLimit = (EditText) findViewById(R.id.et_backflow_limit);
        btnBackflowLimit = (Button) findViewById(R.id.btn_backflow_limit);

        layoutSwitchShadowscan = (LinearLayout) findViewById(R.id.switch_shadowscan_layout);
        switchShadowscan = (SwitchCompat) findViewById(R.id.switch_shadowscan);
        layoutSwitchBackup = (LinearLayout) findViewById(R.id.switch_backup_layout);
        switchBackup = (SwitchCompat) findViewById(R.id.switch_backup);
        layoutOffGridOut = (LinearLayout) findViewById(R.id.switch_off_grid_out_layout);
        switchOffgridOut = (SwitchCompat) findViewById(R.id.switch_off_grid_out);
        layoutSwitchBatteryActivated = (LinearLayout) findViewById(R.id.switch_battery_activated_layout);
        switchBatteryActivated = (SwitchCompat) findViewById(R.id.switch_battery_activated);
        layoutSwitchGridQualitityCheck = (LinearLayout) findViewById(R.id.switch_grid_qualitity_check_layout);//电网质量检测项  0是打开，2是关闭
        switchGridQualitityCheck = (SwitchCompat) findViewById(R.id.switch_grid_qualitity_check);
        layoutSwitchLowSensitivityCheck = (LinearLayout) findViewById(R.id.switch_low_sensitivity_check_layout);
        switchLowSensitivityCheck = (SwitchCompat) findViewById(R.id.switch_low_sensitivity_check);
        etChargeV = (EditText) findViewById(R.id.et_charge_v);
        etChargeA = (EditText) findViewById(R.id.et_charge_a);
        layoutDischargeV = (LinearLayout) findViewById(R.id.discharge_v_layout);
        etDischargeV = (EditText) findViewById(R.id.et_discharge_v);
        etDischargeA = (EditText) findViewById(R.id.et_discharge_a);
        layoutSocProtect = (LinearLayout) findViewById(R.id.soc_protect__layout);
        switchSocProtect = (SwitchCompat) findViewById(R.id.switch_socprotect);
        layoutDischargeDepth = (LinearLayout) findViewById(R.id.discharge_depth_layout);
        etDischargeDepth = (EditText) findViewById(R.id.et_discharge_depth);
        layoutFloatchargeParam = (LinearLayout) findViewById(R.id.floatcharge_param_layout);
        etFloatchargeV = (EditText) findViewById(R.id.et_floatcharge_v);
        etFloatchargeA = (EditText) findViewById(R.id.et_floatcharge_a);
        etFloatchargeTime = (EditText) findViewById(R.id.et_floatcharge_time);
        layoutAverageParam = (LinearLayout) findViewById(R.id.average_param_layout);
        etAverageChargeV = (EditText) findViewById(R.id.et_average_charge_v);
        etAverageChargeTime = (EditText) findViewById(R.id.et_average_charge_time);

        layoutBtnSetting = (RelativeLayout) findViewById(R.id.btn_setting_layout);
        btnSetting = (Button) findViewById(R.id.btn_setting);
    }

    Runnable AdvRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            AdvRefreshThread = null;
            while (AdvRefreshThreadFlag) {
            }
        }
    };

    /**
     * Posts a REFESH_DATA message after 3000 ms. On the main thread, that message refills all
     * battery fields from the confirmed Constant values.
     */
    private void refeshData() {
        Message message = new Message();
        message.what = REFESH_DATA;
        handler.sendMessageDelayed(message, 3000);
    }

    /**
     * Runs the activation write on a new thread. On success the value becomes the confirmed state:
     * 0 clears the flags and saves "0", while any other value (the switch sends 15) is saved as
     * given and sets BatteryActivatedStateFlag to 2. Either outcome posts M_BATTERY_ACTIVATED with
     * a Boolean result. An exception is only logged, and then no message is sent.
     */
    private void setBatteryActivated(final int value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setBatteryActivated()) {
                        if (value == 0) {
                            Constant.BATTERY_ACTIVATED_FLAG = false;
                            Constant.BatteryActivatedStateFlag = 0x00;
                            Constant.BATTERY_ACTIVATED = 0;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "BatteryActivatedFlag", "0");
                        } else {
                            Constant.BATTERY_ACTIVATED_FLAG = true;
                            Constant.BatteryActivatedStateFlag = 0x02;
                            Constant.BATTERY_ACTIVATED = value;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "BatteryActivatedFlag", String.valueOf(value));
                        }
                        Message msg = new Message();
                        msg.what = M_BATTERY_ACTIVATED;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = M_BATTERY_ACTIVATED;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    Log.d(Tag, ex.toString());
                }
            }
        }
        ).start();
    }

    /**
     * On a successful write, a value of 2 records the check as off (flag 2). Any other value
     * records it as on, with the flag and GRID_QUALITY_CHECK set to 0. The saved string is the
     * value passed in, so a call from the switch with 0 saves "0". The handler then redraws the
     * switch from GridQualityCheckStateFlag.
     */
    private void setGridQualityCheck(final int value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setGridQualityCheck()) {
                        if (value == 2) {//电网质量检测项  0是打开，2是关闭
                            Constant.GRID_QUALITY_CHECK_FLAG = false;
                            Constant.GridQualityCheckStateFlag = 0x02;
                            Constant.GRID_QUALITY_CHECK = 2;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "GridQualityCheckStateFlag", "2");
                        } else {
                            Constant.GRID_QUALITY_CHECK_FLAG = true;
                            Constant.GridQualityCheckStateFlag = 0;
                            Constant.GRID_QUALITY_CHECK = 0;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "GridQualityCheckStateFlag", String.valueOf(value));
                        }
                        Message msg = new Message();
                        msg.what = GridQualityCheck;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = GridQualityCheck;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    Log.d(Tag, ex.toString());
                }
            }
        }
        ).start();

    }
    /**
     * On a successful write, a value of 2 records low sensitivity as off. Any other value sets the
     * flag and LOW_SENSITIVITY to 1. The switch only ever passes 1 or 2. The LowSensitivity branch
     * of the handler redraws the switch from the flag.
     */
    private void setLowSensitivity(final int value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setLowSensitivity()) {
                        if (value == 2) {//VDE低灵敏度检测  1是打开，2是关闭
                            Constant.LOW_SENSITIVITY_FLAG = false;
                            Constant.LowSensitivityStateFlag = 0x02;
                            Constant.LOW_SENSITIVITY = 2;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "LowSensitivityStateFlag", "2");
                        } else {
                            Constant.LOW_SENSITIVITY_FLAG = true;
                            Constant.LowSensitivityStateFlag = 1;
                            Constant.LOW_SENSITIVITY = 1;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "LowSensitivityStateFlag", String.valueOf(value));
                        }
                        Message msg = new Message();
                        msg.what = LowSensitivity;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = LowSensitivity;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    Log.d(Tag, ex.toString());
                }
            }
        }
        ).start();

    }

    /**
     * After a successful write, true sets SocProtectStateFlag to 2 and saves "SocProtectEs" as
     * "0", while false saves "1". This is the same inverted coding the handler then applies to
     * Constant.SOC_PROTECT, where 1 means off.
     */
    private void setSocProtect(final boolean setFlag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setSocProtect()) {
                        if (setFlag) {
                            Constant.SOC_PROTECT_FLAG = true;
                            Constant.SocProtectStateFlag = 0x02;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "SocProtectEs", "0");
                        } else {
                            Constant.SOC_PROTECT_FLAG = false;
                            Constant.SocProtectStateFlag = 0x00;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "SocProtectEs", "1");
                        }
                        Message msg = new Message();
                        msg.what = ES_ADV_SOC_PROTECT;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = ES_ADV_SOC_PROTECT;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    Log.d(Tag, ex.toString());
                }
            }
        }

        ).start();
    }

    /**
     * The value becomes GridUp_limitPower_back, and is saved under GridUplimitPower, only after
     * the write succeeds. PostConfigParamForES later reads that key, so a failed write leaves the
     * previously confirmed limit in place.
     */
    private void setGridUpPowerLimit(final int value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setGridUpPowerLimit()) {
                        Constant.GridUp_limitPower_back = value;
                        PropertyUtil.SetValue(AdvancedSettingActivity.this, "GridUplimitPower", String.valueOf(value));
                        Message msg = new Message();
                        msg.what = GridUpLimit;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = GridUpLimit;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    Log.d(Tag, ex.toString());
                }
            }
        }).start();
    }

    /**
     * Calls the relay-control write. onCheckedChanged sets SelectRelayControl to 3 or 2 before
     * starting this. On success BackupStateFlag becomes 2 for on or 0 for off and is saved under
     * the same key.
     */
    private void SetBackup(final boolean setFlag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.SetRelayControl()) {
                        if (setFlag) {
                            Constant.BackupStateFlag = 2;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "BackupStateFlag", "2");
                        } else {
                            Constant.BackupStateFlag = 0;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "BackupStateFlag", "0");
                        }
                        Message msg = new Message();
                        msg.what = setBack_up;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = setBack_up;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    Log.d(Tag, ex.toString());
                }
            }
        }).start();
    }

    /**
     * On success, on sets OffgridOutFlag to 2 but saves the string "1", while off sets and saves
     * 0. The store-energy mode is chosen in onCheckedChanged before this thread starts.
     */
    private void setOffgridOut(final boolean setFlag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setStoreEnergyMode()) {
                        if (setFlag) {
                            Constant.OffgridOutFlag = 2;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "OffgridOutFlag", "1");
                        } else {
                            Constant.OffgridOutFlag = 0;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "OffgridOutFlag", "0");
                        }
                        Message msg = new Message();
                        msg.what = OffgridOut;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = OffgridOut;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    Log.d(Tag, ex.toString());
                }
            }
        }).start();
    }

    /**
     * On success the shadow scan flag becomes 2 for on or 0 for off and is saved. The ShadowScan
     * branch of the handler then redraws the switch from this flag.
     */
    private void setShadowScan(final boolean setFlag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setShadowScan()) {
                        if (setFlag) {
                            Constant.ShadowscanStateFlag = 2;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "ShadowscanStateFlag", "2");
                        } else {
                            Constant.ShadowscanStateFlag = 0;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "ShadowscanStateFlag", "0");
                        }
                        Message msg = new Message();
                        msg.what = ShadowScan;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = ShadowScan;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    Log.d(Tag, ex.toString());
                }
            }
        }).start();
    }

    /**
     * 设置回流限制
     *
     * @param setFlag 状态
     */
    private void setBackflowPrevention(final boolean setFlag) {
        // A setFlag of true means prevention on and stores a flag of 2. The switch shows any
        // positive flag as unchecked, so passing true corresponds to the user turning the switch
        // off.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setBackflowPrevention()) {
                        if (setFlag) {
                            Constant.BackflowStateFlag = 2;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "BackflowStateFlag", "2");
                        } else {
                            Constant.BackflowStateFlag = 0;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "BackflowStateFlag", "0");
                        }
                        Message msg = new Message();
                        msg.what = Backflow;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = Backflow;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    Log.d(Tag, ex.toString());
                }
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (Constant.Inverter_fireware_version_code >= 6 || Constant.Inverter_sn.contains("EMU") || Constant.Inverter_sn.contains("BPS")) {
                showPopWindow(3);
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. Workers change the Constant flags only on success, and each branch
     * redraws its widget from those flags. A failed write therefore puts the switch back to its
     * last confirmed state. An exception in a branch is logged and skips the rest of that message.
     */
    private Handler handler = new Handler() {
        // Every message first cancels the shared MainApplication progress dialog and sets it to
        // null, so the next onCheckedChanged creates a fresh one.
        public void handleMessage(android.os.Message msg) {
            try {
                if (MainApplication.progressDialog != null) {
                    if (MainApplication.progressDialog.isShowing()) {
                        MainApplication.progressDialog.cancel();
                    }
                    MainApplication.progressDialog = null;
                }
                switch (msg.what) {
                    // Refills every battery field from the *_back values, using the same scaling
                    // and the 120 cap as initDatas. setText here also runs any MyTextWatcher
                    // attached to these fields, which re-validates and recolours them.
                    case REFESH_DATA:
                        etChargeV.setText(String.valueOf(Constant.Charge_V_Value_back / 10.0));
                        etChargeA.setText(StringUtil.FormatDouble(Constant.Charge_I_Value_back / 10.0));
                        etDischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back / 10.0));
                        double disCurrent = Constant.Discharge_I_Value_back / 10.0;
                        if (disCurrent >= 120) {
                            disCurrent = 120d;
                        }
                        etDischargeA.setText(StringUtil.FormatDouble(disCurrent));
                        etDischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back));
                        etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back / 10.0));
                        etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back / 10.0));
                        etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back));
                        etAverageChargeV.setText(String.valueOf(Constant.Average_set_voltage_back / 10.0));
                        etAverageChargeTime.setText(String.valueOf(Constant.Average_set_time_back / 24));
                        break;
                    // Both outcomes redraw the switch from BatteryActivatedStateFlag; only the
                    // toast differs. Because the flag is changed only on success, a failed write
                    // shows the switch in its previous position.
                    case M_BATTERY_ACTIVATED:
                        Boolean isActivitedSuccess = (Boolean) msg.obj;
                        if (isActivitedSuccess) {
                            if (Constant.BatteryActivatedStateFlag > 0) {
                                switchBatteryActivated.setChecked(true);
                            } else {
                                switchBatteryActivated.setChecked(false);
                            }
                            showToast(R.string.str_SetSuccess);
                        } else {
                            if (Constant.BatteryActivatedStateFlag > 0) {
                                switchBatteryActivated.setChecked(true);
                            } else {
                                switchBatteryActivated.setChecked(false);
                            }
                            showToast(R.string.str_SetFail);
                        }
                        break;
                    // In both outcomes the low-sensitivity row follows the confirmed grid quality
                    // state: it is visible when the flag is 0 and gone otherwise.
                    case GridQualityCheck://电网质量检测
                        Boolean isGridQualityCheckSuccess = (Boolean) msg.obj;
                        if (isGridQualityCheckSuccess) {
                            if (Constant.GridQualityCheckStateFlag == 0) {
                                switchGridQualitityCheck.setChecked(true);
                                layoutSwitchLowSensitivityCheck.setVisibility(View.VISIBLE);
                            } else {
                                switchGridQualitityCheck.setChecked(false);
                                layoutSwitchLowSensitivityCheck.setVisibility(View.GONE);
                            }
                            showToast(R.string.str_SetSuccess);
                        } else {
                            if (Constant.GridQualityCheckStateFlag == 0) {
                                switchGridQualitityCheck.setChecked(true);
                                layoutSwitchLowSensitivityCheck.setVisibility(View.VISIBLE);
                            } else {
                                switchGridQualitityCheck.setChecked(false);
                                layoutSwitchLowSensitivityCheck.setVisibility(View.GONE);
                            }
                            showToast(R.string.str_SetFail);
                        }
                        break;
                    case LowSensitivity://VDE低灵敏度检测
                        Boolean isLowSensitivitySuccess = (Boolean) msg.obj;
                        if (isLowSensitivitySuccess) {
                            if (Constant.LowSensitivityStateFlag==1) {
                                switchLowSensitivityCheck.setChecked(true);
                            } else {
                                switchLowSensitivityCheck.setChecked(false);
                            }
                            showToast(R.string.str_SetSuccess);
                        } else {
                            if (Constant.LowSensitivityStateFlag==1) {
                                switchLowSensitivityCheck.setChecked(true);
                            } else {
                                switchLowSensitivityCheck.setChecked(false);
                            }
                            showToast(R.string.str_SetFail);
                        }
                        break;
                    // On success SOC_PROTECT takes the inverted code that initDatas and
                    // PostConfigParamForES read: 0 when protection is on, 1 when off. With
                    // protection off, version 6 and above hide the depth row while older versions
                    // keep it, matching initDatasEsu.
                    case ES_ADV_SOC_PROTECT:
                        Boolean bSuccess = (Boolean) msg.obj;
                        if (bSuccess) {
                            if (Constant.SocProtectStateFlag > 0) {
                                Constant.SOC_PROTECT = 0;
                                switchSocProtect.setChecked(true);
                                layoutDischargeDepth.setVisibility(View.VISIBLE);
                            } else {
                                Constant.SOC_PROTECT = 1;
                                switchSocProtect.setChecked(false);
                                if (Constant.Inverter_fireware_version_code >= 6) {
                                    layoutDischargeDepth.setVisibility(View.GONE);
                                } else {
                                    layoutDischargeDepth.setVisibility(View.VISIBLE);
                                }
                            }
                            showToast(R.string.str_SetSuccess);
                        } else {
                            if (Constant.SocProtectStateFlag > 0) {
                                switchSocProtect.setChecked(true);
                                layoutDischargeDepth.setVisibility(View.VISIBLE);
                            } else {
                                switchSocProtect.setChecked(false);
                                if (Constant.Inverter_fireware_version_code >= 6) {
                                    layoutDischargeDepth.setVisibility(View.GONE);
                                } else {
                                    layoutDischargeDepth.setVisibility(View.VISIBLE);
                                }
                            }
                            showToast(R.string.str_SetFail);
                        }
                        break;
                    // ES_advShadowScan_set_result records 1 for success and 2 for failure. The
                    // other *_set_result fields written in this handler use the same coding.
                    case ShadowScan:
                        Boolean ShadowScansuccess = (Boolean) msg.obj;
                        if (ShadowScansuccess) {
                            if (Constant.ShadowscanStateFlag > 0) {
                                switchShadowscan.setChecked(true);
                            } else {
                                switchShadowscan.setChecked(false);
                            }
                            Constant.ES_advShadowScan_set_result = 1;
                            showToast(R.string.str_SetSuccess);
                        } else {
                            if (Constant.ShadowscanStateFlag > 0) {
                                switchShadowscan.setChecked(true);
                            } else {
                                switchShadowscan.setChecked(false);
                            }
                            Constant.ES_advShadowScan_set_result = 2;
                            showToast(R.string.str_SetFail);
                        }
                        break;
                    // On success the switch follows OffgridOutFlag. On failure it is recomputed
                    // from the live REL_vgrid and work-mode bits, as in initDatas, and made
                    // invisible when neither bit applies.
                    case OffgridOut:
                        Boolean offchargesuccess = (Boolean) msg.obj;
                        if (offchargesuccess) {
                            Constant.ES_advOffGridOut_set_result = 1;
                            if (Constant.OffgridOutFlag > 0) {
                                switchOffgridOut.setChecked(true);
                            } else {
                                switchOffgridOut.setChecked(false);
                            }
                            showToast(R.string.str_SetSuccess);
                        } else {
                            if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 4) != 0) {
                                switchOffgridOut.setChecked(false);
                            } else if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 1) != 0) {
                                switchOffgridOut.setChecked(true);
                            } else {
                                switchOffgridOut.setVisibility(View.INVISIBLE);
                            }
                            Constant.ES_advOffGridOut_set_result = 2;
                            showToast(R.string.str_SetFail);
                        }
                        break;
                    // Uses a new centred toast instead of showToast. No widget changes, because
                    // the limit field already holds the typed value.
                    case GridUpLimit:
                        //显示设置成功的提示
                        Boolean bSuccess1 = (Boolean) msg.obj;
                        if (bSuccess1) {
                            Constant.ES_advExportPowerLimit_set_result = 1;
                            Toast toast = Toast.makeText(AdvancedSettingActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            Constant.ES_advExportPowerLimit_set_result = 2;
                            Toast toast = Toast.makeText(AdvancedSettingActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;
                    // Both outcomes apply the inverted backflow mapping from the confirmed flag.
                    // This undoes the immediate row toggle that onCheckedChanged made if the write
                    // failed.
                    case Backflow:
                        Boolean isSuccess = (Boolean) msg.obj;
                        if (isSuccess) {
                            if (Constant.BackflowStateFlag > 0) {
                                switchBackflowLimit.setChecked(false);
                                layoutBackflowLimit.setVisibility(View.GONE);
                            } else {
                                switchBackflowLimit.setChecked(true);
                                layoutBackflowLimit.setVisibility(View.VISIBLE);
                            }
                            Constant.ES_advExportPower_set_result = 1;
                            showToast(R.string.str_SetSuccess);
                        } else {
                            if (Constant.BackflowStateFlag > 0) {
                                switchBackflowLimit.setChecked(false);
                                layoutBackflowLimit.setVisibility(View.GONE);
                            } else {
                                switchBackflowLimit.setChecked(true);
                                layoutBackflowLimit.setVisibility(View.VISIBLE);
                            }
                            Constant.ES_advExportPower_set_result = 2;
                            showToast(R.string.str_SetFail);
                        }
                        break;
                    // On success with backup on, the off-grid switch is first unchecked and then
                    // set from the work-mode bits, as in initDatas. With backup off, the off-grid
                    // switch is removed with GONE. On failure both switches are redrawn from the
                    // unchanged flag.
                    case setBack_up:
                        Boolean isBackupSuccess = (Boolean) msg.obj;
                        if (isBackupSuccess) {
                            if (Constant.BackupStateFlag > 0) {
                                switchBackup.setChecked(true);
                                switchOffgridOut.setChecked(false);
                                if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 4) != 0) {
                                    switchOffgridOut.setChecked(false);
                                    switchOffgridOut.setVisibility(View.VISIBLE);
                                } else if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 1) != 0) {
                                    switchOffgridOut.setChecked(true);
                                    switchOffgridOut.setVisibility(View.VISIBLE);
                                } else {
                                    switchOffgridOut.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                switchBackup.setChecked(false);
                                switchOffgridOut.setVisibility(View.GONE);
                            }
                            Constant.ES_advBackup_set_result = 1;
                            showToast(R.string.str_SetSuccess);
                        } else {
                            if (Constant.BackupStateFlag > 0) {
                                switchBackup.setChecked(true);
                                if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 4) != 0) {
                                    switchOffgridOut.setChecked(false);
                                } else if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 1) != 0) {
                                    switchOffgridOut.setChecked(true);
                                } else {
                                    switchOffgridOut.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                switchBackup.setChecked(false);
                                if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 4) != 0) {
                                    switchOffgridOut.setChecked(false);
                                } else if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 1) != 0) {
                                    switchOffgridOut.setChecked(true);
                                } else {
                                    switchOffgridOut.setVisibility(View.INVISIBLE);
                                }
                            }
                            Constant.ES_advBackup_set_result = 2;
                            showToast(R.string.str_SetFail);
                        }
                        break;
                    // Clears isSetBattery, which setCmd and popup 1 set before sending. On success
                    // the entered *_set values become the confirmed *_back values, are saved under
                    // the keys initDatas reads, and the model index becomes 0 (custom). Depth is
                    // saved as its complement: entering 80 stores 20, which the display turns back
                    // into 80.
                    case BATTERY_PARAM_SETTING:
                        Constant.isSetBattery = false;
                        Boolean bSuccess_update = (Boolean) msg.obj;
                        if (bSuccess_update) {
                            Constant.ES_batteryCharge_set_result = 1;
                            Constant.ES_batteryDisCharge_set_result = 1;
                            Constant.ES_batteryFloat_set_result = 1;
                            Constant.ES_batteryAverage_set_result = 1;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "battery_type_index_back_es", "0");

                            Constant.Charge_V_Value_back = Constant.Charge_V_Value_set;
                            Constant.Charge_I_Value_back = Constant.Charge_I_Value_set;
                            Constant.Discharge_V_Value_back = Constant.Discharge_V_Value_set;
                            Constant.Discharge_I_Value_back = Constant.Discharge_I_Value_set;
                            Constant.Depth_Discharge_Value_back = 100 - Constant.Depth_Discharge_Value_set;

                            Constant.Float_set_voltage_back = Constant.Float_set_voltage;
                            Constant.Float_set_current_back = Constant.Float_set_current;
                            Constant.Float_set_time_back = Constant.Float_set_time;
                            Constant.Float_set_battery_model_back = 0;//自定义电池型号的数值

                            Constant.Average_set_voltage_back = Constant.Average_set_voltage;
                            Constant.Average_set_time_back = Constant.Average_set_time;

                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "LeadchargeVEs", "" + Constant.Charge_V_Value_set);
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "LeadchargeIEs", "" + Constant.Charge_I_Value_set);
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "LeadDischargeVEs", "" + Constant.Discharge_V_Value_set);
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "LeadDischargeIEs", "" + Constant.Discharge_I_Value_set);
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "LeadDepthdischargeEs", "" + (100 - Constant.Depth_Discharge_Value_set));
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "Float_set_voltage_back_Es", "" + Constant.Float_set_voltage);
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "Float_set_current_back_Es", "" + Constant.Float_set_current);
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "Float_set_time_back_Es", "" + Constant.Float_set_time);
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "Average_set_voltage_backe_Es", "" + Constant.Average_set_voltage);
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "Average_set_time_back_Es", "" + Constant.Average_set_time);
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, KEY_SN, Constant.Inverter_sn);
                            if (Constant.CURRENT_BATTERY_MODEL != null && currentModel != null) {
                                if (etChargeV.getEditableText().toString().equals(currentModel.getChargeVoltage())) {
                                    PropertyUtil.SetValue(AdvancedSettingActivity.this, KEY_BATTERY, String.valueOf(currentModel.getId()));
                                } else {
                                    PropertyUtil.SetValue(AdvancedSettingActivity.this, KEY_BATTERY, "0");
                                }
                            }
                            // After a successful write, units at version 6 or above and EMU or BPS
                            // units see popup 0, a success dialog whose buttons either reset the
                            // inverter or just close the screen. Older units get a toast and the
                            // screen closes at once.
                            if (Constant.Inverter_fireware_version_code >= 6 || Constant.Inverter_sn.contains("EMU") || Constant.Inverter_sn.contains("BPS")) {
                                showPopWindow(0);
                            } else {
                                Toast toast = Toast.makeText(AdvancedSettingActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                finish();
                            }

                        } else {
                            // On failure the four battery results are marked 2 and nothing is
                            // copied to *_back or saved. The typed values stay in the fields and
                            // in the *_set fields for another try.
                            Constant.ES_batteryCharge_set_result = 2;
                            Constant.ES_batteryDisCharge_set_result = 2;
                            Constant.ES_batteryFloat_set_result = 2;
                            Constant.ES_batteryAverage_set_result = 2;
                            Toast toast = Toast.makeText(AdvancedSettingActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;
                    // The screen closes after a reset attempt whatever the result; only a failure
                    // shows a toast first.
                    case RESET_ES:
                        Boolean bSuccess_reset = (Boolean) msg.obj;
                        if (bSuccess_reset) {
                            finish();
                        } else {
                            Toast.makeText(AdvancedSettingActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG).show();
                            finish();
                        }
                        break;
                    // etPFString was captured when btnPF was tapped. Writing it back runs
                    // afterTextChanged again. Power_Factor becomes the parsed text times 100, so
                    // "0.95" gives 95.0, while Power_FactorEs saves the offset value computed in
                    // onClick.
                    case setPFMsg:
                        Boolean setFlag = (Boolean) msg.obj;
                        if (setFlag) {
                            etPF.setText(etPFString);
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "Power_Factor1", etPFString);
                            double d = Double.parseDouble(etPF.getText().toString());
                            Constant.Power_Factor = d * 100;
                            Log.d(Tag, "********handleMessage: " + Constant.Power_Factor);
                            Toast toast = Toast.makeText(AdvancedSettingActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Constant.ES_pf_set_result = 1;
                            PropertyUtil.SetValue(AdvancedSettingActivity.this, "Power_FactorEs", String.valueOf(Constant.Power_Factor_Set));

                        } else {
                            Toast toast = Toast.makeText(AdvancedSettingActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Constant.ES_pf_set_result = 2;
                        }
                        break;

                    case OVERLOAD_CLEARANCE_TIME:
                        Boolean setFlag1 = (Boolean) msg.obj;
                        if (setFlag1) {
                            Toast toast = Toast.makeText(AdvancedSettingActivity.this, getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(AdvancedSettingActivity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        if (MainApplication.progressDialog != null) {
                            //首先判断 progressDialog 是否显示
                            if (MainApplication.progressDialog.isShowing()) {
                                MainApplication.progressDialog.cancel();
                            }
                            MainApplication.progressDialog = null;
                        }
                        break;
                    // Refills the battery fields like REFESH_DATA and also toasts the displayed
                    // discharge depth.
                    case 7777:
                        etChargeV.setText(String.valueOf(Constant.Charge_V_Value_back / 10.0));
                        etChargeA.setText(StringUtil.FormatDouble(Constant.Charge_I_Value_back / 10.0));
                        etDischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back / 10.0));
                        double disCurrent1 = Constant.Discharge_I_Value_back / 10.0;
                        if (disCurrent1 >= 120) {
                            disCurrent1 = 120d;
                        }
                        etDischargeA.setText(StringUtil.FormatDouble(disCurrent1));
                        etDischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back));
                        Toast toast = Toast.makeText(AdvancedSettingActivity.this, "放电深度onResume=" + (100 - Constant.Depth_Discharge_Value_back), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back / 10.0));
                        etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back / 10.0));
                        etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back));
                        etAverageChargeV.setText(String.valueOf(Constant.Average_set_voltage_back / 10.0));
                        etAverageChargeTime.setText(String.valueOf(Constant.Average_set_time_back / 24));
                        break;
                }
            } catch (Exception ex) {
                Log.e(Tag, ex.toString());
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Restores isStartGetDatas and uploads the configuration on a new thread. PostConfigParamForES
     * makes a blocking network call, which Android does not allow on the main thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.isStartGetDatas = true;
        new Thread() {
            @Override
            public void run() {
                PostConfigParamForES();
            }
        }.start();
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            if (MainApplication.progressDialog == null) {
                MainApplication.progressDialog = new ProgressDialog(AdvancedSettingActivity.this, 0);
                MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                MainApplication.progressDialog.setCancelable(false);
                MainApplication.progressDialog.show();
            }
            switch (buttonView.getId()) {
                // Checked means protection on. SOC_PROTECT_VALUE uses the inverted coding, 0 for
                // on and 1 for off, that the handler later copies into SOC_PROTECT.
                case R.id.switch_socprotect://SOC保护/放电深度
                    if (isChecked) {
                        Constant.SOC_PROTECT_VALUE = 0;
                        Constant.SOC_PROTECT_FLAG = true;
                        setSocProtect(true);
                    } else {
                        Constant.SOC_PROTECT_VALUE = 1;
                        Constant.SOC_PROTECT_FLAG = false;
                        setSocProtect(false);
                    }
                    break;
                // The backflow switch is inverted: checked means prevention off. The limit row is
                // toggled immediately, before the result arrives, and the Backflow branch of the
                // handler puts it back if the write fails.
                case R.id.switch_backflow_limit:
                    if (isChecked) {
                        Constant.BackflowPreventionState = false;
                        setBackflowPrevention(false);
                        layoutBackflowLimit.setVisibility(View.GONE);
                    } else {
                        Constant.BackflowPreventionState = true;
                        setBackflowPrevention(true);
                        layoutBackflowLimit.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.switch_shadowscan:
                    if (isChecked) {
                        Constant.ShadowscanPreventionState = true;
                        setShadowScan(true);
                    } else {
                        Constant.ShadowscanPreventionState = false;
                        setShadowScan(false);
                    }
                    break;
                // A relay selection of 3 means backup on. initDatas also treats SelectRelayControl
                // 3 as backup on, even before BackupStateFlag is confirmed.
                case R.id.switch_backup:
                    if (isChecked) {
                        Constant.SelectRelayControl = 3;
                        SetBackup(true);
                    } else {
                        Constant.SelectRelayControl = 2;
                        SetBackup(false);
                    }
                    break;
                // Off-grid on selects store-energy mode 0 and off selects mode 3. Both values are
                // written before setOffgridOut starts.
                case R.id.switch_off_grid_out:
                    if (isChecked) {
                        Constant.SelectStoreEnergyMode = 0;
                        Constant.OFF_GRID_FLAG = true;
                        setOffgridOut(true);
                    } else {
                        Constant.SelectStoreEnergyMode = 3;
                        Constant.OFF_GRID_FLAG = false;
                        setOffgridOut(false);
                    }
                    break;
                // Turning activation on always sends 15, and setBatteryActivated saves that value
                // on success. Turning it off sends 0.
                case R.id.switch_battery_activated:
                    if (isChecked) {
                        Constant.BATTERY_ACTIVATED_VALUE = 15;
                        Constant.BATTERY_ACTIVATED_FLAG = true;
                        setBatteryActivated(15);
                    } else {
                        Constant.BATTERY_ACTIVATED_VALUE = 0;
                        Constant.BATTERY_ACTIVATED_FLAG = false;
                        setBatteryActivated(0);
                    }
                    break;
                case R.id.switch_grid_qualitity_check:
                    if (isChecked) {
                        Constant.GRID_QUALITY_CHECK_VALUE = 0;//电网质量检测项  0是打开，2是关闭
                        Constant.GRID_QUALITY_CHECK_FLAG = true;
                        setGridQualityCheck(0);
                    } else {
                        Constant.GRID_QUALITY_CHECK_VALUE = 2;
                        Constant.GRID_QUALITY_CHECK_FLAG = false;
                        setGridQualityCheck(2);
                    }
                    break;

                case R.id.switch_low_sensitivity_check:
                    if (isChecked) {
                        Constant.LOW_SENSITIVITY_VALUE = 1;//VDE低灵敏度检测  1是打开，2是关闭
                        Constant.LOW_SENSITIVITY_FLAG = true;
                        setLowSensitivity(1);
                    } else {
                        Constant.LOW_SENSITIVITY_VALUE = 2;
                        Constant.LOW_SENSITIVITY_FLAG = false;
                        setLowSensitivity(2);
                    }
                    break;
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // "-." and "--" clear the field. A lone "-" keeps the text so a negative value can still
        // be typed, but hides the button. A leading "." becomes "0." with the cursor after the
        // dot. Text starting with "0.." is cleared.
        if (s.toString().equals("-.")) {
            etPF.setText("");
            showToast(R.string.advancedsetting_pf_tips);
            return;
        } else if (s.toString().equals("-")) {
            btnPF.setEnabled(false);
            btnPF.setVisibility(View.INVISIBLE);
            showToast(R.string.advancedsetting_pf_tips);
            return;
        } else if (s.toString().startsWith(".")) {
            etPF.setText("0" + s.toString());
            etPF.setSelection(2);
            return;
        } else if (s.toString().equals("--")) {
            etPF.setText("");
            showToast(R.string.advancedsetting_pf_tips);
            return;
        } else if (s.toString().startsWith("0..")) {
            etPF.setText("");
            showToast(R.string.advancedsetting_pf_tips);
            return;
        }
        try {
            // Examples: "0.85" gives 85 and shows the button, "0.5" gives 50 and hides it, "-0.85"
            // gives -85 and shows it, and "1" gives 100 and shows it.
            if (s.toString().trim().length() > 0 && (s.toString().trim().indexOf(".") < s.toString().trim().length())) {
                float temValue = Float.parseFloat(s.toString());
                int value = (int) (temValue * 100);
                if ((value < -99 || value > -80) && (value < 80 || value > 100)) {
                    btnPF.setEnabled(false);
                    btnPF.setVisibility(View.INVISIBLE);
                    showToast(R.string.advancedsetting_pf_tips);
                } else {
                    btnPF.setEnabled(true);
                    btnPF.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Text that does not parse loses its last character, for example "0.9-" becomes "0.9".
            // The shorter text is then checked again through the re-entered watcher.
            etPF.setText(s.toString().substring(0, s.toString().length() - 1));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting:
                // Refuses to send when any visible field has been turned red by its watcher. It
                // then parses the needed fields into the scaled *_set values: volts and amps times
                // 10, average time times 24. A field that fails to parse, even a hidden one,
                // aborts with a failure toast.
                if (hasOutOfRangeInput(etChargeV, etChargeA, etDischargeV, etDischargeA, etDischargeDepth, etFloatchargeV, etFloatchargeA, etFloatchargeTime, etAverageChargeV, etAverageChargeTime)) {
                    showToast(R.string.str_SetFail);
                    break;
                }
                try {
                Constant.Charge_V_Value_set = Double.valueOf(etChargeV.getEditableText().toString()) * 10;
                Constant.Charge_I_Value_set = Double.valueOf(etChargeA.getEditableText().toString()) * 10;
                // From version 6 the discharge voltage row is hidden, so the confirmed value is
                // resent unchanged.
                if (Constant.Inverter_fireware_version_code < 6) {
                    Constant.Discharge_V_Value_set = Double.valueOf(etDischargeV.getEditableText().toString()) * 10;
                } else {
                    Constant.Discharge_V_Value_set = Constant.Discharge_V_Value_back;
                }
                Constant.Discharge_I_Value_set = Double.valueOf(etDischargeA.getEditableText().toString()) * 10;
                // With SOC protection off, the depth field is ignored and the confirmed depth is
                // kept. A stored complement of 20 gives 80, which the success branch turns back
                // into 20.
                if (!switchSocProtect.isChecked()) {
                    Constant.Depth_Discharge_Value_set = 100 - Constant.Depth_Discharge_Value_back;
                } else {
                    Constant.Depth_Discharge_Value_set = Integer.parseInt(etDischargeDepth.getEditableText().toString());
                }
                // Float values are sent from version 5 and average values only from version 6.
                // Below version 5 the previous *_set values stay as they were, and so does the
                // last value any watcher stored.
                if (Constant.Inverter_fireware_version_code >= 6) {
                    Constant.Float_set_voltage = Double.valueOf(etFloatchargeV.getEditableText().toString()) * 10;
                    Constant.Float_set_current = Double.valueOf(etFloatchargeA.getEditableText().toString()) * 10;
                    Constant.Float_set_time = Integer.parseInt(etFloatchargeTime.getEditableText().toString());
                    Constant.Float_set_battery_model_set = 0;
                    Constant.Average_set_voltage = Double.valueOf(etAverageChargeV.getEditableText().toString()) * 10;
                    Constant.Average_set_time = Integer.parseInt(etAverageChargeTime.getEditableText().toString()) * 24;
                } else if (Constant.Inverter_fireware_version_code == 5) {
                    Constant.Float_set_voltage = Double.valueOf(etFloatchargeV.getEditableText().toString()) * 10;
                    Constant.Float_set_current = Double.valueOf(etFloatchargeA.getEditableText().toString()) * 10;
                    Constant.Float_set_time = Integer.parseInt(etFloatchargeTime.getEditableText().toString());
                    Constant.Float_set_battery_model_set = 0;
                }
                } catch (NumberFormatException e) {
                    showToast(R.string.str_SetFail);
                    break;
                }
                // Charge-rate check: the amps divided by CapacityValue_set. With a capacity of
                // 100, 20 A (0.2) is sent at once, 40 A (0.4) asks for confirmation in popup 1,
                // and 60 A (0.6) shows popup 2, which has no cancel button and sends nothing. A
                // zero capacity with any positive current gives infinity and lands in popup 2.
                if (((Constant.Charge_I_Value_set / 10) / Constant.CapacityValue_set > 0.25) && ((Constant.Charge_I_Value_set / 10) / Constant.CapacityValue_set <= 0.5)) {
                    showPopWindow(1);
                } else if ((Constant.Charge_I_Value_set / 10) / Constant.CapacityValue_set > 0.5) {
                    showPopWindow(2);
                } else {
                    if (MainApplication.progressDialog == null) {
                        MainApplication.progressDialog = new ProgressDialog(AdvancedSettingActivity.this, 0);
                        MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                        MainApplication.progressDialog.setCancelable(false);
                        MainApplication.progressDialog.show();
                    }
                    setCmd(1);
                }
                break;

            case R.id.btn_backflow_limit:
                // An empty field only toasts a hint. The text is parsed as a whole number, stored
                // as the requested limit, and sent; no progress dialog is shown for this write.
                String editString = etBackflowLimit.getText().toString();
                if (editString.length() == 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.limitPower_gridup_tip), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    int value = Integer.parseInt(editString);
                    Constant.GridUp_limitPower = value;
                    setGridUpPowerLimit(value);
                }
                break;

            case R.id.btn_pf:
                // The text is kept in etPFString for the handler. Power_Factor_Set is the value
                // times 100, with 100 added when negative: "0.95" gives 95 and "-0.85" gives -85 +
                // 100 = 15. The button can be tapped only while afterTextChanged has it visible
                // and enabled.
                if (etPF.getText().toString().length() > 0) {
                    etPFString = etPF.getText().toString();
                    int pfvalue = (int) (Float.parseFloat(etPF.getText().toString()) * 100);
                    if (pfvalue < 0) {
                        pfvalue += 100;
                    }
                    Constant.Power_Factor_Set = pfvalue;
                    setPF(etPF.getText().toString());
                } else {
                    Toast.makeText(this, "Please key a value!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_overload_clearance_time:
                //显示进度对话框，进一步根据消息显示具体结果
                MainApplication.progressDialog = new ProgressDialog(AdvancedSettingActivity.this, 0);
                MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                MainApplication.progressDialog.setCancelable(false);
                MainApplication.progressDialog.show();

                // setOverloadClearanceTime starts a worker only when its thread field is null. The
                // dialog assigned above replaces any dialog reference already held.
                setOverloadClearanceTime();
                break;
        }
    }

    /**
     * Sends the power-factor write on a new thread and posts setPFMsg with the Boolean result. An
     * exception here sends no message, so no toast appears.
     */
    private void setPF(final String s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setPF()) {
                        Message msg = new Message();
                        msg.what = setPFMsg;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = setPFMsg;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {

                }
            }
        }).start();
    }

    /**
     * Shows one modal dialog for four cases by index: 0 reports success and offers a reset, 1
     * warns of a charge rate above 0.25 with a confirm button, 2 warns of a rate above 0.5 with a
     * single button, and 3 offers a reset when leaving. The window behind is dimmed to 40% alpha
     * and restored on any dismissal.
     */
    private void showPopWindow(final int index) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.reset_layout, null);
        Button btnSetCancel = (Button) view.findViewById(R.id.reset_cancel);
        Button btnSet = (Button) view.findViewById(R.id.reset_set);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtMessage = (TextView) view.findViewById(R.id.message);
        // The warning title is the default. Index 0 replaces it and index 3 hides it.
        txtTitle.setText(R.string.warning);
        if (index == 0) {
            txtTitle.setText(R.string.str_SetSuccess);
            txtMessage.setText(getResources().getString(R.string.reset_es_msg));
        } else if (index == 1) {
            txtMessage.setText(getResources().getString(R.string.hint_025c));
        } else if(index == 3) {
            txtTitle.setVisibility(View.GONE);
            txtTitle.setText(R.string.warning);
            txtMessage.setText(getResources().getString(R.string.reset_es_msg));
        } else{
            txtMessage.setText(getResources().getString(R.string.hint_05c));
            // Any index other than 0, 1 and 3 takes this branch, which also removes the cancel
            // button.
            btnSetCancel.setVisibility(View.GONE);
        }
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        final android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup, which then runs the alpha restore below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true); // 设置手机的返回按键可用
        popupWindow.setOutsideTouchable(true);// 设置点击屏幕其它地方弹出框消失

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                WindowManager.LayoutParams params = AdvancedSettingActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                AdvancedSettingActivity.this.getWindow().setAttributes(params);
            }
        });

        //设置监听器
        btnSetCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel on the reset prompts (0 and 3) leaves the screen without resetting. On
                // the charge warning it only closes the popup, and the entered values stay unsent.
                if ((index == 0) || (index  == 3)) {
                    popupWindow.dismiss();
                    finish();
                } else {
                    popupWindow.dismiss();
                }
            }
        });
        //设置监听器
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the charge warning repeats setCmd's version-specific send under a
                // fresh progress dialog. The BATTERY_PARAM_SETTING branch later closes the dialog
                // and clears isSetBattery.
                if (index == 1) {
                    MainApplication.progressDialog = new ProgressDialog(AdvancedSettingActivity.this, 0);
                    MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                    MainApplication.progressDialog.setCancelable(false);
                    MainApplication.progressDialog.show();
                    Constant.isSetBattery = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (Constant.Inverter_fireware_version_code >= 6) {
                                    if (DataCollectUtil.setBatteryParamAdv()) {
                                        Message msg = new Message();
                                        msg.what = BATTERY_PARAM_SETTING;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = BATTERY_PARAM_SETTING;
                                        msg.obj = false;
                                        handler.sendMessage(msg);
                                    }
                                } else if (Constant.Inverter_fireware_version_code == 5) {
                                    if (DataCollectUtil.setBatteryParamAdvOld()) {
                                        Message msg = new Message();
                                        msg.what = BATTERY_PARAM_SETTING;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = BATTERY_PARAM_SETTING;
                                        msg.obj = false;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    if (DataCollectUtil.setBatteryParamAdvOld04()) {
                                        Message msg = new Message();
                                        msg.what = BATTERY_PARAM_SETTING;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = BATTERY_PARAM_SETTING;
                                        msg.obj = false;
                                        handler.sendMessage(msg);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                } else if ((index == 0) || (index  == 3)){
                    // Confirming a reset prompt calls the inverter reset, after which the RESET_ES
                    // branch closes the screen. For index 2 neither branch runs, so its button
                    // only dismisses.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (DataCollectUtil.setResetInverter()) {
                                Message msg = new Message();
                                msg.what = RESET_ES;
                                msg.obj = true;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = RESET_ES;
                                msg.obj = false;
                                handler.sendMessage(msg);
                            }
                        }
                    }).start();
                }
                // The popup closes right away in every case; results arrive later through the
                // handler.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sends the battery parameters using the command set of the inverter firmware version.
     */
    private void setCmd(int position) {
        // Set before the thread starts and cleared in the BATTERY_PARAM_SETTING branch. Version 6
        // and above use setBatteryParamAdv, version 5 uses setBatteryParamAdvOld, and anything
        // below 5 uses setBatteryParamAdvOld04.
        Constant.isSetBattery = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Constant.Inverter_fireware_version_code >= 6) {
                    if (DataCollectUtil.setBatteryParamAdv()) {
                        Message message = new Message();
                        message.what = BATTERY_PARAM_SETTING;
                        message.obj = true;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = BATTERY_PARAM_SETTING;
                        message.obj = false;
                        handler.sendMessage(message);
                    }
                } else if (Constant.Inverter_fireware_version_code == 5) {
                    if (DataCollectUtil.setBatteryParamAdvOld()) {
                        Message message = new Message();
                        message.what = BATTERY_PARAM_SETTING;
                        message.obj = true;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = BATTERY_PARAM_SETTING;
                        message.obj = false;
                        handler.sendMessage(message);
                    }
                } else {
                    if (DataCollectUtil.setBatteryParamAdvOld04()) {
                        Message message = new Message();
                        message.what = BATTERY_PARAM_SETTING;
                        message.obj = true;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = BATTERY_PARAM_SETTING;
                        message.obj = false;
                        handler.sendMessage(message);
                    }
                }
            }
        }).start();
    }

    /**
     * Reuses one Toast, so quick successive calls replace the visible text instead of stacking
     * several toasts. Every call re-centres it and resets the short duration.
     */
    private void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(AdvancedSettingActivity.this, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Returns true as soon as any on-screen field shows red text, the colour MyTextWatcher sets
     * for a value outside its range. Fields that are hidden, or that never had a watcher attached
     * (as with preset models), are not checked.
     */
    private boolean hasOutOfRangeInput(EditText... editTexts) {
        for (EditText editText : editTexts) {
            if (editText.isShown() && editText.getCurrentTextColor() == Color.RED) {
                return true;
            }
        }
        return false;
    }

    /**
     * One watcher class serves the battery fields and the export limit, told apart by the view id
     * given to the constructor. For each edit it cleans up stray dots, keeps at most one decimal
     * digit, checks the range for that field and serial type, colours the text black or red, and
     * stores the scaled value in the matching Constant *_set field. Any parse failure is caught
     * and ignored, leaving the colour and Constant unchanged.
     */
    private class MyTextWatcher implements TextWatcher {
        private int editTextId;
        private Context context;
        private EditText editText;

        public MyTextWatcher(int editTextId) {
            this.editTextId = editTextId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Whole numbers only: "." or text with ".." is cleared. Otherwise the parsed value
                // goes to GridUp_limitPower, which the export limit button sets again when tapped.
                if (editTextId == R.id.et_backflow_limit) {
                    String temp = s.toString();
                    if (temp.equals(".")) {
                        etBackflowLimit.setText("");
                    } else if (temp.contains("..")) {
                        etBackflowLimit.setText("");
                    } else {
                        if (!temp.isEmpty()) {
                            int inputValue = Integer.parseInt(s.toString());
                            Constant.GridUp_limitPower = inputValue;
                        }
                    }
                } else if (editTextId == R.id.et_charge_v) {
                    // "." becomes "0." with the cursor after the dot, and text containing ".." is
                    // cleared. Accepted range is 50 to 60, so "56.5" is black and stores 565,
                    // while "61" turns red and leaves Charge_V_Value_set unchanged.
                    String temp = s.toString();
                    if (temp.equals(".")) {
                        etChargeV.setText("0" + s.toString());
                        etChargeV.setSelection(2);
                    } else if (temp.contains("..")) {
                        etChargeV.setText("");
                    } else {
                        int posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            // A dot position of 0 or less covers both text with no dot and text
                            // that starts with a dot; both are parsed as typed.
                            if (posDot <= 0) {
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 50 && inputValue <= 60) {
                                    etChargeV.setTextColor(Color.BLACK);
                                    Constant.Charge_V_Value_set = inputValue * 10;
                                } else {
                                    etChargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Charge_V);
                                }
                            } else {
                                //One digit after the decimal point
                                if (temp.length() - posDot - 1 > 1) {
                                    // Deleting a character from the Editable re-enters this
                                    // watcher, so "56.555" loses one digit per pass. By the time
                                    // the outer call parses, the text is "56.5".
                                    s.delete(posDot + 2, posDot + 3);
                                }
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 50.0 && inputValue <= 60) {
                                    etChargeV.setTextColor(Color.BLACK);
                                    Constant.Charge_V_Value_set = inputValue * 10;
                                } else {
                                    etChargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Charge_V);
                                }
                            }
                        }
                    }
                } else if (editTextId == R.id.et_charge_a) {
                    String temp = s.toString();
                    if (temp.equals(".")) {
                        etChargeA.setText("0" + s.toString());
                        etChargeA.setSelection(2);
                    } else if (temp.contains("..")) {
                        etChargeA.setText("");
                    } else {
                        int posDot = temp.indexOf(".");

                        // The range depends on the serial, checked in order: ESU 5 to 100, EMU 5
                        // to 50, BPS 0 to 100. A serial with none of these tags is neither
                        // validated nor stored. An empty field only toasts the range hint.
                        if (Constant.Inverter_sn.contains("ESU")) {
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 5 && inputValue <= 100) {
                                        etChargeA.setTextColor(Color.BLACK);
                                        Constant.Charge_I_Value_set = inputValue * 10;
                                    } else {
                                        etChargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Charge_I);
                                    }
                                } else {
                                    //one digit after the decimal point
                                    if (temp.length() - posDot - 1 > 1) {
                                        s.delete(posDot + 2, posDot + 3);
                                    }
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 5 && inputValue <= 100) {
                                        etChargeA.setTextColor(Color.BLACK);
                                        Constant.Charge_I_Value_set = inputValue * 10;
                                    } else {
                                        etChargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Charge_I);
                                    }
                                }
                            } else {
                                showToast(R.string.Wall_Charge_I);
                            }
                        } else if (Constant.Inverter_sn.contains("EMU")) {
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 5 && inputValue <= 50) {
                                        etChargeA.setTextColor(Color.BLACK);
                                        Constant.Charge_I_Value_set = inputValue * 10;
                                    } else {
                                        etChargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Charge_I_BP);
                                    }
                                } else {
                                    //one digit after the decimal point
                                    if (temp.length() - posDot - 1 > 1) {
                                        s.delete(posDot + 2, posDot + 3);
                                    }
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 5 && inputValue <= 50) {
                                        etChargeA.setTextColor(Color.BLACK);
                                        Constant.Charge_I_Value_set = inputValue * 10;
                                    } else {
                                        etChargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Charge_I_BP);
                                    }
                                }
                            } else {
                                showToast(R.string.Wall_Charge_I_BP);
                            }
                        } else if (Constant.Inverter_sn.contains("BPS")) {
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0 && inputValue <= 100) {
                                        etChargeA.setTextColor(Color.BLACK);
                                        Constant.Charge_I_Value_set = inputValue * 10;
                                    } else {
                                        etChargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Charge_I_BPS);
                                    }
                                } else {
                                    //one digit after the decimal point
                                    if (temp.length() - posDot - 1 > 1) {
                                        s.delete(posDot + 2, posDot + 3);
                                    }
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0 && inputValue <= 100) {
                                        etChargeA.setTextColor(Color.BLACK);
                                        Constant.Charge_I_Value_set = inputValue * 10;
                                    } else {
                                        etChargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Charge_I_BPS);
                                    }
                                }
                            } else {
                                showToast(R.string.Wall_Charge_I_BPS);
                            }
                        }
                    }
                } else if (editTextId == R.id.et_discharge_v) {
                    String temp = s.toString();
                    if (temp.equals(".")) {
                        etDischargeV.setText("0" + s.toString());
                        etDischargeV.setSelection(2);
                    } else if (temp.contains("..")) {
                        etDischargeV.setText("");
                    } else {
                        int posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            if (posDot <= 0) {
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 40 && inputValue <= 48) {
                                    etDischargeV.setTextColor(Color.BLACK);
                                    Constant.Discharge_V_Value_set = inputValue * 10;
                                } else {
                                    etDischargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Discharge_V);
                                }
                            } else {
                                //One digit after the decimal point
                                if (temp.length() - posDot - 1 > 1) {
                                    s.delete(posDot + 2, posDot + 3);
                                }
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 40 && inputValue <= 48) {
                                    etDischargeV.setTextColor(Color.BLACK);
                                    Constant.Discharge_V_Value_set = inputValue * 10;
                                } else {
                                    etDischargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Discharge_V);
                                }
                            }
                        }
                    }
                } else if (editTextId == R.id.et_discharge_a) {
                    String temp = s.toString();
                    if (temp.equals(".")) {
                        etDischargeA.setText("0" + s.toString());
                        etDischargeA.setSelection(2);
                    } else if (temp.contains("..")) {
                        etDischargeA.setText("");
                    } else {
                        int posDot = temp.indexOf(".");
                        // Discharge current ranges: ESU 0 to 120, EMU 0 to 50, any other serial 0
                        // to 100. The 120 upper bound for ESU matches the display cap used when
                        // the fields are filled.
                        if (Constant.Inverter_sn.contains("ESU")) {
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0 && inputValue <= 120) {
                                        etDischargeA.setTextColor(Color.BLACK);
                                        Constant.Discharge_I_Value_set = inputValue * 10;
                                    } else {
                                        etDischargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Discharge_I);
                                    }
                                } else {
                                    //one digit after the decimal point
                                    if (temp.length() - posDot - 1 > 1) {
                                        s.delete(posDot + 2, posDot + 3);
                                    }
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0 && inputValue <= 120) {
                                        etDischargeA.setTextColor(Color.BLACK);
                                        Constant.Discharge_I_Value_set = inputValue * 10;
                                    } else {
                                        etDischargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Discharge_I);
                                    }
                                }
                            } else {
                                showToast(R.string.Wall_Discharge_I);
                            }
                        } else if (Constant.Inverter_sn.contains("EMU")) {
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0 && inputValue <= 50) {
                                        etDischargeA.setTextColor(Color.BLACK);
                                        Constant.Discharge_I_Value_set = inputValue * 10;
                                    } else {
                                        etDischargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Discharge_I_BP);
                                    }
                                } else {
                                    //One digit after the decimal point
                                    if (temp.length() - posDot - 1 > 1) {
                                        s.delete(posDot + 2, posDot + 3);
                                    }
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0 && inputValue <= 50) {
                                        etDischargeA.setTextColor(Color.BLACK);
                                        Constant.Discharge_I_Value_set = inputValue * 10;
                                    } else {
                                        etDischargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Discharge_I_BP);
                                    }
                                }
                            } else {
                                showToast(R.string.Wall_Discharge_I_BP);
                            }
                        } else {
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0 && inputValue <= 100) {
                                        etDischargeA.setTextColor(Color.BLACK);
                                        Constant.Discharge_I_Value_set = inputValue * 10;
                                    } else {
                                        etDischargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Discharge_I_BPS);
                                    }
                                } else {
                                    //one digit after the decimal point
                                    if (temp.length() - posDot - 1 > 1) {
                                        s.delete(posDot + 2, posDot + 3);
                                    }
                                    Double inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0 && inputValue <= 100) {
                                        etDischargeA.setTextColor(Color.BLACK);
                                        Constant.Discharge_I_Value_set = inputValue * 10;

                                    } else {
                                        etDischargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Discharge_I_BPS);
                                    }
                                }
                            } else {
                                showToast(R.string.Wall_Discharge_I_BPS);
                            }
                        }
                    }
                } else if (editTextId == R.id.et_discharge_depth) {
                    String temp = s.toString();
                    if (temp.equals(".")) {
                        etDischargeDepth.setText("0" + s.toString());
                        etDischargeDepth.setSelection(2);
                    } else if (temp.contains("..")) {
                        etDischargeDepth.setText("");
                    } else {
                        if (!temp.isEmpty()) {
                            // Whole numbers 10 to 90 are accepted and stored as typed. The
                            // complement, 100 minus the value, is taken only when the battery
                            // write is confirmed.
                            int inputValue = Integer.parseInt(s.toString());
                            if (inputValue >= 10 && inputValue <= 90) {
                                etDischargeDepth.setTextColor(Color.BLACK);
                                Constant.Depth_Discharge_Value_set = inputValue;
                            } else {
                                etDischargeDepth.setTextColor(Color.RED);
                                showToast(R.string.Wall_Depth_Discharge);
                            }

                        }
                    }
                } else if (editTextId == R.id.et_floatcharge_v) {
                    String temp = s.toString();
                    if (temp.equals(".")) {
                        etFloatchargeV.setText("0" + s.toString());
                        etFloatchargeV.setSelection(2);
                    } else if (temp.contains("..")) {
                        etFloatchargeV.setText("");
                    } else {
                        int posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            if (posDot <= 0) {
                                Double inputValue = Double.parseDouble(s.toString());
                                // Float voltage accepts 50 to 60 and stores the value times 10, so
                                // "55.2" stores 552.
                                if (inputValue >= 50 && inputValue <= 60) {
                                    etFloatchargeV.setTextColor(Color.BLACK);
                                    Constant.Float_set_voltage = inputValue * 10;
                                } else {
                                    etFloatchargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_FLOAT_V);
                                }
                            } else {
                                //One digit after the decimal point
                                if (temp.length() - posDot - 1 > 1) {
                                    s.delete(posDot + 2, posDot + 3);
                                }
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 50 && inputValue <= 60) {
                                    etFloatchargeV.setTextColor(Color.BLACK);
                                    Constant.Float_set_voltage = inputValue * 10;
                                } else {
                                    etFloatchargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_FLOAT_V);
                                }
                            }
                        }
                    }
                } else if (editTextId == R.id.et_floatcharge_a) {
                    String temp = s.toString();
                    if (temp.equals(".")) {
                        etFloatchargeA.setText("0" + s.toString());
                        etFloatchargeA.setSelection(2);
                    } else if (temp.contains("..")) {
                        etFloatchargeA.setText("");
                    } else {
                        int posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            if (posDot <= 0) {
                                Double inputValue = Double.parseDouble(s.toString());
                                // Float current accepts 0 to 50 and stores the value times 10. An
                                // empty field only toasts the hint.
                                if (inputValue >= 0 && inputValue <= 50) {
                                    etFloatchargeA.setTextColor(Color.BLACK);
                                    Constant.Float_set_current = inputValue * 10;
                                } else {
                                    etFloatchargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_FLOAT_I);
                                }
                            } else {
                                //one digit after the decimal point
                                if (temp.length() - posDot - 1 > 1) {
                                    s.delete(posDot + 2, posDot + 3);
                                }
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 0 && inputValue <= 50) {
                                    etFloatchargeA.setTextColor(Color.BLACK);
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
                } else if (editTextId == R.id.et_floatcharge_time) {
                    String temp = s.toString();
                    // Float time takes whole numbers only: any dot clears the field. Values 0 to
                    // 60000 are stored unscaled.
                    if (temp.equals(".")) {
                        etFloatchargeTime.setText("");
                    } else if (temp.contains(".")) {
                        etFloatchargeTime.setText("");
                    } else {
                        if (!temp.isEmpty()) {
                            int inputValue = Integer.parseInt(s.toString());
                            if (inputValue >= 0 && inputValue <= 60000) {
                                etFloatchargeTime.setTextColor(Color.BLACK);
                                Constant.Float_set_time = inputValue;
                            } else {
                                etFloatchargeTime.setTextColor(Color.RED);
                                showToast(R.string.Wall_FLOAT_T);
                            }

                        }
                    }
                } else if (editTextId == R.id.et_average_charge_v) {
                    String temp = s.toString();
                    if (temp.equals(".")) {
                        etAverageChargeV.setText("0" + s.toString());
                        etAverageChargeV.setSelection(2);
                    } else if (temp.contains("..")) {
                        etAverageChargeV.setText("");
                    } else {
                        int posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            if (posDot <= 0) {
                                Double inputValue = Double.parseDouble(s.toString());
                                // Average voltage accepts 50 to 60 and stores the value times 10,
                                // using the same rules as the charge voltage.
                                if (inputValue >= 50 && inputValue <= 60) {
                                    etAverageChargeV.setTextColor(Color.BLACK);
                                    Constant.Average_set_voltage = inputValue * 10;
                                } else {
                                    etAverageChargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_AVERAGE_V);
                                }
                            } else {
                                //one digit after the decimal point
                                if (temp.length() - posDot - 1 > 1) {
                                    s.delete(posDot + 2, posDot + 3);
                                }
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 50 && inputValue <= 60) {
                                    etAverageChargeV.setTextColor(Color.BLACK);
                                    Constant.Average_set_voltage = inputValue * 10;

                                } else {
                                    etAverageChargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_AVERAGE_V);
                                }
                            }
                        }
                    }
                } else if (editTextId == R.id.et_average_charge_time) {
                    String temp = s.toString();
                    // Average time takes whole numbers only: any dot clears the field. Values 0 to
                    // 208 are stored times 24, so "7" stores 168 and the display divides it back.
                    if (temp.equals(".")) {
                        etAverageChargeTime.setText("");
                    } else if (temp.contains(".")) {
                        etAverageChargeTime.setText("");
                    } else {
                        if (!temp.isEmpty()) {
                            int inputValue = Integer.parseInt(s.toString());
                            if (inputValue >= 0 && inputValue <= 208) {
                                etAverageChargeTime.setTextColor(Color.BLACK);
                                Constant.Average_set_time = inputValue * 24;
                            } else {
                                etAverageChargeTime.setTextColor(Color.RED);
                                showToast(R.string.Wall_AVERAGE_T);
                            }

                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Power-factor text captured when btnPF is tapped. The setPFMsg branch writes it back into the
     * field and saves it after a successful write.
     */
    private String etPFString = "";

    /**
     * Builds a form from the confirmed *_back values and switch states and posts it synchronously
     * with OkHttp, so it must run off the main thread, as onDestroy does. Scaled values are
     * converted back to display units, so a stored charge voltage of 565 is sent as 56.5. A
     * successful response is parsed as JSON and its Result is only logged; every error is printed
     * and ignored.
     */
    private void PostConfigParamForES() {
        int saftyCountryIndex = 0;
        // An empty saved country index is sent as 0.
        if (!PropertyUtil.GetValue(AdvancedSettingActivity.this, "Inverter_safty_country_es_Index").isEmpty()) {
            saftyCountryIndex = Integer.parseInt(PropertyUtil.GetValue(AdvancedSettingActivity.this, "Inverter_safty_country_es_Index"));
        }
        int switchFeedingToGrid = 0;
        // Feeding to grid is reported as 1 when BackflowStateFlag is 0, the same inversion the
        // backflow switch uses.
        if (Constant.BackflowStateFlag > 0) {
            switchFeedingToGrid = 0;
        } else {
            switchFeedingToGrid = 1;
        }
        String gridPowerLimit = "0";
        // Sends the saved limit string, or "0" if none was saved. The value comes from storage,
        // not from the field, so an unconfirmed typed limit is not sent.
        if (!PropertyUtil.GetValue(AdvancedSettingActivity.this, "GridUplimitPower").isEmpty()) {
            gridPowerLimit = PropertyUtil.GetValue(AdvancedSettingActivity.this, "GridUplimitPower");
        }
        int swithchShadowSacn = 0;
        if (Constant.ShadowscanStateFlag > 0) {
            swithchShadowSacn = 1;
        } else {
            swithchShadowSacn = 0;
        }
        int switchBackupFunction = 0;
        if (Constant.BackupStateFlag > 0) {
            switchBackupFunction = 1;
        } else {
            switchBackupFunction = 0;
        }
        int switchOffgridOutPut = 0;
        // Off-grid output is reported from the live work-mode bits, not from OffgridOutFlag: 0
        // when REL_vgrid is 0 and bit 4 is set, otherwise 1.
        if (Constant.REL_vgrid == 0 && (Constant.REL_int_effectiveWorkMode & 4) != 0) {
            switchOffgridOutPut = 0;
        } else {
            switchOffgridOutPut = 1;
        }
        int switchBatteryActivity = 0;
        if (Constant.BATTERY_ACTIVATED > 0) {
            switchBatteryActivity = 1;
        } else {
            switchBatteryActivity = 0;
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            RequestBody formBody = new FormEncodingBuilder()
                    .add("SN", Constant.Inverter_sn)
                    .add("FirmwareVer", Constant.Inverter_fireware_version)
                    .add("Country", saftyCountryIndex + "")
                    .add("BatteryType", "" + Constant.Float_set_battery_model_back)
                    .add("BatteryCapicity", String.valueOf(Constant.CapacityValue_back))
                    .add("ChargeVoltage", String.valueOf(Constant.Charge_V_Value_back / 10.0))
                    .add("ChargeCurrent", String.valueOf(Constant.Charge_I_Value_back / 10.0))
                    .add("DischargeVoltage", String.valueOf(Constant.Discharge_V_Value_back / 10.0))
                    .add("DischargeCurrent", String.valueOf(Constant.Discharge_I_Value_back / 10.0))
                    .add("DischargeDepth", String.valueOf(100 - Constant.Depth_Discharge_Value_back))
                    .add("FloatingChargeVoltage", String.valueOf(Constant.Float_set_voltage_back / 10.0))
                    .add("FloatingChargeCurrent", String.valueOf(Constant.Float_set_current_back / 10.0))
                    .add("FloatingTime", String.valueOf(Constant.Float_set_time_back))
                    .add("ChargeVBalanceLimit", String.valueOf(Constant.Average_set_voltage_back / 10.0))
                    .add("ChargeTimeBalanceLimit", String.valueOf(Constant.Average_set_time_back / 24))
                    .add("ChargeTimeFrom", String.valueOf(Constant.Time_begin_charge))
                    .add("ChargeTimeTo", String.valueOf(Constant.Time_end_charge))
                    .add("DischargeTimeFrom", String.valueOf(Constant.Time_begin_discharge))
                    .add("DischargeTimeTo", String.valueOf(Constant.Time_end_discharge))
                    .add("ChargePowerLimit", String.valueOf(Constant.ChargePowerLimitValue))
                    .add("DischargePowerLimit", String.valueOf(Constant.DischargePowerLimitValue))
                    .add("switchFeedingToGrid", String.valueOf(switchFeedingToGrid))
                    .add("GridPowerLimit", gridPowerLimit)
                    .add("switchShadowScan", String.valueOf(swithchShadowSacn))
                    .add("switchBackupFunction", String.valueOf(switchBackupFunction))
                    .add("switchOffGridOutput", String.valueOf(switchOffgridOutPut))
                    .add("BatteryActivity", String.valueOf(switchBatteryActivity))
                    .add("SOCPretect", String.valueOf(Constant.SOC_PROTECT))
                    .build();
            final Request request = new Request.Builder()
                    .url("http://203.0.113.10/Mobile/PostConfigParamForBP?")
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                // The body is read before isSuccessful is checked, and only a successful response
                // is parsed for its Result field.
                String responseString = response.body().string();
                if (response.isSuccessful()) {
                    Log.i("BpCloudSettingActivity", responseString);
                    JSONObject jo = new JSONObject(responseString);
                    int postResult = jo.getInt("Result");
                    Log.i("BpCloudSettingActivity", "" + postResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the back key, a progress dialog that is still referenced is cancelled and cleared instead
     * of leaving. Otherwise the key follows the same rule as the up arrow. Returning true consumes
     * the key, so the default finish does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (MainApplication.progressDialog != null) {
                if (MainApplication.progressDialog.isShowing()) {
                    MainApplication.progressDialog.cancel();
                }
                MainApplication.progressDialog = null;
            } else if (Constant.Inverter_fireware_version_code < 6 && !Constant.Inverter_sn.contains("EMU") && !Constant.Inverter_sn.contains("BPS")) {
                finish();
            } else {
                showPopWindow(3);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Clears OverloadClearanceTimeThread as soon as it starts running. The guard in
     * setOverloadClearanceTime therefore blocks a second start only until run begins, and a tap
     * after that starts another worker.
     */
    Runnable runnableOverloadClearanceTime = new Runnable() {
        @Override
        public void run() {
            OverloadClearanceTimeThread = null;
            if (DataCollectUtil.setOverloadClearanceTime()) {
                Message message = new Message();
                message.what = OVERLOAD_CLEARANCE_TIME;
                message.obj = true;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = OVERLOAD_CLEARANCE_TIME;
                message.obj = false;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * 设置清除故障时间
     */
    private void setOverloadClearanceTime() {
        if (OverloadClearanceTimeThread == null) {
            OverloadClearanceTimeThread = new Thread(runnableOverloadClearanceTime);
            OverloadClearanceTimeThread.start();
        }
    }
}
