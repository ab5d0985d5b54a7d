/*
 * Edits a battery's charge and discharge settings and sends them through DataCollectUtil, using
 * static Constant fields as the shared store. initDatas copies persisted PropertyUtil strings into
 * the Constant *_back fields, shows them in the EditTexts and seeds the *_set fields from them.
 * Each MyTextWatcher checks one field's range on every edit and writes the matching *_set field.
 * onClick reads every field again, may ask for confirmation when charge current is high for the
 * capacity, and runs setCmd on a worker thread. handler takes the reply, promotes *_set to *_back
 * and persists it; the SOC switch has its own command and reply path.
 */
package com.selsalio.help;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.EzManage.MainApplication;
import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.Utils;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.StringUtil;

import java.text.SimpleDateFormat;

/**
 * Registered by initEvents as the click listener of btnSetting and the checked-change listener of
 * switchSocProtect. Which rows are shown depends on whether Constant.Inverter_sn contains "ESU",
 * "EMU" or "BPS" and, for "ESU", on Constant.Inverter_fireware_version_code.
 */
public class BasicSetting5Fragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Log tag, read only by setSocProtect when its worker thread catches an exception.
     */
    private String Tag = "EsBasicSetting5Fragment";

    private final static String ARG_PARAM1 = "param1";
    private final static String ARG_PARAM2 = "param2";

    /**
     * Message what code posted by setSocProtect. Its obj carries a Boolean telling whether
     * DataCollectUtil.setSocProtect succeeded.
     */
    private final static int ES_SOC_PROTECT = 55;
    /**
     * Message what code posted by setCmd with a Boolean obj for the battery parameter write.
     * handleMessage clears Constant.isSetBattery when this code arrives.
     */
    private final static int ES_BATTERY_PARAM = 66;

    /**
     * Copied from the arguments Bundle in onCreate. They stay null when the no-argument
     * newInstance creates the fragment.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Each EditText shows one value in display units. The matching Constant field holds voltages
     * and currents in tenths, capacity and float time as typed, depth as its complement to 100,
     * and average time multiplied by 24.
     */
    private EditText etBatteryCapacity;
    private EditText etChargeV;
    private EditText etChargeA;
    private EditText etDischargeV;
    private EditText etDischargeA;
    private EditText etDischargeDepth;
    private EditText etFloatchargeV;
    private EditText etFloatchargeA;
    private EditText etFloatchargeTime;
    private EditText etAveragechargeV;
    private EditText etAveragechargeTime;

    /**
     * Checked means SOC protection is on, which Constant.SOC_PROTECT records as 0. The init
     * methods read that value back to set the switch.
     */
    private SwitchCompat switchSocProtect;
    /**
     * The init methods choose these row visibilities per model and version. handleMessage also
     * changes the depth row after an SOC switch reply.
     */
    private LinearLayout layoutSocProtect;
    private LinearLayout layoutDischargeDepth;
    private LinearLayout layoutDischargeV;
    private LinearLayout layoutFloatchargeParam;
    private LinearLayout layoutAverageParam;

    /**
     * Sends the whole form through onClick. The capacity watcher makes it visible whenever a
     * capacity in range is typed.
     */
    private Button btnSetting;
    private ScrollView scrollView;
    /**
     * One Toast reused by showToast, so a new validation message replaces the text of the one on
     * screen instead of queueing another.
     */
    private Toast mToast;
    private int batterytype;
    private SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BasicSetting5Fragment.
     */
    public static BasicSetting5Fragment newInstance() {
        // No arguments Bundle is attached, so onCreate leaves mParam1 and mParam2 null.
        BasicSetting5Fragment fragment = new BasicSetting5Fragment();

        return fragment;
    }

    /**
     * Both strings go into the arguments Bundle, which onCreate reads back, including when the
     * system recreates the fragment from its saved arguments.
     */
    public static BasicSetting5Fragment newInstance(String param1, String param2) {
        BasicSetting5Fragment fragment = new BasicSetting5Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BasicSetting5Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the two-argument newInstance created the fragment.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with attachToRoot false. The fragment manager adds the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_basic_setting5, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. initViews must bind the widgets before initDatas writes to them, and
        // initEvents attaches the watchers only after initDatas has filled the fields, so this
        // first fill does not pass through MyTextWatcher.
        initViews(view);
        initDatas();
        initEvents();
        // Runs after the fields hold text, so each cursor lands after its loaded value. Later
        // reloads in onResume and onHiddenChanged do not repeat it.
        setEditTextFocusEnd();

    }

    /**
     * For each key where PropertyUtil returns a non-empty string, the parsed value overwrites its
     * Constant *_back field; an empty string leaves *_back as it was. The per-model init method
     * then renders *_back and resets every *_set field from it. onViewCreated, onResume and
     * onHiddenChanged all call this method.
     */
    private void initDatas() {

        // handleMessage stores "0" here after every successful write, so after any success this
        // reads back 0.
        if (!PropertyUtil.GetValue(getActivity(), "battery_type_index_back_es").isEmpty()) {
            Constant.Float_set_battery_model_back = Integer.parseInt(PropertyUtil.GetValue(getActivity(), "battery_type_index_back_es"));
        }

        // Capacity is parsed as an integer. The voltage and current keys below hold tenths as
        // written by handleMessage; for example "565.0" becomes 565.0 here and is shown as 56.5.
        if (!PropertyUtil.GetValue(getActivity(), "BatteryCapcityValueEs").isEmpty()) {
            Constant.CapacityValue_back = Integer.parseInt(PropertyUtil.GetValue(getActivity(), "BatteryCapcityValueEs"));
        }

        // Charge current is kept in tenths too. A stored 600 is divided by 10 before
        // StringUtil.FormatDouble formats it for the field.
        if (!PropertyUtil.GetValue(getActivity(), "LeadchargeVEs").isEmpty()) {
            Constant.Charge_V_Value_back = Double.parseDouble(PropertyUtil.GetValue(getActivity(), "LeadchargeVEs"));
        }

        if (!PropertyUtil.GetValue(getActivity(), "LeadchargeIEs").isEmpty()) {
            Constant.Charge_I_Value_back = Double.parseDouble(PropertyUtil.GetValue(getActivity(), "LeadchargeIEs"));
        }

        if (!PropertyUtil.GetValue(getActivity(), "LeadDischargeVEs").isEmpty()) {
            Constant.Discharge_V_Value_back = Double.parseDouble(PropertyUtil.GetValue(getActivity(), "LeadDischargeVEs"));
        }

        if (!PropertyUtil.GetValue(getActivity(), "LeadDischargeIEs").isEmpty()) {
            Constant.Discharge_I_Value_back = Double.parseDouble(PropertyUtil.GetValue(getActivity(), "LeadDischargeIEs"));
        }

        // This key holds the complement of the depth shown on screen: a stored 30 is displayed as
        // 70 by the init methods.
        if (!PropertyUtil.GetValue(getActivity(), "LeadDepthdischargeEs").isEmpty()) {
            Constant.Depth_Discharge_Value_back = Integer.parseInt(PropertyUtil.GetValue(getActivity(), "LeadDepthdischargeEs"));
        }

        // Float voltage and current use their own keys, in tenths like the charge values.
        if (!PropertyUtil.GetValue(getActivity(), "Float_set_voltage_back_Es").isEmpty()) {
            Constant.Float_set_voltage_back = Double.parseDouble(PropertyUtil.GetValue(getActivity(), "Float_set_voltage_back_Es"));
        }

        if (!PropertyUtil.GetValue(getActivity(), "Float_set_current_back_Es").isEmpty()) {
            Constant.Float_set_current_back = Double.parseDouble(PropertyUtil.GetValue(getActivity(), "Float_set_current_back_Es"));
        }

        if (!PropertyUtil.GetValue(getActivity(), "Float_set_time_back_Es").isEmpty()) {
            Constant.Float_set_time_back = Integer.parseInt(PropertyUtil.GetValue(getActivity(), "Float_set_time_back_Es"));
        }

        // The key spelling must match the one written in handleMessage, or the saved average
        // voltage is never read back.
        if (!PropertyUtil.GetValue(getActivity(), "Average_set_voltage_backe_Es").isEmpty()) {
            Constant.Average_set_voltage_back = Double.parseDouble(PropertyUtil.GetValue(getActivity(), "Average_set_voltage_backe_Es"));
        }

        if (!PropertyUtil.GetValue(getActivity(), "Average_set_time_back_Es").isEmpty()) {
            Constant.Average_set_time_back = Integer.parseInt(PropertyUtil.GetValue(getActivity(), "Average_set_time_back_Es"));
        }

        // The sn is tested for "ESU" first, so an sn containing more than one of these substrings
        // takes the earliest match. An sn containing none of them is rendered like "ESU".
        if (Constant.Inverter_sn.contains("ESU")) {
            initESUDatas();
        } else if (Constant.Inverter_sn.contains("EMU")) {
            initEMUDatas();
        } else if (Constant.Inverter_sn.contains("BPS")) {
            initBPSDatas();
        } else {
            initESUDatas();
        }
    }

    /**
     * Layout for a "BPS" sn, the same whatever the version code. The discharge-voltage row is
     * hidden, the float and average rows are shown, and the SOC switch row is shown. Fields
     * display the *_back values; every *_set field is then reset to match, so later edits and
     * onClick start from what is stored.
     */
    private void initBPSDatas() {

        layoutDischargeV.setVisibility(View.GONE);
        layoutFloatchargeParam.setVisibility(View.VISIBLE);
        layoutAverageParam.setVisibility(View.VISIBLE);


        etBatteryCapacity.setText(String.valueOf(Constant.CapacityValue_back));
        // Values held in tenths are divided by 10 for display: a Charge_V_Value_back of 565 shows
        // as 56.5.
        etChargeV.setText(String.valueOf(Constant.Charge_V_Value_back / 10d));
        etChargeA.setText(StringUtil.FormatDouble(Constant.Charge_I_Value_back / 10d));
        etDischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back / 10d));

        // Only the displayed discharge current is capped at 120: a stored 1500 shows as 120. The
        // *_set copy below keeps the uncapped stored value.
        double disCurrent = Constant.Discharge_I_Value_back / 10d;
        if (disCurrent >= 120) {
            disCurrent = 120;
        }

        etDischargeA.setText(StringUtil.FormatDouble(disCurrent));
        // The field shows the complement of the stored depth. The same complement goes into
        // Depth_Discharge_Value_set below, so *_set holds the depth as displayed.
        etDischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back));
        layoutSocProtect.setVisibility(View.VISIBLE);
        // SOC_PROTECT equal to 1 means off, so the switch is unchecked and the depth row hidden.
        // Any other value checks the switch and shows the row.
        if (Constant.SOC_PROTECT == 1) {
            switchSocProtect.setChecked(false);
            layoutDischargeDepth.setVisibility(View.GONE);
        } else {
            switchSocProtect.setChecked(true);
            layoutDischargeDepth.setVisibility(View.VISIBLE);
        }
        etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back / 10d));
        etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back / 10d));
        etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back));
        etAveragechargeV.setText(String.valueOf(Constant.Average_set_voltage_back / 10d));
        // Average time is stored as a multiple of 24 and shown after integer division by 24. A
        // stored 72 shows 3, and a stored 50 would show 2.
        etAveragechargeTime.setText(String.valueOf(Constant.Average_set_time_back / 24));

        //默认参数赋值
        Constant.CapacityValue_set = Constant.CapacityValue_back;
        // These copies run after the setText calls. When the watchers are already attached, as in
        // onResume and onHiddenChanged, they overwrite whatever the watchers wrote into *_set
        // while the fields were being filled.
        Constant.Charge_V_Value_set = Constant.Charge_V_Value_back;
        Constant.Charge_I_Value_set = Constant.Charge_I_Value_back;
        Constant.Discharge_V_Value_set = Constant.Discharge_V_Value_back;
        Constant.Discharge_I_Value_set = Constant.Discharge_I_Value_back;
        // Depth is the one value not copied straight across: *_set holds the displayed depth and
        // *_back holds its complement.
        Constant.Depth_Discharge_Value_set = 100 - Constant.Depth_Discharge_Value_back;
        Constant.Float_set_voltage = Constant.Float_set_voltage_back;
        Constant.Float_set_current = Constant.Float_set_current_back;
        Constant.Float_set_time = Constant.Float_set_time_back;
        Constant.Float_set_battery_model_set = 0;
        Constant.Average_set_voltage = Constant.Average_set_voltage_back;
        Constant.Average_set_time = Constant.Average_set_time_back;

    }

    /**
     * For an "EMU" sn it sets the same fields, visibilities and *_set values as initBPSDatas, in a
     * different order. The discharge-voltage field is filled even though its row is hidden,
     * because onClick always checks that field and reads it when the version code is below 6.
     */
    private void initEMUDatas() {
        etBatteryCapacity.setText(String.valueOf(Constant.CapacityValue_back));
        etChargeV.setText(String.valueOf(Constant.Charge_V_Value_back / 10d));
        etChargeA.setText(StringUtil.FormatDouble(Constant.Charge_I_Value_back / 10d));

        layoutDischargeV.setVisibility(View.GONE);
        etDischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back / 10d));

        double disCurrent = Constant.Discharge_I_Value_back / 10d;
        if (disCurrent >= 120) {
            disCurrent = 120;
        }

        etDischargeA.setText(StringUtil.FormatDouble(disCurrent));
        etDischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back));

        layoutFloatchargeParam.setVisibility(View.VISIBLE);
        etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back / 10d));
        etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back / 10d));
        etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back));

        layoutAverageParam.setVisibility(View.VISIBLE);
        etAveragechargeV.setText(String.valueOf(Constant.Average_set_voltage_back / 10d));
        etAveragechargeTime.setText(String.valueOf(Constant.Average_set_time_back / 24));

        //默认参数赋值
        Constant.CapacityValue_set = Constant.CapacityValue_back;
        Constant.Charge_V_Value_set = Constant.Charge_V_Value_back;
        Constant.Charge_I_Value_set = Constant.Charge_I_Value_back;
        Constant.Discharge_V_Value_set = Constant.Discharge_V_Value_back;
        Constant.Discharge_I_Value_set = Constant.Discharge_I_Value_back;
        Constant.Depth_Discharge_Value_set = 100 - Constant.Depth_Discharge_Value_back;
        Constant.Float_set_voltage = Constant.Float_set_voltage_back;
        Constant.Float_set_current = Constant.Float_set_current_back;
        Constant.Float_set_time = Constant.Float_set_time_back;
        Constant.Float_set_battery_model_set = 0;
        Constant.Average_set_voltage = Constant.Average_set_voltage_back;
        Constant.Average_set_time = Constant.Average_set_time_back;

        layoutSocProtect.setVisibility(View.VISIBLE);
        if (Constant.SOC_PROTECT == 1) {
            switchSocProtect.setChecked(false);
            layoutDischargeDepth.setVisibility(View.GONE);
        } else {
            switchSocProtect.setChecked(true);
            layoutDischargeDepth.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used for an "ESU" sn and for any sn matching none of the three. The version code picks the
     * rows. At 6 or above they match the other models. At 5 the discharge-voltage and float rows
     * show and depth is always editable. Below 5 only the discharge-voltage and depth rows are
     * added to the base fields.
     */
    private void initESUDatas() {
        etBatteryCapacity.setText(String.valueOf(Constant.CapacityValue_back));
        etChargeV.setText(String.valueOf(Constant.Charge_V_Value_back / 10d));
        etChargeA.setText(StringUtil.FormatDouble(Constant.Charge_I_Value_back / 10d));
        etDischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back / 10d));
        double disCurrent = Constant.Discharge_I_Value_back / 10d;
        if (disCurrent >= 120) {
            disCurrent = 120;
        }

        etDischargeA.setText(StringUtil.FormatDouble(disCurrent));
        etDischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back));

        // At version 6 and above discharge voltage is not edited, and onClick resends the stored
        // value. The float, average and SOC rows are shown.
        if (Constant.Inverter_fireware_version_code >= 6) {

            layoutDischargeV.setVisibility(View.GONE);

            layoutFloatchargeParam.setVisibility(View.VISIBLE);
            etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back / 10d));
            etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back / 10d));
            etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back));

            layoutAverageParam.setVisibility(View.VISIBLE);
            etAveragechargeV.setText(String.valueOf(Constant.Average_set_voltage_back / 10d));
            etAveragechargeTime.setText(String.valueOf(Constant.Average_set_time_back / 24));

            layoutSocProtect.setVisibility(View.VISIBLE);
            if (Constant.SOC_PROTECT == 1) {
                switchSocProtect.setChecked(false);
                layoutDischargeDepth.setVisibility(View.GONE);
            } else {
                switchSocProtect.setChecked(true);
                layoutDischargeDepth.setVisibility(View.VISIBLE);
            }

        } else if (Constant.Inverter_fireware_version_code == 5) {
            // At version 5 the discharge voltage is editable and the float row is shown, but there
            // are no average or SOC rows. The depth row therefore stays visible, since no switch
            // can hide it.
            layoutDischargeV.setVisibility(View.VISIBLE);

            layoutFloatchargeParam.setVisibility(View.VISIBLE);
            etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back / 10d));
            etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back / 10d));
            etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back));

            layoutAverageParam.setVisibility(View.GONE);
            layoutSocProtect.setVisibility(View.GONE);
            layoutDischargeDepth.setVisibility(View.VISIBLE);

        } else {
            // Below version 5 neither the float and average rows nor the SOC switch is shown.
            layoutDischargeV.setVisibility(View.VISIBLE);

            layoutFloatchargeParam.setVisibility(View.GONE);
            layoutAverageParam.setVisibility(View.GONE);
            layoutSocProtect.setVisibility(View.GONE);
            layoutDischargeDepth.setVisibility(View.VISIBLE);
        }

        // The float fields are filled again for every version, shown or hidden, because onClick
        // checks and parses etFloatchargeV, etFloatchargeA and etFloatchargeTime unconditionally.
        // The average fields need no such fill, since onClick reads them only at version 6 and
        // above.
        etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back / 10d));
        etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back / 10d));
        etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back));

        //默认参数赋值
        Constant.CapacityValue_set = Constant.CapacityValue_back;
        Constant.Charge_V_Value_set = Constant.Charge_V_Value_back;
        Constant.Charge_I_Value_set = Constant.Charge_I_Value_back;
        Constant.Discharge_V_Value_set = Constant.Discharge_V_Value_back;
        Constant.Discharge_I_Value_set = Constant.Discharge_I_Value_back;
        Constant.Depth_Discharge_Value_set = 100 - Constant.Depth_Discharge_Value_back;
        Constant.Float_set_voltage = Constant.Float_set_voltage_back;
        Constant.Float_set_current = Constant.Float_set_current_back;
        Constant.Float_set_time = Constant.Float_set_time_back;
        Constant.Float_set_battery_model_set = 0;
        Constant.Average_set_voltage = Constant.Average_set_voltage_back;
        Constant.Average_set_time = Constant.Average_set_time_back;
    }

    //光标跳转到文本尾部
    private void setEditTextFocusEnd() {
        // Uses each field's current length, so it must run after initDatas has set the text.
        etBatteryCapacity.setSelection(etBatteryCapacity.getText().length());
        etChargeV.setSelection(etChargeV.getText().length());
        etChargeA.setSelection(etChargeA.getText().length());
        etDischargeV.setSelection(etDischargeV.getText().length());
        etDischargeA.setSelection(etDischargeA.getText().length());
        etDischargeDepth.setSelection(etDischargeDepth.getText().length());
        etFloatchargeV.setSelection(etFloatchargeV.getText().length());
        etFloatchargeA.setSelection(etFloatchargeA.getText().length());
        etFloatchargeTime.setSelection(etFloatchargeTime.getText().length());
        etAveragechargeV.setSelection(etAveragechargeV.getText().length());
        etAveragechargeTime.setSelection(etAveragechargeTime.getText().length());

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume. By now initEvents has run, so the setText calls inside
        // initDatas do pass through the watchers.
        initDatas();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Creates the Toast on first use. Later calls only swap its text and duration, then re-centre
     * and show it, so consecutive calls reuse one Toast.
     */
    private void showToast(int resId) {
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fires on show and hide transactions, where onResume does not run, so showing the
        // fragment again also reloads the fields.
        if (!hidden) {
            initDatas();//从后台切换到前台刷新数据
        }
    }

    /**
     * Each watcher gets the layout id of the field it watches. afterTextChanged switches on that
     * id and reaches the widgets through the fragment's fields.
     */
    private void initEvents() {
        etBatteryCapacity.addTextChangedListener(new MyTextWatcher(R.id.et_battery_capacity));
        etChargeV.addTextChangedListener(new MyTextWatcher(R.id.et_charge_v));
        etChargeA.addTextChangedListener(new MyTextWatcher(R.id.et_charge_a));
        etDischargeV.addTextChangedListener(new MyTextWatcher(R.id.et_discharge_v));
        etDischargeA.addTextChangedListener(new MyTextWatcher(R.id.et_discharge_a));
        etDischargeDepth.addTextChangedListener(new MyTextWatcher(R.id.et_discharge_depth));
        etFloatchargeV.addTextChangedListener(new MyTextWatcher(R.id.et_floatcharge_v));
        etFloatchargeA.addTextChangedListener(new MyTextWatcher(R.id.et_floatcharge_a));
        etFloatchargeTime.addTextChangedListener(new MyTextWatcher(R.id.et_floatcharge_time));
        etAveragechargeV.addTextChangedListener(new MyTextWatcher(R.id.et_average_charge_v));
        etAveragechargeTime.addTextChangedListener(new MyTextWatcher(R.id.et_average_charge_time));
        // The fragment itself handles the button and the switch, in onClick and onCheckedChanged.
        btnSetting.setOnClickListener(this);
        switchSocProtect.setOnCheckedChangeListener(this);
    }

    /**
     * Binds every widget from fragment_basic_setting5. All later methods assume each of these ids
     * exists there with the cast type.
     */
    private void initViews(View view) {
        etBatteryCapacity = (EditText) view.findViewById(R.id.et_battery_capacity);
        etChargeV = (EditText) view.findViewById(R.id.et_charge_v);
        etChargeA = (EditText) view.findViewById(R.id.et_charge_a);

        layoutDischargeV = (LinearLayout) view.findViewById(R.id.discharge_v_layout);

        etDischargeV = (EditText) view.findViewById(R.id.et_discharge_v);
        etDischargeA = (EditText) view.findViewById(R.id.et_discharge_a);
        etDischargeDepth = (EditText) view.findViewById(R.id.et_discharge_depth);
        etFloatchargeV = (EditText) view.findViewById(R.id.et_floatcharge_v);
        etFloatchargeA = (EditText) view.findViewById(R.id.et_floatcharge_a);
        etFloatchargeTime = (EditText) view.findViewById(R.id.et_floatcharge_time);
        etAveragechargeV = (EditText) view.findViewById(R.id.et_average_charge_v);
        etAveragechargeTime = (EditText) view.findViewById(R.id.et_average_charge_time);
        switchSocProtect = (SwitchCompat) view.findViewById(R.id.switch_socprotect);

        layoutSocProtect = (LinearLayout) view.findViewById(R.id.soc_protect__layout);
        layoutDischargeDepth = (LinearLayout) view.findViewById(R.id.discharge_depth_layout);

        btnSetting = (Button) view.findViewById(R.id.btn_setting);

        layoutFloatchargeParam = (LinearLayout) view.findViewById(R.id.floatcharge_param_layout);
        layoutAverageParam = (LinearLayout) view.findViewById(R.id.average_param_layout);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
    }

    /**
     * 文字监听
     */
    private class MyTextWatcher implements TextWatcher {

        private EditText editText;
        /**
         * Layout id chosen in initEvents; afterTextChanged switches on it.
         */
        private int editTextId;
        /**
         * Scratch copy of the latest text, overwritten at the start of each case.
         */
        private String temp = "";
        /**
         * Index of the first '.' in temp, or -1 when there is none; only the decimal cases set it.
         */
        private int posDot;

        /**
         * The constructor initEvents uses for every field.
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
         * Every case follows one pattern. It normalises a bare or doubled dot, keeps at most one
         * decimal digit, and parses the text. In range, it colours the field black and stores the
         * value in its Constant *_set field; out of range, it colours it red and shows a toast.
         * Out-of-range or unparsable text leaves *_set at its previous value, and the catch below
         * swallows any exception from parsing.
         */
        @Override
        public void afterTextChanged(Editable s) {

            try {
                double inputValue = 0.0;
                int inputTime = 0;
                switch (editTextId) {
                    case R.id.et_battery_capacity:
                        temp = s.toString();
                        // A capacity is a whole number, so a lone dot or a doubled dot clears the
                        // field. Any other text with a dot makes Integer.parseInt throw, and the
                        // catch ignores it.
                        if (temp.equals(".")) {
                            etBatteryCapacity.setText("");
                            return;
                        } else if (temp.contains("..")) {
                            etBatteryCapacity.setText("");
                            return;
                        }
                        if (!temp.isEmpty()) {
                            inputTime = Integer.parseInt(s.toString());
                            // Accepts 100 to 2000 inclusive, stored as typed. This is the only
                            // case that also makes btnSetting visible.
                            if (inputTime >= 100 && inputTime <= 2000) {
                                etBatteryCapacity.setTextColor(Color.BLACK);
                                btnSetting.setVisibility(View.VISIBLE);
                                Constant.CapacityValue_set = inputTime;

                            } else {
                                etBatteryCapacity.setTextColor(Color.RED);
                                showToast(R.string.Wall_Battery_capacity);
                            }
                        }

                        break;
                    case R.id.et_charge_v:
                        temp = s.toString();

                        // A lone dot becomes "0." with the cursor after it. setText re-enters this
                        // watcher with the new text before this call returns.
                        if (temp.equals(".")) {
                            etChargeV.setText("0" + s.toString());
                            etChargeV.setSelection(2);
                            return;
                        } else if (temp.contains("..")) {
                            etChargeV.setText("");
                            return;
                        }

                        // posDot is -1 with no dot and 0 for text such as ".5". Both take the
                        // short path below, which parses the text as it is.
                        posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            // With no fractional digits to trim, the value is checked directly: 55
                            // stores 550 in Charge_V_Value_set.
                            if (posDot <= 0) {
                                inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 50.0 && inputValue <= 60.0) {
                                    etChargeV.setTextColor(Color.BLACK);
                                    Constant.Charge_V_Value_set = inputValue * 10;

                                } else {
                                    etChargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Charge_V);
                                }
                                return;
                            }
                            // Trims a second decimal digit. For "55.55", posDot is 2 and 5 - 2 - 1
                            // = 2 digits follow, so index 4 is deleted, leaving "55.5". Editing s
                            // re-enters this watcher with the trimmed text, and this outer call
                            // then parses the same trimmed Editable.
                            if (temp.length() - posDot - 1 > 1) {
                                s.delete(posDot + 2, posDot + 3);
                            }
                            inputValue = Double.parseDouble(s.toString());
                            // Charge voltage accepts 50.0 to 60.0 inclusive and is stored in
                            // tenths, so 56.5 becomes 565.0.
                            if (inputValue >= 50.0 && inputValue <= 60.0) {
                                etChargeV.setTextColor(Color.BLACK);
                                Constant.Charge_V_Value_set = inputValue * 10;

                            } else {
                                etChargeV.setTextColor(Color.RED);
                                showToast(R.string.Wall_Charge_V);
                            }
                        }

                        break;
                    case R.id.et_charge_a:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etChargeA.setText("0" + s.toString());
                            etChargeA.setSelection(2);
                            return;
                        } else if (temp.contains("..")) {
                            etChargeA.setText("");
                            return;
                        }
                        posDot = temp.indexOf(".");
                        // Charge-current limits depend on the sn: "ESU" accepts 5 to 100, "EMU" 5
                        // to 50 and "BPS" 0 to 100, each with its own warning string.
                        if (Constant.Inverter_sn.contains("ESU")) {
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 5.0 && inputValue <= 100.0) {
                                        etChargeA.setTextColor(Color.BLACK);
                                        Constant.Charge_I_Value_set = inputValue * 10;

                                    } else {
                                        etChargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Charge_I);
                                    }
                                    return;
                                }
                                if (temp.length() - posDot - 1 > 1) {
                                    s.delete(posDot + 2, posDot + 3);
                                }
                                inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 5.0 && inputValue <= 100.0) {
                                    etChargeA.setTextColor(Color.BLACK);
                                    Constant.Charge_I_Value_set = inputValue * 10;

                                } else {
                                    etChargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Charge_I);
                                }
                            } else {
                                // Unlike most fields, an empty charge-current field shows the
                                // warning at once; Charge_I_Value_set keeps its previous value.
                                showToast(R.string.Wall_Charge_I);
                            }
                        } else if (Constant.Inverter_sn.contains("EMU")) {
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 5.0 && inputValue <= 50.0) {
                                        etChargeA.setTextColor(Color.BLACK);
                                        Constant.Charge_I_Value_set = inputValue * 10;

                                    } else {
                                        etChargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Charge_I_BP);
                                    }
                                    return;
                                }
                                if (temp.length() - posDot - 1 > 1) {
                                    s.delete(posDot + 2, posDot + 3);
                                }
                                inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 5.0 && inputValue <= 50.0) {
                                    etChargeA.setTextColor(Color.BLACK);
                                    Constant.Charge_I_Value_set = inputValue * 10;

                                } else {
                                    etChargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Charge_I_BP);
                                }
                            } else {
                                showToast(R.string.Wall_Charge_I_BP);
                            }
                        } else if (Constant.Inverter_sn.contains("BPS")) {
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0.0 && inputValue <= 100.0) {
                                        etChargeA.setTextColor(Color.BLACK);
                                        Constant.Charge_I_Value_set = inputValue * 10;

                                    } else {
                                        etChargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Charge_I_BPS);
                                    }
                                    return;
                                }
                                if (temp.length() - posDot - 1 > 1) {
                                    s.delete(posDot + 2, posDot + 3);
                                }
                                inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 0.0 && inputValue <= 100.0) {
                                    etChargeA.setTextColor(Color.BLACK);
                                    Constant.Charge_I_Value_set = inputValue * 10;

                                } else {
                                    etChargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Charge_I_BPS);
                                }
                            } else {
                                showToast(R.string.Wall_Charge_I_BPS);
                            }
                        }

                        break;
                    case R.id.et_discharge_v:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etDischargeV.setText("0" + s.toString());
                            etDischargeV.setSelection(2);
                            return;
                        } else if (temp.contains("..")) {
                            etDischargeV.setText("");
                            return;
                        }
                        posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            if (posDot <= 0) {
                                inputValue = Double.parseDouble(s.toString());
                                // Discharge voltage accepts 40.0 to 48.0, stored in tenths, so
                                // 46.0 becomes 460.0.
                                if (inputValue >= 40.0 && inputValue <= 48.0) {
                                    etDischargeV.setTextColor(Color.BLACK);
                                    Constant.Discharge_V_Value_set = inputValue * 10;

                                } else {
                                    etDischargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Discharge_V);
                                }
                                return;
                            }
                            if (temp.length() - posDot - 1 > 1) {
                                s.delete(posDot + 2, posDot + 3);
                            }
                            inputValue = Double.parseDouble(s.toString());
                            if (inputValue >= 40.0 && inputValue <= 48.0) {
                                etDischargeV.setTextColor(Color.BLACK);
                                Constant.Discharge_V_Value_set = inputValue * 10;

                            } else {
                                etDischargeV.setTextColor(Color.RED);
                                showToast(R.string.Wall_Discharge_V);
                            }
                        }
                        break;
                    case R.id.et_discharge_a:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etDischargeA.setText("0" + s.toString());
                            etDischargeA.setSelection(2);
                            return;
                        } else if (temp.contains("..")) {
                            etDischargeA.setText("");
                            return;
                        }
                        posDot = temp.indexOf(".");

                        // Discharge-current limits: "ESU" accepts 0 to 120, "EMU" 0 to 50 and any
                        // other sn 0 to 100. The "ESU" bound equals the 120 cap the init methods
                        // apply to the displayed value.
                        if (Constant.Inverter_sn.contains("ESU")) {
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0.0 && inputValue <= 120.0) {
                                        etDischargeA.setTextColor(Color.BLACK);
                                        Constant.Discharge_I_Value_set = inputValue * 10;

                                    } else {
                                        etDischargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Discharge_I);
                                    }
                                    return;
                                }
                                if (temp.length() - posDot - 1 > 1) {
                                    s.delete(posDot + 2, posDot + 3);
                                }
                                inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 0.0 && inputValue <= 120.0) {
                                    etDischargeA.setTextColor(Color.BLACK);
                                    Constant.Discharge_I_Value_set = inputValue * 10;

                                } else {
                                    etDischargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Discharge_I);
                                }
                            } else {
                                showToast(R.string.Wall_Discharge_I);
                            }

                        } else if (Constant.Inverter_sn.contains("EMU")) {
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0.0 && inputValue <= 50.0) {
                                        etDischargeA.setTextColor(Color.BLACK);
                                        Constant.Discharge_I_Value_set = inputValue * 10;

                                    } else {
                                        etDischargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Discharge_I_BP);
                                    }
                                    return;
                                }
                                if (temp.length() - posDot - 1 > 1) {
                                    s.delete(posDot + 2, posDot + 3);
                                }
                                inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 0.0 && inputValue <= 50.0) {
                                    etDischargeA.setTextColor(Color.BLACK);
                                    Constant.Discharge_I_Value_set = inputValue * 10;

                                } else {
                                    etDischargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Discharge_I_BP);
                                }
                            } else {
                                showToast(R.string.Wall_Discharge_I_BP);
                            }

                        } else {
                            if (!temp.isEmpty()) {
                                if (posDot <= 0) {
                                    inputValue = Double.parseDouble(s.toString());
                                    if (inputValue >= 0.0 && inputValue <= 100.0) {
                                        etDischargeA.setTextColor(Color.BLACK);
                                        Constant.Discharge_I_Value_set = inputValue * 10;

                                    } else {
                                        etDischargeA.setTextColor(Color.RED);
                                        showToast(R.string.Wall_Discharge_I_BPS);
                                    }
                                    return;
                                }
                                if (temp.length() - posDot - 1 > 1) {
                                    s.delete(posDot + 2, posDot + 3);
                                }
                                inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 0.0 && inputValue <= 100.0) {
                                    etDischargeA.setTextColor(Color.BLACK);
                                    Constant.Discharge_I_Value_set = inputValue * 10;

                                } else {
                                    etDischargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Discharge_I_BPS);
                                }
                            } else {
                                showToast(R.string.Wall_Discharge_I_BPS);
                            }

                        }
                        break;
                    case R.id.et_discharge_depth:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etDischargeDepth.setText("0" + s.toString());
                            etDischargeDepth.setSelection(2);
                            return;
                        } else if (temp.contains("..")) {
                            etDischargeDepth.setText("");
                            return;
                        }

                        // Depth is parsed as an integer, so text such as "50.5" throws and is
                        // ignored. A value from 10 to 90 is stored as typed, not as its
                        // complement; handleMessage converts it on success.
                        if (!temp.isEmpty()) {
                            int inputValue1 = Integer.parseInt(s.toString());
                            if (inputValue1 >= 10 && inputValue1 <= 90) {
                                etDischargeDepth.setTextColor(Color.BLACK);
                                Constant.Depth_Discharge_Value_set = inputValue1;

                            } else {
                                etDischargeDepth.setTextColor(Color.RED);
                                showToast(R.string.Wall_Depth_Discharge);
                            }
                        }
                        break;
                    case R.id.et_floatcharge_v:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etFloatchargeV.setText("0" + s.toString());
                            etFloatchargeV.setSelection(2);
                            return;
                        } else if (temp.contains("..")) {
                            etFloatchargeV.setText("");
                            return;
                        }
                        posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            if (posDot <= 0) {
                                inputValue = Double.parseDouble(s.toString());
                                // Float voltage uses the same 50.0 to 60.0 range as the charge
                                // voltage.
                                if (inputValue >= 50.0 && inputValue <= 60.0) {
                                    etFloatchargeV.setTextColor(Color.BLACK);
                                    Constant.Float_set_voltage = inputValue * 10;

                                } else {
                                    etFloatchargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_FLOAT_V);
                                }
                                return;
                            }
                            if (temp.length() - posDot - 1 > 1) {
                                s.delete(posDot + 2, posDot + 3);
                            }
                            inputValue = Double.parseDouble(s.toString());
                            if (inputValue >= 50.0 && inputValue <= 60.0) {
                                etFloatchargeV.setTextColor(Color.BLACK);
                                Constant.Float_set_voltage = inputValue * 10;

                            } else {
                                etFloatchargeV.setTextColor(Color.RED);
                                showToast(R.string.Wall_FLOAT_V);
                            }
                        }

                        break;
                    case R.id.et_floatcharge_a:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etFloatchargeA.setText("0" + s.toString());
                            etFloatchargeA.setSelection(2);
                            return;
                        } else if (temp.contains("..")) {
                            etFloatchargeA.setText("");
                            return;
                        }
                        posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            if (posDot <= 0) {
                                inputValue = Double.parseDouble(s.toString());
                                // Float current accepts 0 to 50. An empty field warns at once,
                                // like the current fields above.
                                if (inputValue >= 0.0 && inputValue <= 50.0) {
                                    etFloatchargeA.setTextColor(Color.BLACK);
                                    Constant.Float_set_current = inputValue * 10;

                                } else {
                                    etFloatchargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_FLOAT_I);
                                }
                                return;
                            }
                            if (temp.length() - posDot - 1 > 1) {
                                s.delete(posDot + 2, posDot + 3);
                            }
                            inputValue = Double.parseDouble(s.toString());
                            if (inputValue >= 0.0 && inputValue <= 50.0) {
                                etFloatchargeA.setTextColor(Color.BLACK);
                                Constant.Float_set_current = inputValue * 10;

                            } else {
                                etFloatchargeA.setTextColor(Color.RED);
                                showToast(R.string.Wall_FLOAT_I);
                            }
                        } else {
                            showToast(R.string.Wall_FLOAT_I);
                        }

                        break;
                    case R.id.et_floatcharge_time:
                        temp = s.toString();
                        // Float time is a whole number, so any dot clears the field.
                        if (temp.equals(".")) {
                            etFloatchargeTime.setText("");
                            return;
                        } else if (temp.contains(".")) {
                            etFloatchargeTime.setText("");
                            return;
                        }
                        if (!temp.isEmpty()) {
                            inputTime = Integer.parseInt(s.toString());
                            // Accepted from 0 to 60000 and stored without scaling.
                            if (inputTime >= 0 && inputTime <= 60000) {
                                etFloatchargeTime.setTextColor(Color.BLACK);
                                Constant.Float_set_time = inputTime;

                            } else {
                                etFloatchargeTime.setTextColor(Color.RED);
                                showToast(R.string.Wall_FLOAT_T);
                            }
                        }

                        break;
                    case R.id.et_average_charge_v:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etAveragechargeV.setText("0" + s.toString());
                            etAveragechargeV.setSelection(2);
                            return;
                        } else if (temp.contains("..")) {
                            etAveragechargeV.setText("");
                            return;
                        }
                        posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            if (posDot <= 0) {
                                inputValue = Double.parseDouble(s.toString());
                                if (inputValue >= 50.0 && inputValue <= 60.0) {
                                    etAveragechargeV.setTextColor(Color.BLACK);
                                    Constant.Average_set_voltage = inputValue * 10;

                                } else {
                                    etAveragechargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_AVERAGE_V);
                                }
                                return;
                            }
                            if (temp.length() - posDot - 1 > 1) {
                                s.delete(posDot + 2, posDot + 3);
                            }
                            inputValue = Double.parseDouble(s.toString());
                            if (inputValue >= 50.0 && inputValue <= 60.0) {
                                etAveragechargeV.setTextColor(Color.BLACK);
                                Constant.Average_set_voltage = inputValue * 10;

                            } else {
                                etAveragechargeV.setTextColor(Color.RED);
                                showToast(R.string.Wall_AVERAGE_V);
                            }
                        }


                        break;
                    case R.id.et_average_charge_time:
                        temp = s.toString();
                        // Any dot clears the field, as for the float time.
                        if (temp.equals(".")) {
                            etAveragechargeTime.setText("");
                            return;
                        } else if (temp.contains(".")) {
                            etAveragechargeTime.setText("");
                            return;
                        }
                        if (!temp.isEmpty()) {
                            inputTime = Integer.parseInt(s.toString());
                            // Accepts 0 to 208 and stores the value times 24, so 3 becomes 72 and
                            // the largest, 208, becomes 4992. The init methods divide by 24 again
                            // to show it.
                            if (inputTime >= 0 && inputTime <= 208) {
                                etAveragechargeTime.setTextColor(Color.BLACK);
                                Constant.Average_set_time = inputTime * 24;

                            } else {
                                etAveragechargeTime.setTextColor(Color.RED);
                                showToast(R.string.Wall_AVERAGE_T);
                            }
                        }

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reads every field again instead of using the watcher results. Each parsed field is first
     * checked to hold a number, and a shown field marked red stops the write. Capacity and depth
     * are parsed as integers.
     */
    @Override
    public void onClick(View v) {
        // The discharge-voltage and float fields are checked whatever the layout shows; the
        // average fields only at version 6 and above. Any failure returns before a Constant field
        // is written.
        if (Utils.isInvalid(etBatteryCapacity, true) || Utils.isInvalid(etChargeV, false) || Utils.isInvalid(etChargeA, false)
                || Utils.isInvalid(etDischargeV, false) || Utils.isInvalid(etDischargeA, false) || Utils.isInvalid(etDischargeDepth, true)
                || Utils.isInvalid(etFloatchargeV, false) || Utils.isInvalid(etFloatchargeA, false) || Utils.isInvalid(etFloatchargeTime, true)
                || (Constant.Inverter_fireware_version_code >= 6 && (Utils.isInvalid(etAveragechargeV, false) || Utils.isInvalid(etAveragechargeTime, true)))) {
            showToast(R.string.str_SetFail);
            return;
        }
        Constant.isSetES = true;
        Constant.CapacityValue_set = Integer.parseInt(etBatteryCapacity.getEditableText().toString());
        // Field text goes back to tenths: "56.5" becomes 565.0.
        Constant.Charge_V_Value_set = Double.parseDouble(etChargeV.getEditableText().toString()) * 10;
        Constant.Charge_I_Value_set = Double.parseDouble(etChargeA.getEditableText().toString()) * 10;
        // At version 6 and above every init method hides the discharge-voltage row, so the stored
        // value is resent unchanged.
        if (Constant.Inverter_fireware_version_code >= 6) {
            Constant.Discharge_V_Value_set = Constant.Discharge_V_Value_back;
        } else {
            Constant.Discharge_V_Value_set = Double.parseDouble(etDischargeV.getEditableText().toString()) * 10;
        }

        Constant.Discharge_I_Value_set = Double.parseDouble(etDischargeA.getEditableText().toString()) * 10;

        // With the switch off and the depth row hidden, the depth field is not read. The depth
        // implied by the stored complement is sent instead.
        if (!switchSocProtect.isChecked() && layoutDischargeDepth.getVisibility() != View.VISIBLE) {
            Constant.Depth_Discharge_Value_set = 100 - Constant.Depth_Discharge_Value_back;
        } else {
            Constant.Depth_Discharge_Value_set = Integer.parseInt(etDischargeDepth.getEditableText().toString());
        }

        Constant.Float_set_voltage = Double.parseDouble(etFloatchargeV.getEditableText().toString()) * 10;
        Constant.Float_set_current = Double.parseDouble(etFloatchargeA.getEditableText().toString()) * 10;
        Constant.Float_set_time = Integer.parseInt(etFloatchargeTime.getEditableText().toString());
        Constant.Float_set_battery_model_set = 0;


        // Below version 6 the average fields are neither checked nor read, so Average_set_voltage
        // and Average_set_time keep whatever initDatas or the watchers left there.
        if (Constant.Inverter_fireware_version_code >= 6) {
            Constant.Average_set_voltage = Double.parseDouble(etAveragechargeV.getEditableText().toString()) * 10;
            Constant.Average_set_time = Integer.parseInt(etAveragechargeTime.getEditableText().toString()) * 24;
        }
        // Divides the displayed charge current by capacity. Charge_I_Value_set 600 with capacity
        // 200 gives 600 / 10 / 200 = 0.3, so a confirmation popup opens. Above 0.5, such as 1200
        // with 200 giving 0.6, the warning popup opens instead. A ratio of 0.25 or less sends at
        // once.
        if (Constant.Charge_I_Value_set / 10.0 / Constant.CapacityValue_set > 0.25 && Constant.Charge_I_Value_set / 10.0 / Constant.CapacityValue_set <= 0.5) {
            showPopWindow(1);
        } else if (Constant.Charge_I_Value_set / 10.0 / Constant.CapacityValue_set > 0.5) {
            showPopWindow(2);
        } else {
            // The dialog is kept in MainApplication.progressDialog so handleMessage can close it
            // when setCmd reports back.
            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
            MainApplication.progressDialog.setCancelable(false);
            MainApplication.progressDialog.show();
            setCmd();
        }

    }

    /**
     * 充电电流与电池容量比值过大提示
     */
    private void showPopWindow(final int index) {
        // Builds the warning from reset_layout. With index 1, the confirm button runs the same
        // send as onClick and cancel just closes the popup.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.reset_layout, null);
        final Button btnSetCancel = (Button) view.findViewById(R.id.reset_cancel);
        Button btnSet = (Button) view.findViewById(R.id.reset_set);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtMessage = (TextView) view.findViewById(R.id.message);
        txtTitle.setText(R.string.warning);
        if (index == 1) {
            txtMessage.setText(getResources().getString(R.string.hint_025c));
        } else {
            txtMessage.setText(getResources().getString(R.string.hint_05c));
            // With index 2 the cancel button is hidden, and the confirm handler below only closes
            // the popup, so nothing is sent.
            btnSetCancel.setVisibility(View.GONE);
        }

        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // Dims the activity window to alpha 0.4 while the popup is up. The dismiss listener
        // restores it to 1.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.4f;
        getActivity().getWindow().setAttributes(params);

        // The background drawable, together with focusable and outside-touchable, lets a touch
        // outside the popup dismiss it. That also runs the dismiss listener and undims the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Registered after showAtLocation, but it still fires for every later dismiss, including
        // those made by either button.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        btnSetCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is the value captured when the popup was built, so only the confirmation
                // popup starts the send.
                if (index == 1) {
                    MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                    MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                    MainApplication.progressDialog.setCancelable(false);
                    MainApplication.progressDialog.show();
                    setCmd();
                }
                popupWindow.dismiss();

            }
        });

    }

    Runnable setCmdRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Runs the battery parameter write on a new thread and reports the outcome only through
     * handler. The command is picked from the sn and the version code. "EMU", "BPS" and "ESU" at 6
     * or above use setBatteryParamCmd, "ESU" at 5 uses setBatteryParamCmdVersion05, and lower
     * "ESU" versions use setBatteryParamCmdVersion04.
     */
    private void setCmd() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set on the worker thread before the command runs. It stays true until
                // handleMessage receives the ES_BATTERY_PARAM reply.
                Constant.isSetBattery = true;
                try {
                    if (Constant.Inverter_sn.contains("ESU")) {
                        if (Constant.Inverter_fireware_version_code >= 6) {
                            if (DataCollectUtil.setBatteryParamCmd()) {
                                // The Boolean in obj tells handleMessage whether to promote the
                                // *_set values to *_back and persist them.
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
                            if (Constant.Inverter_fireware_version_code == 5) {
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
                            } else {
                                if (DataCollectUtil.setBatteryParamCmdVersion04()) {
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
                        }

                    } else if (Constant.Inverter_sn.contains("EMU")) {
                        // "EMU" and "BPS" use the same command whatever the version code.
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
                    } else if (Constant.Inverter_sn.contains("BPS")) {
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
                    }

                } catch (Exception e) {
                    // The exception is printed, and no message is posted for it.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread constructing the
     * fragment. handleMessage runs there rather than on the worker threads that post to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply first closes and clears the shared progress dialog opened by onClick,
            // showPopWindow or onCheckedChanged.
            if (MainApplication.progressDialog != null) {
                if (MainApplication.progressDialog.isShowing()) {
                    MainApplication.progressDialog.cancel();
                }
                MainApplication.progressDialog = null;
            }
            switch (msg.what) {
                case ES_BATTERY_PARAM:
                    // Cleared on either outcome, ending the flag set at the start of setCmd's
                    // thread.
                    Constant.isSetBattery = false;
                    Boolean isbtnSuccess = (Boolean) msg.obj;
                    // On success the sent *_set values become the new *_back baseline. They are
                    // also persisted under the keys initDatas reads, so the next reload shows
                    // them.
                    if (isbtnSuccess) {
                        // The battery model index is saved as "0", matching
                        // Float_set_battery_model_back and Float_set_battery_model_set, which this
                        // screen always sets to 0.
                        PropertyUtil.SetValue(getActivity(), "battery_type_index_back_es", "0");
                        Constant.CapacityValue_back = Constant.CapacityValue_set;
                        Constant.Charge_V_Value_back = Constant.Charge_V_Value_set;
                        Constant.Charge_I_Value_back = Constant.Charge_I_Value_set;
                        Constant.Discharge_V_Value_back = Constant.Discharge_V_Value_set;
                        Constant.Discharge_I_Value_back = Constant.Discharge_I_Value_set;
                        // Depth goes back to complement form here and in the saved key below: a
                        // sent depth of 70 is kept as 30.
                        Constant.Depth_Discharge_Value_back = 100 - Constant.Depth_Discharge_Value_set;
                        Constant.Float_set_voltage_back = Constant.Float_set_voltage;
                        Constant.Float_set_current_back = Constant.Float_set_current;
                        Constant.Float_set_time_back = Constant.Float_set_time;
                        Constant.Float_set_battery_model_back = 0;
                        Constant.Average_set_voltage_back = Constant.Average_set_voltage;
                        Constant.Average_set_time_back = Constant.Average_set_time;

                        // Values are saved by string concatenation, so the tenths doubles keep
                        // their decimal form, such as "565.0". initDatas reads those back with
                        // Double.parseDouble.
                        PropertyUtil.SetValue(getActivity(), "BatteryCapcityValueEs", Constant.CapacityValue_set + "");
                        PropertyUtil.SetValue(getActivity(), "LeadchargeVEs", Constant.Charge_V_Value_set + "");
                        PropertyUtil.SetValue(getActivity(), "LeadchargeIEs", Constant.Charge_I_Value_set + "");
                        PropertyUtil.SetValue(getActivity(), "LeadDischargeVEs", Constant.Discharge_V_Value_set + "");
                        PropertyUtil.SetValue(getActivity(), "LeadDischargeIEs", Constant.Discharge_I_Value_set + "");
                        PropertyUtil.SetValue(getActivity(), "LeadDepthdischargeEs", (100 - Constant.Depth_Discharge_Value_set) + "");

                        PropertyUtil.SetValue(getActivity(), "Float_set_voltage_back_Es", Constant.Float_set_voltage + "");
                        PropertyUtil.SetValue(getActivity(), "Float_set_current_back_Es", Constant.Float_set_current + "");
                        PropertyUtil.SetValue(getActivity(), "Float_set_time_back_Es", Constant.Float_set_time + "");
                        PropertyUtil.SetValue(getActivity(), "Average_set_voltage_backe_Es", Constant.Average_set_voltage + "");
                        PropertyUtil.SetValue(getActivity(), "Average_set_time_back_Es", Constant.Average_set_time + "");

                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // Reply to setSocProtect. On success the worker thread has already updated
                // Constant.SocProtectStateFlag, so that flag decides the switch state here.
                case ES_SOC_PROTECT:
                    Boolean isSocProtectSuccess = (Boolean) msg.obj;
                    // On success the switch already shows the requested state, so setChecked with
                    // the same value does not fire onCheckedChanged again.
                    if (isSocProtectSuccess) {
                        if (Constant.SocProtectStateFlag > 0) {
                            // SOC_PROTECT 0 is the on state, so the next initDatas checks the
                            // switch and shows the depth row.
                            Constant.SOC_PROTECT = 0;
                            switchSocProtect.setChecked(true);
                            layoutDischargeDepth.setVisibility(View.VISIBLE);
                        } else {
                            // SOC_PROTECT 1 is the off state read by the init methods. The depth
                            // row stays visible only for an "ESU" sn below version 6.
                            Constant.SOC_PROTECT = 1;
                            switchSocProtect.setChecked(false);

                            if (Constant.Inverter_sn.contains("ESU")) {
                                if (Constant.Inverter_fireware_version_code >= 6) {
                                    layoutDischargeDepth.setVisibility(View.GONE);
                                } else {
                                    layoutDischargeDepth.setVisibility(View.VISIBLE);
                                }
                            } else {
                                layoutDischargeDepth.setVisibility(View.GONE);
                            }
                        }
                        showToast(R.string.str_SetSuccess);
                    } else {
                        // On failure the switch returns to the state in SocProtectStateFlag, which
                        // the worker left unchanged. The listener is detached meanwhile so that
                        // reverting sends no new command.
                        switchSocProtect.setOnCheckedChangeListener(null);
                        if (Constant.SocProtectStateFlag > 0) {
                            switchSocProtect.setChecked(true);
                            layoutDischargeDepth.setVisibility(View.VISIBLE);
                        } else {
                            switchSocProtect.setChecked(false);

                            // Same rule as the success branch, written as one condition: hide the
                            // depth row unless the sn contains "ESU" and the version is below 6.
                            if (!Constant.Inverter_sn.contains("ESU") || Constant.Inverter_fireware_version_code >= 6) {
                                layoutDischargeDepth.setVisibility(View.GONE);
                            } else {
                                layoutDischargeDepth.setVisibility(View.VISIBLE);
                            }

                        }
                        switchSocProtect.setOnCheckedChangeListener(BasicSetting5Fragment.this);
                        showToast(R.string.str_SetFail);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any change of the switch state while this listener is attached opens the progress dialog
        // and sends a command, including a change made by setChecked. handleMessage's
        // ES_SOC_PROTECT case closes the dialog.
        MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
        MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
        MainApplication.progressDialog.setCancelable(false);
        MainApplication.progressDialog.show();
        // switch_socprotect is the only view registered with this listener.
        switch (buttonView.getId()) {
            case R.id.switch_socprotect:
                if (isChecked) {
                    // Checked maps to SOC_PROTECT_VALUE 0 and unchecked to 1, the same convention
                    // as SOC_PROTECT. Both values are set before the worker thread starts.
                    Constant.SOC_PROTECT_VALUE = 0;
                    Constant.SOC_PROTECT_FLAG = true;

                    setSocProtect(true);
                } else {
                    Constant.SOC_PROTECT_VALUE = 1;
                    Constant.SOC_PROTECT_FLAG = false;

                    setSocProtect(false);
                }
                break;
        }
    }

    /**
     * Runs DataCollectUtil.setSocProtect on a new thread. On success it records the new state in
     * Constant.SocProtectStateFlag, 2 for on and 0 for off, and persists "0" or "1" under
     * "SocProtectEs" before posting ES_SOC_PROTECT. On failure nothing is changed, so
     * handleMessage can revert the switch from the old flag.
     */
    private void setSocProtect(final boolean setFlag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setSocProtect()) {
                        if (setFlag) {
                            Constant.SOC_PROTECT_FLAG = true;
                            Constant.SocProtectStateFlag = 2;
                            PropertyUtil.SetValue(getActivity(), "SocProtectEs", "0");
                        } else {
                            Constant.SOC_PROTECT_FLAG = false;
                            Constant.SocProtectStateFlag = 0;
                            PropertyUtil.SetValue(getActivity(), "SocProtectEs", "1");
                        }
                        Message msg = new Message();
                        msg.what = ES_SOC_PROTECT;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = ES_SOC_PROTECT;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // The exception is only logged with Tag, and no message is posted for it.
                    Log.d(Tag, e.toString());
                }
            }
        }).start();
    }
}
