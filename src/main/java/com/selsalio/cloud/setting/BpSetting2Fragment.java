/*
 * Shows and stages the battery-pack charge, discharge and float-charge settings of the cloud
 * inverter, reading and writing shared static fields in Constant. initParams fetches the
 * inverter's stored config over HTTP and copies it into Constant. initDatas fills the edit fields,
 * either from those values or from the battery model just picked, then seeds the Constant ...Set
 * fields from the fetched values. initEvents then either unlocks the fields with text watchers
 * when BatteryTypeSet is 0, or locks them and overwrites the ...Set fields with the chosen model's
 * values, so it must run after initDatas. A pull-to-refresh fetches again and redraws the fields
 * with the reply.
 */
package com.selsalio.cloud.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.Utils;
import com.selsalio.listener.DataReceiveListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BpSetting2Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BpSetting2Fragment extends Fragment implements CompoundButton.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle keys under which newInstance(String, String) stores its two arguments and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Only onRefresh sets this to true, and both reply callbacks clear it. As a result, only a
     * reply to a pull-to-refresh repaints the fields; the fetch started from onViewCreated leaves
     * them as initDatas drew them.
     */
    private boolean redrawOnReply = false;

    private SwitchCompat switchBpBatteryActivated;
    private SwitchCompat switchSocProtect;
    /**
     * Input fields for the charge, discharge and float-charge values. initDatas fills them, and
     * initEvents decides whether they can be edited.
     */
    private EditText etChargeV,etChargeA,etDischargeV,etDischargeA,etDischargeDepth,
            etFloatchargeV,etFloatchargeA,etFloatchargeTime;
    private LinearLayout dischargeDepthLayout;
    private TextView txtHelpChargeA;

    /**
     * Taken from the hosting BpCloudSettingActivity in initDatas. initEvents also walks this list,
     * so initDatas must have set it first.
     */
    private List<BatteryModel> batteryModels;


    public BpSetting2Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BpSetting2Fragment.
     */
    public static BpSetting2Fragment newInstance() {
        BpSetting2Fragment fragment = new BpSetting2Fragment();
        return fragment;
    }
    /**
     * Packs both strings into the arguments bundle. The no-argument newInstance sets no arguments,
     * so onCreate then leaves mParam1 and mParam2 null.
     */
    public static BpSetting2Fragment newInstance(String param1, String param2) {
        BpSetting2Fragment fragment = new BpSetting2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bp_setting2, container, false);
    }

    /**
     * Views are looked up first because every later step touches them. The fetch is started next,
     * but the fields are filled from the current Constant values without waiting for its reply.
     * Locking and listeners come after the fill, and cursors are placed last, at the end of the
     * loaded text.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setRefreshing(true);
        initViews(view);
        initParams();
        initDatas();
        initEvents();
        setEditTextFocusEnd();
        // This hides the spinner while the fetch started by initParams may still be pending. Its
        // callbacks hide it again once the reply arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Must run after the fields are filled, because each cursor is placed at the current text
     * length; for example, after the text 53.5 the cursor sits at position 4.
     */
    private void setEditTextFocusEnd() {
        // 移动光标使其处于文本末端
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
    public void onResume() {
        super.onResume();
    }

    /**
     * When the fragment is shown again, the fields and their locking are rebuilt from the current
     * Constant state, which picks up a battery chosen in CloudBatteryListActivity in the meantime.
     * No new fetch is made here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            initDatas();
            initEvents();
        }
    }

    /**
     * Starts an asynchronous fetch of the stored config for Constant.Inverter_sn_cloud and shows
     * the spinner until one of the callbacks ends it.
     */
    private void initParams(){
        swipeRefreshLayout.setRefreshing(true);
        SelsalioAPIs.getDeviceParamTest("http://203.0.113.10/Mobile/GetConfigParamForRemoteV2?InverterSN=" + Constant.Inverter_sn_cloud, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                // An empty reply skips parsing and leaves Constant as it was, but it still runs
                // the redraw check and ends the refresh.
                if (!result.equals("")) {
                    try {
                        // Every key is read before any Constant field is written. If any key is
                        // missing or has the wrong type, the JSONException is thrown before the
                        // first write, so Constant stays wholly unchanged rather than half
                        // updated.
                        JSONObject jo = new JSONObject(result);
                        String sn = jo.getString("InverterSN");
                        String country = jo.getString("SaftyCountryName");
                        int countryIndex = jo.getInt("SaftyCountry1");
                        int batteryType = jo.getInt("BatteryType1");
                        int capacity = jo.getInt("BatteryCapacity1");
                        int dischargeMode = jo.getInt("DischargeMode1");
                        int activate = jo.getInt("ActivateBattery1");
                        double chargeV = jo.getDouble("ChargeVoltage1");
                        double chargeA = jo.getDouble("ChargeCurrent1");
                        double dischargeV = jo.getDouble("DischargeVoltage1");
                        double dischargeA = jo.getDouble("DischargeCurrent1");
                        int depth = jo.getInt("DischargeDepth1");
                        int socProtect = jo.getInt("SOCProtect1");
                        double floatV = jo.getDouble("FloatingVoltage1");
                        double floatA = jo.getDouble("FloatingCurrent1");
                        int floatTime = jo.getInt("FloatingTime1");
                        double balanceV = jo.getDouble("AverageVoltage1");
                        int balanceTime = jo.getInt("AverageTime1");
                        String lastModify = jo.getString("LastModifyDate");
                        // The serial number from the reply replaces the one used to build the
                        // request URL, so later fetches use the reply's value.
                        Constant.Inverter_sn_cloud = sn;
                        Constant.SaftyCountry = country;
                        Constant.SaftyCountry_Index = countryIndex;
                        Constant.BatteryType = batteryType;
                        Constant.BatteryCapicity = capacity;
                        Constant.BatteryDischargeMode = dischargeMode;
                        Constant.BatteryActivate = activate;
                        Constant.ChargeVoltage = chargeV;
                        Constant.ChargeCurrent = chargeA;
                        Constant.DischargeVoltage = dischargeV;
                        Constant.DischargeCurrent = dischargeA;
                        Constant.DischargeDepth = depth;
                        Constant.SOCProtect = socProtect;
                        Constant.FloatingVoltage = floatV;
                        Constant.FloatingCurrent = floatA;
                        Constant.FloatingTime = floatTime;
                        Constant.BalanceChargeVoltage = balanceV;
                        Constant.BalanceChargeTime = balanceTime;
                        Constant.LastModifyDate = lastModify;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only a pull-to-refresh redraws the page with the reply.
                if (redrawOnReply && getView() != null) {
                    initDatas();
                }
                // Cleared on every reply, including empty and unparseable ones, so a later fetch
                // not started by a pull-to-refresh does not redraw.
                redrawOnReply = false;
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(String erro) {
                // A failed fetch leaves all Constant fields and the shown text as they were.
                redrawOnReply = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Fills the fields, decides which optional rows show, then stages the fetched values in the
     * ...Set fields. The host activity must be a BpCloudSettingActivity, or the cast below throws
     * ClassCastException.
     */
    private void initDatas(){
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setRefreshing(true);
        BpCloudSettingActivity activity = (BpCloudSettingActivity) getActivity();
        batteryModels = activity.getBatteryModels();

        // Only 15 checks the switch and only 0 clears it; any other value leaves the switch as it
        // was. If an earlier initEvents already registered the listener, setChecked fires
        // onCheckedChanged, but the copy at the end of this method overwrites BatteryActivateSet
        // anyway.
        if(Constant.BatteryActivate == 15){
            switchBpBatteryActivated.setChecked(true);
        }else if(Constant.BatteryActivate == 0){
            switchBpBatteryActivated.setChecked(false);
        }
        // CloudBatteryListActivity raises isSetCloudBattery when the user picks a battery. This
        // branch shows the picked battery's values once and then clears the flag, so later calls
        // fall back to the fetched values.
        if(Constant.isSetCloudBattery){
            // Type 0 shows both optional rows and the fetched Constant values instead of a model's
            // values.
            if(Constant.BatteryTypeSet == 0){
                layoutDischargeV.setVisibility(View.VISIBLE);
                layoutFloatchargeParam.setVisibility(View.VISIBLE);
                etChargeV.setText(String.valueOf(Constant.ChargeVoltage));
                etChargeA.setText(String.valueOf(Constant.ChargeCurrent));
                etDischargeV.setText(String.valueOf(Constant.DischargeVoltage));
                etDischargeA.setText(String.valueOf(Constant.DischargeCurrent));
                etDischargeDepth.setText(String.valueOf(Constant.DischargeDepth));
                etFloatchargeV.setText(String.valueOf(Constant.FloatingVoltage));
                etFloatchargeA.setText(String.valueOf(Constant.FloatingCurrent));
                etFloatchargeTime.setText(String.valueOf(Constant.FloatingTime));

            }else if(Constant.BatteryTypeSet != 0){
                // Looks for the model whose set-index equals the chosen type. The loop does not
                // stop at a match, so if several models share the index, the last one's values are
                // shown. If none matches, the fields and rows keep what they had.
                for (int i = 0; i < batteryModels.size(); i++) {
                    int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
                    if(batterySetIndexValue == Constant.BatteryTypeSet){
                        // Model type 1 shows the discharge-voltage row and hides the float-charge
                        // rows. Any other type does the reverse and leaves the text of
                        // etDischargeV untouched.
                        if(batteryModels.get(i).getBatterytype() == 1){
                            layoutDischargeV.setVisibility(View.VISIBLE);
                            layoutFloatchargeParam.setVisibility(View.GONE);
                            // Model values are strings and are shown exactly as stored, so a value
                            // such as "NA" appears verbatim.
                            etChargeV.setText(batteryModels.get(i).getChargeVoltage());
                            etChargeA.setText(batteryModels.get(i).getChargeCurrent());
                            etDischargeV.setText(batteryModels.get(i).getDisChargeVoltage());
                            etDischargeA.setText(batteryModels.get(i).getDisChargeCurrent());
                            etDischargeDepth.setText(batteryModels.get(i).getDisChargeDepth());
                        }else{
                            layoutDischargeV.setVisibility(View.GONE);
                            layoutFloatchargeParam.setVisibility(View.VISIBLE);
                            etChargeV.setText(batteryModels.get(i).getChargeVoltage());
                            etChargeA.setText(batteryModels.get(i).getChargeCurrent());
                            etDischargeA.setText(batteryModels.get(i).getDisChargeCurrent());
                            etDischargeDepth.setText(batteryModels.get(i).getDisChargeDepth());
                            etFloatchargeV.setText(batteryModels.get(i).getFloatingVoltage());
                            etFloatchargeA.setText(batteryModels.get(i).getFloatingCurrent());
                            etFloatchargeTime.setText(batteryModels.get(i).getFloatingTime());
                        }
                    }
                }
            }
            Constant.isSetCloudBattery = false;
        }else{
            // Without a fresh pick, the matching model only decides which rows show, and the text
            // always comes from the fetched Constant values. For example, a matching model of type
            // 2 hides the discharge-voltage row and shows the float-charge rows, while a type
            // other than 1 or 2 shows both.
            for (int i = 0; i < batteryModels.size(); i++) {
                int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
                if(batterySetIndexValue == Constant.BatteryTypeSet){
                    if(batteryModels.get(i).getBatterytype() == 1){
                        layoutDischargeV.setVisibility(View.VISIBLE);
                        layoutFloatchargeParam.setVisibility(View.GONE);
                    }else if(batteryModels.get(i).getBatterytype() == 2){
                        layoutDischargeV.setVisibility(View.GONE);
                        layoutFloatchargeParam.setVisibility(View.VISIBLE);
                    }else{
                        layoutDischargeV.setVisibility(View.VISIBLE);
                        layoutFloatchargeParam.setVisibility(View.VISIBLE);
                    }
                }
            }
            etChargeV.setText(String.valueOf(Constant.ChargeVoltage));
            etChargeA.setText(String.valueOf(Constant.ChargeCurrent));
            etDischargeV.setText(String.valueOf(Constant.DischargeVoltage));
            etDischargeA.setText(String.valueOf(Constant.DischargeCurrent));
            etDischargeDepth.setText(String.valueOf(Constant.DischargeDepth));
            etFloatchargeV.setText(String.valueOf(Constant.FloatingVoltage));
            etFloatchargeA.setText(String.valueOf(Constant.FloatingCurrent));
            etFloatchargeTime.setText(String.valueOf(Constant.FloatingTime));
        }
        // Seeds the staged values from the fetched ones. For a non-zero BatteryTypeSet, initEvents
        // then overwrites most of them with the chosen model's values, so it has to run after this
        // method.
        Constant.BatteryActivateSet = Constant.BatteryActivate;
        Constant.ChargeVoltageSet = Constant.ChargeVoltage;
        Constant.ChargeCurrentSet = Constant.ChargeCurrent;
        Constant.DischargeVoltageSet = Constant.DischargeVoltage;
        Constant.DischargeCurrentSet = Constant.DischargeCurrent;
        Constant.DischargeDepthSet = Constant.DischargeDepth;
        Constant.FloatingVoltageSet = Constant.FloatingVoltage;
        Constant.FloatingCurrentSet = Constant.FloatingCurrent;
        Constant.FloatingTimeSet = Constant.FloatingTime;
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initEvents(){
        // The fragment listens to both switches and to pull-to-refresh. onCheckedChanged acts only
        // on the activation switch, so changes to the SOC-protect switch arrive there but alter
        // nothing.
        swipeRefreshLayout.setOnRefreshListener(this);
        switchBpBatteryActivated.setOnCheckedChangeListener(this);
        switchSocProtect.setOnCheckedChangeListener(this);
        // Type 0 makes every field editable with the boxed background and attaches a watcher to
        // each one. Any other type locks the fields and stages the model's values instead.
        if(Constant.BatteryTypeSet == 0){
            etChargeV.setBackgroundResource(R.drawable.bg_edittext);
            etChargeA.setBackgroundResource(R.drawable.bg_edittext);
            etDischargeV.setBackgroundResource(R.drawable.bg_edittext);
            etDischargeA.setBackgroundResource(R.drawable.bg_edittext);
            etDischargeDepth.setBackgroundResource(R.drawable.bg_edittext);
            etFloatchargeV.setBackgroundResource(R.drawable.bg_edittext);
            etFloatchargeA.setBackgroundResource(R.drawable.bg_edittext);
            etFloatchargeTime.setBackgroundResource(R.drawable.bg_edittext);
            etChargeV.setFocusable(true);
            etChargeV.setFocusableInTouchMode(true);
            // Each watcher is given the activity, the field it watches and that field's view id.
            Utils.setTextWatcher(etChargeV, new CloudEditTextWacherLinsterBp(getActivity(),etChargeV,R.id.et_charge_v));
            etChargeA.setFocusable(true);
            etChargeA.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etChargeA, new CloudEditTextWacherLinsterBp(getActivity(),etChargeA,R.id.et_charge_a));
            etDischargeV.setFocusable(true);
            etDischargeV.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etDischargeV, new CloudEditTextWacherLinsterBp(getActivity(),etDischargeV,R.id.et_discharge_v));
            etDischargeA.setFocusable(true);
            etDischargeA.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etDischargeA, new CloudEditTextWacherLinsterBp(getActivity(),etDischargeA,R.id.et_discharge_a));
            etDischargeDepth.setFocusable(true);
            etDischargeDepth.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etDischargeDepth, new CloudEditTextWacherLinsterBp(getActivity(),etDischargeDepth,R.id.et_discharge_depth));
            etFloatchargeV.setFocusable(true);
            etFloatchargeV.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etFloatchargeV, new CloudEditTextWacherLinsterBp(getActivity(),etFloatchargeV,R.id.et_floatcharge_v));
            etFloatchargeA.setFocusable(true);
            etFloatchargeA.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etFloatchargeA, new CloudEditTextWacherLinsterBp(getActivity(),etFloatchargeA,R.id.et_floatcharge_a));
            etFloatchargeTime.setFocusable(true);
            etFloatchargeTime.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etFloatchargeTime, new CloudEditTextWacherLinsterBp(getActivity(),etFloatchargeTime,R.id.et_floatcharge_time));
        }else if(Constant.BatteryTypeSet != 0){
            // Stages the values of the model whose set-index matches; as in initDatas, the last
            // match wins. Every value other than "NA" goes through parseDouble or parseInt, so an
            // empty or non-numeric model string throws NumberFormatException here.
            for (int i = 0; i < batteryModels.size(); i++) {
                int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
                if(batterySetIndexValue == Constant.BatteryTypeSet){
                    Constant.ChargeVoltageSet = Double.parseDouble(batteryModels.get(i).getChargeVoltage());
                    Constant.ChargeCurrentSet = Double.parseDouble(batteryModels.get(i).getChargeCurrent());
                    if(!batteryModels.get(i).getDisChargeVoltage().equals("NA")){
                        Constant.DischargeVoltageSet = Double.parseDouble(batteryModels.get(i).getDisChargeVoltage());
                    }else{
                        // A discharge voltage given as "NA" is staged as 40.
                        Constant.DischargeVoltageSet = 40;
                    }
                    Constant.DischargeCurrentSet = Double.parseDouble(batteryModels.get(i).getDisChargeCurrent());
                    Constant.DischargeDepthSet = Integer.parseInt(batteryModels.get(i).getDisChargeDepth());
                    if(!batteryModels.get(i).getFloatingVoltage().equals("NA")){
                        Constant.FloatingVoltageSet = Double.parseDouble(batteryModels.get(i).getFloatingVoltage());
                    }else{
                        // A float voltage given as "NA" takes the model's charge voltage instead;
                        // for example, a charge voltage of "56.4" stages a float voltage of 56.4.
                        Constant.FloatingVoltageSet = Double.parseDouble(batteryModels.get(i).getChargeVoltage());
                    }
                    // A float current or float time given as "NA" keeps the value that initDatas
                    // seeded from the fetched config.
                    if(!batteryModels.get(i).getFloatingCurrent().equals("NA")){
                        Constant.FloatingCurrentSet = Double.parseDouble(batteryModels.get(i).getFloatingCurrent());
                    }
                    if(!batteryModels.get(i).getFloatingTime().equals("NA")){
                        Constant.FloatingTimeSet = Integer.parseInt(batteryModels.get(i).getFloatingTime());
                    }
                }
            }
            // Locked fields get a plain white background and cannot take focus, so the shown model
            // values cannot be edited.
            etChargeV.setBackgroundResource(R.color.white);
            etChargeA.setBackgroundResource(R.color.white);
            etDischargeV.setBackgroundResource(R.color.white);
            etDischargeA.setBackgroundResource(R.color.white);
            etDischargeDepth.setBackgroundResource(R.color.white);
            etFloatchargeV.setBackgroundResource(R.color.white);
            etFloatchargeA.setBackgroundResource(R.color.white);
            etFloatchargeTime.setBackgroundResource(R.color.white);
            etChargeV.setFocusable(false);
            etChargeV.setFocusableInTouchMode(false);
            etChargeA.setFocusable(false);
            etChargeA.setFocusableInTouchMode(false);
            etDischargeV.setFocusable(false);
            etDischargeV.setFocusableInTouchMode(false);
            etDischargeA.setFocusable(false);
            etDischargeA.setFocusableInTouchMode(false);
            etDischargeDepth.setFocusable(false);
            etDischargeDepth.setFocusableInTouchMode(false);
            etFloatchargeV.setFocusable(false);
            etFloatchargeV.setFocusableInTouchMode(false);
            etFloatchargeA.setFocusable(false);
            etFloatchargeA.setFocusableInTouchMode(false);
            etFloatchargeTime.setFocusable(false);
            etFloatchargeTime.setFocusableInTouchMode(false);
        }
    }

    /**
     * Looks up every view and hides the average-charge, SOC-protect, capacity and button rows. No
     * code in this class shows those rows again.
     */
    private void initViews(View view){
        switchBpBatteryActivated = (SwitchCompat) view.findViewById(R.id.switch_bp_battery_activated);
        switchSocProtect = (SwitchCompat) view.findViewById(R.id.switch_socprotect);
        etChargeV = (EditText) view.findViewById(R.id.et_charge_v);
        etChargeA = (EditText) view.findViewById(R.id.et_charge_a);
        etDischargeV = (EditText) view.findViewById(R.id.et_discharge_v);
        etDischargeA = (EditText) view.findViewById(R.id.et_discharge_a);
        dischargeDepthLayout = (LinearLayout) view.findViewById(R.id.discharge_depth_layout);
        etDischargeDepth = (EditText) view.findViewById(R.id.et_discharge_depth);
        etFloatchargeV = (EditText) view.findViewById(R.id.et_floatcharge_v);
        etFloatchargeA = (EditText) view.findViewById(R.id.et_floatcharge_a);
        etFloatchargeTime = (EditText) view.findViewById(R.id.et_floatcharge_time);

        layoutAverageParam = (LinearLayout) view.findViewById(R.id.average_param_layout);
        layoutAverageParam.setVisibility(View.GONE);
        layoutSocProtect = (LinearLayout) view.findViewById(R.id.soc_protect__layout);
        layoutSocProtect.setVisibility(View.GONE);
        layoutBatteryCapacity = (LinearLayout) view.findViewById(R.id.battery_capacity_layout);
        layoutBatteryCapacity.setVisibility(View.GONE);
        layoutBtnSetting = (RelativeLayout) view.findViewById(R.id.btn_setting_layout);
        layoutBtnSetting.setVisibility(View.GONE);

        layoutDischargeV = (LinearLayout) view.findViewById(R.id.discharge_v_layout);
        layoutFloatchargeParam = (LinearLayout) view.findViewById(R.id.floatcharge_param_layout);
        txtHelpChargeA = (TextView) view.findViewById(R.id.txt_help_charge_a);
        // The charge-current help text is replaced with the battery-pack version.
        txtHelpChargeA.setText(getResources().getString(R.string.help_bp_charge_a));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the activation switch is handled: checked stages 15 and unchecked stages 0, the
        // same two values initDatas reads from BatteryActivate.
        switch (buttonView.getId()){
            case R.id.switch_bp_battery_activated:
                if(isChecked){
                    Constant.BatteryActivateSet = 15;
                }else{
                    Constant.BatteryActivateSet = 0;
                }
                break;
        }
    }

    /**
     * Row containers found in initViews. initDatas shows or hides the discharge-voltage and
     * float-charge rows according to the battery type.
     */
    private LinearLayout layoutAverageParam;
    private LinearLayout layoutSocProtect;
    private LinearLayout layoutBatteryCapacity;
    private RelativeLayout layoutBtnSetting;
    private LinearLayout layoutDischargeV;
    private LinearLayout layoutFloatchargeParam;


    @Override
    public void onRefresh() {
        redrawOnReply = true;
        initParams();
    }
}
