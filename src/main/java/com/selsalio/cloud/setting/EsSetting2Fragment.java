/*
 * Renders and edits the cloud-side settings of one inverter: feeding to grid with a power limit,
 * shadow scan, backup and off-grid output, battery activation, and battery charge, discharge,
 * float and average-charge parameters. onViewCreated binds the widgets, attaches listeners, starts
 * an asynchronous request whose JSON reply is written into static Constant fields, and 100 ms
 * later initDatas copies Constant into the widgets. Constant is the shared state: plain fields
 * hold the device's read values, and the matching ...Set fields hold pending values that
 * onCheckedChanged rewrites as switches flip. initViews must run before initEvens and initDatas,
 * which dereference the bound view fields without null checks.
 */
package com.selsalio.cloud.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * One fragment is both the pull-to-refresh listener and the single checked-change listener for all
 * six switches; onCheckedChanged tells them apart by view id.
 */
public class EsSetting2Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "EsSetting2Fragment";
    /**
     * Handler() with no Looper binds to the thread that constructs the fragment; it only carries
     * the delayed initDatas call, and onDestroy clears its queue.
     */
    private Handler handlerPost = new Handler();

    /**
     * Filled in onCreate from the bundle that the two-argument newInstance stores; they stay null
     * when the no-argument factory is used.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Refetched from the host activity on every initEvens and initDatas call; entries are matched
     * to the selected battery by comparing getBatterySetIndexValue() with Constant.BatteryTypeSet.
     */
    private List<BatteryModel> batteryModels;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * These widgets are hidden for serial numbers routed to initDatasBps. backflow_limit_layout
     * and layoutBackflowLimit are both bound to R.id.backflow_limit_layout, so they point to the
     * same view and any visibility change through one shows through the other.
     */
    private LinearLayout backflow_limit_layout, ll_overload_clearance_time, et_backflow_limit_layout;
    private TextView tv_Backflow_prevention1, tv_help_backflow_limit;

    //反逆流控制
    private LinearLayout layoutPF, layoutSwitchBackflowLimit, layoutBackflowLimit;
    /**
     * Checked maps to FeedingToGridSet 1 and shows the limit entry row; unchecked maps to 0 and
     * hides it.
     */
    private SwitchCompat switchBackflowLimit;
    /**
     * Shows Constant.GridPowerLimit as text; its watcher is the Bp variant for every model.
     */
    private EditText etBackflowLimit;
    /**
     * Only made GONE, in initDatasBps; no click handler is attached in this class.
     */
    private Button btnBackflowLimit;

    //阴影扫描
    private LinearLayout layoutSwitchShadowScan;
    /**
     * Checked maps to ShadowScanSet 1, unchecked to 0; its row is hidden for BPS serials.
     */
    private SwitchCompat switchShadowscan;
    //EPS控制
    private SwitchCompat switchBackup;
    private SwitchCompat switchOffgridOut;
    //唤醒电池
    private SwitchCompat switchBatteryActivated;
    //电池参数设置
    private EditText etChargeV, etChargeA, etDischargeV, etDischargeA, etDischargeDepth;
    /**
     * Inverted mapping: checked means SOCProtectSet 0, unchecked means 1, and the discharge depth
     * row is visible only while checked.
     */
    private SwitchCompat switchSocProtect;
    /**
     * layoutBatteryCapacity is hidden in initViews; the other three rows are shown or hidden per
     * battery model type in the initDatas variants.
     */
    private LinearLayout layoutBatteryCapacity, layoutDischargeDepth, layoutDischargeV, layoutFloatchargeParam, layoutAverageParam;
    /**
     * Hidden at bind time, so this fragment shows no settings button of its own.
     */
    private RelativeLayout layoutBtnSetting;
    private Button btnSetting;
    private EditText etFloatchargeV, etFloatchargeA, etFloatchargeTime, etAverageChargeV, etAverageChargeTime;
    private TextView txtAveragechargeTime;

    /**
     * Both rows are bound only to be hidden in initViews.
     */
    private LinearLayout layoutSwitchGridQualitityCheck,layoutSwitchLowSensitivityCheck;
    /**
     * Set to true once a config reply arrives, even when it is empty or fails to parse; the
     * failure callback never sets it.
     */
    private boolean isInit = false;


    /**
     * The framework recreates fragments through this public no-argument constructor, so it has to
     * stay and stay empty.
     */
    public EsSetting2Fragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments bundle, so getArguments() is null in onCreate and mParam1 and mParam2 stay
     * null.
     */
    public static EsSetting2Fragment newInstance() {
        EsSetting2Fragment fragment = new EsSetting2Fragment();
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EsSetting2Fragment.
     */
    public static EsSetting2Fragment newInstance(String param1, String param2) {
        EsSetting2Fragment fragment = new EsSetting2Fragment();
        // Values go into the arguments bundle rather than fields so they are restored when the
        // framework recreates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads arguments only when a bundle was attached; the no-argument factory skips this
        // block.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself; passing true would add it twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_es_setting2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Spinner is shown while binding and cleared again at the end of this method, before the
        // delayed load has run.
        swipeRefreshLayout = view.findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setRefreshing(true);
        // Order matters: initViews fills the view fields that initEvens dereferences, and
        // initEvens registers switch listeners before initDatas calls setChecked, so those
        // programmatic changes also pass through onCheckedChanged.
        initViews(view);
        initEvens();
        // Asynchronous: only starts the request; Constant is updated later, inside the callback.
        initParams();

        // initDatas runs on the handler's thread after this method returns, and it renders
        // whatever Constant holds at that moment, whether or not the initParams reply has come in.
        handlerPost.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDatas();
            }
        }, 100);
        // Runs before the posted initDatas fills the fields, so it moves the caret to the end of
        // whatever text the fields hold at this point.
        setEditTextFocusEnd();
        // Turning it off here ends the spinner started above; initDatas later starts and stops it
        // again on its own.
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * setSelection(length) puts the caret after the last character of each battery field; for text
     * "53.5" that is index 4, so typing appends instead of inserting at the start.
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
        etAverageChargeV.setSelection(etAverageChargeV.getText().length());
        etAverageChargeTime.setSelection(etAverageChargeTime.getText().length());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initDatas();
            initEvens();
        }
    }

    /**
     * Fetches the config for Constant.Inverter_sn_cloud, passed as the InverterSN query parameter,
     * and copies the reply into the read-value fields of Constant; it touches no views, so it may
     * run before or after initDatas.
     */
    private void initParams() {
        String url = "http://203.0.113.10/Mobile/GetConfigParamForRemoteV2?InverterSN=" + Constant.Inverter_sn_cloud;
        SelsalioAPIs.getDeviceParamTest(url, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                // An empty reply skips parsing and leaves every Constant value as it was.
                if (!result.equals("")) {
                    // Keys are read one after another; the first missing key or wrong-typed value
                    // throws JSONException, so fields assigned before it keep the new values and
                    // all later fields keep their old ones.
                    try {
                        JSONObject jo = new JSONObject(result);
                        // The serial number is overwritten with the one the server returns, and
                        // initDatas uses that value to pick the BPS or ESU/EMU layout.
                        Constant.Inverter_sn_cloud = jo.getString("InverterSN");
                        Constant.SaftyCountry = jo.getString("SaftyCountryName");
                        Constant.SaftyCountryName = jo.getString("MobileSaftyCountryName");

                        Constant.SaftyCountry_Index = jo.getInt("SaftyCountry1");
                        Constant.BatteryType = jo.getInt("BatteryType1");
                        Constant.BatteryCapicity = jo.getInt("BatteryCapacity1");
                        Constant.WorkMode = jo.getInt("WorkMode1");
                        // Times are joined from separate hour and minute strings with no zero
                        // padding; for example, hour "8" and minute "5" give "8:5".
                        Constant.ChargeTimeFrom = jo.getString("ChargeBeginHour1") + ":" + jo.getString("ChargeBeginMinute1");
                        Constant.ChargeTimeTo = jo.getString("ChargeEndHour1") + ":" + jo.getString("ChargeEndMinute1");
                        Constant.ChargePowerLimit = jo.getInt("ChargePowerLimit1");
                        Constant.DischargeTimeFrom = jo.getString("DischargeBeginHour1") + ":" + jo.getString("DischargeBeginMinute1");
                        Constant.DischargeTimeTo = jo.getString("DischargeEndHour1") + ":" + jo.getString("DischargeEndMinute1");
                        Constant.DischargePowerLimit = jo.getInt("DischargePowerLimit1");
                        Constant.FeedingToGrid = jo.getInt("FeedingToGrid1");
                        Constant.GridPowerLimit = jo.getInt("GridPowerLimit1");
                        Constant.ShadowScan = jo.getInt("ShadowScan1");

                        // The battery values read here are the defaults that both initDatas
                        // variants show whenever no model preset applies.
                        Constant.Backup = jo.getInt("BackUpFunction1");
                        Constant.OffGridOutput = jo.getInt("OffGridOutput1");
                        Constant.BatteryActivate = jo.getInt("ActivateBattery1");
                        Constant.ChargeVoltage = jo.getDouble("ChargeVoltage1");
                        Constant.ChargeCurrent = jo.getDouble("ChargeCurrent1");
                        Constant.DischargeVoltage = jo.getDouble("DischargeVoltage1");
                        Constant.DischargeCurrent = jo.getDouble("DischargeCurrent1");
                        Constant.DischargeDepth = jo.getInt("DischargeDepth1");
                        Constant.SOCProtect = jo.getInt("SOCProtect1");
                        Constant.FloatingVoltage = jo.getDouble("FloatingVoltage1");
                        Constant.FloatingCurrent = jo.getDouble("FloatingCurrent1");
                        Constant.FloatingTime = jo.getInt("FloatingTime1");
                        Constant.BalanceChargeVoltage = jo.getDouble("AverageVoltage1");
                        Constant.BalanceChargeTime = jo.getInt("AverageTime1");
                        Constant.LastModifyDate = jo.getString("LastModifyDate");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after both the empty-reply and the parse-failure paths.
                isInit = true;
            }

            // On failure nothing changes: Constant keeps its previous values, isInit stays as it
            // was, and no message is shown.
            @Override
            public void onFailed(String error) {
            }
        });
    }

    /**
     * Precondition: the fragment is attached and hosted by EsCloudSettingActivity; the cast throws
     * ClassCastException for any other host, and getActivity() is null once detached.
     */
    private void initEvens() {
        EsCloudSettingActivity activity = (EsCloudSettingActivity) getActivity();
        batteryModels = activity.getBatteryModels();
        swipeRefreshLayout.setOnRefreshListener(this);
        switchBackflowLimit.setOnCheckedChangeListener(this);
        // The grid power limit field gets the Bp watcher on every path, while the battery fields
        // get the Es watcher only in the editable branch below.
        Utils.setTextWatcher(etBackflowLimit, new CloudEditTextWacherLinsterBp(getActivity(), etBackflowLimit, R.id.et_backflow_limit));
        switchShadowscan.setOnCheckedChangeListener(this);
        switchBackup.setOnCheckedChangeListener(this);
        switchOffgridOut.setOnCheckedChangeListener(this);
        switchBatteryActivated.setOnCheckedChangeListener(this);
        switchSocProtect.setOnCheckedChangeListener(this);
        // A BatteryTypeSet of 0 makes all ten battery fields editable, with the bordered
        // background and text watchers. Any other value copies the matching model's presets into
        // the ...Set fields and locks the fields with a white background and no focus.
        if (Constant.BatteryTypeSet == 0) {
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
            // Only this field uses setFocusable(true); the others use setEnabled(true).
            etChargeV.setFocusable(true);
            etChargeV.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etChargeV, new CloudEditTextWacherLinsterEs(getActivity(), etChargeV, R.id.et_charge_v));

            // setFocusableInTouchMode(true) also makes the view focusable, which undoes the
            // setFocusable(false) applied by the locked branch on an earlier call.
            etChargeA.setEnabled(true);
            etChargeA.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etChargeA, new CloudEditTextWacherLinsterEs(getActivity(), etChargeA, R.id.et_charge_a));

            etDischargeV.setEnabled(true);
            etDischargeV.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etDischargeV, new CloudEditTextWacherLinsterEs(getActivity(), etDischargeV, R.id.et_discharge_v));


            etDischargeA.setEnabled(true);
            etDischargeA.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etDischargeA, new CloudEditTextWacherLinsterEs(getActivity(), etDischargeA, R.id.et_discharge_a));


            etDischargeDepth.setEnabled(true);
            etDischargeDepth.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etDischargeDepth, new CloudEditTextWacherLinsterEs(getActivity(), etDischargeDepth, R.id.et_discharge_depth));


            etFloatchargeV.setEnabled(true);
            etFloatchargeV.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etFloatchargeV, new CloudEditTextWacherLinsterEs(getActivity(), etFloatchargeV, R.id.et_floatcharge_v));


            etFloatchargeA.setEnabled(true);
            etFloatchargeA.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etFloatchargeA, new CloudEditTextWacherLinsterEs(getActivity(), etFloatchargeA, R.id.et_floatcharge_a));


            etFloatchargeTime.setEnabled(true);
            etFloatchargeTime.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etFloatchargeTime, new CloudEditTextWacherLinsterEs(getActivity(), etFloatchargeTime, R.id.et_floatcharge_time));


            etAverageChargeV.setEnabled(true);
            etAverageChargeV.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etAverageChargeV, new CloudEditTextWacherLinsterEs(getActivity(), etAverageChargeV, R.id.et_average_charge_v));


            etAverageChargeTime.setEnabled(true);
            etAverageChargeTime.setFocusableInTouchMode(true);
            Utils.setTextWatcher(etAverageChargeTime, new CloudEditTextWacherLinsterEs(getActivity(), etAverageChargeTime, R.id.et_average_charge_time));
        } else {
            if (Constant.BatteryTypeSet != 0) {
                // Scans every model, and each one whose index value equals BatteryTypeSet
                // overwrites the ...Set values, so if two models share an index the last one wins.
                for (int i = 0; i < batteryModels.size(); i++) {
                    int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
                    if (batterySetIndexValue == Constant.BatteryTypeSet) {
                        Constant.ChargeVoltageSet = Double.parseDouble(batteryModels.get(i).getChargeVoltage());
                        Constant.ChargeCurrentSet = Double.parseDouble(batteryModels.get(i).getChargeCurrent());
                        // Preset strings other than "NA" must be numeric text, because parseDouble
                        // and parseInt throw NumberFormatException otherwise. An "NA" discharge
                        // voltage falls back to 40.
                        if (!batteryModels.get(i).getDisChargeVoltage().equals("NA"))
                            Constant.DischargeVoltageSet = Double.parseDouble(batteryModels.get(i).getDisChargeVoltage());
                        else Constant.DischargeVoltageSet = 40;
                        Constant.DischargeCurrentSet = Double.parseDouble(batteryModels.get(i).getDisChargeCurrent());
                        Constant.DischargeDepthSet = Integer.parseInt(batteryModels.get(i).getDisChargeDepth());
                        // An "NA" float voltage falls back to the charge voltage; for example,
                        // charge "56.4" with float "NA" gives FloatingVoltageSet 56.4.
                        if (!batteryModels.get(i).getFloatingVoltage().equals("NA"))
                            Constant.FloatingVoltageSet = Double.parseDouble(batteryModels.get(i).getFloatingVoltage());
                        else Constant.FloatingVoltageSet = Double.parseDouble(batteryModels.get(i).getChargeVoltage());
                        // For float current, float time, average voltage and average time, "NA"
                        // skips the assignment, so the previous ...Set value stays.
                        if (!batteryModels.get(i).getFloatingCurrent().equals("NA"))
                            Constant.FloatingCurrentSet = Double.parseDouble(batteryModels.get(i).getFloatingCurrent());
                        if (!batteryModels.get(i).getFloatingTime().equals("NA"))
                            Constant.FloatingTimeSet = Integer.parseInt(batteryModels.get(i).getFloatingTime());
                        if (!batteryModels.get(i).getAverageVoltage().equals("NA"))
                            Constant.BalanceChargeVoltageSet = Double.parseDouble(batteryModels.get(i).getAverageVoltage());
                        if (!batteryModels.get(i).getAverageTime().equals("NA"))
                            Constant.BalanceChargeTimeSet = Integer.parseInt(batteryModels.get(i).getAverageTime());
                    }
                }
            }
            // Presets now come from the model, so the fields are shown as plain text on white
            // rather than as input boxes.
            etChargeV.setBackgroundResource(R.color.white);
            etChargeA.setBackgroundResource(R.color.white);
            etDischargeV.setBackgroundResource(R.color.white);
            etDischargeA.setBackgroundResource(R.color.white);
            etDischargeDepth.setBackgroundResource(R.color.white);
            etFloatchargeV.setBackgroundResource(R.color.white);
            etFloatchargeA.setBackgroundResource(R.color.white);
            etFloatchargeTime.setBackgroundResource(R.color.white);
            etAverageChargeV.setBackgroundResource(R.color.white);
            etAverageChargeTime.setBackgroundResource(R.color.white);
            // clearFocus comes before setFocusable(false) so a field that is being edited drops
            // focus instead of keeping it while it becomes unfocusable.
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


            etAverageChargeV.clearFocus();
            etAverageChargeV.setFocusable(false);
            etAverageChargeV.setFocusableInTouchMode(false);


            etAverageChargeTime.clearFocus();
            etAverageChargeTime.setFocusable(false);
            etAverageChargeTime.setFocusableInTouchMode(false);
        }
    }

    /**
     * Picks the layout by serial number substring. "ESU" or "EMU" is tested first, so a serial
     * containing both "ESU" and "BPS" still goes to initDatasEsuEmu; only serials with "BPS" and
     * neither of the other two reach initDatasBps, and all others fall back to initDatasEsuEmu.
     */
    private void initDatas() {
        EsCloudSettingActivity activity = (EsCloudSettingActivity) getActivity();
        batteryModels = activity.getBatteryModels();
        if (Constant.Inverter_sn_cloud.contains("ESU") || Constant.Inverter_sn_cloud.contains("EMU")) {
            initDatasEsuEmu();
        } else if (Constant.Inverter_sn_cloud.contains("BPS")) {
            initDatasBps();
        } else {
            initDatasEsuEmu();
        }
    }

    /**
     * BPS variant: hides the backflow and shadow scan sections, sets the switches from Constant,
     * fills the battery fields, and then takes the baseline ...Set values partly from the widgets
     * rather than from Constant.
     */
    private void initDatasBps() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setRefreshing(true);
        backflow_limit_layout.setVisibility(View.GONE);
        ll_overload_clearance_time.setVisibility(View.GONE);
        layoutSwitchBackflowLimit.setVisibility(View.GONE);
        // layoutBackflowLimit is the same view as backflow_limit_layout, so a nonzero
        // FeedingToGrid below makes the limit row visible again despite these GONE calls.
        layoutBackflowLimit.setVisibility(View.GONE);
        layoutSwitchShadowScan.setVisibility(View.GONE);
        tv_Backflow_prevention1.setVisibility(View.GONE);
        et_backflow_limit_layout.setVisibility(View.GONE);
        btnBackflowLimit.setVisibility(View.GONE);
        tv_help_backflow_limit.setVisibility(View.GONE);
        // The switch is still set from FeedingToGrid; because its listener is already registered,
        // a state change here also rewrites FeedingToGridSet through onCheckedChanged.
        if (Constant.FeedingToGrid == 0) {
            switchBackflowLimit.setChecked(false);
            layoutBackflowLimit.setVisibility(View.GONE);
        } else {
            switchBackflowLimit.setChecked(true);
            layoutBackflowLimit.setVisibility(View.VISIBLE);
        }
        etBackflowLimit.setText(String.valueOf(Constant.GridPowerLimit));
        if (Constant.ShadowScan == 0) {
            switchShadowscan.setChecked(false);
        } else {
            switchShadowscan.setChecked(true);
        }
        if (Constant.Backup == 0) {
            switchBackup.setChecked(false);
            switchOffgridOut.setVisibility(View.INVISIBLE);
        } else {
            switchBackup.setChecked(true);
            switchOffgridOut.setVisibility(View.VISIBLE);
        }

        if (Constant.OffGridOutput == 0) {
            switchOffgridOut.setChecked(false);
        } else {
            switchOffgridOut.setChecked(true);
        }
        if (Constant.BatteryActivate == 0) {
            switchBatteryActivated.setChecked(false);
        } else {
            switchBatteryActivated.setChecked(true);
        }
        // Here only the value 1 leaves the switch unchecked and any other value checks it, whereas
        // initDatasEsuEmu checks it only for 0; the two agree for 0 and 1.
        if (Constant.SOCProtect == 1) {
            switchSocProtect.setChecked(false);
            layoutDischargeDepth.setVisibility(View.GONE);
        } else {
            switchSocProtect.setChecked(true);
            layoutDischargeDepth.setVisibility(View.VISIBLE);
        }

        // isSetCloudBattery is consumed: when true, one render prefers the selected model's preset
        // strings, and the flag is cleared below so the next render uses Constant.
        if (Constant.isSetCloudBattery) {
            if (Constant.BatteryTypeSet != 0) {
                for (int i = 0; i < batteryModels.size(); i++) {
                    int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
                    if (batterySetIndexValue == Constant.BatteryTypeSet) {
                        // Type 1 shows discharge voltage and hides the float and average rows. Any
                        // other type does the reverse and leaves etDischargeV's old text, which
                        // the snapshot below still parses.
                        if (batteryModels.get(i).getBatterytype() == 1) {
                            layoutDischargeV.setVisibility(View.VISIBLE);
                            layoutFloatchargeParam.setVisibility(View.GONE);
                            layoutAverageParam.setVisibility(View.GONE);

                            etChargeV.setText(batteryModels.get(i).getChargeVoltage());
                            etChargeA.setText(batteryModels.get(i).getChargeCurrent());
                            etDischargeV.setText(batteryModels.get(i).getDisChargeVoltage());
                            etDischargeA.setText(batteryModels.get(i).getDisChargeCurrent());
                            etDischargeDepth.setText(batteryModels.get(i).getDisChargeDepth());
                        } else {
                            layoutDischargeV.setVisibility(View.GONE);
                            layoutFloatchargeParam.setVisibility(View.VISIBLE);
                            layoutAverageParam.setVisibility(View.VISIBLE);

                            etChargeV.setText(batteryModels.get(i).getChargeVoltage());
                            etChargeA.setText(batteryModels.get(i).getChargeCurrent());
                            etDischargeA.setText(batteryModels.get(i).getDisChargeCurrent());
                            etDischargeDepth.setText(batteryModels.get(i).getDisChargeDepth());

                            etFloatchargeV.setText(batteryModels.get(i).getFloatingVoltage());
                            etFloatchargeA.setText(batteryModels.get(i).getFloatingCurrent());
                            etFloatchargeTime.setText(batteryModels.get(i).getFloatingTime());

                            etAverageChargeV.setText(batteryModels.get(i).getAverageVoltage());
                            etAverageChargeTime.setText(batteryModels.get(i).getAverageTime());
                        }
                    }
                }
            } else {
                // BatteryTypeSet 0 has no model to follow, so all three rows are shown with the
                // values read from the device.
                layoutDischargeV.setVisibility(View.VISIBLE);
                layoutFloatchargeParam.setVisibility(View.VISIBLE);
                layoutAverageParam.setVisibility(View.VISIBLE);
                etChargeV.setText(String.valueOf(Constant.ChargeVoltage));
                etChargeA.setText(String.valueOf(Constant.ChargeCurrent));
                etDischargeV.setText(String.valueOf(Constant.DischargeVoltage));
                etDischargeA.setText(String.valueOf(Constant.DischargeCurrent));
                etDischargeDepth.setText(String.valueOf(Constant.DischargeDepth));

                etFloatchargeV.setText(String.valueOf(Constant.FloatingVoltage));
                etFloatchargeA.setText(String.valueOf(Constant.FloatingCurrent));
                etFloatchargeTime.setText(String.valueOf(Constant.FloatingTime));
                etAverageChargeV.setText(String.valueOf(Constant.BalanceChargeVoltage));
                etAverageChargeTime.setText(String.valueOf(Constant.BalanceChargeTime));
            }
            Constant.isSetCloudBattery = false;
        } else {
            // Without a pending preset, the model only decides row visibility: type 1 shows
            // discharge voltage only, type 2 shows float and average only, and any other type
            // shows all three. When no model matches, visibility stays as it was.
            for (int i = 0; i < batteryModels.size(); i++) {
                int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
                if (batterySetIndexValue == Constant.BatteryTypeSet) {
                    if (batteryModels.get(i).getBatterytype() == 1) {
                        layoutDischargeV.setVisibility(View.VISIBLE);
                        layoutFloatchargeParam.setVisibility(View.GONE);
                        layoutAverageParam.setVisibility(View.GONE);
                    } else if (batteryModels.get(i).getBatterytype() == 2) {
                        layoutDischargeV.setVisibility(View.GONE);
                        layoutFloatchargeParam.setVisibility(View.VISIBLE);
                        layoutAverageParam.setVisibility(View.VISIBLE);
                    } else {
                        layoutDischargeV.setVisibility(View.VISIBLE);
                        layoutFloatchargeParam.setVisibility(View.VISIBLE);
                        layoutAverageParam.setVisibility(View.VISIBLE);
                    }
                }
            }
            // String.valueOf on a double always prints a decimal point; for example, 50 becomes
            // "50.0", which parseDouble in the snapshot accepts.
            etChargeV.setText(String.valueOf(Constant.ChargeVoltage));
            etChargeA.setText(String.valueOf(Constant.ChargeCurrent));
            etDischargeV.setText(String.valueOf(Constant.DischargeVoltage));
            etDischargeA.setText(String.valueOf(Constant.DischargeCurrent));
            etDischargeDepth.setText(String.valueOf(Constant.DischargeDepth));

            etFloatchargeV.setText(String.valueOf(Constant.FloatingVoltage));
            etFloatchargeA.setText(String.valueOf(Constant.FloatingCurrent));
            etFloatchargeTime.setText(String.valueOf(Constant.FloatingTime));
            etAverageChargeV.setText(String.valueOf(Constant.BalanceChargeVoltage));
            etAverageChargeTime.setText(String.valueOf(Constant.BalanceChargeTime));
        }

        //保存原状态
        Constant.FeedingToGridSet = Constant.FeedingToGrid;
        // Unlike initDatasEsuEmu, this snapshot reads backup, off-grid output and battery
        // activation from the switches and parses the charge and discharge numbers from the
        // fields, so model presets shown above become the baseline. Discharge depth must hold
        // integer text, because parseInt rejects text like "80.0".
        Constant.GridPowerLimitSet = Constant.GridPowerLimit;
        Constant.ShadowScanSet = Constant.ShadowScan;
        Constant.OffGridOutputSet = (switchOffgridOut.isChecked() ? 1 : 0);
        Constant.BackupSet = (switchBackup.isChecked() ? 1 : 0);
        Constant.BatteryActivateSet = (switchBatteryActivated.isChecked() ? 1 : 0);
        Constant.ChargeVoltageSet = Double.parseDouble(etChargeV.getText().toString());
        Constant.ChargeCurrentSet = Double.parseDouble(etChargeA.getText().toString());
        Constant.DischargeVoltageSet = Double.parseDouble(etDischargeV.getText().toString());
        Constant.DischargeCurrentSet = Double.parseDouble(etDischargeA.getText().toString());
        Constant.DischargeDepthSet = Integer.parseInt(etDischargeDepth.getText().toString());
        // SOC protection is on (0) when the switch is checked
        Constant.SOCProtectSet = (switchSocProtect.isChecked() ? 0 : 1);
        // Float and average values come from Constant, not from the fields, even when the fields
        // show model presets.
        Constant.FloatingVoltageSet = Constant.FloatingVoltage;
        Constant.FloatingCurrentSet = Constant.FloatingCurrent;
        Constant.FloatingTimeSet = Constant.FloatingTime;
        Constant.BalanceChargeVoltageSet = Constant.BalanceChargeVoltage;
        Constant.BalanceChargeTimeSet = Constant.BalanceChargeTime;

        // Ends the spinner started at the top of this method.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * ESU/EMU variant and the fallback for unknown serials: shows the shadow scan row, sets
     * switches and fields as in the BPS variant, and then takes every ...Set baseline straight
     * from Constant.
     */
    private void initDatasEsuEmu() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setRefreshing(true);
        layoutSwitchShadowScan.setVisibility(View.VISIBLE);
        if (Constant.FeedingToGrid == 0) {
            switchBackflowLimit.setChecked(false);
            layoutBackflowLimit.setVisibility(View.GONE);
        } else {
            switchBackflowLimit.setChecked(true);
            layoutBackflowLimit.setVisibility(View.VISIBLE);
        }
        etBackflowLimit.setText(String.valueOf(Constant.GridPowerLimit));
        // Only the value 1 checks the switch; any other value leaves it unchecked.
        if (Constant.ShadowScan == 1) {
            switchShadowscan.setChecked(true);
        } else {
            switchShadowscan.setChecked(false);
        }
        if (Constant.Backup == 0) {
            switchBackup.setChecked(false);
            switchOffgridOut.setVisibility(View.INVISIBLE);
        } else {
            switchBackup.setChecked(true);
            switchOffgridOut.setVisibility(View.VISIBLE);
        }

        if (Constant.OffGridOutput == 0) {
            switchOffgridOut.setChecked(false);
        } else {
            switchOffgridOut.setChecked(true);
        }
        if (Constant.BatteryActivate == 0) {
            switchBatteryActivated.setChecked(false);
        } else {
            switchBatteryActivated.setChecked(true);
        }
        // Only 0 checks the switch and shows the discharge depth row.
        if (Constant.SOCProtect == 0) {
            switchSocProtect.setChecked(true);
            layoutDischargeDepth.setVisibility(View.VISIBLE);
        } else {
            switchSocProtect.setChecked(false);
            layoutDischargeDepth.setVisibility(View.GONE);
        }

        // Same one-shot preset handling as in initDatasBps; the flag is cleared at the end of this
        // branch.
        if (Constant.isSetCloudBattery) {
            if (Constant.BatteryTypeSet != 0) {
                for (int i = 0; i < batteryModels.size(); i++) {
                    int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
                    if (batterySetIndexValue == Constant.BatteryTypeSet) {
                        if (batteryModels.get(i).getBatterytype() == 1) {
                            layoutDischargeV.setVisibility(View.VISIBLE);
                            layoutFloatchargeParam.setVisibility(View.GONE);
                            layoutAverageParam.setVisibility(View.GONE);

                            etChargeV.setText(batteryModels.get(i).getChargeVoltage());
                            etChargeA.setText(batteryModels.get(i).getChargeCurrent());
                            etDischargeV.setText(batteryModels.get(i).getDisChargeVoltage());
                            etDischargeA.setText(batteryModels.get(i).getDisChargeCurrent());
                            etDischargeDepth.setText(batteryModels.get(i).getDisChargeDepth());
                        } else {
                            layoutDischargeV.setVisibility(View.GONE);
                            layoutFloatchargeParam.setVisibility(View.VISIBLE);
                            layoutAverageParam.setVisibility(View.VISIBLE);

                            etChargeV.setText(batteryModels.get(i).getChargeVoltage());
                            etChargeA.setText(batteryModels.get(i).getChargeCurrent());
                            etDischargeA.setText(batteryModels.get(i).getDisChargeCurrent());
                            etDischargeDepth.setText(batteryModels.get(i).getDisChargeDepth());

                            etFloatchargeV.setText(batteryModels.get(i).getFloatingVoltage());
                            etFloatchargeA.setText(batteryModels.get(i).getFloatingCurrent());
                            etFloatchargeTime.setText(batteryModels.get(i).getFloatingTime());

                            etAverageChargeV.setText(batteryModels.get(i).getAverageVoltage());
                            etAverageChargeTime.setText(batteryModels.get(i).getAverageTime());
                        }
                    }
                }
            } else {
                layoutDischargeV.setVisibility(View.VISIBLE);
                layoutFloatchargeParam.setVisibility(View.VISIBLE);
                layoutAverageParam.setVisibility(View.VISIBLE);
                etChargeV.setText(String.valueOf(Constant.ChargeVoltage));
                etChargeA.setText(String.valueOf(Constant.ChargeCurrent));
                etDischargeV.setText(String.valueOf(Constant.DischargeVoltage));
                etDischargeA.setText(String.valueOf(Constant.DischargeCurrent));
                etDischargeDepth.setText(String.valueOf(Constant.DischargeDepth));

                etFloatchargeV.setText(String.valueOf(Constant.FloatingVoltage));
                etFloatchargeA.setText(String.valueOf(Constant.FloatingCurrent));
                etFloatchargeTime.setText(String.valueOf(Constant.FloatingTime));
                etAverageChargeV.setText(String.valueOf(Constant.BalanceChargeVoltage));
                etAverageChargeTime.setText(String.valueOf(Constant.BalanceChargeTime));
            }
            Constant.isSetCloudBattery = false;
        } else {
            // Visibility follows the matching model's type (1, 2 or other), while the text always
            // comes from Constant.
            for (int i = 0; i < batteryModels.size(); i++) {
                int batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
                if (batterySetIndexValue == Constant.BatteryTypeSet) {
                    if (batteryModels.get(i).getBatterytype() == 1) {
                        layoutDischargeV.setVisibility(View.VISIBLE);
                        layoutFloatchargeParam.setVisibility(View.GONE);
                        layoutAverageParam.setVisibility(View.GONE);
                    } else if (batteryModels.get(i).getBatterytype() == 2) {
                        layoutDischargeV.setVisibility(View.GONE);
                        layoutFloatchargeParam.setVisibility(View.VISIBLE);
                        layoutAverageParam.setVisibility(View.VISIBLE);
                    } else {
                        layoutDischargeV.setVisibility(View.VISIBLE);
                        layoutFloatchargeParam.setVisibility(View.VISIBLE);
                        layoutAverageParam.setVisibility(View.VISIBLE);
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
            etAverageChargeV.setText(String.valueOf(Constant.BalanceChargeVoltage));
            etAverageChargeTime.setText(String.valueOf(Constant.BalanceChargeTime));
        }

        // Programmatic setChecked calls above may already have fired onCheckedChanged, for example
        // writing BatteryActivateSet 15. These assignments overwrite all of them, so the baseline
        // equals the device's read values regardless of any preset text shown in the fields.
        Constant.FeedingToGridSet = Constant.FeedingToGrid;
        Constant.GridPowerLimitSet = Constant.GridPowerLimit;
        Constant.ShadowScanSet = Constant.ShadowScan;
        Constant.BackupSet = Constant.Backup;
        Constant.OffGridOutputSet = Constant.OffGridOutput;
        Constant.BatteryActivateSet = Constant.BatteryActivate;
        Constant.ChargeVoltageSet = Constant.ChargeVoltage;
        Constant.ChargeCurrentSet = Constant.ChargeCurrent;
        Constant.DischargeVoltageSet = Constant.DischargeVoltage;
        Constant.DischargeCurrentSet = Constant.DischargeCurrent;
        Constant.DischargeDepthSet = Constant.DischargeDepth;
        Constant.SOCProtectSet = Constant.SOCProtect;
        Constant.FloatingVoltageSet = Constant.FloatingVoltage;
        Constant.FloatingCurrentSet = Constant.FloatingCurrent;
        Constant.FloatingTimeSet = Constant.FloatingTime;
        Constant.BalanceChargeVoltageSet = Constant.BalanceChargeVoltage;
        Constant.BalanceChargeTimeSet = Constant.BalanceChargeTime;

        // Ends the spinner started at the top of this method.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Binds every widget field, then hides the sections this screen never uses: PF, battery
     * capacity, the settings button, and the grid quality and low sensitivity check rows.
     */
    private void initViews(View view) {
        backflow_limit_layout = view.findViewById(R.id.backflow_limit_layout);
        ll_overload_clearance_time = view.findViewById(R.id.ll_overload_clearance_time);
        // Logs the serial number at bind time, before initParams can replace it with the server's
        // value.
        Log.d(TAG, "initViews: " + Constant.Inverter_sn_cloud);
        tv_Backflow_prevention1 = view.findViewById(R.id.tv_Backflow_prevention1);
        et_backflow_limit_layout = view.findViewById(R.id.et_backflow_limit_layout);
        btnBackflowLimit = view.findViewById(R.id.btn_backflow_limit);
        tv_help_backflow_limit = view.findViewById(R.id.tv_help_backflow_limit);
        layoutPF = view.findViewById(R.id.pf_layout);
        layoutPF.setVisibility(View.GONE);
        layoutSwitchBackflowLimit = view.findViewById(R.id.switch_backflow_limit_layout);
        switchBackflowLimit = view.findViewById(R.id.switch_backflow_limit);
        // Same id as backflow_limit_layout above, so both fields reference one view.
        layoutBackflowLimit = view.findViewById(R.id.backflow_limit_layout);
        etBackflowLimit = view.findViewById(R.id.et_backflow_limit);

        layoutSwitchShadowScan = view.findViewById(R.id.switch_shadowscan_layout);
        switchShadowscan = view.findViewById(R.id.switch_shadowscan);

        switchBackup = view.findViewById(R.id.switch_backup);
        switchOffgridOut = view.findViewById(R.id.switch_off_grid_out);

        switchBatteryActivated = view.findViewById(R.id.switch_battery_activated);

        etChargeV = view.findViewById(R.id.et_charge_v);
        etChargeA = view.findViewById(R.id.et_charge_a);
        etDischargeV = view.findViewById(R.id.et_discharge_v);
        etDischargeA = view.findViewById(R.id.et_discharge_a);
        layoutDischargeDepth = view.findViewById(R.id.discharge_depth_layout);
        etDischargeDepth = view.findViewById(R.id.et_discharge_depth);
        switchSocProtect = view.findViewById(R.id.switch_socprotect);
        etFloatchargeV = view.findViewById(R.id.et_floatcharge_v);
        etFloatchargeA = view.findViewById(R.id.et_floatcharge_a);
        etFloatchargeTime = view.findViewById(R.id.et_floatcharge_time);
        etAverageChargeV = view.findViewById(R.id.et_average_charge_v);
        etAverageChargeTime = view.findViewById(R.id.et_average_charge_time);

        layoutBatteryCapacity = view.findViewById(R.id.battery_capacity_layout);
        layoutBatteryCapacity.setVisibility(View.GONE);

        layoutBtnSetting = view.findViewById(R.id.btn_setting_layout);
        layoutBtnSetting.setVisibility(View.GONE);

        layoutDischargeV = view.findViewById(R.id.discharge_v_layout);
        layoutFloatchargeParam = view.findViewById(R.id.floatcharge_param_layout);
        layoutAverageParam = view.findViewById(R.id.average_param_layout);

        layoutSwitchGridQualitityCheck = view.findViewById(R.id.switch_grid_qualitity_check_layout);
        layoutSwitchLowSensitivityCheck = view.findViewById(R.id.switch_low_sensitivity_check_layout);
        layoutSwitchGridQualitityCheck.setVisibility(View.GONE);
        layoutSwitchLowSensitivityCheck.setVisibility(View.GONE);
    }

    /**
     * Pull-to-refresh only stops the spinner; it does not reload the config or re-render.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Called both for user taps and for programmatic setChecked in initDatas; CompoundButton
     * invokes the listener only when the checked state actually changes, so setting a switch to
     * its current state writes nothing here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // Checked stores 0 and unchecked stores 1, the reverse of the other switches.
            case R.id.switch_socprotect:
                if (isChecked) {
                    Constant.SOCProtectSet = 0;
                    layoutDischargeDepth.setVisibility(View.VISIBLE);
                } else {
                    Constant.SOCProtectSet = 1;
                    layoutDischargeDepth.setVisibility(View.GONE);
                }
                break;
            case R.id.switch_backflow_limit:
                if (isChecked) {
                    Constant.FeedingToGridSet = 1;
                    layoutBackflowLimit.setVisibility(View.VISIBLE);
                } else {
                    Constant.FeedingToGridSet = 0;
                    layoutBackflowLimit.setVisibility(View.GONE);
                }
                break;
            case R.id.switch_shadowscan:
                if (isChecked) {
                    Constant.ShadowScanSet = 1;
                } else {
                    Constant.ShadowScanSet = 0;
                }
                break;
            // Besides storing 1 or 0, this shows or hides the off-grid switch, using INVISIBLE so
            // the layout does not shift.
            case R.id.switch_backup:
                if (isChecked) {
                    Constant.BackupSet = 1;
                    switchOffgridOut.setVisibility(View.VISIBLE);
                } else {
                    Constant.BackupSet = 0;
                    switchOffgridOut.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.switch_off_grid_out:
                if (isChecked) {
                    Constant.OffGridOutputSet = 1;
                } else {
                    Constant.OffGridOutputSet = 0;
                }
                break;
            case R.id.switch_battery_activated:
                if (isChecked) {
                    // Checked stores 15; the initDatasBps snapshot stores 1 for the same checked
                    // state.
                    Constant.BatteryActivateSet = 15;
                } else {
                    Constant.BatteryActivateSet = 0;
                }
                break;

            // Ids of other views change nothing.
            default:
                break;
        }
    }


    /**
     * Clearing all callbacks and messages with a null token drops a still-pending initDatas, so it
     * cannot run after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handlerPost != null) {
            handlerPost.removeCallbacksAndMessages(null);
        }
        Log.d(TAG, "onDestroy: ");
    }
}
