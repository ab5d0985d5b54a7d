/*
 * Runs the remote settings screen for one inverter: safety country, battery type, capacity,
 * discharge mode, and a panel of work-mode buttons for two device groups, ESU/EMU and BPS. When
 * the view is created it binds the widgets and picks localised asset images. It then requests the
 * current configuration, copies the reply into static Constant fields, fills the widgets from them
 * and seeds the pending "Set" fields. A mode button opens a CloudPopupWindow, which writes that
 * mode's pending values into Constant and, on confirm, runs DataCollectUtil calls on a worker
 * thread. The worker posts a SEND_ code and a Boolean to a main-thread Handler, which closes the
 * shared progress dialog, highlights the chosen button, saves the mode index and shows a toast.
 */
package com.selsalio.cloud.setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selsalio.EzManage.MainApplication;
import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.utils.RefreshManager;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BpSetting1Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BpSetting1Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final int UPDATA_DATA = 1;
    /**
     * CHARGE_DISCHARGE is the only result code onActivityResult accepts from the battery list
     * screen. It must come with request code 10, the code onClick uses to start that screen.
     */
    private static final int CHARGE_DISCHARGE = 11;
    private Toast mToast;
    private static final String TAG = "BpSetting1Fragment";
    private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String Tag = "BpSetting1Fragment";
    /**
     * Battery models taken from the host BpCloudSettingActivity. Spinner position p > 0 maps to
     * entry p - 1. A result from the list screen is matched on getBatterySetIndexValue instead of
     * on position, so the two lookups need not agree.
     */
    private List<BatteryModel> batteryModels;
    /**
     * Becomes true on the first touch of the battery-type spinner and is not reset anywhere in
     * this class. Until that touch, the spinner's selection callbacks change nothing, including
     * the ones fired by setSelection in initDatas.
     */
    private boolean isTouchMode = false;
    private boolean changeGroup;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Spinner spinnerSafetyCountry;
    private Spinner spinnerBatteryMode;
    private TextView txtBatteryMode;//非固定电池类型
    private Button btnBatteryMode;//非固定电池类型
    private EditText etBatteryCapacity;
    private Spinner spinnerBatteryDiachargeMode;
    private Button btnSetting;
    private LinearLayout layoutWorkModeEsuEmu; // ESU EMU 工作模式布局
    private LinearLayout layoutWorkModeBps; // BPS 工作模式布局
    private SimpleDraweeView iBtnSelfModeEsuEmu;//自发自用模式
    private SimpleDraweeView iBtnOffgridModeEsuEmu;//离网模式
    private SimpleDraweeView iBtnBackupModeEsuEmu;//备用（UPS）模式
    private SimpleDraweeView iBtnPeakLoadShiftingModeEsuEmu;//削峰填谷模式
    private SimpleDraweeView iBtnSelfModeBps;//自发自用模式
    private SimpleDraweeView iBtnBackupModeBps;//备用模式
    private SimpleDraweeView iBtnPeakLoadShiftingModeBps;//削峰填谷模式
    /**
     * Scratch fields shared by all eight time-changed listeners in the popup. Each listener
     * overwrites both before building its "HH:mm" string, so they only ever hold the most recent
     * change from whichever picker moved last.
     */
    private String hourValue;
    private String minuteValue;
    private String timeValueChargeStart;
    private String timeValueChargeEnd;
    private String timeValueDischargeStart;
    private String timeValueDischargeEnd;

    private RefreshManager rm;
    /**
     * Language code followed by the lower-cased country code: a zh_CN locale gives "zhcn" and
     * en_US gives "enus". Only "zhcn" and "zhtw" select the _cn assets; every other value selects
     * _en. It is set in initViews, and the handler's image updates depend on initViews having run
     * first.
     */
    private String curLanguage;  //当前语言环境

    /**
     * ESU EMU 自发自用
     */
    private static final int SEL_SELF_MODE_ESU_EMU = 0x00;
    /**
     * ESU EMU 离网
     */
    private static final int SEL_OFFGRID_MODE_ESU_EMU = 0x01;
    /**
     * ESU EMU 备用
     */
    private static final int SEL_BACKUP_MODE_ESU_EMU = 0x02;
    /**
     * ESU EMU 削峰填谷
     */
    private static final int SEL_PEAK_LOAD_SHIFTING_MODE_ESU_EMU = 0x03;

    /**
     * BPS 自发自用
     */
    private static final int SEL_SELF_MODE_BPS = 0x04;
    /**
     * BPS 备用
     */
    private static final int SEL_BACKUP_MODE_BPS = 0x06;
    /**
     * BPS 削峰填谷
     */
    private static final int SEL_PEAK_LOAD_SHIFTING_MODE_BPS = 0x07;

    /**
     * ESU EMU 自发自用 设置结果
     */
    private static final int SEND_SELF_MODE_ESU_EMU = 0x01;
    /**
     * ESU EMU 备用 设置结果
     */
    private static final int SEND_BACKUP_MODE_ESU_EMU = 0x03;
    /**
     * ESU EMU 离网 设置结果
     */
    private static final int SEND_OFFGRID_MODE_ESU_EMU = 0x02;
    /**
     * ESU EMU 削峰填谷 设置结果
     */
    private static final int SEND_PEAK_LOAD_SHIFTING_MODE_ESU_EMU = 0x04;


    /**
     * BPS 自发自用 设置结果
     */
    private static final int SEND_SELF_MODE_BPS = 0x05;
    /**
     * BPS 备用 设置结果
     */
    private static final int SEND_BACKUP_MODE_BPS = 0x07;
    /**
     * BPS 削峰填谷 设置结果
     */
    private static final int SEND_PEAK_LOAD_SHIFTING_MODE_BPS = 0x08;


    /**
     * Filled in onCreate from the arguments bundle when the fragment is built through the
     * two-argument newInstance. Otherwise they stay null.
     */
    private String mParam1;
    private String mParam2;


    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment,
     * normally the main thread. This lets worker-thread results update views and show toasts here.
     * Each popup Set button posts exactly one message to it per press.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is a static on MainApplication, created by a popup's Set button.
            // It is cancelled if showing and then nulled on every message, including codes the
            // switch ignores, so the next Set always starts from a fresh dialog.
            if (MainApplication.progressDialog != null) {
                if (MainApplication.progressDialog.isShowing())
                    MainApplication.progressDialog.cancel();
                MainApplication.progressDialog = null;
            }
            super.handleMessage(msg);
            Toast toast;
            // msg.what is one of the SEND_ result codes. These are numbered separately from the
            // SEL_ codes used to open the popup: 0x01 means the ESU self-use result here but the
            // ESU off-grid choice in setSelfUse. msg.obj is a Boolean in every sender shown, and
            // unboxing it expects a non-null value.
            switch (msg.what) {
                case SEND_SELF_MODE_ESU_EMU:
                    Boolean isSelfScuccess = (Boolean) msg.obj;
                    // On success the chosen button gets its _checked_ image and the other buttons
                    // in its group are set back to their plain image. The language check picks the
                    // _cn or _en set, in the same way as initViews.
                    if (isSelfScuccess) {
                        //设置图标
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_cn_checked_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_cn_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_cn_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_cn_1.png"));
                        } else {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_en_checked_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_en_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_en_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_en_1.png"));
                        }

                        // The mode index is written to two places: preferences under
                        // "work_mode_index_back_Es" and Constant.WORK_MODE_INDEX_BACK. ESU uses 0
                        // for self-use, 1 for off-grid, 2 for backup and 3 for peak shaving. BPS
                        // reuses 0, 2 and 3 under the same key, and initDatasBps reads that key
                        // back.
                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "0");
                        Constant.WORK_MODE_INDEX_BACK = 0;

                        // Only the two self-use results touch this flag: 1 after success and 2
                        // after failure. The other modes leave whatever value it last had.
                        Constant.ES_charge_set_result = 1;
                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Constant.ES_charge_set_result = 2;
                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // Off-grid result. Only the ESU group has an off-grid button, so only the ESU
                // images change. The saved index becomes 1.
                case SEND_OFFGRID_MODE_ESU_EMU:

                    Boolean isOffgridSuccess = (Boolean) msg.obj;
                    if (isOffgridSuccess) {
                        //设置图标
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_cn_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_cn_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_cn_checked_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_cn_1.png"));
                        } else {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_en_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_en_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_en_checked_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_en_1.png"));
                        }

                        // Off-grid is the only mode stored as 1. initDatasBps treats 1 like any
                        // unknown value and shows BPS self-use as checked.
                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "1");
                        Constant.WORK_MODE_INDEX_BACK = 1;

                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // Backup result for the ESU group. The saved index becomes 2, the same value the
                // BPS backup result stores.
                case SEND_BACKUP_MODE_ESU_EMU:
                    Boolean isBackUpSuccess = (Boolean) msg.obj;
                    if (isBackUpSuccess) {
                        //设置图标
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_cn_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_cn_checked_1.png"));
                            iBtnOffgridModeEsuEmu.setImageResource(R.drawable.off_grid_mode_cn_1);
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_cn_1.png"));
                        } else {
                            iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_en_1);
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_en_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_en_checked_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_en_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_en_1.png"));
                        }

                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "2");
                        Constant.WORK_MODE_INDEX_BACK = 2;

                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // Peak-shaving result for the ESU group. The saved index becomes 3, the same value
                // the BPS peak result stores.
                case SEND_PEAK_LOAD_SHIFTING_MODE_ESU_EMU:
                    Boolean isPeakLoadSuccess = (Boolean) msg.obj;
                    if (isPeakLoadSuccess) {
                        //设置图标
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_cn_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_cn_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_cn_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_cn_checked_1.png"));
                        } else {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_en_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_en_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_en_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_en_checked_1.png"));
                        }

                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "3");
                        Constant.WORK_MODE_INDEX_BACK = 3;

                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // The BPS results change only the three BPS buttons and leave the ESU group's
                // images as they were.
                case SEND_SELF_MODE_BPS:
                    Boolean isSelfScuccessBps = (Boolean) msg.obj;
                    if (isSelfScuccessBps) {
                        //设置图标
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_cn_checked_1.png"));
                            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_cn_1.png"));
                            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_cn_1.png"));
                        } else {
                            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_en_checked_1.png"));
                            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_en_1.png"));
                            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_en_1.png"));
                        }

                        // BPS self-use stores 0 under the same preference key the ESU results use,
                        // so the two groups share one remembered index.
                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "0");
                        Constant.WORK_MODE_INDEX_BACK = 0;

                        Constant.ES_charge_set_result = 1;
                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Constant.ES_charge_set_result = 2;
                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // BPS backup result. It mirrors the ESU backup case but has no off-grid button to
                // reset.
                case SEND_BACKUP_MODE_BPS:
                    Boolean isBackUpSuccessBps = (Boolean) msg.obj;
                    if (isBackUpSuccessBps) {
                        //设置图标
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_cn_1.png"));
                            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_cn_checked_1.png"));
                            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_cn_1.png"));
                        } else {
                            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_en_1.png"));
                            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_en_checked_1.png"));
                            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_en_1.png"));
                        }

                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "2");
                        Constant.WORK_MODE_INDEX_BACK = 2;

                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // BPS peak-shaving result. It stores 3 on success. On failure it only toasts,
                // leaving the images and the stored index unchanged.
                case SEND_PEAK_LOAD_SHIFTING_MODE_BPS:
                    Boolean isPeakLoadSuccessBps = (Boolean) msg.obj;
                    if (isPeakLoadSuccessBps) {
                        //设置图标
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_cn_1.png"));
                            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_cn_1.png"));
                            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_cn_checked_1.png"));
                        } else {
                            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_en_1.png"));
                            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_en_1.png"));
                            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_en_checked_1.png"));
                        }

                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "3");
                        Constant.WORK_MODE_INDEX_BACK = 3;

                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        //可以控制toast显示的位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                default:
                    break;
            }

        }

    };
    /**
     * Holds the popup most recently created by setSelfUse. Each new button tap replaces the
     * reference.
     */
    private CloudPopupWindow popupWindows;


    public BpSetting1Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BpSetting1Fragment.
     */
    public static BpSetting1Fragment newInstance() {
        // Sets no arguments bundle, so onCreate finds none and mParam1 and mParam2 stay null.
        BpSetting1Fragment fragment = new BpSetting1Fragment();
        return fragment;
    }

    /**
     * Stores both strings in an arguments bundle, which onCreate reads back. Android keeps
     * fragment arguments when it recreates the fragment, so the values survive recreation.
     */
    public static BpSetting1Fragment newInstance(String param1, String param2) {
        BpSetting1Fragment fragment = new BpSetting1Fragment();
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
        // getArguments is null when the no-argument factory or the bare constructor was used. In
        // that case both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bp_setting1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews has to run first. It fills every widget field and curLanguage, and both
        // initParams' reply handling and initEvents use them.
        initViews(view);
        // the models are there before the settings reply, for a type picked while it is pending
        batteryModels = ((BpCloudSettingActivity) getActivity()).getBatteryModels();
        // Starts the configuration request. The widgets are filled only when a reply is parsed, so
        // until then they show the layout's defaults.
        initParams();
        // Attaches the listeners. initEvents decides whether the capacity box is editable from
        // Constant.BatteryType as it stands when initEvents runs.
        initEvents();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code is left to the superclass only.
        if (requestCode == 10 && resultCode == CHARGE_DISCHARGE) {
            // The chosen type arrives in the extra keyed "4" and defaults to 0 when that extra is
            // absent. It becomes the pending BatteryTypeSet.
            Constant.BatteryTypeSet = data.getIntExtra("4", 0);
            // Every model whose set index equals the chosen type updates the label and capacity
            // box. If two models share an index, the later one wins.
            for (int i = 0; i < batteryModels.size(); i++) {
                int befIndex = batteryModels.get(i).getBatterySetIndexValue();
                if (befIndex == Constant.BatteryTypeSet) {
                    String befName = batteryModels.get(i).getName();
                    txtBatteryMode.setText(befName);
                    // Type 0 is the user-defined case and leaves the capacity editable. Any other
                    // type copies its model's capacity into both the box and BatteryCapicitySet,
                    // then locks the box. For example, a model with capacity "200" sets
                    // BatteryCapicitySet to 200. parseInt expects that capacity text to be a plain
                    // integer.
                    if (Constant.BatteryTypeSet != 0) {
                        String befCapcity = batteryModels.get(i).getCapacity();
                        Constant.BatteryCapicitySet = Integer.parseInt(befCapcity);
                        etBatteryCapacity.setText(befCapcity);
                        etBatteryCapacity.clearFocus();
                        etBatteryCapacity.setFocusable(false);
                        etBatteryCapacity.setFocusableInTouchMode(false);
                        etBatteryCapacity.setBackgroundResource(R.color.white);
                    } else {
                        etBatteryCapacity.setFocusable(true);
                        etBatteryCapacity.setFocusableInTouchMode(true);
                        etBatteryCapacity.setBackgroundResource(R.drawable.bg_edittext);//可编辑状态
                        //自定义的情况需要编辑容量
                    }
                }
            }
        }
    }

    private void initParams() {
        // The request URL is built from Constant.Inverter_sn_cloud, which the reply below
        // overwrites, so each later refresh uses the serial last returned.
        String url = "http://203.0.113.10/Mobile/GetConfigParamForRemoteV2?InverterSN=" + Constant.Inverter_sn_cloud;
        SelsalioAPIs.getDeviceParamTest(url, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                // An empty reply is ignored. In that case no Constant field changes and initDatas
                // is not called.
                if (!result.equals("")) {
                    try {
                        // Fields are copied one by one in order. If a key is missing, a
                        // JSONException stops the copy partway through: fields before it keep
                        // their new values, fields after it keep their old ones, and initDatas is
                        // skipped.
                        JSONObject jo = new JSONObject(result);
                        Constant.Inverter_sn_cloud = jo.getString("InverterSN");
                        Constant.SaftyCountry = jo.getString("SaftyCountryName");
                        // The "1"-suffixed keys give numeric codes: safety-country index, battery
                        // type, capacity and discharge mode. initDatas maps these onto spinner
                        // positions.
                        Constant.SaftyCountry_Index = jo.getInt("SaftyCountry1");
                        Constant.BatteryType = jo.getInt("BatteryType1");
                        Constant.BatteryCapicity = jo.getInt("BatteryCapacity1");
                        Constant.BatteryDischargeMode = jo.getInt("DischargeMode1");

                        //电池预处理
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

                        // The modification date is kept as the raw string from the reply.
                        Constant.LastModifyDate = jo.getString("LastModifyDate");
                        // not once the screen is left
                        if (isAdded()) {
                            initDatas();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed request does nothing: no message is shown, and the widgets and Constant
            // fields keep what they had.
            @Override
            public void onFailed(String error) {

            }
        });
    }

    private void initDatas() {
        // The refresh indicator is turned on here and off again at the end of this method, so it
        // only shows while the widgets are being filled.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setRefreshing(true);
        BpCloudSettingActivity activity = (BpCloudSettingActivity) getActivity();
        // Reloads the model list from the activity so a later lookup sees the current list.
        batteryModels = activity.getBatteryModels();
        //设置安全国
        if (Constant.SaftyCountry.equals("Italy")) {
            spinnerSafetyCountry.setSelection(1);
        } else if (Constant.SaftyCountry.equals("Default")) {
            spinnerSafetyCountry.setSelection(0);
        } else {
            spinnerSafetyCountry.setSelection(0);
        }
        //设置电池类型
        try {
            for (int i = 0; i < batteryModels.size(); i++) {
                int befIndex = batteryModels.get(i).getBatterySetIndexValue();
                if (befIndex == Constant.BatteryType) {
                    String befName = batteryModels.get(i).getName();
                    txtBatteryMode.setText(befName);
                    // In the same way as onActivityResult, type 0 keeps the capacity editable and
                    // any other type locks it. Here the capacity text itself comes from the
                    // fetched BatteryCapicity set a few steps below, not from the model.
                    if (Constant.BatteryType != 0) {
                        etBatteryCapacity.clearFocus();
                        etBatteryCapacity.setFocusable(false);
                        etBatteryCapacity.setFocusableInTouchMode(false);
                        etBatteryCapacity.setBackgroundResource(R.color.white);
                    } else {
                        etBatteryCapacity.setFocusable(true);
                        etBatteryCapacity.setFocusableInTouchMode(true);
                        etBatteryCapacity.setBackgroundResource(R.drawable.bg_edittext);//可编辑状态
                        //自定义的情况需要编辑容量
                    }
                }
            }
        } catch (Exception e) {
            txtBatteryMode.setText("self-Define");
            etBatteryCapacity.setFocusable(true);
            etBatteryCapacity.setFocusableInTouchMode(true);
            etBatteryCapacity.setBackgroundResource(R.drawable.bg_edittext);//可编辑状态
            etBatteryCapacity.addTextChangedListener(new MyTextWatcher(R.id.et_battery_capacity));
        }

        // The server's BatteryType is used directly as a spinner position, so 3 selects the fourth
        // entry. Unless the spinner was touched earlier, its listener ignores this selection
        // because isTouchMode is false.
        spinnerBatteryMode.setSelection(Constant.BatteryType);
        etBatteryCapacity.setText(String.valueOf(Constant.BatteryCapicity));
        // The server mode is 1-based and the spinner is 0-based. Mode 2 selects position 1, and
        // mode 1 selects position 0.
        spinnerBatteryDiachargeMode.setSelection(Constant.BatteryDischargeMode - 1);
        //设置默认设置值
        Constant.BatteryTypeSet = spinnerBatteryMode.getSelectedItemPosition();
        Constant.BatteryCapicitySet = Integer.parseInt(etBatteryCapacity.getText().toString());
        // The discharge mode read back from the spinner is 1 for position 0 and 2 for any other
        // position.
        if (spinnerBatteryDiachargeMode.getSelectedItemPosition() + 1 == 1) {
            Constant.BatteryDischargeModeSet = 1;
        } else {
            Constant.BatteryDischargeModeSet = 2;
        }
        // The safety-country pending pair is copied straight from the fetched values, whatever the
        // spinner's listener may have written when setSelection ran.
        Constant.SaftyCountrySet = Constant.SaftyCountry;
        Constant.SaftyCountrySet_Index = Constant.SaftyCountry_Index;
        Constant.BatteryTypeSet = Constant.BatteryType;
        Constant.BatteryCapicitySet = Constant.BatteryCapicity;
        Constant.BatteryDischargeModeSet = Constant.BatteryDischargeMode;
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initEvents() {
        // Pulling down the list calls onRefresh, which requests the configuration again.
        swipeRefreshLayout.setOnRefreshListener(this);
        spinnerSafetyCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 maps to "Italy" with index 0, and position 0 maps to "Default" with
                // index 33. Any other position leaves both pending fields unchanged.
                if (position == 1) {
                    Constant.SaftyCountrySet = "Italy";
                    Constant.SaftyCountrySet_Index = 0;
                } else if (position == 0) {
                    Constant.SaftyCountrySet = "Default";
                    Constant.SaftyCountrySet_Index = 33;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnBatteryMode.setOnClickListener(this);
        // Returning false lets the spinner handle the touch as usual, so it still opens. The flag
        // only marks that the user, not code, is now driving the selection.
        spinnerBatteryMode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouchMode = true;
                return false;
            }
        });
        spinnerBatteryMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Once a touch has happened, a selection becomes the pending type. Position 0 only
                // shows the default-type toast. Position p > 0 shows the capacity of model p - 1,
                // so position 2 shows entry 1's capacity.
                if (isTouchMode) {
                    Constant.BatteryTypeSet = position;
                    if (position != 0) {
                        // Setting the text updates BatteryCapicitySet only if a MyTextWatcher is
                        // attached to the box and the value is in its accepted range.
                        etBatteryCapacity.setText(batteryModels.get(position - 1).getCapacity());
                    } else if (position == 0) {
                        showToast(R.string.battery_type_default);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Editability here follows the stored BatteryType. Type 0 makes the box editable and
        // attaches a watcher. Any other type locks the box on a snow background, whereas the other
        // lock paths use white.
        if (Constant.BatteryType == 0) {
            etBatteryCapacity.setFocusable(true);
            etBatteryCapacity.setFocusableInTouchMode(true);
            etBatteryCapacity.setBackgroundResource(R.drawable.bg_edittext);//可编辑状态
            etBatteryCapacity.addTextChangedListener(new MyTextWatcher(R.id.et_battery_capacity));
        } else {
            etBatteryCapacity.clearFocus();
            etBatteryCapacity.setFocusable(false);
            etBatteryCapacity.setFocusableInTouchMode(false);
            etBatteryCapacity.setBackgroundResource(R.color.snow);
        }


        spinnerBatteryDiachargeMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position p becomes mode p + 1: position 0 gives mode 1. This is the same 1-based
                // numbering initDatas reads from the server.
                Constant.BatteryDischargeModeSet = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // All seven work-mode images and the battery-mode button share onClick, which dispatches
        // on the view id.
        iBtnSelfModeEsuEmu.setOnClickListener(this);
        iBtnBackupModeEsuEmu.setOnClickListener(this);
        iBtnOffgridModeEsuEmu.setOnClickListener(this);
        iBtnPeakLoadShiftingModeEsuEmu.setOnClickListener(this);
        iBtnSelfModeBps.setOnClickListener(this);
        iBtnBackupModeBps.setOnClickListener(this);
        iBtnPeakLoadShiftingModeBps.setOnClickListener(this);
    }


    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        spinnerSafetyCountry = (Spinner) view.findViewById(R.id.spinner_safety_country);
        spinnerBatteryMode = (Spinner) view.findViewById(R.id.spinner_battery_mode);
        txtBatteryMode = (TextView) view.findViewById(R.id.txt_battery_mode);
        btnBatteryMode = (Button) view.findViewById(R.id.btn_battery_mode);
        etBatteryCapacity = (EditText) view.findViewById(R.id.et_battery_capacity);
        spinnerBatteryDiachargeMode = (Spinner) view.findViewById(R.id.spinner_battery_diacharge_mode);
        btnSetting = (Button) view.findViewById(R.id.btn_setting);
        // The layout's own Set button is hidden. Settings are sent only through the popups.
        btnSetting.setVisibility(View.GONE);

        layoutWorkModeEsuEmu = (LinearLayout) view.findViewById(R.id.workmode_esu_emu_layout);
        iBtnSelfModeEsuEmu = (SimpleDraweeView) view.findViewById(R.id.ibtn_self_mode_esu_emu);
        iBtnBackupModeEsuEmu = (SimpleDraweeView) view.findViewById(R.id.ibtn_backup_mode_esu_emu);
        iBtnOffgridModeEsuEmu = (SimpleDraweeView) view.findViewById(R.id.ibtn_offgrid_mode_esu_emu);
        iBtnPeakLoadShiftingModeEsuEmu = (SimpleDraweeView) view.findViewById(R.id.ibtn_peak_load_shifting_mode_esu_emu);
        layoutWorkModeBps = (LinearLayout) view.findViewById(R.id.workmode_bps_layout);
        iBtnSelfModeBps = (SimpleDraweeView) view.findViewById(R.id.ibtn_self_mode_bps);
        iBtnBackupModeBps = (SimpleDraweeView) view.findViewById(R.id.ibtn_backup_mode_bps);
        iBtnPeakLoadShiftingModeBps = (SimpleDraweeView) view.findViewById(R.id.ibtn_peak_load_shifting_mode_bps);

        // The country code is lower-cased with the default locale's own rules before it is
        // appended to the language. For example, zh_TW gives "zhtw".
        Locale locale = Locale.getDefault();
        curLanguage = locale.getLanguage() + (locale.getCountry()).toLowerCase(locale);
        // All seven buttons start unchecked. The handler switches one group's images to _checked_
        // after a successful set.
        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_cn_1.png"));
            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_cn_1.png"));
            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_cn_1.png"));
            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_cn_1.png"));

            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_cn_1.png"));
            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_cn_1.png"));
            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_cn_1.png"));
        } else {
            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_en_1.png"));
            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_en_1.png"));
            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_en_1.png"));
            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_en_1.png"));

            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_en_1.png"));
            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_en_1.png"));
            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_en_1.png"));
        }
    }

    @Override
    public void onRefresh() {
        // The refresh indicator is cleared right after initParams returns. initDatas turns it on
        // and off again when a reply is applied.
        initParams();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reuses one Toast, so rapid calls replace the text of the toast already showing instead of
     * queueing new ones. The first call creates it with the current activity as context.
     */
    private void showToast(int id) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(id);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    @Override
    public void onClick(View v) {
        // Each mode image maps to its SEL_ code for setSelfUse. The battery-mode button opens the
        // battery list screen instead.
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
            case R.id.btn_battery_mode:
                //处理电池类型的切换
                Intent intent1 = new Intent(getActivity(), CloudBatteryListActivity.class);
                // Request code 10 is the value onActivityResult checks for. The reply must also
                // carry result code CHARGE_DISCHARGE for the selection to be applied.
                startActivityForResult(intent1, 10);
                break;
        }
    }

    private void initDatasBps() {
        // A non-empty stored value replaces Constant.WORK_MODE_INDEX_BACK. parseInt expects that
        // value to be numeric, as the handler writes it.
        if (!PropertyUtil.GetValue(getActivity(), "work_mode_index_back_Es").isEmpty())
            Constant.WORK_MODE_INDEX_BACK = Integer.parseInt(PropertyUtil.GetValue(getActivity(), "work_mode_index_back_Es"));
        // Only one BPS image is switched to checked. The other two keep whatever image they
        // already had.
        switch (Constant.WORK_MODE_INDEX_BACK) {
            case 0:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                    iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_cn_checked_1.png"));
                } else {
                    iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_en_checked_1.png"));
                }
                break;
            case 2:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                    iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_cn_checked_1.png"));
                } else {
                    iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_en_checked_1.png"));
                }
                break;
            case 3:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                    iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_cn_checked_1.png"));
                } else {
                    iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_en_checked_1.png"));
                }
                break;
            // This covers 1, the ESU off-grid index that has no BPS button, and any other value.
            // All of them show BPS self-use as checked.
            default:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
                    iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_cn_checked_1.png"));
                } else {
                    iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_en_checked_1.png"));
                }
                break;
        }
    }

    /**
     * BPS 与 ESU EMU 工作模式设置共用一份Popwindow
     *
     * @param index 选择的工作模式
     */
    private void setSelfUse(int index) {
        // Every known code builds a new popup and shows it centred over the activity's
        // swiperefreshlayout view. The previous popupWindows reference is simply replaced. An
        // unknown code does nothing.
        switch (index) {
            case SEL_SELF_MODE_ESU_EMU:
                // 自发自用设置
                popupWindows = new CloudPopupWindow(SEL_SELF_MODE_ESU_EMU, getActivity());
                // The anchor is looked up through the activity rather than this fragment's view,
                // so it needs a view with that id in the activity's hierarchy.
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout), Gravity.CENTER, 0, 0);
                break;
            case SEL_OFFGRID_MODE_ESU_EMU:
                // 离网模式设置
                popupWindows = new CloudPopupWindow(SEL_OFFGRID_MODE_ESU_EMU, getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout), Gravity.CENTER, 0, 0);
                break;
            case SEL_BACKUP_MODE_ESU_EMU:
                // 备用模式设置
                popupWindows = new CloudPopupWindow(SEL_BACKUP_MODE_ESU_EMU, getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout), Gravity.CENTER, 0, 0);
                break;
            case SEL_PEAK_LOAD_SHIFTING_MODE_ESU_EMU:
                // 削峰填谷设置
                popupWindows = new CloudPopupWindow(SEL_PEAK_LOAD_SHIFTING_MODE_ESU_EMU, getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout), Gravity.CENTER, 0, 0);
                break;
            case SEL_SELF_MODE_BPS:
                // 自发自用设置
                popupWindows = new CloudPopupWindow(SEL_SELF_MODE_BPS, getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout), Gravity.CENTER, 0, 0);
                break;
            case SEL_BACKUP_MODE_BPS:
                // 备用模式设置
                popupWindows = new CloudPopupWindow(SEL_BACKUP_MODE_BPS, getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout), Gravity.CENTER, 0, 0);
                break;
            case SEL_PEAK_LOAD_SHIFTING_MODE_BPS:
                // 削峰填谷
                popupWindows = new CloudPopupWindow(SEL_PEAK_LOAD_SHIFTING_MODE_BPS, getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.swiperefreshlayout), Gravity.CENTER, 0, 0);
            default:
                break;
        }
    }

    /**
     * 工作模式设置弹窗
     * 自发自用
     * 离网
     * 备用
     * 削峰填谷
     */
    public class CloudPopupWindow extends PopupWindow {

        private View mMenuView;
        private Button btn_define;
        private Button btn_cancle;
        private EditText et;

        /**
         * Builds a popup for one mode from the shared timepicker layout. The label, pending
         * Constant values and button listeners depend on the index. The time pickers and limit
         * boxes appear only for the two peak-shaving modes.
         */
        public CloudPopupWindow(final int index, Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent. The popup's width and height are set explicitly after the
            // switch.
            mMenuView = inflater.inflate(R.layout.timepicker, null);
            Button setButton = (Button) mMenuView
                    .findViewById(R.id.btn_setting);
            Button cancelButton = (Button) mMenuView
                    .findViewById(R.id.btn_cancel);
            TextView txtWorkMode = (TextView) mMenuView.findViewById(R.id.txt_work_mode);

            LinearLayout layoutTimePicker = (LinearLayout) mMenuView.findViewById(R.id.timepicker_layout);
            final EditText etChargeLimitPower = (EditText) mMenuView.findViewById(R.id.et_charge_limit_power);
            final EditText etDischargeLimitPower = (EditText) mMenuView.findViewById(R.id.et_discharge_limit_power);
            final TimePicker timePickerChargeStart = (TimePicker) mMenuView.findViewById(R.id.timepicker_charge_start);
            final TimePicker timePickerChargeEnd = (TimePicker) mMenuView.findViewById(R.id.timepicker_charge_end);
            final TimePicker timePickerDischargeStart = (TimePicker) mMenuView.findViewById(R.id.timepicker_discharge_start);
            final TimePicker timePickerDisChargeEnd = (TimePicker) mMenuView.findViewById(R.id.timepicker_discharge_end);

            // All four pickers use 24-hour mode, so the hour the listeners receive runs from 0 to
            // 23, matching the "HH:mm" strings they build.
            timePickerChargeStart.setIs24HourView(true);
            timePickerChargeEnd.setIs24HourView(true);
            timePickerDischargeStart.setIs24HourView(true);
            timePickerDisChargeEnd.setIs24HourView(true);

            // Each case writes its pending Constant values while the popup is being built, before
            // Set is pressed. Cancelling dismisses the popup but leaves those values written.
            switch (index) {
                case SEL_SELF_MODE_ESU_EMU:
                    // Self-use pending values: all four times are "00:00", both limits are "0",
                    // the off-grid flag is 0 and the mode index is 0.
                    Constant.Time_begin_charge_set = "00:00";//充电开始时间
                    Constant.Time_end_charge_set = "00:00";//充电结束时间
                    Constant.Time_begin_discharge_set = "00:00";//放电开始时间
                    Constant.Time_end_discharge_set = "00:00";//放电结束时间
                    Constant.ChargePowerLimitValue_set = "0";
                    Constant.DischargePowerLimitValue_set = "0";
                    Constant.IS_OFFGRID_WORKMODE = 0;
                    Constant.WORK_MODE_INDEX_SET = 0;
                    // The label follows Constant.Inverter_sn, not the button group. A serial
                    // containing "BPS" gets the BPS self-use text even from the ESU button.
                    if (Constant.Inverter_sn.contains("BPS")) {
                        txtWorkMode.setText(context.getResources().getString(R.string.txt_self_use_mode_bps));
                    } else {
                        txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_self_use_mode));
                    }
                    layoutTimePicker.setVisibility(View.GONE);
                    // 取消按钮
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // 设置按钮监听
                    setButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is non-cancelable and stored on MainApplication. Only the
                            // handler closes it, once the worker posts its result.
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // The calls are chained with &&, so they run in order and the
                                    // first false skips the rest. setWorkMode runs only after all
                                    // of them succeed, and its own result does not change the
                                    // success flag that is posted.
                                    if (DataCollectUtil.setLimitPowerForCharge() && DataCollectUtil.setLimitPowerForDischarge() && DataCollectUtil.setOffgridWorkMode()) {
                                        DataCollectUtil.setWorkMode();
                                        Message msg = new Message();
                                        msg.what = SEND_SELF_MODE_ESU_EMU;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = SEND_SELF_MODE_ESU_EMU;
                                        msg.obj = false;
                                        handler.sendMessage(msg);
                                    }

                                }
                            }).start();

                            // The popup closes right away. The progress dialog and the handler's
                            // toast report the outcome.
                            dismiss();
                        }
                    });
                    break;
                case SEL_OFFGRID_MODE_ESU_EMU:
                    // Off-grid pending values: a charge window from "00:00" to "23:59", zero
                    // limits, off-grid flag 1 and index 1. It also sets relay control 3,
                    // store-energy mode 0 and off-charge control 1 for the extra calls below.
                    Constant.Time_begin_charge_set = "00:00";//充电开始时间
                    Constant.Time_end_charge_set = "23:59";//充电结束时间
                    Constant.Time_begin_discharge_set = "00:00";//放电开始时间
                    Constant.Time_end_discharge_set = "00:00";//放电结束时间
                    Constant.ChargePowerLimitValue_set = "0";
                    Constant.DischargePowerLimitValue_set = "0";
                    Constant.IS_OFFGRID_WORKMODE = 1;
                    Constant.WORK_MODE_INDEX_SET = 1;
                    Constant.SelectRelayControl = 3;
                    Constant.SelectStoreEnergyMode = 0;
                    Constant.SelectoffchargeControl = 1;
                    txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_island_mode));
                    layoutTimePicker.setVisibility(View.GONE);
                    // 取消按钮
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // 设置按钮监听
                    setButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Off-grid adds SetRelayControl1 and setStoreEnergyMode1 to
                                    // the chain, making five calls before setWorkMode.
                                    if (DataCollectUtil.setLimitPowerForCharge() && DataCollectUtil.setLimitPowerForDischarge()
                                            && DataCollectUtil.setOffgridWorkMode() && DataCollectUtil.SetRelayControl1()
                                            && DataCollectUtil.setStoreEnergyMode1()) {
                                        // On success the backup state flag becomes 0x02 in memory
                                        // and "2" in preferences. Both are written from the worker
                                        // thread before setWorkMode runs.
                                        Constant.BackupStateFlag = 0x02;
                                        PropertyUtil.SetValue(getActivity(), "BackupStateFlag", "2");

                                        DataCollectUtil.setWorkMode();
                                        Message msg = new Message();
                                        msg.what = SEND_OFFGRID_MODE_ESU_EMU;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = SEND_OFFGRID_MODE_ESU_EMU;
                                        msg.obj = false;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }).start();

                            dismiss();

                        }
                    });
                    break;
                case SEL_BACKUP_MODE_ESU_EMU:

                    // Backup pending values: a charge window from "00:00" to "23:59", a charge
                    // limit of "10", a discharge limit of "0", off-grid flag 0 and index 2.
                    Constant.Time_begin_charge_set = "00:00";//充电开始时间
                    Constant.Time_end_charge_set = "23:59";//充电结束时间
                    Constant.Time_begin_discharge_set = "00:00";//放电开始时间
                    Constant.Time_end_discharge_set = "00:00";//放电结束时间
                    Constant.ChargePowerLimitValue_set = "10";
                    Constant.DischargePowerLimitValue_set = "0";
                    Constant.IS_OFFGRID_WORKMODE = 0;
                    Constant.WORK_MODE_INDEX_SET = 2;
                    txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_ups_mode));
                    layoutTimePicker.setVisibility(View.GONE);
                    // 取消按钮
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // 设置按钮监听
                    setButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    if (DataCollectUtil.setLimitPowerForCharge() && DataCollectUtil.setLimitPowerForDischarge() && DataCollectUtil.setOffgridWorkMode()) {
                                        DataCollectUtil.setWorkMode();
                                        Message msg = new Message();
                                        msg.what = SEND_BACKUP_MODE_ESU_EMU;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = SEND_BACKUP_MODE_ESU_EMU;
                                        msg.obj = false;
                                        handler.sendMessage(msg);
                                    }

                                }
                            }).start();

                            dismiss();
                        }
                    });
                    break;
                case SEL_PEAK_LOAD_SHIFTING_MODE_ESU_EMU:
                    // Pending times start from the stored Time_ values, and the limits are then
                    // taken from the popup's boxes. The Set handler reads the boxes again, so the
                    // limits sent are the ones the boxes hold when Set is pressed.
                    Constant.Time_begin_charge_set = Constant.Time_begin_charge;//充电开始时间
                    Constant.Time_end_charge_set = Constant.Time_end_charge;//充电结束时间
                    Constant.Time_begin_discharge_set = Constant.Time_begin_discharge;//放电开始时间
                    Constant.Time_end_discharge_set = Constant.Time_end_discharge;//放电结束时间
                    Constant.ChargePowerLimitValue_set = Constant.ChargePowerLimitValue;
                    Constant.DischargePowerLimitValue_set = Constant.DischargePowerLimitValue;
                    Constant.ChargePowerLimitValue_set = etChargeLimitPower.getText().toString();
                    Constant.DischargePowerLimitValue_set = etDischargeLimitPower.getText().toString();  //放电功率限制值

                    Constant.IS_OFFGRID_WORKMODE = 0;
                    Constant.WORK_MODE_INDEX_SET = 3;

                    // Each stored time is split at its first colon: "08:30" gives hour 8 and
                    // minute 30. The value must contain a colon for substring to work and digits
                    // on both sides for parseInt to work.
                    timePickerChargeStart.setCurrentHour(Integer.parseInt(Constant.Time_begin_charge.substring(0, Constant.Time_begin_charge.indexOf(":"))));
                    timePickerChargeStart.setCurrentMinute(Integer.parseInt(Constant.Time_begin_charge.substring(Constant.Time_begin_charge.indexOf(":") + 1, Constant.Time_begin_charge.length())));

                    timePickerChargeEnd.setCurrentHour(Integer.parseInt(Constant.Time_end_charge.substring(0, Constant.Time_end_charge.indexOf(":"))));
                    timePickerChargeEnd.setCurrentMinute(Integer.parseInt(Constant.Time_end_charge.substring(Constant.Time_end_charge.indexOf(":") + 1, Constant.Time_end_charge.length())));

                    timePickerDischargeStart.setCurrentHour(Integer.parseInt(Constant.Time_begin_discharge.substring(0, Constant.Time_begin_discharge.indexOf(":"))));
                    timePickerDischargeStart.setCurrentMinute(Integer.parseInt(Constant.Time_begin_discharge.substring(Constant.Time_begin_discharge.indexOf(":") + 1, Constant.Time_begin_discharge.length())));

                    timePickerDisChargeEnd.setCurrentHour(Integer.parseInt(Constant.Time_end_discharge.substring(0, Constant.Time_end_discharge.indexOf(":"))));
                    timePickerDisChargeEnd.setCurrentMinute(Integer.parseInt(Constant.Time_end_discharge.substring(Constant.Time_end_discharge.indexOf(":") + 1, Constant.Time_end_discharge.length())));

                    // The limit boxes are prefilled from the stored limits, which the Set handler
                    // updates on each confirm.
                    etChargeLimitPower.setText(Constant.ChargePowerLimitValue);
                    etDischargeLimitPower.setText(Constant.DischargePowerLimitValue);

                    txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_economy_mode));
                    // =============================充电开始时间处理===================================== //
                    timePickerChargeStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            // Single digits are padded with a zero: hour 7 becomes "07" and hour
                            // 15 stays "15". The ternary mixes Integer and String, and toString
                            // turns either into text. Both the pending _set value and the stored
                            // Time_ value change, so reopening the popup shows the last choice.
                            hourValue = (hourOfDay > 9 ? hourOfDay : ("0" + hourOfDay)).toString();
                            minuteValue = (minute > 9 ? minute : ("0" + minute)).toString();
                            Constant.Time_begin_charge_set = hourValue + ":" + minuteValue; //设置充电开始时间
                            Constant.Time_begin_charge = hourValue + ":" + minuteValue;
                        }
                    });
                    // =============================充电结束时间处理===================================== //
                    timePickerChargeEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            // Same padding as above. A picker set to 23:59 produces "23:59" for
                            // the charge end time.
                            hourValue = (hourOfDay > 9 ? hourOfDay : ("0" + hourOfDay)).toString();
                            minuteValue = (minute > 9 ? minute : ("0" + minute)).toString();
                            Constant.Time_end_charge_set = hourValue + ":" + minuteValue; //设置充电结束时间
                            Constant.Time_end_charge = hourValue + ":" + minuteValue;
                        }

                    });
                    // =============================放电开始时间处理===================================== //
                    timePickerDischargeStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            // Same padding for the discharge start. For example, 6:05 produces
                            // "06:05".
                            hourValue = (hourOfDay > 9 ? hourOfDay : ("0" + hourOfDay)).toString();
                            minuteValue = (minute > 9 ? minute : ("0" + minute)).toString();
                            Constant.Time_begin_discharge_set = hourValue + ":" + minuteValue;//设置放电开始时间
                            Constant.Time_begin_discharge = hourValue + ":" + minuteValue;

                        }
                    });
                    timePickerDisChargeEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            // Same padding for the discharge end time.
                            hourValue = (hourOfDay > 9 ? hourOfDay : ("0" + hourOfDay)).toString();
                            minuteValue = (minute > 9 ? minute : ("0" + minute)).toString();
                            Constant.Time_end_discharge_set = hourValue + ":" + minuteValue;//设置放电结束时间
                            Constant.Time_end_discharge = hourValue + ":" + minuteValue;
                        }
                    });
                    // 取消按钮
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // 设置按钮监听
                    setButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            // Clearing focus makes the pickers commit any value typed into their
                            // text fields, so their listeners update the Time_ fields before the
                            // worker starts.
                            timePickerChargeStart.clearFocus();
                            timePickerChargeEnd.clearFocus();
                            timePickerDischargeStart.clearFocus();
                            timePickerDisChargeEnd.clearFocus();

                            // The limits go into both the pending _set fields and the stored
                            // values, so the next peak-shaving popup is prefilled with them.
                            Constant.ChargePowerLimitValue_set = etChargeLimitPower.getText().toString();
                            Constant.DischargePowerLimitValue_set = etDischargeLimitPower.getText().toString();
                            Constant.ChargePowerLimitValue = etChargeLimitPower.getText().toString();
                            Constant.DischargePowerLimitValue = etDischargeLimitPower.getText().toString();

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // The same three-call chain as ESU self-use and backup,
                                    // reporting under the peak-shaving result code.
                                    if (DataCollectUtil.setLimitPowerForCharge() && DataCollectUtil.setLimitPowerForDischarge() && DataCollectUtil.setOffgridWorkMode()) {
                                        DataCollectUtil.setWorkMode();
                                        Message msg = new Message();
                                        msg.what = SEND_PEAK_LOAD_SHIFTING_MODE_ESU_EMU;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = SEND_PEAK_LOAD_SHIFTING_MODE_ESU_EMU;
                                        msg.obj = false;
                                        handler.sendMessage(msg);
                                    }

                                }
                            }).start();

                            dismiss();
                        }
                    });
                    break;
                case SEL_SELF_MODE_BPS:
                    // BPS self-use writes the same times and limits as ESU self-use. Like the
                    // other BPS cases, it does not assign IS_OFFGRID_WORKMODE, so that flag keeps
                    // whatever an earlier popup set.
                    Constant.Time_begin_charge_set = "00:00";//充电开始时间
                    Constant.Time_end_charge_set = "00:00";//充电结束时间
                    Constant.Time_begin_discharge_set = "00:00";//放电开始时间
                    Constant.Time_end_discharge_set = "00:00";//放电结束时间
                    Constant.ChargePowerLimitValue_set = "0";
                    Constant.DischargePowerLimitValue_set = "0";
                    Constant.WORK_MODE_INDEX_SET = 0;
                    // The label is again chosen from the serial, so a BPS serial gets the BPS
                    // self-use text.
                    if (Constant.Inverter_sn.contains("BPS")) {
                        txtWorkMode.setText(context.getResources().getString(R.string.txt_self_use_mode_bps));
                        Log.d(Tag, "CloudPopupWindow: 2131165876");
                    } else {
                        txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_self_use_mode));
                    }
                    layoutTimePicker.setVisibility(View.GONE);
                    // 取消按钮
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // 设置按钮监听
                    setButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // BPS self-use runs only the two limit calls, without
                                    // setOffgridWorkMode, before setWorkMode.
                                    if (DataCollectUtil.setLimitPowerForCharge() && DataCollectUtil.setLimitPowerForDischarge()) {
                                        DataCollectUtil.setWorkMode();
                                        Message msg = new Message();
                                        msg.what = SEND_SELF_MODE_BPS;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = SEND_SELF_MODE_BPS;
                                        msg.obj = false;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }).start();

                            dismiss();
                        }
                    });
                    break;
                case SEL_BACKUP_MODE_BPS:
                    // BPS backup pending values match ESU backup: the full-day charge window,
                    // charge limit "10" and index 2.
                    Constant.Time_begin_charge_set = "00:00";//充电开始时间
                    Constant.Time_end_charge_set = "23:59";//充电结束时间
                    Constant.Time_begin_discharge_set = "00:00";//放电开始时间
                    Constant.Time_end_discharge_set = "00:00";//放电结束时间
                    Constant.ChargePowerLimitValue_set = "10";
                    Constant.DischargePowerLimitValue_set = "0";
                    Constant.WORK_MODE_INDEX_SET = 2;
                    txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_ups_mode));
                    layoutTimePicker.setVisibility(View.GONE);
                    // 取消按钮
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // 设置按钮监听
                    setButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // Unlike the other BPS modes, BPS backup keeps
                                    // setOffgridWorkMode in its chain.
                                    if (DataCollectUtil.setLimitPowerForCharge() && DataCollectUtil.setLimitPowerForDischarge() && DataCollectUtil.setOffgridWorkMode()) {
                                        DataCollectUtil.setWorkMode();
                                        Message msg = new Message();
                                        msg.what = SEND_BACKUP_MODE_BPS;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = SEND_BACKUP_MODE_BPS;
                                        msg.obj = false;
                                        handler.sendMessage(msg);
                                    }

                                }
                            }).start();

                            dismiss();
                        }
                    });
                    break;
                case SEL_PEAK_LOAD_SHIFTING_MODE_BPS:

                    // The same time and limit handling as ESU peak shaving, but with index 3 and
                    // no off-grid flag.
                    Constant.Time_begin_charge_set = Constant.Time_begin_charge;//充电开始时间
                    Constant.Time_end_charge_set = Constant.Time_end_charge;//充电结束时间
                    Constant.Time_begin_discharge_set = Constant.Time_begin_discharge;//放电开始时间
                    Constant.Time_end_discharge_set = Constant.Time_end_discharge;//放电结束时间
                    Constant.ChargePowerLimitValue_set = Constant.ChargePowerLimitValue;
                    Constant.DischargePowerLimitValue_set = Constant.DischargePowerLimitValue;
                    Constant.ChargePowerLimitValue_set = etChargeLimitPower.getText().toString();
                    Constant.DischargePowerLimitValue_set = etDischargeLimitPower.getText().toString();  //放电功率限制值
                    Constant.WORK_MODE_INDEX_SET = 3;

                    // The same colon split as the ESU peak case. Each stored time must be in "H:M"
                    // form.
                    timePickerChargeStart.setCurrentHour(Integer.parseInt(Constant.Time_begin_charge.substring(0, Constant.Time_begin_charge.indexOf(":"))));
                    timePickerChargeStart.setCurrentMinute(Integer.parseInt(Constant.Time_begin_charge.substring(Constant.Time_begin_charge.indexOf(":") + 1, Constant.Time_begin_charge.length())));
                    timePickerChargeEnd.setCurrentHour(Integer.parseInt(Constant.Time_end_charge.substring(0, Constant.Time_end_charge.indexOf(":"))));
                    timePickerChargeEnd.setCurrentMinute(Integer.parseInt(Constant.Time_end_charge.substring(Constant.Time_end_charge.indexOf(":") + 1, Constant.Time_end_charge.length())));
                    Log.d(Tag, "CloudPopupWindow: 充电结束时间" + Constant.Time_end_charge);
                    timePickerDischargeStart.setCurrentHour(Integer.parseInt(Constant.Time_begin_discharge.substring(0, Constant.Time_begin_discharge.indexOf(":"))));
                    timePickerDischargeStart.setCurrentMinute(Integer.parseInt(Constant.Time_begin_discharge.substring(Constant.Time_begin_discharge.indexOf(":") + 1, Constant.Time_begin_discharge.length())));
                    timePickerDisChargeEnd.setCurrentHour(Integer.parseInt(Constant.Time_end_discharge.substring(0, Constant.Time_end_discharge.indexOf(":"))));
                    timePickerDisChargeEnd.setCurrentMinute(Integer.parseInt(Constant.Time_end_discharge.substring(Constant.Time_end_discharge.indexOf(":") + 1, Constant.Time_end_discharge.length())));

                    etChargeLimitPower.setText(Constant.ChargePowerLimitValue);
                    etDischargeLimitPower.setText(Constant.DischargePowerLimitValue);

                    txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_economy_mode));
                    // =============================充电开始时间处理===================================== //
                    timePickerChargeStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            hourValue = (hourOfDay > 9 ? hourOfDay : ("0" + hourOfDay)).toString();
                            minuteValue = (minute > 9 ? minute : ("0" + minute)).toString();
                            Constant.Time_begin_charge_set = hourValue + ":" + minuteValue; //设置充电开始时间
                            Constant.Time_begin_charge = hourValue + ":" + minuteValue;
                        }
                    });
                    // =============================充电结束时间处理===================================== //
                    timePickerChargeEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            hourValue = (hourOfDay > 9 ? hourOfDay : ("0" + hourOfDay)).toString();
                            minuteValue = (minute > 9 ? minute : ("0" + minute)).toString();
                            Constant.Time_end_charge_set = hourValue + ":" + minuteValue; //设置充电结束时间
                            Constant.Time_end_charge = hourValue + ":" + minuteValue;
                        }

                    });
                    // =============================放电开始时间处理===================================== //
                    timePickerDischargeStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            hourValue = (hourOfDay > 9 ? hourOfDay : ("0" + hourOfDay)).toString();
                            minuteValue = (minute > 9 ? minute : ("0" + minute)).toString();
                            Constant.Time_begin_discharge_set = hourValue + ":" + minuteValue;//设置放电开始时间
                            Constant.Time_begin_discharge = hourValue + ":" + minuteValue;

                        }
                    });
                    timePickerDisChargeEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            hourValue = (hourOfDay > 9 ? hourOfDay : ("0" + hourOfDay)).toString();
                            minuteValue = (minute > 9 ? minute : ("0" + minute)).toString();
                            Constant.Time_end_discharge_set = hourValue + ":" + minuteValue;//设置放电结束时间
                            Constant.Time_end_discharge = hourValue + ":" + minuteValue;
                        }
                    });
                    // 取消按钮
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // 设置按钮监听
                    setButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            timePickerChargeStart.clearFocus();
                            timePickerChargeEnd.clearFocus();
                            timePickerDischargeStart.clearFocus();
                            timePickerDisChargeEnd.clearFocus();
                            // The limits are copied to both the pending and the stored fields, as
                            // in the ESU peak handler.
                            Constant.ChargePowerLimitValue_set = etChargeLimitPower.getText().toString();
                            Constant.DischargePowerLimitValue_set = etDischargeLimitPower.getText().toString();
                            Constant.ChargePowerLimitValue = etChargeLimitPower.getText().toString();
                            Constant.DischargePowerLimitValue = etDischargeLimitPower.getText().toString();
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // BPS peak shaving sends only the two limit calls before
                                    // setWorkMode.
                                    if (DataCollectUtil.setLimitPowerForCharge() && DataCollectUtil.setLimitPowerForDischarge()) {
                                        DataCollectUtil.setWorkMode();
                                        Message msg = new Message();
                                        msg.what = SEND_PEAK_LOAD_SHIFTING_MODE_BPS;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = SEND_PEAK_LOAD_SHIFTING_MODE_BPS;
                                        msg.obj = false;
                                        handler.sendMessage(msg);
                                    }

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
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            // 半透明背景
            ColorDrawable dw = new ColorDrawable(0x80000000);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // SOFT_INPUT_ADJUST_RESIZE lets the popup resize when the keyboard opens, so the limit
            // boxes stay reachable.
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Applies the size, focus and background settings made above.
            this.update();
            // 关闭时恢复窗口透明度
            this.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On dismiss the activity window's alpha is set to 1, fully opaque, whatever
                    // it was before.
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.alpha = 1f;
                    getActivity().getWindow().setAttributes(params);
                }
            });

            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch-down above the top edge of the timepicker_id view, in mMenuView's
                    // coordinates, dismisses the popup. If that view starts at y = 300, a tap at y
                    // = 120 closes the popup and a tap at y = 450 does not. Returning true
                    // consumes every touch that reaches mMenuView itself.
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
     * Validates the battery capacity box after each edit. When the value is in range it becomes
     * the pending capacity; when it is not, the text turns red and a toast explains the limit.
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * Stored from the constructor. afterTextChanged always works on etBatteryCapacity
         * directly.
         */
        private int editTextId;

        public MyTextWatcher(int editTextId) {
            this.editTextId = editTextId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @SuppressWarnings("deprecation")
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void afterTextChanged(Editable s) {
            // Text that is exactly "." or contains ".." is cleared. Clearing fires this method
            // again with empty text, which the isEmpty branch skips. Any other non-empty text must
            // parse as an integer.
            String temp = s.toString();
            if (temp.equals(".")) {
                etBatteryCapacity.setText("");
            } else if (temp.contains("..")) {
                etBatteryCapacity.setText("");
            } else if (!temp.isEmpty()) {
                int inputValue = Integer.parseInt(s.toString());
                // Values from 50 to 1000 inclusive are accepted. For example, 200 turns grey and
                // becomes BatteryCapicitySet, while 40 or 1200 turns red, shows the capacity toast
                // and leaves BatteryCapicitySet at its previous value.
                if (inputValue >= 50 && inputValue <= 1000) {
                    etBatteryCapacity.setTextColor(getResources().getColor(R.color.color_txt_666666));
                    Constant.BatteryCapicitySet = inputValue;
                } else {
                    etBatteryCapacity.setTextColor(Color.RED);
                    showToast(R.string.Wall_Battery_capacity_BP);
                }
            }
        }
    }

}
