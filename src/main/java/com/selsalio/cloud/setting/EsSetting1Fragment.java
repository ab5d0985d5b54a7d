/*
 * Shows and edits an inverter's cloud-side settings: safety country, battery type and capacity,
 * work mode, and the charge and discharge time windows and power limits. On view creation it binds
 * the widgets and their listeners, asks the server for the device's configuration by serial
 * number, and 100 ms later fills the screen from the static fields in Constant. It fills the
 * screen again when the server's reply has been parsed. Edits go to the matching "...Set" fields
 * in Constant, while the plain fields hold what the server last reported, and every initDatas run
 * copies the plain values over the Set values. Work modes are chosen through CloudPopupWindow,
 * whose confirm button sends a message to handler; handler redraws the mode buttons and records
 * WorkModeSet.
 */
package com.selsalio.cloud.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.Utils;
import com.selsalio.listener.DataReceiveListener;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EsSetting1Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EsSetting1Fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener{
    /**
     * Bundle keys under which newInstance(String, String) stores its two strings; onCreate reads
     * them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "EsSetting1Fragment";
    private String mParam1;
    private String mParam2;
    /**
     * Two code families. SELF_MODE to PEAK_LOAD_SHIFTING_MODE are the msg.what values handler
     * switches on, and they equal the SEL_* values that CloudPopupWindow's constructor switches
     * on. The two-digit codes carry the mode in the tens digit and the button group in the units
     * digit (0 for ESU/EMU, 1 for BPS). setSelfUse folds each pair into one popup mode, for
     * example 21 (SEL_BACKUP_MODE_BPS) and 20 both open the popup for SEL_BACKUP_MODE = 2. None of
     * these equal the 0..3 codes stored in Constant.WorkMode.
     */
    private static final int SELF_MODE=1, BACKUP_MODE=2,OFFGRID_MODE=3,PEAK_LOAD_SHIFTING_MODE=4,
    SEL_SELF_MODE=1,SEL_BACKUP_MODE=2,SEL_OFFGRID_MODE=3,SEL_PEAK_LOAD_SHIFTING_MODE=4,
    SEL_SELF_MODE_ESU_EMU=10,SEL_SELF_MODE_BPS=11,SEL_BACKUP_MODE_ESU_EMU=20,SEL_BACKUP_MODE_BPS=21,
    SEL_OFFGRID_MODE_ESU_EMU=30,SEL_OFFGRID_MODE_BPS=31,
    SEL_PEAK_LOAD_SHIFTING_MODE_ESU_EMU=40,SEL_PEAK_LOAD_SHIFTING_MODE_BPS=41;
    /**
     * Besides pull-to-refresh, this layout is the anchor that setSelfUse shows the work-mode
     * popups against, looked up by the same id through the activity.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtCountry,txtBatteryMode,
    tvChargeBegintime,tvChargeEndtime,tvDischargeBegintime,tvDischargeEndtime;
    private Button btnBatteryMode,btnSetCountry,btnChargeDischargeSetting,
    btnChargeBegintime,btnChargeEndtime,btnDischargeBegintime,btnDischargeEndtime;
    private RadioButton rbtnSelfMode,rbtnOffGriaMode,rbtnBackuoMode,rbtnOtherMode;
    private Spinner spinnerBatteryMode;
    private LinearLayout layoutChargeDischarge,layoutWorkModeEsuEmu,layoutWorkModeBps;

    /**
     * Editable only while the battery type is 0; for any other type it is made unfocusable and
     * given a plain white background so it reads as a label.
     */
    private EditText etBatteryCapacity;

    /**
     * Both fields are watched by MyTextWatcher, which accepts 0..100 and writes accepted values
     * into the matching PowerLimitSet field.
     */
    private EditText etChargePowerLimit, etDischargePowerLimit;

    /**
     * One Toast kept for reuse by showToast, so a new message replaces the text of the current
     * toast instead of queueing another one.
     */
    private Toast mToast;


    /**
     * Battery catalogue taken from the host activity in initDatas; entries are matched to a
     * battery type through getBatterySetIndexValue.
     */
    private List<BatteryModel> batteryModels;

    //变换后的时间
    private String timeValueChargeStart, timeValueChargeEnd, timeValueDischargeStart, timeValueDischargeEnd;
    /**
     * Which time field selectTime is editing: 1 charge start, 2 charge end, 3 discharge start, 4
     * discharge end. onClick sets it just before opening the picker, and the picker's Set button
     * reads it to choose the Constant field to write.
     */
    private int curFlag = 0;


    /**
     * Carries only the delayed initDatas call from onViewCreated; onDestroy clears it, so a run
     * still pending when the fragment is destroyed never reaches the released views.
     */
    private Handler handlerPost = new Handler();
    /**
     * Set once in onCreate to "zhcn" or "en"; every image choice below picks the Chinese or the
     * English drawable from it.
     */
    private String curLanguage;
    /**
     * Wall-clock hour and minute used to seed selectTime's picker each time it opens.
     */
    private int myHour, myMinute;
    /**
     * timeValue is the zero-padded "HH:mm" string that selectTime's picker listener keeps current;
     * hourValue and minuteValue are scratch parts shared with the popup's four picker listeners.
     */
    private String timeValue, hourValue, minuteValue;

    /**
     * The most recently created work-mode popup, replaced on every mode-button click.
     */
    private EsSetting1Fragment.CloudPopupWindow popupWindows;
    private ImageButton iBtnSelfModeEsuEmu,iBtnBackupModeEsuEmu,iBtnOffgridModeEsuEmu,iBtnPeakLoadShiftingModeEsuEmu,
                         iBtnSelfModeBps,iBtnBackupModeBps,iBtnPeakLoadShiftingModeBps;

    private static final int UPDATA_DATA=0;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the fragment. CloudPopupWindow's confirm buttons reach it from worker threads,
     * and the image changes below run on that looper.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        // Resets all seven mode buttons to their unchecked image first, so the mode confirmed last
        // is the only one drawn as checked, whichever group is visible.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
            	 iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_cn_1);
                 iBtnBackupModeEsuEmu.setImageResource(R.drawable.back_up_mode_cn_1);
                 iBtnOffgridModeEsuEmu.setImageResource(R.drawable.off_grid_mode_cn_1);
                 iBtnPeakLoadShiftingModeEsuEmu.setImageResource(R.drawable.economical_mode_cn_1);
                 iBtnSelfModeBps.setImageResource(R.drawable.self_use_mode_bps_cn_1);
                 iBtnBackupModeBps.setImageResource(R.drawable.back_up_mode_bps_cn_1);
                 iBtnPeakLoadShiftingModeBps.setImageResource(R.drawable.economical_mode_bps_cn_1);
            } else {
            	iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_en_1);
                iBtnBackupModeEsuEmu.setImageResource(R.drawable.back_up_mode_en_1);
                iBtnOffgridModeEsuEmu.setImageResource(R.drawable.off_grid_mode_en_1);
                iBtnPeakLoadShiftingModeEsuEmu.setImageResource(R.drawable.economical_mode_en_1);
                iBtnSelfModeBps.setImageResource(R.drawable.self_use_mode_bps_en_1);
                iBtnBackupModeBps.setImageResource(R.drawable.back_up_mode_bps_en_1);
                iBtnPeakLoadShiftingModeBps.setImageResource(R.drawable.economical_mode_bps_en_1);
            }
            // Maps the popup mode to the code kept in Constant.WorkModeSet: SELF_MODE 1 becomes 0,
            // BACKUP_MODE 2 stays 2, OFFGRID_MODE 3 becomes 1, PEAK_LOAD_SHIFTING_MODE 4 becomes
            // 3. These are the same codes the initDatas methods read from Constant.WorkMode.
            switch (msg.what) {
                case SELF_MODE:
                    Constant.WorkModeSet=0;
                    if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                        iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_cn_checked_1);
                        iBtnSelfModeBps.setImageResource(R.drawable.self_use_mode_bps_cn_checked_1);
                    } else {
                        iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_en_checked_1);
                        iBtnSelfModeBps.setImageResource(R.drawable.self_use_mode_bps_en_checked_1);
                    }

                    break;
                case BACKUP_MODE:
                    Constant.WorkModeSet=2;
                    if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                        iBtnBackupModeEsuEmu.setImageResource(R.drawable.back_up_mode_cn_checked_1);
                        iBtnBackupModeBps.setImageResource(R.drawable.back_up_mode_bps_cn_checked_1);
                    } else {
                        iBtnBackupModeEsuEmu.setImageResource(R.drawable.back_up_mode_en_checked_1);
                        iBtnBackupModeBps.setImageResource(R.drawable.back_up_mode_bps_en_checked_1);
                    }

                    break;
                // Off-grid has a button only in the ESU/EMU group, so only that image is switched
                // to checked.
                case OFFGRID_MODE:
	                Constant.WorkModeSet=1;
	                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
	                    iBtnOffgridModeEsuEmu.setImageResource(R.drawable.off_grid_mode_cn_checked_1);
	                } else {
	                    iBtnOffgridModeEsuEmu.setImageResource(R.drawable.off_grid_mode_en_checked_1);
	                }

	                break;
                case PEAK_LOAD_SHIFTING_MODE:
	                Constant.WorkModeSet=3;
	                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
	                    iBtnPeakLoadShiftingModeEsuEmu.setImageResource(R.drawable.economical_mode_cn_checked_1);
	                    iBtnPeakLoadShiftingModeBps.setImageResource(R.drawable.economical_mode_bps_cn_checked_1);
	                } else {
	                    iBtnPeakLoadShiftingModeEsuEmu.setImageResource(R.drawable.economical_mode_en_checked_1);
	                    iBtnPeakLoadShiftingModeBps.setImageResource(R.drawable.economical_mode_bps_en_checked_1);
	                }

	                break;
            }
        }
    };

    /**
     * The platform recreates fragments through this public no-argument constructor, so state has
     * to travel in the arguments bundle rather than in constructor parameters.
     */
    public EsSetting1Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EsSetting1Fragment.
     */
    public static EsSetting1Fragment newInstance(String param1, String param2) {
        // Values put in the arguments bundle are kept across recreation and read back in onCreate.
        EsSetting1Fragment fragment = new EsSetting1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment without arguments.
     *
     * @return A new instance of fragment EsSetting1Fragment.
     */
    public static EsSetting1Fragment newInstance() {
        // Sets no arguments, so onCreate skips the getArguments block and mParam1 and mParam2 stay
        // null.
        EsSetting1Fragment fragment = new EsSetting1Fragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is absent when the fragment came from the no-argument newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Log.d(TAG, "onCreate: ");
        // Any language code containing "zh" gives "zhcn" and everything else gives "en"; for
        // example a Chinese locale gives "zhcn" and a German one "en".
        curLanguage = getResources().getConfiguration().locale.getLanguage().contains("zh") ? "zhcn" : "en";
        Log.d(TAG, "initDatasBps--curLanguage:"+getResources().getConfiguration().locale.getLanguage()+"---"+curLanguage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d(TAG, "onCreateView: ");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_es_setting1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
        // Views must be bound before initEvents attaches listeners to them. initParams only starts
        // the request, and its reply may arrive before or after the delayed initDatas below, so
        // both paths redraw from Constant.
        initViews(view);
        initEvents();
        initParams();

        // Posting the call makes initDatas run after onViewCreated has returned, filling the
        // screen from whatever Constant already holds while the server request is still in flight.
        handlerPost.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDatas();
            }
        }, 100);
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


    /**
     * Every mode image button, time button and the battery and country buttons are routed to this
     * fragment's onClick, which tells them apart by view id.
     */
    private void initEvents() {
        iBtnSelfModeEsuEmu.setOnClickListener(this);
        iBtnBackupModeEsuEmu.setOnClickListener(this);
        iBtnOffgridModeEsuEmu.setOnClickListener(this);
        iBtnPeakLoadShiftingModeEsuEmu.setOnClickListener(this);
        iBtnSelfModeBps.setOnClickListener(this);
        iBtnBackupModeBps.setOnClickListener(this);
        iBtnPeakLoadShiftingModeBps.setOnClickListener(this);


        swipeRefreshLayout.setOnRefreshListener(this);

        btnSetCountry.setOnClickListener(this);
        // The first touch marks the spinner as user-driven and never clears that mark.
        // onItemSelected ignores selections before it, such as the one setSelection fires in
        // initDatas. Returning false leaves the spinner to handle the touch normally.
        spinnerBatteryMode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouchMode = true;
                return false;
            }
        });
        spinnerBatteryMode.setOnItemSelectedListener(this);
        btnBatteryMode.setOnClickListener(this);


        // Uses Constant.BatteryType as it is when the view is created, before the server reply.
        // Only type 0 (capacity typed by the user) gets an editable field and the capacity
        // watcher; every other type locks the field.
        if(Constant.BatteryType == 0){
            etBatteryCapacity.setFocusable(true);
            etBatteryCapacity.setFocusableInTouchMode(true);
            etBatteryCapacity.setBackgroundResource(R.drawable.bg_edittext);
            etBatteryCapacity.addTextChangedListener(new MyTextWatcher(R.id.et_battery_capacity));

        }else {
            etBatteryCapacity.clearFocus();
            etBatteryCapacity.setFocusable(false);
            etBatteryCapacity.setFocusableInTouchMode(false);
            etBatteryCapacity.setBackgroundResource(R.color.white);
        }
        // The power-limit watchers are attached whatever the battery type, so any later setText on
        // these fields runs their range check.
        etChargePowerLimit.addTextChangedListener(new MyTextWatcher(R.id.tv_charge_power_limit));
        etDischargePowerLimit.addTextChangedListener(new MyTextWatcher(R.id.tv_discharge_power_limit));


        btnChargeBegintime.setOnClickListener(this);
        btnChargeEndtime.setOnClickListener(this);
        btnDischargeBegintime.setOnClickListener(this);
        btnDischargeEndtime.setOnClickListener(this);
    }


    /**
     * Maps Constant.SaftyCountry_Index to a display name for the ESU/EMU page. Indexes 5 and 6
     * both give "Belgium". Indexes without a case, such as 29, 40 to 43, anything above 44 and
     * negatives, fall to "WAREHOUSE". The BPS page shows the server's name instead.
     */
    private String getCountry(){
        String country="";
        switch (Constant.SaftyCountry_Index){
            case 0:
                country="Italy";
                break;

            case 1:
                country="Czech";
                break;
            case 2:
                country="Germany";
                break;
            case 3:
                country="Spain";
                break;

            case 4:
                country="Greece Mainland";
                break;

            case 5:
                country="Belgium";
                break;
            case 6:
                country="Belgium";
                break;
            case 7:
                country="Romania";
                break;

            case 8:
                country="G83Spec";
                break;

            case 9:
                country="Australian";
                break;
            case 10:
                country="France";
                break;
            case 11:
                country="China";
                break;

            case 12:
                country="60Hz Grid Default";
                break;

            case 13:
                country="Poland";
                break;
            case 14:
                country="South Africa";
                break;

            case 15:
                country="AustraliaL";
                break;

            case 16:
                country="Brazil";
                break;
            case 17:
                country="Thailand MEA";
                break;

            case 18:
                country="Thailand PEA";
                break;

            case 19:
                country="Mauritius";
                break;
            case 20:
                country="Holland";
                break;

            case 21:
                country="G59/3";
                break;

            case 22:
                country="China Special";
                break;
            case 23:
                country="French 50Hz";
                break;

            case 24:
                country="French 60Hz";
                break;
            case 25:
                country="Australia Ergon";
                break;
            case 26:
                country="Australia Energex";
                break;
            case 27:
                country="Holland 16/20A";
                break;
            case 28:
                country="Korea";
                break;

            case 30:
                country="Austria";
                break;

            case 31:
                country="India";
                break;

            case 32:
                country="50Hz Grid Default";
                break;

            case 33:
                country="Warehouse";
                break;

            case 34:
                country="Phillipines";
                break;

            case 35:
                country="Ireland";
                break;

            case 36:
                country="Taiwan";
                break;

            case 37:
                country="Bulgaria";
                break;

            case 38:
                country="Barbados";
                break;

            case 39:
                country="China Special High";
                break;

            case 44:
                country="NewZealand";
                break;

            // Catch-all for indexes that have no case above.
            default:
                country="WAREHOUSE";

                break;
        }
        return country;
    }

    /**
     * Casts the host activity, so the fragment has to live inside EsCloudSettingActivity or this
     * line throws ClassCastException.
     */
    private void initDatas() {
        EsCloudSettingActivity esCloudSettingActivity=(EsCloudSettingActivity)getActivity();
        batteryModels = esCloudSettingActivity.getBatteryModels();
        // Starting WorkModeSet from the reported mode means that, until a popup is confirmed, the
        // pending mode equals the device's current one.
        Constant.WorkModeSet = Constant.WorkMode;

        // Serial numbers containing "ESU" or "EMU" are tested first, so one that also contains
        // "BPS" still gets the ESU/EMU layout. Serials with none of the three also fall back to
        // the ESU/EMU layout.
        if(Constant.Inverter_sn_cloud.contains("ESU")||Constant.Inverter_sn_cloud.contains("EMU")){
            layoutWorkModeEsuEmu.setVisibility(View.VISIBLE);
            layoutWorkModeBps.setVisibility(View.GONE);
            initDatasEsuEmu();
        }else if(Constant.Inverter_sn_cloud.contains("BPS")){
            layoutWorkModeEsuEmu.setVisibility(View.GONE);
            layoutWorkModeBps.setVisibility(View.VISIBLE);
            initDatasBps();
        }else{
            layoutWorkModeEsuEmu.setVisibility(View.VISIBLE);
            layoutWorkModeBps.setVisibility(View.GONE);
            initDatasEsuEmu();
        }
    }

    /**
     * Redraws the three BPS mode buttons with the reported mode checked, then fills the country,
     * battery and time fields and resets every Set field in Constant to the reported values.
     */
    private void initDatasBps(){


        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
            iBtnSelfModeBps.setImageResource(R.drawable.self_use_mode_bps_cn_1);
            iBtnBackupModeBps.setImageResource(R.drawable.back_up_mode_bps_cn_1);
            iBtnPeakLoadShiftingModeBps.setImageResource(R.drawable.economical_mode_bps_cn_1);
        } else {
            iBtnSelfModeBps.setImageResource(R.drawable.self_use_mode_bps_en_1);
            iBtnBackupModeBps.setImageResource(R.drawable.back_up_mode_bps_en_1);
            iBtnPeakLoadShiftingModeBps.setImageResource(R.drawable.economical_mode_bps_en_1);
        }

        iBtnSelfModeBps.setBackgroundResource(R.drawable.widget_border4);
        iBtnBackupModeBps.setBackgroundResource(R.drawable.widget_border4);
        iBtnPeakLoadShiftingModeBps.setBackgroundResource(R.drawable.widget_border4);


        // The Chinese branch here resets only two buttons; the self-use image keeps the unchecked
        // drawable set in the first block above.
        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
            iBtnBackupModeBps.setImageResource(R.drawable.back_up_mode_bps_cn_1);
            iBtnPeakLoadShiftingModeBps.setImageResource(R.drawable.economical_mode_bps_cn_1);
        } else {
            iBtnSelfModeBps.setImageResource(R.drawable.self_use_mode_bps_en_1);
            iBtnBackupModeBps.setImageResource(R.drawable.back_up_mode_bps_en_1);
            iBtnPeakLoadShiftingModeBps.setImageResource(R.drawable.economical_mode_bps_en_1);
        }

        // WorkMode 0 checks self-use, 2 backup and 3 peak-load shifting. Code 1 (off-grid) has no
        // BPS button, so for 1 or any other value all three stay unchecked.
        switch (Constant.WorkMode) {
            case 0:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                    iBtnSelfModeBps.setImageResource(R.drawable.self_use_mode_bps_cn_checked_1);
                } else {
                    iBtnSelfModeBps.setImageResource(R.drawable.self_use_mode_bps_en_checked_1);
                }
                break;
            case 2:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                    iBtnBackupModeBps.setImageResource(R.drawable.back_up_mode_bps_cn_checked_1);
                } else {
                    iBtnBackupModeBps.setImageResource(R.drawable.back_up_mode_bps_en_checked_1);
                }

                break;

            case 3:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                    iBtnPeakLoadShiftingModeBps.setImageResource(R.drawable.economical_mode_bps_cn_checked_1);
                } else {
                    iBtnPeakLoadShiftingModeBps.setImageResource(R.drawable.economical_mode_bps_en_checked_1);
                }

                break;


        }

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setRefreshing(true);

        Log.d(TAG, "initDatasBps: "+Constant.SaftyCountryName);
        // The BPS page shows the name sent by the server rather than the getCountry lookup used
        // for ESU/EMU.
        txtCountry.setText(Constant.SaftyCountryName);

        int batterySetIndexValue;
        try {
            // Finds the catalogue entry whose index value equals the reported battery type and
            // shows its name. If nothing matches, the label and lock state keep whatever they
            // showed before. A null batteryModels throws NullPointerException, which lands in the
            // catch below.
            for (int i = 0; i < batteryModels.size(); i++) {
                batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
                if (batterySetIndexValue == Constant.BatteryType) {
                    String name = batteryModels.get(i).getName();
                    txtBatteryMode.setText(name);

                    if(Constant.BatteryType!=0){
                        etBatteryCapacity.clearFocus();
                        etBatteryCapacity.setFocusable(false);
                        etBatteryCapacity.setFocusableInTouchMode(false);
                        etBatteryCapacity.setBackgroundResource(R.color.white);
                    }else{
                        etBatteryCapacity.setFocusable(true);
                        etBatteryCapacity.setFocusableInTouchMode(true);
                        etBatteryCapacity.setBackgroundResource(R.drawable.bg_edittext);
                    }

                }
            }

        }catch (Exception e){
            // Reached when the catalogue could not be walked: the label falls back to a fixed text
            // and the capacity field is made editable.
            txtBatteryMode.setText("self-Define");

            etBatteryCapacity.setFocusable(true);
            etBatteryCapacity.setFocusableInTouchMode(true);

            etBatteryCapacity.setBackgroundResource(R.drawable.bg_edittext);
            etBatteryCapacity.addTextChangedListener(new MyTextWatcher(R.id.et_charge_v));
        }


        // The battery type doubles as the spinner position. The onItemSelected this fires is
        // ignored until the user has touched the spinner.
        spinnerBatteryMode.setSelection(Constant.BatteryType);

        // When a watcher is attached, this setText runs its range check, which may write
        // BatteryCapicitySet; the copy a few lines down overwrites it anyway. Moving the caret to
        // the end lets further typing append.
        etBatteryCapacity.setText(String.valueOf(Constant.BatteryCapicity));
        etBatteryCapacity.setSelection(etBatteryCapacity.getText().length());


        // The time strings are whatever initParams built by joining the server's hour and minute
        // with a colon, so they are zero-padded only if the server's values are.
        tvChargeBegintime.setText(Constant.ChargeTimeFrom);
        tvChargeEndtime.setText(Constant.ChargeTimeTo);
        etChargePowerLimit.setText(String.valueOf(Constant.ChargePowerLimit));

        tvDischargeBegintime.setText(Constant.DischargeTimeFrom);
        tvDischargeEndtime.setText(Constant.DischargeTimeTo);
        etDischargePowerLimit.setText(String.valueOf(Constant.DischargePowerLimit));


        // From here on, pending values equal the reported ones. Each run of initDatas, including
        // the one after the server reply, drops any edits not yet sent.
        Constant.SaftyCountrySet = Constant.SaftyCountry;
        Constant.SaftyCountrySet_Index = Constant.SaftyCountry_Index;

        Constant.BatteryTypeSet = Constant.BatteryType;
        Constant.BatteryCapicitySet = Constant.BatteryCapicity;
        Constant.ChargeTimeFromSet = Constant.ChargeTimeFrom;
        Constant.ChargeTimeToSet = Constant.ChargeTimeTo;
        Constant.ChargePowerLimitSet = Constant.ChargePowerLimit;
        Constant.DischargeTimeFromSet = Constant.DischargeTimeFrom;
        Constant.DischargeTimeToSet = Constant.DischargeTimeTo;
        Constant.DischargePowerLimitSet = Constant.DischargePowerLimit;

        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Same steps as initDatasBps, but for the four ESU/EMU buttons, where WorkMode 1 (off-grid)
     * has its own button, and with the country name taken from getCountry.
     */
    private void initDatasEsuEmu() {

        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
            iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_cn_1);
            iBtnBackupModeEsuEmu.setImageResource(R.drawable.back_up_mode_cn_1);
            iBtnOffgridModeEsuEmu.setImageResource(R.drawable.off_grid_mode_cn_1);
            iBtnPeakLoadShiftingModeEsuEmu.setImageResource(R.drawable.economical_mode_cn_1);
        } else {
            iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_en_1);
            iBtnBackupModeEsuEmu.setImageResource(R.drawable.back_up_mode_en_1);
            iBtnOffgridModeEsuEmu.setImageResource(R.drawable.off_grid_mode_en_1);
            iBtnPeakLoadShiftingModeEsuEmu.setImageResource(R.drawable.economical_mode_en_1);
        }

        iBtnBackupModeEsuEmu.setBackgroundResource(R.drawable.widget_border4);
        iBtnOffgridModeEsuEmu.setBackgroundResource(R.drawable.widget_border4);
        iBtnPeakLoadShiftingModeEsuEmu.setBackgroundResource(R.drawable.widget_border4);
        iBtnSelfModeEsuEmu.setBackgroundResource(R.drawable.widget_border4);



        // Repeats the unchecked reset above before the reported mode is marked.
        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
            iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_cn_1);
            iBtnBackupModeEsuEmu.setImageResource(R.drawable.back_up_mode_cn_1);
            iBtnOffgridModeEsuEmu.setImageResource(R.drawable.off_grid_mode_cn_1);
            iBtnPeakLoadShiftingModeEsuEmu.setImageResource(R.drawable.economical_mode_cn_1);
        } else {
            iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_en_1);
            iBtnBackupModeEsuEmu.setImageResource(R.drawable.back_up_mode_en_1);
            iBtnOffgridModeEsuEmu.setImageResource(R.drawable.off_grid_mode_en_1);
            iBtnPeakLoadShiftingModeEsuEmu.setImageResource(R.drawable.economical_mode_en_1);
        }



        // WorkMode 0 checks self-use, 1 off-grid, 2 backup and 3 peak-load shifting; any other
        // value leaves all four unchecked.
        switch (Constant.WorkMode) {
            case 0:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                    iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_cn_checked_1);
                } else {
                    iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_en_checked_1);
                }
                break;
            case 1:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                    iBtnOffgridModeEsuEmu.setImageResource(R.drawable.off_grid_mode_cn_checked_1);
                } else {
                    iBtnOffgridModeEsuEmu.setImageResource(R.drawable.off_grid_mode_en_checked_1);
                }
                break;
            case 2:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                    iBtnBackupModeEsuEmu.setImageResource(R.drawable.back_up_mode_cn_checked_1);
                } else {
                    iBtnBackupModeEsuEmu.setImageResource(R.drawable.back_up_mode_en_checked_1);
                }

                break;

            case 3:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                    iBtnPeakLoadShiftingModeEsuEmu.setImageResource(R.drawable.economical_mode_cn_checked_1);
                } else {
                    iBtnPeakLoadShiftingModeEsuEmu.setImageResource(R.drawable.economical_mode_en_checked_1);
                }

                break;


        }

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setRefreshing(true);

        // The ESU/EMU page names the country from the numeric index, unlike the BPS page.
        txtCountry.setText(getCountry());

        int batterySetIndexValue;
        try {
            // Same catalogue match as in initDatasBps: the matching entry's name is shown, and the
            // capacity field is locked unless the type is 0.
            for (int i = 0; i < batteryModels.size(); i++) {
                batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
                if (batterySetIndexValue == Constant.BatteryType) {
                    String name = batteryModels.get(i).getName();
                    txtBatteryMode.setText(name);

                    if(Constant.BatteryType!=0){
                        etBatteryCapacity.clearFocus();
                        etBatteryCapacity.setFocusable(false);
                        etBatteryCapacity.setFocusableInTouchMode(false);
                        etBatteryCapacity.setBackgroundResource(R.color.white);
                    }else{
                        etBatteryCapacity.setFocusable(true);
                        etBatteryCapacity.setFocusableInTouchMode(true);
                        etBatteryCapacity.setBackgroundResource(R.drawable.bg_edittext);
                    }

                }
            }

        }catch (Exception e){
            txtBatteryMode.setText("self-Define");

            etBatteryCapacity.setFocusable(true);
            etBatteryCapacity.setFocusableInTouchMode(true);

            etBatteryCapacity.setBackgroundResource(R.drawable.bg_edittext);
            etBatteryCapacity.addTextChangedListener(new MyTextWatcher(R.id.et_charge_v));
        }


        // Also fires onItemSelected, which changes nothing until the user has touched the spinner.
        spinnerBatteryMode.setSelection(Constant.BatteryType);

        etBatteryCapacity.setText(String.valueOf(Constant.BatteryCapicity));
        etBatteryCapacity.setSelection(etBatteryCapacity.getText().length());


        tvChargeBegintime.setText(Constant.ChargeTimeFrom);
        tvChargeEndtime.setText(Constant.ChargeTimeTo);
        etChargePowerLimit.setText(String.valueOf(Constant.ChargePowerLimit));

        tvDischargeBegintime.setText(Constant.DischargeTimeFrom);
        tvDischargeEndtime.setText(Constant.DischargeTimeTo);
        etDischargePowerLimit.setText(String.valueOf(Constant.DischargePowerLimit));


        // Resets every pending Set value to the reported one, as at the end of initDatasBps.
        Constant.SaftyCountrySet = Constant.SaftyCountry;
        Constant.SaftyCountrySet_Index = Constant.SaftyCountry_Index;

        Constant.BatteryTypeSet = Constant.BatteryType;
        Constant.BatteryCapicitySet = Constant.BatteryCapicity;
        Constant.ChargeTimeFromSet = Constant.ChargeTimeFrom;
        Constant.ChargeTimeToSet = Constant.ChargeTimeTo;
        Constant.ChargePowerLimitSet = Constant.ChargePowerLimit;
        Constant.DischargeTimeFromSet = Constant.DischargeTimeFrom;
        Constant.DischargeTimeToSet = Constant.DischargeTimeTo;
        Constant.DischargePowerLimitSet = Constant.DischargePowerLimit;

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Binds every widget the other methods use; it has to run before initEvents and initDatas,
     * which dereference these fields.
     */
    private void initViews(View v) {
        swipeRefreshLayout = v.findViewById(R.id.swiperefreshlayout);
        txtCountry = v.findViewById(R.id.tv_country);
        btnSetCountry = v.findViewById(R.id.btn_setcountry);
        spinnerBatteryMode = v.findViewById(R.id.spinner_battery_mode);
        txtBatteryMode = v.findViewById(R.id.txt_battery_mode);
        btnBatteryMode = v.findViewById(R.id.btn_battery_mode);
        etBatteryCapacity = v.findViewById(R.id.et_battery_capacity);
        btnChargeDischargeSetting = v.findViewById(R.id.btn_setting);
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        btnChargeDischargeSetting.setVisibility(View.INVISIBLE);

        rbtnSelfMode=v.findViewById(R.id.rbtn_self_mode);
        rbtnOffGriaMode=v.findViewById(R.id.rbtn_off_grid_mode);
        rbtnBackuoMode=v.findViewById(R.id.rbtn_backup_mode);
        rbtnOtherMode=v.findViewById(R.id.rbtn_other_mode);


        layoutChargeDischarge = v.findViewById(R.id.layout_battery_charge_discharge);
        tvChargeBegintime = v.findViewById(R.id.tv_charge_begintime);
        tvChargeEndtime = v.findViewById(R.id.tv_charge_endtime);
        tvDischargeBegintime = v.findViewById(R.id.tv_discharge_begintime);
        tvDischargeEndtime = v.findViewById(R.id.tv_discharge_endtime);

        // These EditTexts carry tv_* ids, and those ids are the keys MyTextWatcher switches on.
        etChargePowerLimit = v.findViewById(R.id.tv_charge_power_limit);
        etDischargePowerLimit = v.findViewById(R.id.tv_discharge_power_limit);

        btnChargeBegintime = v.findViewById(R.id.btn_charge_begintime);
        btnChargeEndtime = v.findViewById(R.id.btn_charge_endtime);
        btnDischargeBegintime = v.findViewById(R.id.btn_discharge_begintime);
        btnDischargeEndtime = v.findViewById(R.id.btn_discharge_endtime);

        layoutWorkModeEsuEmu = v.findViewById(R.id.workmode_esu_emu_layout);
        iBtnSelfModeEsuEmu = v.findViewById(R.id.ibtn_self_mode_esu_emu);
        iBtnBackupModeEsuEmu = v.findViewById(R.id.ibtn_backup_mode_esu_emu);
        iBtnOffgridModeEsuEmu = v.findViewById(R.id.ibtn_offgrid_mode_esu_emu);
        iBtnPeakLoadShiftingModeEsuEmu = v.findViewById(R.id.ibtn_peak_load_shifting_mode_esu_emu);

        layoutWorkModeBps = v.findViewById(R.id.workmode_bps_layout);
        iBtnSelfModeBps = v.findViewById(R.id.ibtn_self_mode_bps);
        iBtnBackupModeBps = v.findViewById(R.id.ibtn_backup_mode_bps);
        iBtnPeakLoadShiftingModeBps = v.findViewById(R.id.ibtn_peak_load_shifting_mode_bps);

    }

    /**
     * Requests the device's configuration for the current serial number and copies the JSON fields
     * into Constant. An empty reply is ignored, and onFailed does nothing, so the screen keeps
     * what the delayed initDatas drew. A missing or mistyped key throws JSONException part-way
     * through: fields assigned before it hold the new values, later ones keep the old values, and
     * initDatas is not called.
     */
    private void initParams() {
        SelsalioAPIs.getDeviceParamTest("http://203.0.113.10/Mobile/GetConfigParamForRemoteV2?InverterSN="+Constant.Inverter_sn_cloud, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                if (!result.equals("")) {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(result);

                        // The serial number is replaced by the one the server returns, and the
                        // next initDatas chooses the layout from it.
                        Constant.Inverter_sn_cloud = jo.getString("InverterSN");

                        // The same server name goes into both SaftyCountry and SaftyCountryName;
                        // the numeric index is kept apart for getCountry.
                        Constant.SaftyCountry = jo.getString("SaftyCountryName");
                        Constant.SaftyCountryName = jo.getString("SaftyCountryName");
                        Constant.SaftyCountry_Index = jo.getInt("SaftyCountry1");

                        Constant.BatteryType = jo.getInt("BatteryType1");
                        Constant.BatteryCapicity = jo.getInt("BatteryCapacity1");


                        Constant.WorkMode = jo.getInt("WorkMode1");
                        // Times are built as hour, colon, minute, for example "7" and "30" give
                        // "7:30". CloudPopupWindow later splits them back at the first colon.
                        Constant.ChargeTimeFrom = jo.getString("ChargeBeginHour1") + ":" + jo.getString("ChargeBeginMinute1");
                        Constant.ChargeTimeTo = jo.getString("ChargeEndHour1") + ":" + jo.getString("ChargeEndMinute1");
                        Constant.ChargePowerLimit = jo.getInt("ChargePowerLimit1");
                        Constant.DischargeTimeFrom = jo.getString("DischargeBeginHour1") + ":" + jo.getString("DischargeBeginMinute1");
                        Constant.DischargeTimeTo = jo.getString("DischargeEndHour1") + ":" + jo.getString("DischargeEndMinute1");
                        Constant.DischargePowerLimit = jo.getInt("DischargePowerLimit1");


                        // Stored in Constant for use elsewhere; this fragment does not read any of
                        // these fields.
                        Constant.FeedingToGrid = jo.getInt("FeedingToGrid1");
                        Constant.GridPowerLimit = jo.getInt("GridPowerLimit1");
                        Constant.ShadowScan = jo.getInt("ShadowScan1");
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


                        // A successful parse of every key ends here, and only then is the screen
                        // redrawn.
                        Constant.LastModifyDate = jo.getString("LastModifyDate");
                        // a reply that comes after the page was drawn draws it again
                        if (isAdded()) {
                            initDatas();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailed(String error) {
            }
        });
    }



    /**
     * Request 0 comes from the country picker with result 1: extra "3" is the name and extra "4"
     * the index, and 33 is used when the index extra is absent. Request 10 comes from the battery
     * list with result 11, and extra "4" is the chosen battery type, with 0 when absent. Both
     * paths change only the Set fields, so the reported values stay as the server sent them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 1) {
            Constant.SaftyCountrySet = data.getStringExtra("3");
            Constant.SaftyCountrySet_Index = data.getIntExtra("4", 33);
            Log.d(TAG, "onActivityResult: " + Constant.SaftyCountrySet+"--"+ Constant.SaftyCountrySet_Index);
            txtCountry.setText(data.getStringExtra("3"));
        }else if (requestCode == 10 && resultCode == 11) {
            Constant.BatteryTypeSet = data.getIntExtra("4", 0);

            int batterySetIndexValue;
            // For a non-zero type the catalogue's capacity string is parsed into
            // BatteryCapicitySet and shown, and the field is locked. A capacity that is not a
            // plain integer throws NumberFormatException. Type 0 leaves the capacity as it is and
            // unlocks the field for typing.
            for (int i = 0; i < batteryModels.size(); i++) {
                batterySetIndexValue = batteryModels.get(i).getBatterySetIndexValue();
                if (batterySetIndexValue == Constant.BatteryTypeSet) {
                    String batteryName = batteryModels.get(i).getName();
                    Log.d(TAG, "onActivityResult: "+batteryName);
                    txtBatteryMode.setText(batteryName);

                    if(Constant.BatteryTypeSet!=0){
                        String batteryCapacity = batteryModels.get(i).getCapacity();
                        Log.d(TAG, "onActivityResult: "+batteryCapacity);
                        Constant.BatteryCapicitySet=Integer.parseInt(batteryCapacity);
                        etBatteryCapacity.setText(batteryCapacity);

                        etBatteryCapacity.clearFocus();
                        etBatteryCapacity.setFocusable(false);
                        etBatteryCapacity.setFocusableInTouchMode(false);
                        etBatteryCapacity.setBackgroundResource(R.color.white);
                    }else{
                        etBatteryCapacity.setFocusable(true);
                        etBatteryCapacity.setFocusableInTouchMode(true);
                        etBatteryCapacity.setBackgroundResource(R.drawable.bg_edittext);
                    }

                }
            }
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * The request codes used here (10 for the battery list, 0 for the country list) are the ones
     * onActivityResult tests for. Time buttons set curFlag first, because the picker's Set button
     * reads it to pick the Constant field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_self_mode_esu_emu:
                setSelfUse(SEL_SELF_MODE_ESU_EMU);
                break;

            case R.id.ibtn_offgrid_mode_esu_emu:
                setSelfUse(SEL_OFFGRID_MODE_ESU_EMU);
                break;
            case R.id.ibtn_backup_mode_esu_emu:
                setSelfUse(SEL_BACKUP_MODE_ESU_EMU);
                break;

            case R.id.ibtn_peak_load_shifting_mode_esu_emu:
                setSelfUse(SEL_PEAK_LOAD_SHIFTING_MODE_ESU_EMU);
                break;

            case R.id.ibtn_self_mode_bps:
                setSelfUse(SEL_SELF_MODE_BPS);
                break;

            case R.id.ibtn_backup_mode_bps:
                setSelfUse(SEL_BACKUP_MODE_BPS);
                break;

            case R.id.ibtn_peak_load_shifting_mode_bps:
                setSelfUse(SEL_PEAK_LOAD_SHIFTING_MODE_BPS);
                break;

            case R.id.btn_charge_begintime:
                curFlag = 1;
                selectTime(tvChargeBegintime);
                break;
            case R.id.btn_charge_endtime:
                curFlag = 2;
                selectTime(tvChargeEndtime);
                break;

            case R.id.btn_discharge_begintime:
                curFlag = 3;
                selectTime(tvDischargeBegintime);
                break;
            case R.id.btn_discharge_endtime:
                curFlag = 4;
                selectTime(tvDischargeEndtime);
                break;

            case R.id.btn_battery_mode:
                Intent intent1 = new Intent(getActivity(), CloudBatteryListActivity.class);
                startActivityForResult(intent1, 10);
                break;

            case R.id.btn_setcountry:
                Intent intent = new Intent(getActivity(), CountryActivity.class);
                startActivityForResult(intent, 0);
                break;

            default:
                break;
        }
    }



    /**
     * Opens a 24-hour picker in a focusable popup that starts at the current clock time and dims
     * the activity window to alpha 0.4; the dismiss listener restores 1. timeValue is set to the
     * starting time up front, so pressing Set without moving the picker saves the current time.
     */
    private void selectTime(final TextView textView) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.select_time, null);
        final Button setButton = view.findViewById(R.id.btn_selectTime);
        TimePicker timePicker = view.findViewById(R.id.mytimePicker);
        timePicker.setIs24HourView(true);
        Calendar cal = Calendar.getInstance();
        myHour = cal.get(Calendar.HOUR_OF_DAY);
        myMinute = cal.get(Calendar.MINUTE);
        timePicker.setCurrentHour(myHour);
        timePicker.setCurrentMinute(myMinute);
        // Pads single digits with a zero: 9:05 gives "09:05", and 14:30 stays "14:30". Each
        // conditional yields either an int or a String, and both are turned into text by the
        // concatenation.
        timeValue = ((myHour > 9 ? myHour : "0" + myHour) + ":" + (myMinute > 9 ? myMinute : "0" + myMinute));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                hourValue = (hourOfDay > 9 ? hourOfDay : "0" + hourOfDay) + "";
                minuteValue = (minute > 9 ? minute : "0" + minute) + "";
                timeValue = hourValue + ":" + minuteValue;
            }
        });
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.4f;
        getActivity().getWindow().setAttributes(params);
        // Giving the popup a background is what lets setOutsideTouchable dismiss it on touches
        // outside on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1;
                getActivity().getWindow().setAttributes(params);
            }
        });
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits a value typed into the picker's text fields, which fires
                // onTimeChanged and updates timeValue before it is read.
                timePicker.clearFocus();
                // Only the pending Set field and the on-screen text are changed; the reported
                // value in Constant stays as the server sent it. An unknown curFlag writes nothing
                // but still closes the popup.
                switch (curFlag){
                    case 1:
                        Constant.ChargeTimeFromSet=timeValue;
                        textView.setText(timeValue);
                        break;
                    case 2:
                        Constant.ChargeTimeToSet=timeValue;
                        textView.setText(timeValue);
                        break;
                    case 3:
                        Constant.DischargeTimeFromSet=timeValue;
                        textView.setText(timeValue);
                        break;
                    case 4:
                        Constant.DischargeTimeToSet=timeValue;
                        textView.setText(timeValue);
                        break;
                }
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Both the ESU/EMU button and the BPS button of a mode open an identical popup, centred on the
     * fragment's refresh layout, which is looked up through the activity. The window is dimmed
     * after the popup is shown; the popup's dismiss listener restores full opacity.
     */
    private void setSelfUse(int i) {
        switch (i) {
            case SEL_SELF_MODE_ESU_EMU:
            	popupWindows = new CloudPopupWindow(SEL_SELF_MODE,getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout),Gravity.CENTER, 0, 0);
                break;

            case SEL_SELF_MODE_BPS:
                popupWindows = new CloudPopupWindow(SEL_SELF_MODE,getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout),Gravity.CENTER, 0, 0);
                break;

            case SEL_OFFGRID_MODE_ESU_EMU:
                popupWindows = new CloudPopupWindow(SEL_OFFGRID_MODE,getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout),Gravity.CENTER, 0, 0);
                break;


            case SEL_BACKUP_MODE_ESU_EMU:
            	popupWindows = new CloudPopupWindow(SEL_BACKUP_MODE,getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout),Gravity.CENTER, 0, 0);
                break;

            case SEL_BACKUP_MODE_BPS:
                popupWindows = new CloudPopupWindow(SEL_BACKUP_MODE,getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout),Gravity.CENTER, 0, 0);
                break;



            case SEL_PEAK_LOAD_SHIFTING_MODE_ESU_EMU:
            	popupWindows = new CloudPopupWindow(SEL_PEAK_LOAD_SHIFTING_MODE,getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout),Gravity.CENTER, 0, 0);
                break;

           case SEL_PEAK_LOAD_SHIFTING_MODE_BPS:
                popupWindows = new CloudPopupWindow(SEL_PEAK_LOAD_SHIFTING_MODE,getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout),Gravity.CENTER, 0, 0);
                break;


        }
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.4f;
        getActivity().getWindow().setAttributes(params);
    }

    //工作模式设置弹窗
    public class CloudPopupWindow extends PopupWindow{
        private View mMenuView;
        private EditText et;
        private Button btn_cancle,btn_define;
        public CloudPopupWindow(int i,Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // One layout serves every mode; the time-picker section is hidden for all modes except
            // peak-load shifting.
            mMenuView = inflater.inflate(R.layout.timepicker, null);
            Button setButton = (Button) mMenuView.findViewById(R.id.btn_setting);
            Button cancelButton = (Button) mMenuView.findViewById(R.id.btn_cancel);

            TextView txtWorkMode = (TextView) mMenuView.findViewById(R.id.txt_work_mode);
            LinearLayout layoutTimePicker = (LinearLayout) mMenuView.findViewById(R.id.timepicker_layout);

            EditText etChargeLimitPower = (EditText) mMenuView.findViewById(R.id.et_charge_limit_power);
            EditText etDischargeLimitPower = (EditText) mMenuView.findViewById(R.id.et_discharge_limit_power);

            TimePicker timePickerChargeStart = (TimePicker) mMenuView.findViewById(R.id.timepicker_charge_start);
            TimePicker timePickerChargeEnd = (TimePicker) mMenuView.findViewById(R.id.timepicker_charge_end);
            TimePicker timePickerDischargeStart = (TimePicker) mMenuView.findViewById(R.id.timepicker_discharge_start);
            TimePicker timePickerDisChargeEnd = (TimePicker) mMenuView.findViewById(R.id.timepicker_discharge_end);

            timePickerChargeStart.setIs24HourView(true);
            timePickerChargeEnd.setIs24HourView(true);
            timePickerDischargeStart.setIs24HourView(true);
            timePickerDisChargeEnd.setIs24HourView(true);

            // Presets per mode: self-use sets all four times to 00:00 and both limits to 0; backup
            // charges 00:00 to 23:59 with charge limit 10; off-grid charges 00:00 to 23:59 with
            // both limits 0; peak-load shifting starts from the reported times and limits and lets
            // the user edit them.
            switch (i) {
                case SEL_SELF_MODE:

                    Constant.ChargeTimeFromSet ="00:00";
                    Constant.ChargeTimeToSet = "00:00";
                    Constant.DischargeTimeFromSet = "00:00";
                    Constant.DischargeTimeToSet = "00:00";
                    Constant.ChargePowerLimitSet = 0;
                    Constant.DischargePowerLimitSet = 0;

                    // The label is chosen from Constant.Inverter_sn containing "BPS".
                    if(Constant.Inverter_sn.contains("BPS")){
                        txtWorkMode.setText(context.getResources().getString(R.string.txt_self_use_mode_bps));
                    }else{
                        txtWorkMode.setText(context.getResources().getString(R.string.txt_self_use_mode));
                    }
                    layoutTimePicker.setVisibility(View.GONE);

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

                    // Confirm starts a thread only to send SELF_MODE to handler; the button redraw
                    // and WorkModeSet update happen when handler runs the message on its looper.
                    setButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = SELF_MODE;
                                    handler.sendMessage(msg);
                                }
                            }).start();
                            dismiss();
                        }
                    });
                    break;

                // Backup keeps a full-day charge window, 00:00 to 23:59, with a charge limit of 10
                // and no discharge window.
                case SEL_BACKUP_MODE:
                    Constant.ChargeTimeFromSet ="00:00";
                    Constant.ChargeTimeToSet = "23:59";
                    Constant.DischargeTimeFromSet = "00:00";
                    Constant.DischargeTimeToSet = "00:00";
                    Constant.ChargePowerLimitSet = 10;
                    Constant.DischargePowerLimitSet = 0;

                    txtWorkMode.setText(context.getResources().getString(R.string.txt_ups_mode));
                    layoutTimePicker.setVisibility(View.GONE);

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

                    setButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = BACKUP_MODE;
                                    handler.sendMessage(msg);
                                }
                            }).start();
                            dismiss();
                        }
                    });
                    break;

                // Off-grid keeps the full-day charge window but, unlike backup, sets the charge
                // limit to 0.
                case SEL_OFFGRID_MODE:
                    Constant.ChargeTimeFromSet ="00:00";
                    Constant.ChargeTimeToSet = "23:59";
                    Constant.DischargeTimeFromSet = "00:00";
                    Constant.DischargeTimeToSet = "00:00";
                    Constant.ChargePowerLimitSet = 0;
                    Constant.DischargePowerLimitSet = 0;

                    txtWorkMode.setText(context.getResources().getString(R.string.txt_island_mode));
                    layoutTimePicker.setVisibility(View.GONE);

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

                    setButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = OFFGRID_MODE;
                                    handler.sendMessage(msg);
                                }
                            }).start();
                            dismiss();
                        }
                    });
                    break;


                // Copies the reported times and limits into the pending fields and the popup's
                // inputs, so an untouched popup resends the device's current schedule.
                case SEL_PEAK_LOAD_SHIFTING_MODE:
                    Constant.ChargeTimeFromSet =Constant.ChargeTimeFrom;
                    Constant.ChargeTimeToSet = Constant.ChargeTimeTo;
                    Constant.DischargeTimeFromSet = Constant.DischargeTimeFrom;
                    Constant.DischargeTimeToSet = Constant.DischargeTimeTo;
                    etChargeLimitPower.setText(""+Constant.ChargePowerLimit);
                    etDischargeLimitPower.setText(""+Constant.DischargePowerLimit);
                    Constant.ChargePowerLimitSet = Constant.ChargePowerLimit;
                    Constant.DischargePowerLimitSet = Constant.DischargePowerLimit;
                    // Each picker is seeded by splitting the "H:M" string at its first colon, so
                    // "7:30" gives hour 7 and minute 30. A string with no colon makes indexOf
                    // return -1, and substring then throws StringIndexOutOfBoundsException.
                    timePickerChargeStart.setCurrentHour(Integer.parseInt(Constant.ChargeTimeFrom.substring(0,Constant.ChargeTimeFrom.indexOf(":"))));
                    timePickerChargeStart.setCurrentMinute(Integer.parseInt(Constant.ChargeTimeFrom.substring(Constant.ChargeTimeFrom.indexOf(":")+1,Constant.ChargeTimeFrom.length())));

                    timePickerChargeEnd.setCurrentHour(Integer.parseInt(Constant.ChargeTimeTo.substring(0,Constant.ChargeTimeTo.indexOf(":"))));
                    timePickerChargeEnd.setCurrentMinute(Integer.parseInt(Constant.ChargeTimeTo.substring(Constant.ChargeTimeTo.indexOf(":")+1,Constant.ChargeTimeTo.length())));

                    timePickerDischargeStart.setCurrentHour(Integer.parseInt(Constant.DischargeTimeFrom.substring(0,Constant.DischargeTimeFrom.indexOf(":"))));
                    timePickerDischargeStart.setCurrentMinute(Integer.parseInt(Constant.DischargeTimeFrom.substring(Constant.DischargeTimeFrom.indexOf(":")+1,Constant.DischargeTimeFrom.length())));

                    timePickerDisChargeEnd.setCurrentHour(Integer.parseInt(Constant.DischargeTimeTo.substring(0,Constant.DischargeTimeTo.indexOf(":"))));
                    timePickerDisChargeEnd.setCurrentMinute(Integer.parseInt(Constant.DischargeTimeTo.substring(Constant.DischargeTimeTo.indexOf(":")+1,Constant.DischargeTimeTo.length())));


                    txtWorkMode.setText(context.getResources().getString(R.string.txt_economy_mode));


                    // The four picker listeners write both the pending and the reported time
                    // fields. A time moved here stays changed in Constant even if the popup is
                    // then cancelled. Values are padded, so 7 and 5 become "07:05".
                    timePickerChargeStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            hourValue = (hourOfDay > 9 ? hourOfDay : "0" + hourOfDay) + "";
                            minuteValue = (minute > 9 ? minute : "0" + minute) + "";

                            Constant.ChargeTimeFromSet = hourValue + ":" + minuteValue;
                            Constant.ChargeTimeFrom = hourValue + ":" + minuteValue;
                        }
                    });

                    timePickerChargeEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            hourValue = (hourOfDay > 9 ? hourOfDay : "0" + hourOfDay) + "";
                            minuteValue = (minute > 9 ? minute : "0" + minute) + "";
                            Constant.ChargeTimeToSet = hourValue + ":" + minuteValue;
                            Constant.ChargeTimeTo = hourValue + ":" + minuteValue;
                        }
                    });

                    timePickerDischargeStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            hourValue = (hourOfDay > 9 ? hourOfDay : "0" + hourOfDay) + "";
                            minuteValue = (minute > 9 ? minute : "0" + minute) + "";

                            Constant.DischargeTimeFromSet = hourValue + ":" + minuteValue;
                            Constant.DischargeTimeFrom = hourValue + ":" + minuteValue;
                        }
                    });

                    timePickerDisChargeEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            hourValue = (hourOfDay > 9 ? hourOfDay : "0" + hourOfDay) + "";
                            minuteValue = (minute > 9 ? minute : "0" + minute) + "";
                            Constant.DischargeTimeToSet = hourValue + ":" + minuteValue;
                            Constant.DischargeTimeTo = hourValue + ":" + minuteValue;
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

                    // Both limits are parsed again from the fields and stored into the pending and
                    // the reported values before the mode message is sent; a value outside 0..100
                    // is still accepted here, because the range check in MyTextWatcher only covers
                    // the main page's fields.
                    setButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // An emptied limit field stops the write.
                            if (Utils.isInvalid(etChargeLimitPower, true) || Utils.isInvalid(etDischargeLimitPower, true)) {
                                showToast(R.string.str_SetFail);
                                return;
                            }
                            Constant.ChargePowerLimitSet = Integer.parseInt(etChargeLimitPower.getText().toString());
                            Constant.ChargePowerLimit = Integer.parseInt(etChargeLimitPower.getText().toString());
                            Constant.DischargePowerLimitSet = Integer.parseInt(etDischargeLimitPower.getText().toString());
                            Constant.DischargePowerLimit = Integer.parseInt(etDischargeLimitPower.getText().toString());

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = PEAK_LOAD_SHIFTING_MODE;
                                    handler.sendMessage(msg);
                                }
                            }).start();
                            dismiss();
                        }
                    });
                    break;
            }
            // 设置弹出窗体的View
            this.setContentView(mMenuView);
            // 设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体可获取焦点

            this.setFocusable(true);

            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x80000000);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);


            // Lets the popup resize when the soft keyboard opens, so the power-limit fields are
            // not hidden behind it.
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Applies the size, focus and background settings made above to the popup.
            update();
            // Restores full opacity after setSelfUse dimmed the window, whether the popup closes
            // by cancel, confirm or an outside touch.
            this.setOnDismissListener(new PopupWindow.OnDismissListener() {

                public void onDismiss() {
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.alpha = 1;
                    getActivity().getWindow().setAttributes(params);
                }
            });

            // 点击弹出窗体内容上方的区域时关闭
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                // A press whose y is above the top of the timepicker_id view closes the popup.
                // Returning true consumes every touch that reaches the root view.
                public boolean onTouch(View v, MotionEvent event) {
                    int height = mMenuView.findViewById(R.id.timepicker_id).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }


    /**
     * False until the first touch on the spinner and never reset afterwards, so only selections
     * made once the user has touched it reach onItemSelected's body.
     */
    private boolean isTouchMode=false;

    /**
     * The spinner position is stored directly as the pending battery type. A position above 0
     * takes its capacity from the catalogue entry one place earlier, for example position 3 reads
     * batteryModels.get(2), so the spinner's entries have to follow the catalogue's order after
     * the first one. Position 0 only shows a prompt to choose a type.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(isTouchMode){
            Constant.BatteryTypeSet=position;

            if(position!=0){

                etBatteryCapacity.setText(batteryModels.get(position-1).getCapacity());

            }else if(position==0){
                Toast toast = Toast.makeText(getActivity(), R.string.select_battery_type, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Only stops the indicator; a pull does not reload anything from the server.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }




    /**
     * One watcher class for three fields, told apart by the view id passed to the constructor.
     * Each case clears a lone "." or any text containing "..", ignores empty text, and parses the
     * rest as an int. Values inside the range turn the text back to normal and are stored in the
     * pending field. Values outside it turn the text red and leave the pending value at the last
     * accepted one.
     */
    private class MyTextWatcher implements TextWatcher {

        private int editTextId;

        public MyTextWatcher(int id){
            editTextId = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (editTextId) {

                case R.id.tv_charge_power_limit: {
                    String temp1 = s.toString();
                    if (temp1.equals("."))
                    {
                        // Clearing the text here runs this watcher again with empty text, which
                        // returns at the empty check, so the recursion stops after one level.
                        etChargePowerLimit.setText("");
                        break;
                    }else if(temp1.contains(".."))
                    {
                        etChargePowerLimit.setText("");
                        break;
                    }

                    if (temp1.isEmpty()) {
                        return;
                    } else {

                        int inputValue = Integer.parseInt(s.toString());
                        // Limits are checked as 0..100 inclusive; for example 100 is stored and
                        // 101 turns red without being stored.
                        if(inputValue<0||inputValue>100){
                            etChargePowerLimit.setTextColor(Color.RED);
                        }
                        else{
                            etChargePowerLimit.setTextColor(Color.BLACK);

                            Constant.ChargePowerLimitSet = inputValue;
                        }

                    }
                    break;
                }

                case R.id.tv_discharge_power_limit: {
                    String temp3 = s.toString();
                    if (temp3.equals("."))
                    {
                        etDischargePowerLimit.setText("");
                        break;
                    }else if(temp3.contains(".."))
                    {
                        etDischargePowerLimit.setText("");
                        break;
                    }

                    if (temp3.isEmpty()) {
                        return;
                    } else {

                        int inputValue = Integer.parseInt(s.toString());
                        // Same 0..100 inclusive check as the charge limit, feeding
                        // DischargePowerLimitSet.
                        if(inputValue<0||inputValue>100){
                            etDischargePowerLimit.setTextColor(Color.RED);
                        }
                        else{
                            etDischargePowerLimit.setTextColor(Color.BLACK);

                            Constant.DischargePowerLimitSet = inputValue;
                        }

                    }
                    break;
                }


                case R.id.et_battery_capacity: {
                    String temp = s.toString();
                    if (temp.equals("."))
                    {
                        etBatteryCapacity.setText("");
                        break;
                    }else if(temp.contains(".."))
                    {
                        etBatteryCapacity.setText("");
                        break;
                    }

                    if (temp.isEmpty()) {
                        return;
                    } else {

                        int inputValue = Integer.parseInt(s.toString());
                        // Capacity is checked as 50..2000 inclusive; for example 30 turns red and
                        // shows a toast, while 80 is stored in BatteryCapicitySet.
                        if(inputValue<50||inputValue>2000){
                            etBatteryCapacity.setTextColor(Color.RED);
                            showToast(R.string.Wall_Battery_capacity);
                        }
                        else{
                            etBatteryCapacity.setTextColor(getResources().getColor(R.color.color_txt_666666));

                            Constant.BatteryCapicitySet = inputValue;
                        }

                    }
                    break;
                }

                default:
                    break;
            }


        }
    }

    /**
     * Reuses mToast so quick repeated calls swap the text of the toast on screen instead of
     * stacking new toasts.
     */
    private void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed initDatas so it cannot run against the released views;
        // messages queued on handler are not cleared here.
        if (handlerPost != null) {
            handlerPost.removeCallbacksAndMessages(null);
        }

    }



}
