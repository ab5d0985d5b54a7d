/*
 * Lets the user view and write a battery box's charge, discharge and float-charge parameters, and
 * switch its SOC protection. The fields are filled from the shared Constant back values. A watcher
 * for each field range-checks every edit, turns out-of-range text red and copies in-range values
 * into the Constant set fields, with voltages and currents scaled by ten. The set button reparses
 * every field into Constant and may first show a warning popup, based on charge current per unit
 * of capacity. It then runs four DataCollectUtil commands on a worker thread, which reports to a
 * main-thread Handler that closes the shared progress dialog, saves the values with PropertyUtil
 * and shows a toast. The SOC switch follows the same thread-to-Handler path under its own message
 * code.
 */
package com.selsalio.bp.help;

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
import com.selsalio.utils.RefreshManager;

import java.text.SimpleDateFormat;

/**
 * 新第五代电箱设置
 */
public class BpBasicSetting5Fragment extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    /**
     * Bundle keys written by newInstance(String, String) and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Argument strings copied from the Bundle in onCreate; they stay null when the fragment was
     * built with the no-argument factory.
     */
    private String mParam1;
    private String mParam2;
    private String Tag="BpBasicSetting5Fragment";
    /**
     * A single toast reused by showToast, so a new warning replaces the one on screen instead of
     * queuing behind it.
     */
    private Toast mToast;
    /**
     * Nine of these fields are bound in initViews, filled in initDatas and watched by a
     * MyTextWatcher keyed by the field's view id.
     */
    private EditText etBatteryCapacity,etChargeV,etChargeA,etDischargeV,etDischargeA,
            etDischargeDepth,etFloatchargeV,etFloatchargeA, etFloatchargeTime,
    etAveragechargeV,etAveragechargeTime;
    private Button  btnSetting;
    private SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    private SwitchCompat switchSocProtect;
    private boolean btnSocprotectState = false;
    private int curPosition = -1;
    /**
     * Handler message codes: BP_BATTERY_PARAM carries the result of the four-command parameter
     * write, BP_SOC_PROTECT the result of the SOC protection command; in both, msg.obj holds a
     * Boolean.
     */
    private static final int BP_BATTERY_PARAM = 777;
    private static final int BP_SOC_PROTECT = 77;
    private Thread setCmdThread=null;
    private RefreshManager rm;
    /**
     * The discharge-voltage row is switched by isNewFirewareVersion in initDatas and the depth row
     * by the SOC switch; the average and SOC rows are hidden once in initViews.
     */
    private LinearLayout layoutDischargeV, layoutDischargeDepth,
            layoutAverageParam,layoutSocProtect;
    private TextView txtHelpChargeA;
    private ScrollView scrollView;
    /**
     * Starts true, so the discharge-voltage row stays hidden unless getInverterFirewareVersion
     * sets this to false.
     */
    private boolean isNewFirewareVersion=true;//是新电箱

    /**
     * Builds the fragment without an argument Bundle, so onCreate leaves mParam1 and mParam2 null.
     */
    public static BpBasicSetting5Fragment newInstance() {
        BpBasicSetting5Fragment fragment = new BpBasicSetting5Fragment();
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BpBasicSetting5Fragment.
     */
    public static BpBasicSetting5Fragment newInstance(String param1, String param2) {
        BpBasicSetting5Fragment fragment = new BpBasicSetting5Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BpBasicSetting5Fragment() {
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

    /**
     * The view is returned unattached (false) because the fragment manager adds it to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bp_basic_setting5, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because the other three steps use the views it binds.
        // initEvents comes after initDatas, so the first fill of the fields triggers no watcher,
        // no warning toast and no write to the Constant set values.
        initViews(view);
        initDatas();
        initEvents();
        setEditTextFocusEnd();//设置光标到最后
    }

    //判断逆变器版本号，来判断电箱是老版本还是新版本
    private void getInverterFirewareVersion(){
        //只有BPU电箱才有版本号
        if(Constant.Inverter_sn.contains("BPU")
                &&Constant.Inverter_fireware_version!=null
                &&Constant.Inverter_fireware_version.length()>=2) {

            // The first two characters of the version are read as a number: "02" gives 2 and marks
            // the new box, while "01" gives 1 and shows the discharge-voltage row. Non-digit
            // characters make Integer.parseInt throw NumberFormatException. With no BPU in the
            // serial, or a version shorter than two characters, the flag keeps its previous value.
            String str = Constant.Inverter_fireware_version.substring(0, 2);
            int firewareVersionCode = Integer.parseInt(str);
            if (firewareVersionCode >= 2) { //最新版本号为02
                isNewFirewareVersion = true;
            }else{
                isNewFirewareVersion = false;
            }
        }
    }

    //设置EditText的焦点在最后面
    private void setEditTextFocusEnd() {
        // Puts the cursor after the last character of each of the nine fields that initDatas
        // filled, so editing starts from the end of the shown value.
        etBatteryCapacity.setSelection(etBatteryCapacity.getText().length());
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

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showToast(int resId) {
        // The first call creates the toast; later calls only change the text and duration of that
        // same object and re-centre it.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), resId,
                    Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.setGravity(Gravity.CENTER,0, 0);
        mToast.show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refills the fields from the stored back values each time the fragment is shown again,
        // which discards unsaved edits. Because the watchers are attached by then, each setText
        // reruns validation and can rewrite the Constant set values and raise warnings.
        if (!hidden) {
            initDatas();
        }
    }

    private void initEvents() {
        // Each watcher is given the view id that afterTextChanged switches on to pick the accepted
        // range and the Constant field to update.
        etBatteryCapacity.addTextChangedListener(new MyTextWatcher(R.id.et_battery_capacity));
        etChargeV.addTextChangedListener(new MyTextWatcher(R.id.et_charge_v));
        etChargeA.addTextChangedListener(new MyTextWatcher(R.id.et_charge_a));
        etDischargeV.addTextChangedListener(new MyTextWatcher(R.id.et_discharge_v));
        etDischargeA.addTextChangedListener(new MyTextWatcher(R.id.et_discharge_a));
        etDischargeDepth.addTextChangedListener(new MyTextWatcher(R.id.et_discharge_depth));
        etFloatchargeV.addTextChangedListener(new MyTextWatcher(R.id.et_floatcharge_v));
        etFloatchargeA.addTextChangedListener(new MyTextWatcher(R.id.et_floatcharge_a));
        etFloatchargeTime.addTextChangedListener(new MyTextWatcher(R.id.et_floatcharge_time));


        // The fragment itself handles both the set button and the SOC switch.
        btnSetting.setOnClickListener(this);
        switchSocProtect.setOnCheckedChangeListener(this);
    }

    private void initDatas() {
        // Stored voltages and the stored float current are in tenths and are divided by 10 for
        // display, e.g. 565 shows as "56.5". Capacity, charge current and float time are shown as
        // stored.
        etBatteryCapacity.setText(String.valueOf(Constant.CapacityValue_back_bp));
        etChargeV.setText(String.valueOf(Constant.Charge_V_Value_back_bp / 10.0));
        etChargeA.setText(String.valueOf(Constant.Charge_I_Value_back_bp));

        // The discharge-voltage value below is filled even when its row is hidden, so onClick can
        // still parse and send it.
        if(isNewFirewareVersion){
            layoutDischargeV.setVisibility(View.GONE);//隐藏有放电截止电压
        }
        else{
            layoutDischargeV.setVisibility(View.VISIBLE);//显示有放电截止电压
        }
        etDischargeV.setText(String.valueOf(Constant.Discharge_V_Value_back_bp / 10.0));
        // The shown discharge current is capped at 50, the top of the range the watcher accepts; a
        // stored 80 shows as "50.0".
        double disCurrent = Constant.Discharge_I_Value_back_bp;
        if(disCurrent>=50){
            disCurrent=50.0;
        }

        etDischargeA.setText(String.valueOf(disCurrent ));
        // The field shows 100 minus the stored depth, e.g. a stored 20 shows as 80. The handler
        // saves the reverse, 100 minus the entered value, so an unchanged field saves back 20.
        etDischargeDepth.setText(String.valueOf(100 - Constant.Depth_Discharge_Value_back_bp));
        etFloatchargeV.setText(String.valueOf(Constant.Float_set_voltage_back_bp / 10.0));
        etFloatchargeA.setText(String.valueOf(Constant.Float_set_current_back_bp / 10.0));
        etFloatchargeTime.setText(String.valueOf(Constant.Float_set_time_back_bp));

    }

    private void initViews(View view) {
        etBatteryCapacity = (EditText) view.findViewById(R.id.et_battery_capacity);
        etChargeV = (EditText) view.findViewById(R.id.et_charge_v);
        etChargeA = (EditText) view.findViewById(R.id.et_charge_a);
        etDischargeV = (EditText) view.findViewById(R.id.et_discharge_v);
        etDischargeA = (EditText) view.findViewById(R.id.et_discharge_a);
        etDischargeDepth = (EditText) view.findViewById(R.id.et_discharge_depth);
        etFloatchargeV = (EditText) view.findViewById(R.id.et_floatcharge_v);
        etFloatchargeA = (EditText) view.findViewById(R.id.et_floatcharge_a);
        etFloatchargeTime = (EditText) view.findViewById(R.id.et_floatcharge_time);

        layoutAverageParam=(LinearLayout)view.findViewById(R.id.average_param_layout);
        layoutAverageParam.setVisibility(View.GONE);
        layoutDischargeV=(LinearLayout)view.findViewById(R.id.discharge_v_layout) ;
        // The SOC protection row starts hidden, and nothing in this fragment shows it again.
        layoutSocProtect=(LinearLayout)view.findViewById(R.id.soc_protect__layout);
        layoutSocProtect.setVisibility(View.GONE);
        switchSocProtect=(SwitchCompat)view.findViewById(R.id.switch_socprotect);
        layoutDischargeDepth=(LinearLayout)view.findViewById(R.id.discharge_depth_layout);
        btnSetting = (Button) view.findViewById(R.id.btn_setting);
        txtHelpChargeA=(TextView)view.findViewById(R.id.txt_help_charge_a);
        txtHelpChargeA.setText(getResources().getString(R.string.help_bp_charge_a));

        scrollView=(ScrollView)view.findViewById(R.id.scrollView);

    }

    @Override
    public void onClick(View v) {
        // An empty field, or a shown one marked red, stops the write.
        if (Utils.isInvalid(etBatteryCapacity, true) || Utils.isInvalid(etChargeV, false) || Utils.isInvalid(etChargeA, false)
                || Utils.isInvalid(etDischargeV, false) || Utils.isInvalid(etDischargeA, false) || Utils.isInvalid(etDischargeDepth, true)
                || Utils.isInvalid(etFloatchargeV, false) || Utils.isInvalid(etFloatchargeA, false) || Utils.isInvalid(etFloatchargeTime, true)) {
            showToast(R.string.str_SetFail);
            return;
        }
        Constant.isSetBP = true;
        // Every field is reparsed even though the watchers already stored in-range values, so the
        // write uses exactly the text on screen. Voltages and currents are scaled by ten, e.g.
        // "56.5" becomes 565.0, while capacity, depth and float time stay plain integers.
        Constant.CapacityValue_set = Integer.parseInt(etBatteryCapacity.getEditableText().toString());
        Constant.Charge_V_Value_set = Double.parseDouble(etChargeV.getEditableText().toString()) * 10.0;
        Constant.Charge_I_Value_set = Double.parseDouble(etChargeA.getEditableText().toString()) * 10.0;
        Constant.Discharge_V_Value_set = Double.parseDouble(etDischargeV.getEditableText().toString()) * 10.0;
        Constant.Discharge_I_Value_set = Double.parseDouble(etDischargeA.getEditableText().toString()) * 10.0;
        Constant.Depth_Discharge_Value_set = Integer.parseInt(etDischargeDepth.getEditableText().toString());
        Constant.Float_set_voltage = Double.parseDouble(etFloatchargeV.getEditableText().toString()) * 10.0;
        Constant.Float_set_current = Double.parseDouble(etFloatchargeA.getEditableText().toString()) * 10.0;
        Constant.Float_set_time = Integer.parseInt(etFloatchargeTime.getEditableText().toString());
        // Both battery-model fields are set to 0, which matches the "0" saved as
        // battery_type_index_back_bp after a successful write.
        Constant.Float_set_battery_model = Constant.Float_set_battery_model_set_bp = 0;

        //显示窗口提示
        if((Constant.Charge_I_Value_set/10.0/Constant.CapacityValue_set)>0.25
                &&(Constant.Charge_I_Value_set/10.0/Constant.CapacityValue_set)<=0.5){
            showPopWindow(1);
        }
        else if((Constant.Charge_I_Value_set/10.0)/Constant.CapacityValue_set>0.5){
            showPopWindow(2);
        }
        else {
            // The progress dialog is kept in MainApplication so that the handler can close it; it
            // is not cancelable, so only a handler message takes it down.
            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
            MainApplication.progressDialog.setCancelable(false);
            MainApplication.progressDialog.show();

            // The commands run off the UI thread, and their result comes back through handler as
            // BP_BATTERY_PARAM.
            setCmdThread = new Thread(setCmdRunnable);
            setCmdThread.start();
        }

    }

    //弹出阅读提示窗口
    private void showPopWindow(final int index) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.reset_layout, null);
        Button btnSetCancel = (Button) view.findViewById(R.id.reset_cancel);
        Button btnSet = (Button) view.findViewById(R.id.reset_set);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        TextView txtMessage = (TextView) view.findViewById(R.id.message);
        txtTitle.setText(R.string.warning);

        // Index 1 shows cancel and set. Index 2 hides cancel, and its set button only dismisses,
        // so a ratio above 0.5 never starts a write from here.
        if (index == 1) {
            txtMessage.setText(getResources().getString(R.string.hint_025c));
        } else {
            txtMessage.setText(getResources().getString(R.string.hint_05c));
            btnSetCancel.setVisibility(View.GONE);
        }


        //设置宽高
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //压暗背景
        WindowManager.LayoutParams params=getActivity().getWindow().getAttributes();
        // Dims the whole activity window while the popup is up; onDismiss restores full opacity.
        params.alpha=0.4f;
        getActivity().getWindow().setAttributes(params);
        //设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置焦点获取
        popupWindow.setFocusable(true);
        //设置触屏外关闭
        popupWindow.setOutsideTouchable(true);
        //在父视图中间显示
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Every way of closing the popup (cancel, set, or a touch outside it) goes through
        // dismiss, so this listener always undims the window.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //解除压暗
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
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
                // Only index 1 starts the write, repeating the work of setCmdRunnable on its own
                // thread with the same progress dialog.
                if (index == 1) {
                    MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                    MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                    MainApplication.progressDialog.setCancelable(false);
                    MainApplication.progressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(DataCollectUtil.setBatteryCmd() && DataCollectUtil.setBatteryChargeVICmd()
                                        && DataCollectUtil.setBatteryDischargeVICmd() && DataCollectUtil.setFloatChargeCmd()) {
                                    Message msg = new Message();
                                    msg.what = BP_BATTERY_PARAM;
                                    msg.obj = true;
                                    handler.sendMessage(msg);
                                }
                                else{
                                    Message msg = new Message();
                                    msg.what = BP_BATTERY_PARAM;
                                    msg.obj = false;
                                    handler.sendMessage(msg);
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }).start();

                }
                // The popup is dismissed for both indices, after the write thread has been
                // started.
                popupWindow.dismiss();
            }
        });
    }

    Runnable setCmdRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The four commands are chained with &&, so they run in order and the first one
                // that returns false skips the rest. The handler then gets false even if earlier
                // commands succeeded. An exception is only printed, and no message is posted.
                if (DataCollectUtil.setBatteryCmd() && DataCollectUtil.setBatteryChargeVICmd()
                        && DataCollectUtil.setBatteryDischargeVICmd() && DataCollectUtil.setFloatChargeCmd()) {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The handler is created along with the fragment, on the thread that builds it, so
     * handleMessage runs there and may touch views and toasts. Every message first closes and
     * clears the shared progress dialog, whatever its code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (MainApplication.progressDialog != null) {
                if (MainApplication.progressDialog.isShowing())
                    MainApplication.progressDialog.cancel();
                MainApplication.progressDialog = null;
            }

            try {
                switch (msg.what) {
                    case BP_BATTERY_PARAM:
                        Boolean isbtnSuccess = (Boolean) msg.obj;
                        if (isbtnSuccess) {
                            // On success the entered values are saved under these keys, with
                            // voltages and currents still in tenths. Depth is saved as 100 minus
                            // the entered value, so an entry of 80 saves 20.
                            PropertyUtil.SetValue(getActivity(), "battery_type_index_back_bp", "0");
                            PropertyUtil.SetValue(getActivity(), "BatteryCapcityValueBp", "" + Constant.CapacityValue_set);
                            PropertyUtil.SetValue(getActivity(), "LeadchargeVBp", "" + Constant.Charge_V_Value_set);
                            PropertyUtil.SetValue(getActivity(), "LeadchargeIBp", "" + Constant.Charge_I_Value_set);
                            PropertyUtil.SetValue(getActivity(), "LeadDischargeVBp", "" + Constant.Discharge_V_Value_set);
                            PropertyUtil.SetValue(getActivity(), "LeadDischargeIBp", "" + Constant.Discharge_I_Value_set);
                            PropertyUtil.SetValue(getActivity(), "LeadDepthdischargeBp", "" + (100 - Constant.Depth_Discharge_Value_set));
                            PropertyUtil.SetValue(getActivity(), "Float_set_voltage_back_Bp", "" + Constant.Float_set_voltage);
                            PropertyUtil.SetValue(getActivity(), "Float_set_current_back_Bp", "" + Constant.Float_set_current);
                            PropertyUtil.SetValue(getActivity(), "Float_set_time_back_Bp", "" + Constant.Float_set_time);
                            // the values shown and uploaded follow, as the next start loads them
                            Constant.Float_set_battery_model_back_bp = 0;
                            Constant.CapacityValue_back_bp = Constant.CapacityValue_set;
                            DataCollectUtil.keepBatteryValuesBp();
                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            // On failure only a toast is shown. The back values stay unchanged,
                            // while the Constant set values keep the numbers just entered.
                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;

                    case BP_SOC_PROTECT:
                        // Both outcomes set the switch and the depth row from
                        // Constant.BpSocProtectStateFlag, not from the user's choice; only the
                        // toast differs. setChecked calls onCheckedChanged again only when it
                        // actually changes the switch state.
                        Boolean isSocProtectSuccess = (Boolean) msg.obj;
                        if (isSocProtectSuccess) {
                            if (Constant.BpSocProtectStateFlag > 0) {
                                switchSocProtect.setChecked(true);
                                layoutDischargeDepth.setVisibility(View.VISIBLE);

                            } else {
                                switchSocProtect.setChecked(false);
                                layoutDischargeDepth.setVisibility(View.GONE);
                            }
                            Toast toast = Toast.makeText(getActivity(),
                                    getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            if (Constant.BpSocProtectStateFlag > 0) {
                                switchSocProtect.setChecked(true);
                                layoutDischargeDepth.setVisibility(View.VISIBLE);

                            } else {
                                switchSocProtect.setChecked(false);
                                layoutDischargeDepth.setVisibility(View.GONE);
                            }
                            Toast toast = Toast.makeText(getActivity(),
                                    getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;
                }
            } catch (Exception e) {
                // Any exception while handling is logged and the rest of that message is dropped,
                // for example getResources() on a fragment that is no longer attached.
                Log.e("BatterySet handler", e.toString());
            }
        }
    };

    //输入框数据检测
    private class MyTextWatcher implements TextWatcher {

        /**
         * The view id passed by initEvents; afterTextChanged switches on it to pick the field's
         * rules.
         */
        private int editTextId;
        private EditText editText;

        public MyTextWatcher(int editTextId) {
            this.editTextId = editTextId;
        }

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        /**
         * Runs after every change, including the changes this watcher makes itself with setText or
         * s.delete, which call it again with the new text before the outer call continues. An
         * in-range value is copied into its Constant set field at once. Out-of-range text turns
         * red and shows a warning, but the last in-range Constant value stays. The empty catch
         * swallows parse failures such as "5.5.5", leaving colour and Constant untouched.
         */
        public void afterTextChanged(Editable s) {
            try {
                String temp;
                int posDot;
                switch (editTextId) {
                    case R.id.et_battery_capacity:
                        temp = s.toString();
                        // Capacity is a whole number: a lone dot or a double dot empties the
                        // field, and text such as "1.5" fails Integer.parseInt and is ignored.
                        if (temp.equals(".")) {
                            etBatteryCapacity.setText("");
                            break;
                        }
                        if (temp.contains("..")) {
                            etBatteryCapacity.setText("");
                            break;
                        }
                        if (!temp.isEmpty()) {
                            int inputValue = Integer.parseInt(s.toString());
                            // Accepts 50 to 1000, stored unscaled; an accepted value also makes
                            // the set button visible.
                            if (inputValue < 50 || inputValue > 1000) {
                                etBatteryCapacity.setTextColor(Color.RED);
                                showToast(R.string.Wall_Battery_capacity_BP);
                            } else {
                                etBatteryCapacity.setTextColor(Color.BLACK);
                                btnSetting.setVisibility(View.VISIBLE);
                                Constant.CapacityValue_set = inputValue;
                            }
                        }
                        break;

                    case R.id.et_charge_v:
                        temp = s.toString();
                        // A lone dot becomes "0." with the cursor after the dot. The setText
                        // reruns this watcher with "0.", which parses to 0.0 and is marked red
                        // until more digits are typed.
                        if (temp.equals(".")) {
                            etChargeV.setText("0" + s.toString());
                            etChargeV.setSelection(2);
                            break;
                        }
                        if (temp.contains("..")) {
                            etChargeV.setText("");
                            break;
                        }
                        posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            // posDot is -1 when there is no dot and 0 when the text starts with
                            // one, e.g. ".5" after the leading zero is deleted; both are parsed as
                            // typed, without trimming decimals.
                            if (posDot <= 0) {
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue < 50 || inputValue > 60) {
                                    etChargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Charge_V_BP);
                                } else {
                                    etChargeV.setTextColor(Color.BLACK);
                                    Constant.Charge_V_Value_set = inputValue * 10;
                                }
                                break;
                            }
                            // Keeps one decimal place. With "56.55", posDot is 2 and 5-2-1 = 2
                            // digits follow, so the character at index 4 is removed, leaving
                            // "56.5". The deletion reruns the watcher, which trims again until one
                            // decimal remains, so a pasted "56.555" also ends as "56.5".
                            if (temp.length() - posDot - 1 > 1) {
                                s.delete(posDot + 2, posDot + 3);
                            }
                            Double inputValue = Double.parseDouble(s.toString());
                            // Charge voltage accepts 50 to 60 and is stored in tenths, e.g. 55.5
                            // becomes 555.0.
                            if (inputValue < 50 || inputValue > 60) {
                                etChargeV.setTextColor(Color.RED);
                                showToast(R.string.Wall_Charge_V_BP);
                            } else {
                                etChargeV.setTextColor(Color.BLACK);
                                Constant.Charge_V_Value_set = inputValue * 10;
                            }
                        }
                        break;

                    case R.id.et_charge_a:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etChargeA.setText("0" + s.toString());
                            etChargeA.setSelection(2);
                            break;
                        }
                        if (temp.contains("..")) {
                            etChargeA.setText("");
                            break;
                        }
                        posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            if (posDot <= 0) {
                                Double inputValue = Double.parseDouble(s.toString());
                                // Charge current accepts 5 to 50 and is stored in tenths. The
                                // three branches differ only in how decimals are trimmed first.
                                if (inputValue < 5 || inputValue > 50) {
                                    etChargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Charge_I_BP);
                                } else {
                                    etChargeA.setTextColor(Color.BLACK);
                                    Constant.Charge_I_Value_set = inputValue * 10;
                                }
                            } else if (temp.length() - posDot - 1 > 1) {
                                s.delete(posDot + 2, posDot + 3);
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue < 5 || inputValue > 50) {
                                    etChargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Charge_I_BP);
                                } else {
                                    etChargeA.setTextColor(Color.BLACK);
                                    Constant.Charge_I_Value_set = inputValue * 10;
                                }
                            } else {
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue < 5 || inputValue > 50) {
                                    etChargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Charge_I_BP);
                                } else {
                                    etChargeA.setTextColor(Color.BLACK);
                                    Constant.Charge_I_Value_set = inputValue * 10;
                                }
                            }

                        } else {
                            // Unlike the voltage fields, an emptied current field shows a warning;
                            // the Constant value stays as it was.
                            showToast(R.string.Wall_Charge_I_BP);
                        }
                        break;

                    case R.id.et_discharge_v:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etDischargeV.setText("0" + s.toString());
                            etDischargeV.setSelection(2);
                            break;
                        }

                        if (temp.contains("..")) {
                            etDischargeV.setText("");
                            break;
                        }

                        posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            if (posDot <= 0) {
                                Double inputValue = Double.parseDouble(s.toString());
                                // Discharge voltage accepts 40 to 48 and is stored in tenths, e.g.
                                // 46 becomes 460.0.
                                if (inputValue < 40 || inputValue > 48) {
                                    etDischargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Discharge_V_BP);
                                } else {
                                    etDischargeV.setTextColor(Color.BLACK);
                                    Constant.Discharge_V_Value_set = inputValue * 10;
                                }
                            } else if (temp.length() - posDot - 1 > 1) {
                                s.delete(posDot + 2, posDot + 3);
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue < 40 || inputValue > 48) {
                                    etDischargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Discharge_V_BP);
                                } else {
                                    etDischargeV.setTextColor(Color.BLACK);
                                    Constant.Discharge_V_Value_set = inputValue * 10;
                                }
                            } else {
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue < 40 || inputValue > 48) {
                                    etDischargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Discharge_V_BP);
                                } else {
                                    etDischargeV.setTextColor(Color.BLACK);
                                    Constant.Discharge_V_Value_set = inputValue * 10;
                                }
                            }
                        }
                        break;

                    case R.id.et_discharge_a:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etDischargeA.setText("0" + s.toString());
                            etDischargeA.setSelection(2);
                            break;
                        }
                        if (temp.contains("..")) {
                            etDischargeA.setText("");
                            break;
                        }
                        posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            if (posDot <= 0) {
                                Double inputValue = Double.parseDouble(s.toString());
                                // Discharge current accepts 0 to 50, matching the cap applied in
                                // initDatas, and is stored in tenths.
                                if (inputValue < 0 || inputValue > 50) {
                                    etDischargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Discharge_I_BP);
                                } else {
                                    etDischargeA.setTextColor(Color.BLACK);
                                    Constant.Discharge_I_Value_set = inputValue * 10;
                                }
                            } else if (temp.length() - posDot - 1 > 1) {
                                s.delete(posDot + 2, posDot + 3);
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue < 0 || inputValue > 50) {
                                    etDischargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Discharge_I_BP);
                                } else {
                                    etDischargeA.setTextColor(Color.BLACK);
                                    Constant.Discharge_I_Value_set = inputValue * 10;
                                }
                            } else {
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue < 0 || inputValue > 50) {
                                    etDischargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_Discharge_I_BP);
                                } else {
                                    etDischargeA.setTextColor(Color.BLACK);
                                    Constant.Discharge_I_Value_set = inputValue * 10;
                                }
                            }

                        } else {
                            // An emptied field only warns; Constant.Discharge_I_Value_set keeps
                            // its last accepted value.
                            showToast(R.string.Wall_Discharge_I_BP);
                        }
                        break;

                    case R.id.et_discharge_depth:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            // The depth is an integer, so the "0." produced here fails
                            // Integer.parseInt on the rerun and stays in the field with no colour
                            // change.
                            etDischargeDepth.setText("0" + s.toString());
                            etDischargeDepth.setSelection(2);
                            break;
                        }
                        if (temp.contains("..")) {
                            etDischargeDepth.setText("");
                            break;
                        }
                        if (!temp.isEmpty()) {
                            int inputValue = Integer.parseInt(s.toString());
                            // Accepts a depth of 10 to 90, stored as typed; the handler later
                            // saves 100 minus it.
                            if (inputValue < 10 || inputValue > 90) {
                                etDischargeDepth.setTextColor(Color.RED);
                                showToast(R.string.Wall_Depth_Discharge_BP);
                            } else {
                                etDischargeDepth.setTextColor(Color.BLACK);
                                Constant.Depth_Discharge_Value_set = inputValue;
                            }
                        }
                        break;

                    case R.id.et_floatcharge_v:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etFloatchargeV.setText("0" + s.toString());
                            etFloatchargeV.setSelection(2);
                            break;
                        }
                        if (temp.contains("..")) {
                            etFloatchargeV.setText("");
                            break;
                        }
                        posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            if (posDot <= 0) {
                                Double inputValue = Double.parseDouble(s.toString());
                                // Float voltage accepts 50 to 60 and is stored in tenths.
                                if (inputValue < 50 || inputValue > 60) {
                                    etFloatchargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_FLOAT_V);
                                } else {
                                    etFloatchargeV.setTextColor(Color.BLACK);
                                    Constant.Float_set_voltage = inputValue * 10;
                                }
                            } else if (temp.length() - posDot - 1 > 1) {
                                s.delete(posDot + 2, posDot + 3);
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue < 50 || inputValue > 60) {
                                    etFloatchargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_FLOAT_V);
                                } else {
                                    etFloatchargeV.setTextColor(Color.BLACK);
                                    Constant.Float_set_voltage = inputValue * 10;
                                }
                            } else {
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue < 50 || inputValue > 60) {
                                    etFloatchargeV.setTextColor(Color.RED);
                                    showToast(R.string.Wall_FLOAT_V);
                                } else {
                                    etFloatchargeV.setTextColor(Color.BLACK);
                                    Constant.Float_set_voltage = inputValue * 10;
                                }
                            }
                        }
                        break;

                    case R.id.et_floatcharge_a:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etFloatchargeA.setText("0" + s.toString());
                            etFloatchargeA.setSelection(2);
                            break;
                        }

                        if (temp.contains("..")) {
                            etFloatchargeA.setText("");
                            break;
                        }

                        posDot = temp.indexOf(".");
                        if (!temp.isEmpty()) {
                            if (posDot <= 0) {
                                Double inputValue = Double.parseDouble(s.toString());
                                // Float current accepts 0 to 50 and is stored in tenths; an
                                // emptied field warns, just as the other current fields do.
                                if (inputValue < 0 || inputValue > 50) {
                                    etFloatchargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_FLOAT_I);
                                } else {
                                    etFloatchargeA.setTextColor(Color.BLACK);
                                    Constant.Float_set_current = inputValue * 10;
                                }
                            } else if (temp.length() - posDot - 1 > 1) {
                                s.delete(posDot + 2, posDot + 3);
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue < 0 || inputValue > 50) {
                                    etFloatchargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_FLOAT_I);
                                } else {
                                    etFloatchargeA.setTextColor(Color.BLACK);
                                    Constant.Float_set_current = inputValue * 10;
                                }
                            } else {
                                Double inputValue = Double.parseDouble(s.toString());
                                if (inputValue < 0 || inputValue > 50) {
                                    etFloatchargeA.setTextColor(Color.RED);
                                    showToast(R.string.Wall_FLOAT_I);
                                } else {
                                    etFloatchargeA.setTextColor(Color.BLACK);
                                    Constant.Float_set_current = inputValue * 10;
                                }
                            }

                        } else {
                            showToast(R.string.Wall_FLOAT_I);
                        }
                        break;

                    case R.id.et_floatcharge_time:
                        temp = s.toString();
                        if (temp.equals(".")) {
                            etFloatchargeTime.setText("");
                            break;
                        }
                        // Any dot empties the field, so only digits reach the parse. The accepted
                        // range is 0 to 60000, stored unscaled; a number too long for an int
                        // throws and is swallowed.
                        if (temp.contains(".")) {
                            etFloatchargeTime.setText("");
                            break;
                        }
                        if (!temp.isEmpty()) {
                            int inputValue = Integer.parseInt(s.toString());
                            if (inputValue < 0 || inputValue > 60000) {
                                etFloatchargeTime.setTextColor(Color.RED);
                                showToast(R.string.Wall_FLOAT_T);
                            } else {
                                etFloatchargeTime.setTextColor(Color.BLACK);
                                Constant.Float_set_time = inputValue;
                            }
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The Constant flags are set on the UI thread before the command thread starts. After a
        // failed command, BP_SOC_PROTECT_FLAG keeps the value set here.
        if (isChecked) {
            Constant.SOC_PROTECT_VALUE = 1;
            Constant.BP_SOC_PROTECT_FLAG = true;
            setSocProtect(true);
        } else {
            Constant.SOC_PROTECT_VALUE = 0;
            Constant.BP_SOC_PROTECT_FLAG = false;
            setSocProtect(false);
        }

        // The depth row is shown only while the switch is on; the handler applies the same rule
        // after the command returns.
        if (switchSocProtect.isChecked()) {
            layoutDischargeDepth.setVisibility(View.VISIBLE);
        } else {
            layoutDischargeDepth.setVisibility(View.GONE);
        }

    }

    //SOC保护
    private void setSocProtect(final boolean setFlag) {
        // The command runs on a new thread. On success it saves SocProtectEs as "0" when enabling
        // and "1" when disabling, and either outcome reaches the handler as BP_SOC_PROTECT. An
        // exception is only logged, and no message is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DataCollectUtil.setSocProtect()) {
                        if (setFlag) {
                            Constant.BP_SOC_PROTECT_FLAG = true;
                            PropertyUtil.SetValue(getActivity(), "SocProtectEs", "0");
                        } else {
                            Constant.BP_SOC_PROTECT_FLAG = false;
                            PropertyUtil.SetValue(getActivity(), "SocProtectEs", "1");
                        }
                        Message msg = new Message();
                        msg.what = BP_SOC_PROTECT;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = BP_SOC_PROTECT;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.d(Tag, e.toString());
                }
            }
        }).start();
    }

}
