/*
 * Shows the battery work-mode buttons for the connected inverter and applies the mode the user
 * picks. The serial number in Constant.Inverter_sn decides which group is visible: four ESU/EMU
 * buttons or three BPS buttons. A tap opens a CloudPopupWindow, which stages the mode's values in
 * Constant and, on Set, runs DataCollectUtil calls on a new thread. The Boolean result comes back
 * through handler, which closes the shared progress dialog, marks the chosen button, and persists
 * the mode index and time windows through PropertyUtil. initViews must run before initDatas,
 * because initDatas and handler both read curLanguage, which initViews sets.
 */
package com.selsalio.help;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selsalio.EzManage.MainApplication;
import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.utils.RefreshManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The fragment is itself the click listener for all seven mode buttons, so every tap arrives in
 * onClick and is routed through setSelfUse to a new popup.
 */
public class BasicSetting2Fragment extends Fragment implements View.OnClickListener
{
    private final static String TAG = "BasicSetting2Fragment";
    // the fragment initialization parameters, e.g. ARG_PARAM1
    private static final String ARG_PARAM1 = "param1";
    /**
     * With ARG_PARAM1, these are the Bundle keys that newInstance(String, String) writes and
     * onCreate reads back.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments in onCreate. Stays null when the fragment was built by the
     * no-argument newInstance.
     */
    private String mParam1;
    private String mParam2;

    private static final int CHARGE_DISCHARGE = 11;
    /**
     * Container of the ESU/EMU buttons. initDatas shows it and hides layoutWorkModeBps, or the
     * other way round, on every call.
     */
    private LinearLayout layoutWorkModeEsuEmu;

    //电池模式-自用模式 ESU,EMU
    private static final int SEND_SELF_MODE_ESU_EMU = 1;
    /**
     * Each mode has two codes. SEL_* is the index passed to setSelfUse and CloudPopupWindow, and
     * SEND_* is the Message.what the worker thread posts to handler. The SEND_* values must stay
     * distinct from one another because handleMessage switches on them. SEL_* values must be
     * distinct only among themselves, so the two sets may share a number.
     */
    private static final int SEL_SELF_MODE_ESU_EMU = 0;
    //电池模式-离网模式 ESU,EMU
    private static final int SEND_OFFGRID_MODE_ESU_EMU = 2;
    private static final int SEL_OFFGRID_MODE_ESU_EMU = 1;
    //电池模式-后备模式 ESU,EMU
    private static final int SEND_BACKUP_MODE_ESU_EMU = 3;
    private static final int SEL_BACKUP_MODE_ESU_EMU = 2;
    //电池模式-削峰填谷模式 ESU,EMU
    private static final int SEND_PEAK_LOAD_SHIFTING_MODE_ESU_EMU = 4;
    private static final int SEL_PEAK_LOAD_SHIFTING_MODE_ESU_EMU = 3;

    //电池模式-自用模式 BPS
    private static final int SEND_SELF_MODE_BPS = 5;
    /**
     * The BPS codes continue the numbering: SEL 4, 6, 7 and SEND 5, 7, 8. BPS has no off-grid
     * entry, so 7 serves as SEND_BACKUP_MODE_BPS and also as SEL_PEAK_LOAD_SHIFTING_MODE_BPS, and
     * no switch confuses them.
     */
    private static final int SEL_SELF_MODE_BPS = 4;
    //电池模式-后备模式 BPS
    private static final int SEND_BACKUP_MODE_BPS = 7;
    private static final int SEL_BACKUP_MODE_BPS = 6;
    //电池模式-削峰填谷模式 BPS
    private static final int SEND_PEAK_LOAD_SHIFTING_MODE_BPS = 8;
    private static final int SEL_PEAK_LOAD_SHIFTING_MODE_BPS = 7;

    /**
     * These Fresco views act as buttons. Each one shows either its plain image or its checked
     * image, and that image is the only indicator of which mode is active.
     */
    private SimpleDraweeView iBtnSelfModeEsuEmu;
    private SimpleDraweeView iBtnOffgridModeEsuEmu;
    private SimpleDraweeView iBtnBackupModeEsuEmu;
    private SimpleDraweeView iBtnPeakLoadShiftingModeEsuEmu;

    /**
     * The BPS group mirrors the ESU/EMU group without an off-grid button, and each of its buttons
     * uses its own bps asset names.
     */
    private LinearLayout layoutWorkModeBps;
    private SimpleDraweeView iBtnSelfModeBps;
    private SimpleDraweeView iBtnBackupModeBps;
    private SimpleDraweeView iBtnPeakLoadShiftingModeBps;

    private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    /**
     * Scratch strings shared by all eight time-picker listeners. Each listener overwrites both
     * before joining them, so no value carries over from one picker to another. All listeners run
     * on the UI thread, so they never interleave.
     */
    private String minuteValue;
    private String hourValue;
    private String timeValueChargeStart;
    private String timeValueChargeEnd;
    private String timeValueDischargeEnd;
    private String timeValueDischargeStart;

    /**
     * Holds the most recent popup built by setSelfUse. Each tap replaces the reference with a new
     * instance.
     */
    private CloudPopupWindow popupWindows;
    /**
     * The language code followed by the lower-cased country, for example zh and CN give zhcn. The
     * values zhcn and zhtw select the _cn assets, and every other value selects the _en assets. It
     * is null until initViews sets it, and the handler and initDatas methods call equals on it.
     */
    private String curLanguage;
    private boolean changeGroup;
    private RefreshManager rm;
    private static final String Tag = "BasicSetting2Fragment";
    /**
     * Receives the result of every worker thread. The no-argument Handler constructor binds it to
     * the Looper of the thread that constructs the fragment, so handleMessage runs there and may
     * update views. The worker threads only post messages and never touch the views themselves.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Every Set button stores its progress dialog in MainApplication.progressDialog. That
            // dialog is closed and cleared for each incoming message, success or failure, before
            // any mode-specific work, so a failed setting never leaves the screen blocked.
            if (MainApplication.progressDialog != null)
            {
                if (MainApplication.progressDialog.isShowing())
                {
                    MainApplication.progressDialog.cancel();
                }
                MainApplication.progressDialog = null;
            }
            super.handleMessage(msg);
            // Every sender in this class puts a Boolean in msg.obj. Each case unboxes it, so a
            // message carrying null would throw a NullPointerException there.
            switch (msg.what)
            {
                // On success, all four ESU/EMU images are reset so that only self-use shows its
                // checked asset. Index 0 is then stored under work_mode_index_back_Es and mirrored
                // in Constant.WORK_MODE_INDEX_BACK. Only the self-use cases also record
                // ES_charge_set_result: 1 on success and 2 on failure.
                case SEND_SELF_MODE_ESU_EMU://自用模式ESU,EMU
                    Boolean isSelfScuccess = (Boolean) msg.obj;
                    if (isSelfScuccess)
                    {
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                        {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_cn_checked_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_cn_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_cn_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_cn_1.png"));
                        }
                        else
                        {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_en_checked_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_en_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_en_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_en_1.png"));
                        }
                        // The stored index is what initDatasEsuEmu and initDatasBps restore after
                        // a restart. Its value must match their case numbers: 0 for self-use, 1
                        // for off-grid, 2 for backup and 3 for peak-load shifting.
                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "0");
                        // saveWindows runs only on this success path, so the stored windows and
                        // limits change only after every DataCollectUtil call in the chain has
                        // returned true.
                        saveWindows();
                        Constant.WORK_MODE_INDEX_BACK = 0;
                        Constant.ES_charge_set_result = 1;

                        Toast toast = Toast.makeText(getActivity(),
                                getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        // The toast is centred on screen instead of shown at the default bottom
                        // position. Every outcome in this switch uses the same placement.
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else
                    {
                        // A failure leaves the button images and the stored index as they were, so
                        // the screen keeps showing the previously applied mode.
                        Constant.ES_charge_set_result = 2;
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // The off-grid result stores index 1. Unlike self-use, it leaves
                // ES_charge_set_result unchanged on both success and failure.
                case SEND_OFFGRID_MODE_ESU_EMU://离网模式ESU,EMU
                    Boolean isOffgridSuccess = (Boolean) msg.obj;
                    if (isOffgridSuccess)
                    {
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                        {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_cn_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_cn_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_cn_checked_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_cn_1.png"));
                        }
                        else
                        {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_en_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_en_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_en_checked_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_en_1.png"));
                        }
                        // Index 1 is written only here. It is the one index the BPS group never
                        // produces.
                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "1");
                        saveWindows();
                        Constant.WORK_MODE_INDEX_BACK = 1;
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else
                    {
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // The backup result stores index 2. The BPS backup case stores the same number, so
                // both groups read one key with one numbering.
                case SEND_BACKUP_MODE_ESU_EMU://后备模式ESU,EMU
                    Boolean isBackUpSuccess = (Boolean) msg.obj;
                    if (isBackUpSuccess)
                    {
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                        {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_cn_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_cn_checked_1.png"));
                            iBtnOffgridModeEsuEmu.setImageResource(R.drawable.off_grid_mode_cn_1);
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_cn_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_cn_1.png"));

                        }
                        else
                        {
                            iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_en_1);
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_en_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_en_checked_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_en_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_en_1.png"));
                        }
                        // After a restart, index 2 makes initDatasEsuEmu show the backup button as
                        // checked.
                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "2");
                        saveWindows();
                        Constant.WORK_MODE_INDEX_BACK = 2;
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else
                    {
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // The peak-load shifting result stores index 3. This is the only ESU/EMU mode
                // whose popup lets the user change times and limits, so saveWindows here can store
                // new values.
                case SEND_PEAK_LOAD_SHIFTING_MODE_ESU_EMU://削峰填谷模式ESU,EMU
                    Boolean isPeakLoadSuccess = (Boolean) msg.obj;
                    if (isPeakLoadSuccess)
                    {
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                        {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_cn_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_cn_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_cn_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_cn_checked_1.png"));
                        }
                        else
                        {
                            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_en_1.png"));
                            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_en_1.png"));
                            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_en_1.png"));
                            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_en_checked_1.png"));
                        }
                        // Index 3 is also what the BPS peak-load shifting case stores, so
                        // switching device type keeps the same meaning for this key.
                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "3");
                        saveWindows();
                        Constant.WORK_MODE_INDEX_BACK = 3;
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else
                    {
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // The BPS results reuse the ESU/EMU index numbering: self-use stores 0, backup
                // stores 2 and peak-load shifting stores 3, and 1 is never written. The braces
                // give each case its own scope for its local variables.
                case SEND_SELF_MODE_BPS://自用模式BPS
                {
                    Boolean isSelfScuccessBps = (Boolean) msg.obj;
                    if (isSelfScuccessBps)
                    {
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                        {
                            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_cn_checked_1.png"));
                            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_cn_1.png"));
                            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_cn_1.png"));
                        }
                        else
                        {
                            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_en_checked_1.png"));
                            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_en_1.png"));
                            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_en_1.png"));
                        }
                        // The BPS group writes the same key as the ESU/EMU group, so initDatasBps
                        // and initDatasEsuEmu both read whichever mode was applied last.
                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "0");
                        saveWindows();
                        Constant.WORK_MODE_INDEX_BACK = 0;
                        Constant.ES_charge_set_result = 1;

                        Toast toast = Toast.makeText(getActivity(),
                                getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else
                    {
                        Constant.ES_charge_set_result = 2;
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
                case SEND_BACKUP_MODE_BPS://后备模式BPS
                {
                    // The BPS backup success path resets the three BPS images and checks backup,
                    // then stores index 2.
                    Boolean isBackUpSuccessBps = (Boolean) msg.obj;
                    if (isBackUpSuccessBps)
                    {
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                        {
                            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_cn_1.png"));
                            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_cn_checked_1.png"));
                            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_cn_1.png"));
                        }
                        else
                        {
                            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_en_1.png"));
                            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_en_checked_1.png"));
                            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_en_1.png"));
                        }
                        // Index 2 makes initDatasBps show the BPS backup button as checked on the
                        // next call.
                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "2");
                        saveWindows();
                        Constant.WORK_MODE_INDEX_BACK = 2;
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else
                    {
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
                case SEND_PEAK_LOAD_SHIFTING_MODE_BPS://削峰填谷模式BPS
                {
                    // The BPS peak-load shifting success path checks the economical image and
                    // stores index 3.
                    Boolean isPeakLoadSuccessBps = (Boolean) msg.obj;
                    if (isPeakLoadSuccessBps)
                    {
                        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                        {
                            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_cn_1.png"));
                            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_cn_1.png"));
                            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_cn_checked_1.png"));
                        }
                        else
                        {
                            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_en_1.png"));
                            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_en_1.png"));
                            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_en_checked_1.png"));
                        }
                        // Index 3 is stored for BPS as well as ESU/EMU, so initDatasBps has a
                        // matching case for it.
                        PropertyUtil.SetValue(getActivity(), "work_mode_index_back_Es", "3");
                        saveWindows();
                        Constant.WORK_MODE_INDEX_BACK = 3;
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else
                    {
                        Toast toast = Toast.makeText(getActivity(),
                                getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
            }
        }

    };
    /**
     * The framework recreates fragments through this public no-argument constructor. Any state a
     * new instance needs must therefore come from the arguments Bundle.
     */
    public BasicSetting2Fragment()
    {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment BasicSetting2Fragment.
     */
    public static BasicSetting2Fragment newInstance()
    {
        // No arguments Bundle is attached, so onCreate leaves mParam1 and mParam2 null.
        BasicSetting2Fragment fragment = new BasicSetting2Fragment();
        return fragment;
    }
    public static BasicSetting2Fragment newInstance(String param1, String param2)
    {
        BasicSetting2Fragment fragment = new BasicSetting2Fragment();
        // The arguments travel through setArguments, so they are still available after the
        // framework recreates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments returns null for instances built without a Bundle, such as those from
        // newInstance().
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_basic_setting2, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. initViews finds the views and sets curLanguage, initDatas then reads
        // both to mark the stored mode, and initEvents wires the clicks last.
        initViews(view);
        initDatas();
        initEvents();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each time the fragment returns to the foreground, this re-reads the stored index and
        // re-marks the checked button. On the first resume it repeats the work onViewCreated has
        // just done.
        initDatas();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    private void initDatas()
    {
        // The check is a substring match on the serial number. ESU and EMU are tested before BPS,
        // so a serial containing both kinds shows the ESU/EMU group, and a serial containing none
        // of them falls back to that group as well.
        if (Constant.Inverter_sn.contains("ESU")||Constant.Inverter_sn.contains("EMU"))
        {
            layoutWorkModeEsuEmu.setVisibility(View.VISIBLE);
            layoutWorkModeBps.setVisibility(View.GONE);
            initDatasEsuEmu();
        }else if (Constant.Inverter_sn.contains("BPS"))
        {
            layoutWorkModeEsuEmu.setVisibility(View.GONE);
            layoutWorkModeBps.setVisibility(View.VISIBLE);
            initDatasBps();
        }
        else
        {
            layoutWorkModeEsuEmu.setVisibility(View.VISIBLE);
            layoutWorkModeBps.setVisibility(View.GONE);
            initDatasEsuEmu();
        }
    }

    /**
     * Restores the checked BPS button from storage. A stored non-empty value overrides
     * Constant.WORK_MODE_INDEX_BACK, and an empty value leaves the current in-memory index in
     * place.
     */
    private void initDatasBps()
    {
        // The stored text goes straight to Integer.parseInt. Any non-numeric text would throw a
        // NumberFormatException and abort initDatas.
        if(!PropertyUtil.GetValue(getActivity(), "work_mode_index_back_Es").isEmpty())
        {
            Constant.WORK_MODE_INDEX_BACK = Integer.parseInt(PropertyUtil.GetValue(getActivity(),
                    "work_mode_index_back_Es"));
        }
        // Only the active mode's checked image is set here. The plain images of the other buttons
        // come from initViews or from the last handler update.
        switch (Constant.WORK_MODE_INDEX_BACK)
        {
            case 0:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                {
                    iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_cn_checked_1.png"));
                }
                else
                {
                    iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_en_checked_1.png"));
                }
                break;
            // BPS has no case 1 because no BPS result ever stores 1. Index 1, left over from
            // ESU/EMU off-grid, and any other unknown value fall to default and show self-use as
            // checked.
            case 2:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                {
                    iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_cn_checked_1.png"));
                }
                else
                {
                    iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_en_checked_1.png"));
                }
                break;
            case 3:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                {
                    iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_cn_checked_1.png"));
                }
                else
                {
                    iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_en_checked_1.png"));
                }
                break;
            default:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                {
                    iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_cn_checked_1.png"));
                }
                else
                {
                    iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_en_checked_1.png"));
                }
                break;
        }
    }
    /**
     * Performs the same restore as initDatasBps for the four ESU/EMU buttons. For zhcn and zhtw
     * the checked image comes from a drawable resource, and for every other language it comes from
     * an asset URI.
     */
    private void initDatasEsuEmu()
    {
        if(!PropertyUtil.GetValue(getActivity(), "work_mode_index_back_Es").isEmpty())
        {
            Constant.WORK_MODE_INDEX_BACK = Integer.parseInt(PropertyUtil.GetValue(getActivity(),
                    "work_mode_index_back_Es"));
        }
        // Indexes 0 to 3 follow the numbering the handler writes: self-use, off-grid, backup and
        // peak-load shifting.
        switch (Constant.WORK_MODE_INDEX_BACK)
        {
            case 0:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                {
                    iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_cn_checked_1);
                }
                else
                {
                    iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_en_checked_1.png"));
                }
                break;
            case 1:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                {
                    iBtnOffgridModeEsuEmu.setImageResource(R.drawable.off_grid_mode_cn_checked_1);
                }
                else
                {
                    iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_en_checked_1.png"));
                }
                break;
            case 2:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                {
                    iBtnBackupModeEsuEmu.setImageResource(R.drawable.back_up_mode_cn_checked_1);
                }
                else
                {
                    iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_en_checked_1.png"));
                }
                break;
            case 3:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                {
                    iBtnPeakLoadShiftingModeEsuEmu.setImageResource(R.drawable.economical_mode_cn_checked_1);
                }
                else
                {
                    iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_en_checked_1.png"));
                }
                break;
            // Any index outside 0 to 3 shows self-use as checked without changing
            // Constant.WORK_MODE_INDEX_BACK.
            default:
                if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
                {
                    iBtnSelfModeEsuEmu.setImageResource(R.drawable.self_use_mode_cn_checked_1);
                }
                else
                {
                    iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_en_checked_1.png"));
                }
                break;
        }
    }

    private void initViews(View view)
    {
        // All seven buttons are looked up whichever group will be visible, because the handler and
        // initDatas address both groups by field.
        layoutWorkModeEsuEmu = (LinearLayout)view.findViewById(R.id.workmode_esu_emu_layout);
        iBtnSelfModeEsuEmu = (SimpleDraweeView) view.findViewById(R.id.ibtn_self_mode_esu_emu);
        iBtnBackupModeEsuEmu = (SimpleDraweeView) view.findViewById(R.id.ibtn_backup_mode_esu_emu);
        iBtnOffgridModeEsuEmu = (SimpleDraweeView) view.findViewById(R.id.ibtn_offgrid_mode_esu_emu);
        iBtnPeakLoadShiftingModeEsuEmu = (SimpleDraweeView) view.findViewById(R.id.ibtn_peak_load_shifting_mode_esu_emu);

        layoutWorkModeBps = (LinearLayout)view.findViewById(R.id.workmode_bps_layout);
        iBtnSelfModeBps = (SimpleDraweeView) view.findViewById(R.id.ibtn_self_mode_bps);
        iBtnBackupModeBps = (SimpleDraweeView) view.findViewById(R.id.ibtn_backup_mode_bps);
        iBtnPeakLoadShiftingModeBps = (SimpleDraweeView) view.findViewById(R.id.ibtn_peak_load_shifting_mode_bps);

        // For example, zh_TW gives zh plus tw, so zhtw, and en_US gives enus, which takes the
        // English assets. The locale is read only here, so later image choices follow the language
        // seen when the view was built.
        Locale locale = Locale.getDefault();// 获取当前系统的locale对象
        curLanguage = locale.getLanguage() + locale.getCountry().toLowerCase(locale);
        // Every button starts with its unchecked image. initDatas then swaps in the checked image
        // for the stored mode, and this two-step order is why initDatas can set just one image.
        if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw"))
        {
            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_cn_1.png"));
            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_cn_1.png"));
            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_cn_1.png"));
            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_cn_1.png"));

            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_cn_1.png"));
            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_cn_1.png"));
            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_cn_1.png"));
        }
        else
        {
            iBtnSelfModeEsuEmu.setImageURI(Uri.parse("asset:///self_use_mode_en_1.png"));
            iBtnBackupModeEsuEmu.setImageURI(Uri.parse("asset:///back_up_mode_en_1.png"));
            iBtnOffgridModeEsuEmu.setImageURI(Uri.parse("asset:///off_grid_mode_en_1.png"));
            iBtnPeakLoadShiftingModeEsuEmu.setImageURI(Uri.parse("asset:///economical_mode_en_1.png"));

            iBtnSelfModeBps.setImageURI(Uri.parse("asset:///self_use_mode_bps_en_1.png"));
            iBtnBackupModeBps.setImageURI(Uri.parse("asset:///back_up_mode_bps_en_1.png"));
            iBtnPeakLoadShiftingModeBps.setImageURI(Uri.parse("asset:///economical_mode_bps_en_1.png"));
        }
    }

    private void initEvents()
    {
        // The fragment handles every tap itself, and onClick tells the buttons apart by view ID.
        iBtnSelfModeEsuEmu.setOnClickListener(this);
        iBtnBackupModeEsuEmu.setOnClickListener(this);
        iBtnOffgridModeEsuEmu.setOnClickListener(this);
        iBtnPeakLoadShiftingModeEsuEmu.setOnClickListener(this);

        iBtnSelfModeBps.setOnClickListener(this);
        iBtnBackupModeBps.setOnClickListener(this);
        iBtnPeakLoadShiftingModeBps.setOnClickListener(this);
    }

    private void selectTime(int index)
    {

    }

    /**
     * A confirmation popup for one mode. The constructor fills the shared timepicker layout for
     * the index it receives, stages that mode's values in Constant, and wires Cancel and Set. Set
     * shows the progress dialog, starts a worker thread that applies the settings through
     * DataCollectUtil, and closes the popup at once, leaving the result to handler. Being an inner
     * class, it reaches the fragment's handler, getActivity and scratch fields.
     */
    public class CloudPopupWindow extends PopupWindow
    {
        private View mMenuView;
        private EditText et;
        private Button btn_cancle;
        private Button btn_define;
        public CloudPopupWindow(int index, Activity context)
        {
            super(context);
            // Inflated with a null parent because the view becomes the popup's content through
            // setContentView.
            View mMenuView = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.timepicker, null);

            // Set and Cancel get fresh listeners in each case below, so the same layout serves
            // every mode.
            final Button setButton = (Button) mMenuView.findViewById(R.id.btn_setting);
            final Button cancelButton = (Button) mMenuView.findViewById(R.id.btn_cancel);
            final TextView txtWorkMode = (TextView) mMenuView.findViewById(R.id.txt_work_mode);
            // Holds the four pickers and the two limit fields. The fixed-value modes hide it, so
            // only peak-load shifting shows editable inputs.
            LinearLayout layoutTimePicker = (LinearLayout) mMenuView.findViewById(R.id.timepicker_layout);
            final EditText etChargeLimitPower = (EditText)mMenuView.findViewById(R.id.et_charge_limit_power);
            final EditText etDischargeLimitPower = (EditText)mMenuView.findViewById(R.id.et_discharge_limit_power);

            final TimePicker timePickerChargeStart = (TimePicker) mMenuView.findViewById(R.id.timepicker_charge_start);
            final TimePicker timePickerChargeEnd = (TimePicker) mMenuView.findViewById(R.id.timepicker_charge_end);
            final TimePicker timePickerDischargeStart = (TimePicker) mMenuView.findViewById(R.id.timepicker_discharge_start);
            final TimePicker timePickerDisChargeEnd = (TimePicker) mMenuView.findViewById(R.id.timepicker_discharge_end);
            // The 24-hour view keeps hours in the range 0 to 23, so they map directly onto the
            // HH:mm strings the listeners build.
            timePickerChargeStart.setIs24HourView(true);
            timePickerChargeEnd.setIs24HourView(true);
            timePickerDischargeStart.setIs24HourView(true);
            timePickerDisChargeEnd.setIs24HourView(true);
            // index must be one of the SEL_* values. Any other value leaves both buttons without
            // listeners and Constant untouched.
            switch (index)
            {
                //电池模式-自用模式 ESU,EMU
                case SEL_SELF_MODE_ESU_EMU:
                    // Self-use stages zero windows and zero limits and clears the off-grid flag.
                    // These values are set when the popup opens, before Set is tapped. The
                    // DataCollectUtil calls run later and take no arguments.
                    Constant.Time_begin_charge_set = "00:00";
                    Constant.Time_end_charge_set = "00:00";
                    Constant.Time_begin_discharge_set = "00:00";
                    Constant.Time_end_discharge_set = "00:00";
                    Constant.ChargePowerLimitValue_set = "0";
                    Constant.DischargePowerLimitValue_set = "0";
                    Constant.IS_OFFGRID_WORKMODE = 0;
                    Constant.WORK_MODE_INDEX_SET = 0;
                    // The title follows the serial number, not the button group. A serial
                    // containing both EMU and BPS shows the ESU/EMU buttons but the BPS self-use
                    // title.
                    if (Constant.Inverter_sn.contains("BPS"))
                    {
                        txtWorkMode.setText(context.getResources().getString(R.string.txt_self_use_mode_bps));
                    }else
                    {
                        txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_self_use_mode));
                    }
                    layoutTimePicker.setVisibility(View.GONE);
                    // Cancel only closes the popup. The values already staged in Constant stay as
                    // they are.
                    cancelButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dismiss();
                        }
                    });
                    setButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The dialog is kept in MainApplication so that handler, which holds
                            // no reference to this popup, can close it. setCancelable(false) keeps
                            // it on screen until the worker's message arrives.
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            // The device calls run off the UI thread. The && chain short-circuits,
                            // so the first call that returns false skips the rest. Both branches
                            // post one message with the same what, so handler closes the dialog on
                            // either result.
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (DataCollectUtil.setLimitPowerForCharge() &&
                                            DataCollectUtil.setLimitPowerForDischarge() &&
                                            DataCollectUtil.setOffgridWorkMode())
                                    {
                                        // setWorkMode runs only after every call before it has
                                        // returned true. Its return value does not affect the
                                        // message that follows.
                                        DataCollectUtil.setWorkMode();
                                        Message msg = new Message();
                                        msg.what = SEND_SELF_MODE_ESU_EMU;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else
                                    {
                                        Message msg = new Message();
                                        msg.what = SEND_SELF_MODE_ESU_EMU;
                                        msg.obj = false;
                                        handler.sendMessage(msg);
                                    }

                                }
                            }).start();
                            // The popup is dismissed as soon as the thread starts and does not
                            // wait for the result. From then on, the progress dialog is the only
                            // sign of work in progress.
                            dismiss();
                        }
                    });
                    break;
                //电池模式-离网模式 ESU,EMU
                case SEL_OFFGRID_MODE_ESU_EMU:
                    // Off-grid stages a 00:00 to 23:59 charge window, sets the off-grid flag to 1,
                    // and fills three more selection fields in Constant. It makes two more
                    // DataCollectUtil calls than the self-use chain.
                    Constant.Time_begin_charge_set = "00:00";
                    Constant.Time_end_charge_set = "23:59";
                    Constant.Time_begin_discharge_set = "00:00";
                    Constant.Time_end_discharge_set = "00:00";
                    Constant.ChargePowerLimitValue_set = "0";
                    Constant.DischargePowerLimitValue_set = "0";
                    Constant.IS_OFFGRID_WORKMODE = 1;
                    Constant.WORK_MODE_INDEX_SET = 1;
                    Constant.SelectRelayControl = 3;
                    Constant.SelectStoreEnergyMode = 0;
                    Constant.SelectoffchargeControl = 1;
                    txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_island_mode));
                    layoutTimePicker.setVisibility(View.GONE);
                    cancelButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dismiss();
                        }
                    });
                    setButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Off-grid adds SetRelayControl1 and setStoreEnergyMode1 to
                                    // the chain. All five calls must return true before the
                                    // success message is sent.
                                    if (DataCollectUtil.setLimitPowerForCharge() && DataCollectUtil.setLimitPowerForDischarge()
                                            && DataCollectUtil.setOffgridWorkMode() && DataCollectUtil.SetRelayControl1() &&
                                            DataCollectUtil.setStoreEnergyMode1()) {
                                        // Only on success, BackupStateFlag is set to 2 in memory
                                        // and in storage. This happens on the worker thread,
                                        // before setWorkMode.
                                        Constant.BackupStateFlag = 2;
                                        PropertyUtil.SetValue(getActivity(), "BackupStateFlag", "2");
                                        DataCollectUtil.setWorkMode();
                                        Message msg = new Message();
                                        msg.what = SEND_OFFGRID_MODE_ESU_EMU;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else
                                    {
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
                //电池模式-后备模式 ESU,EMU
                case SEL_BACKUP_MODE_ESU_EMU:
                    // Backup stages the same 00:00 to 23:59 charge window as off-grid, but with a
                    // charge limit of "10" and the off-grid flag at 0.
                    Constant.Time_begin_charge_set = "00:00";
                    Constant.Time_end_charge_set = "23:59";
                    Constant.Time_begin_discharge_set = "00:00";
                    Constant.Time_end_discharge_set = "00:00";
                    Constant.ChargePowerLimitValue_set = "10";
                    Constant.DischargePowerLimitValue_set = "0";
                    Constant.IS_OFFGRID_WORKMODE = 0;
                    Constant.WORK_MODE_INDEX_SET = 2;
                    txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_ups_mode));
                    layoutTimePicker.setVisibility(View.GONE);
                    cancelButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dismiss();
                        }
                    });
                    setButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Backup uses the same three-call chain as self-use; only the
                                    // staged values differ.
                                    if (DataCollectUtil.setLimitPowerForCharge() && DataCollectUtil.setLimitPowerForDischarge()
                                            && DataCollectUtil.setOffgridWorkMode())
                                    {
                                        DataCollectUtil.setWorkMode();
                                        Message msg = new Message();
                                        msg.what = SEND_BACKUP_MODE_ESU_EMU;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else
                                    {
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
                //电池模式-削峰填谷模式 ESU,EMU
                case SEL_PEAK_LOAD_SHIFTING_MODE_ESU_EMU:
                    // Peak-load shifting starts from the live values, so the popup opens on the
                    // last used windows. The limit _set values are then read from the edit fields
                    // before those fields are filled, and Set reads them again.
                    Constant.Time_begin_charge_set = Constant.Time_begin_charge;
                    Constant.Time_end_charge_set = Constant.Time_end_charge;
                    Constant.Time_begin_discharge_set = Constant.Time_begin_discharge;
                    Constant.Time_end_discharge_set = Constant.Time_end_discharge;
                    Constant.ChargePowerLimitValue_set = Constant.ChargePowerLimitValue;
                    Constant.DischargePowerLimitValue_set = Constant.DischargePowerLimitValue;
                    Constant.ChargePowerLimitValue_set = etChargeLimitPower.getText().toString();
                    Constant.DischargePowerLimitValue_set = etDischargeLimitPower.getText().toString();
                    Constant.IS_OFFGRID_WORKMODE = 0;
                    Constant.WORK_MODE_INDEX_SET = 3;
                    // Each time string is split at its first colon. For "07:30", substring(0, 2)
                    // gives "07", so hour 7, and substring(3, 5) gives "30", so minute 30. A
                    // string without a colon makes indexOf return -1 and substring throw, so these
                    // Constant fields must hold H:mm or HH:mm text.
                    timePickerChargeStart.setCurrentHour(Integer.parseInt(Constant.Time_begin_charge.substring(0,
                            Constant.Time_begin_charge.indexOf(":"))));
                    timePickerChargeStart.setCurrentMinute(Integer.parseInt(Constant.Time_begin_charge.substring(
                            Constant.Time_begin_charge.indexOf(":") + 1, Constant.Time_begin_charge.length())));
                    timePickerChargeEnd.setCurrentHour(Integer.parseInt(Constant.Time_end_charge.substring(0,
                            Constant.Time_end_charge.indexOf(":"))));
                    timePickerChargeEnd.setCurrentMinute(Integer.parseInt(Constant.Time_end_charge.substring(
                            Constant.Time_end_charge.indexOf(":") + 1, Constant.Time_end_charge.length())));
                    timePickerDischargeStart.setCurrentHour(Integer.parseInt(Constant.Time_begin_discharge.substring(0,
                            Constant.Time_begin_discharge.indexOf(":"))));
                    timePickerDischargeStart.setCurrentMinute(Integer.parseInt(Constant.Time_begin_discharge.substring(
                            Constant.Time_begin_discharge.indexOf(":") + 1, Constant.Time_begin_discharge.length())));
                    timePickerDisChargeEnd.setCurrentHour(Integer.parseInt(Constant.Time_end_discharge.substring(0,
                            Constant.Time_end_discharge.indexOf(":"))));
                    timePickerDisChargeEnd.setCurrentMinute(Integer.parseInt(Constant.Time_end_discharge.substring(
                            Constant.Time_end_discharge.indexOf(":") + 1, Constant.Time_end_discharge.length())));
                    // The limit fields show the live limits, so Set sends those values unchanged
                    // unless the user edits them.
                    etChargeLimitPower.setText(Constant.ChargePowerLimitValue);
                    etDischargeLimitPower.setText(Constant.DischargePowerLimitValue);
                    txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_economy_mode));
                    // The listeners are attached after the pickers are preset, so presetting does
                    // not write to Constant. Each change writes the time into both the _set copy
                    // and the live field, so the next popup opens on it and saveWindows can store
                    // it.
                    timePickerChargeStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
                    {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
                        {
                            // Single digits get a leading zero: hour 7 and minute 5 give "07:05",
                            // while hour 13 and minute 45 give "13:45". The conditional yields
                            // either a boxed int or a StringBuilder, and toString gives the digits
                            // for both.
                            hourValue = (hourOfDay > 9 ? hourOfDay : new StringBuilder().append("0").append(hourOfDay))
                                    .toString();
                            minuteValue = (minute > 9 ? minute : new StringBuilder().append("0").append(minute))
                                    .toString();
                            Constant.Time_begin_charge_set = hourValue + ":" + minuteValue;
                            Constant.Time_begin_charge = hourValue + ":" + minuteValue;
                        }
                    });
                    // The charge end picker follows the same pattern and writes to
                    // Time_end_charge_set and Time_end_charge.
                    timePickerChargeEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
                    {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
                        {
                            hourValue = (hourOfDay > 9 ? hourOfDay : new StringBuilder().append("0").append(hourOfDay))
                                    .toString();
                            minuteValue = (minute > 9 ? minute : new StringBuilder().append("0").append(minute))
                                    .toString();
                            Constant.Time_end_charge_set = hourValue + ":" + minuteValue;
                            Constant.Time_end_charge = hourValue + ":" + minuteValue;
                        }
                    });
                    // The discharge start picker writes to the discharge begin fields in the same
                    // HH:mm form.
                    timePickerDischargeStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
                    {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
                        {
                            hourValue = (hourOfDay > 9 ? hourOfDay : new StringBuilder().append("0").append(hourOfDay))
                                    .toString();
                            minuteValue = (minute > 9 ? minute : new StringBuilder().append("0").append(minute))
                                    .toString();
                            Constant.Time_begin_discharge_set = hourValue + ":" + minuteValue;
                            Constant.Time_begin_discharge = hourValue + ":" + minuteValue;
                        }
                    });
                    // The discharge end picker completes the four windows that
                    // setLimitPowerForCharge and the calls after it run with.
                    timePickerDisChargeEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
                    {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
                        {
                            hourValue = (hourOfDay > 9 ? hourOfDay : new StringBuilder().append("0").append(hourOfDay))
                                    .toString();
                            minuteValue = (minute > 9 ? minute : new StringBuilder().append("0").append(minute))
                                    .toString();
                            Constant.Time_end_discharge_set = hourValue + ":" + minuteValue;
                            Constant.Time_end_discharge = hourValue + ":" + minuteValue;
                        }
                    });
                    cancelButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dismiss();
                        }
                    });
                    setButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The dialog is shown before the limits are read, and the thread
                            // starts only after they are stored, so the worker sees the values the
                            // user has just entered.
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            // Clearing focus makes a picker commit any value still being typed in
                            // its text field. That fires the listener above before the thread
                            // starts.
                            timePickerChargeStart.clearFocus();
                            timePickerChargeEnd.clearFocus();
                            timePickerDischargeStart.clearFocus();
                            timePickerDisChargeEnd.clearFocus();
                            // The limits are read from the edit fields at tap time into both the
                            // _set copies and the live fields. An empty field gives "". The live
                            // fields are what saveWindows stores on success and what the next
                            // popup shows.
                            Constant.ChargePowerLimitValue_set = etChargeLimitPower.getText().toString();
                            Constant.DischargePowerLimitValue_set = etDischargeLimitPower.getText().toString();
                            Constant.ChargePowerLimitValue = etChargeLimitPower.getText().toString();
                            Constant.DischargePowerLimitValue = etDischargeLimitPower.getText().toString();
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Peak-load shifting on ESU/EMU uses the same three-call chain
                                    // as self-use and backup.
                                    if (DataCollectUtil.setLimitPowerForCharge() && DataCollectUtil.setLimitPowerForDischarge()
                                            && DataCollectUtil.setOffgridWorkMode()) {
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
                //电池模式-自用模式 BPS
                case SEL_SELF_MODE_BPS:
                    // BPS self-use stages the same zero windows and limits as ESU/EMU self-use but
                    // leaves IS_OFFGRID_WORKMODE as it was.
                    Constant.Time_begin_charge_set = "00:00";
                    Constant.Time_end_charge_set = "00:00";
                    Constant.Time_begin_discharge_set = "00:00";
                    Constant.Time_end_discharge_set = "00:00";
                    Constant.ChargePowerLimitValue_set = "0";
                    Constant.DischargePowerLimitValue_set = "0";
                    Constant.WORK_MODE_INDEX_SET = 0;
                    // This case is reached only from the BPS buttons. initDatas shows those
                    // buttons only when the serial contains BPS but neither ESU nor EMU, so the
                    // first branch is the one taken.
                    if (Constant.Inverter_sn.contains("BPS"))
                    {
                        txtWorkMode.setText(context.getResources().getString(R.string.txt_self_use_mode_bps));
                        Log.d(Tag,"CloudPopupWindow: "+R.string.txt_self_use_mode_bps);
                    }else
                    {
                        txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_self_use_mode));
                    }
                    layoutTimePicker.setVisibility(View.GONE);
                    cancelButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dismiss();
                        }
                    });
                    setButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // BPS self-use calls only the two limit setters, with no
                                    // off-grid call, before setWorkMode.
                                    if (DataCollectUtil.setLimitPowerForCharge()
                                            && DataCollectUtil.setLimitPowerForDischarge())
                                    {
                                        DataCollectUtil.setWorkMode();
                                        Message msg = new Message();
                                        msg.what = SEND_SELF_MODE_BPS;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else
                                    {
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
                //电池模式-后备模式 BPS
                case SEL_BACKUP_MODE_BPS:
                    // BPS backup stages the same values as ESU/EMU backup and leaves
                    // IS_OFFGRID_WORKMODE as it was. On Set it still includes setOffgridWorkMode
                    // in its chain.
                    Constant.Time_begin_charge_set = "00:00";
                    Constant.Time_end_charge_set = "23:59";
                    Constant.Time_begin_discharge_set = "00:00";
                    Constant.Time_end_discharge_set = "00:00";
                    Constant.ChargePowerLimitValue_set = "10";
                    Constant.DischargePowerLimitValue_set = "0";
                    Constant.WORK_MODE_INDEX_SET = 2;
                    txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_ups_mode));
                    layoutTimePicker.setVisibility(View.GONE);
                    cancelButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dismiss();
                        }
                    });
                    setButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Three calls must succeed here, one more than in the other
                                    // two BPS chains.
                                    if (DataCollectUtil.setLimitPowerForCharge() && DataCollectUtil.setLimitPowerForDischarge()
                                            && DataCollectUtil.setOffgridWorkMode())
                                    {
                                        DataCollectUtil.setWorkMode();
                                        Message msg = new Message();
                                        msg.what = SEND_BACKUP_MODE_BPS;
                                        msg.obj = true;
                                        handler.sendMessage(msg);
                                    } else
                                    {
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
                //电池模式-削峰填谷模式 BPS
                case SEL_PEAK_LOAD_SHIFTING_MODE_BPS:
                    // BPS peak-load shifting uses the same presets, parsing and listeners as the
                    // ESU/EMU version. It does not touch IS_OFFGRID_WORKMODE.
                    Constant.Time_begin_charge_set = Constant.Time_begin_charge;
                    Constant.Time_end_charge_set = Constant.Time_end_charge;
                    Constant.Time_begin_discharge_set = Constant.Time_begin_discharge;
                    Constant.Time_end_discharge_set = Constant.Time_end_discharge;
                    Constant.ChargePowerLimitValue_set = Constant.ChargePowerLimitValue;
                    Constant.DischargePowerLimitValue_set = Constant.DischargePowerLimitValue;
                    Constant.ChargePowerLimitValue_set = etChargeLimitPower.getText().toString();
                    Constant.DischargePowerLimitValue_set = etDischargeLimitPower.getText().toString();
                    Constant.WORK_MODE_INDEX_SET = 3;
                    // As in the ESU/EMU case, each live time must contain a colon with numeric
                    // parts on both sides, or the parse throws while the popup is being built.
                    timePickerChargeStart.setCurrentHour(Integer.parseInt(Constant.Time_begin_charge.substring(0,
                            Constant.Time_begin_charge.indexOf(":"))));
                    timePickerChargeStart.setCurrentMinute(Integer.parseInt(Constant.Time_begin_charge.substring(
                            Constant.Time_begin_charge.indexOf(":") + 1, Constant.Time_begin_charge.length())));
                    timePickerChargeEnd.setCurrentHour(Integer.parseInt(Constant.Time_end_charge.substring(0,
                            Constant.Time_end_charge.indexOf(":"))));
                    timePickerChargeEnd.setCurrentMinute(Integer.parseInt(Constant.Time_end_charge.substring(
                            Constant.Time_end_charge.indexOf(":") + 1, Constant.Time_end_charge.length())));
                    Log.d(Tag,"CloudPopupWindow: 充电结束时间"+Constant.Time_end_charge);
                    timePickerDischargeStart.setCurrentHour(Integer.parseInt(Constant.Time_begin_discharge.substring(0,
                            Constant.Time_begin_discharge.indexOf(":"))));
                    timePickerDischargeStart.setCurrentMinute(Integer.parseInt(Constant.Time_begin_discharge.substring(
                            Constant.Time_begin_discharge.indexOf(":") + 1, Constant.Time_begin_discharge.length())));
                    timePickerDisChargeEnd.setCurrentHour(Integer.parseInt(Constant.Time_end_discharge.substring(0,
                            Constant.Time_end_discharge.indexOf(":"))));
                    timePickerDisChargeEnd.setCurrentMinute(Integer.parseInt(Constant.Time_end_discharge.substring(
                            Constant.Time_end_discharge.indexOf(":") + 1, Constant.Time_end_discharge.length())));
                    etChargeLimitPower.setText(Constant.ChargePowerLimitValue);
                    etDischargeLimitPower.setText(Constant.DischargePowerLimitValue);
                    txtWorkMode.setText(getActivity().getResources().getString(R.string.txt_economy_mode));
                    // These listeners write the same Constant fields as the ESU/EMU listeners, so
                    // both groups share one set of time windows.
                    timePickerChargeStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
                    {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
                        {
                            hourValue = (hourOfDay > 9 ? hourOfDay : new StringBuilder().append("0").append(hourOfDay))
                                    .toString();
                            minuteValue = (minute > 9 ? minute : new StringBuilder().append("0").append(minute))
                                    .toString();
                            Constant.Time_begin_charge_set = hourValue + ":" + minuteValue;
                            Constant.Time_begin_charge = hourValue + ":" + minuteValue;
                        }
                    });
                    timePickerChargeEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
                    {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
                        {
                            hourValue = (hourOfDay > 9 ? hourOfDay : new StringBuilder().append("0").append(hourOfDay))
                                    .toString();
                            minuteValue = (minute > 9 ? minute : new StringBuilder().append("0").append(minute))
                                    .toString();
                            Constant.Time_end_charge_set = hourValue + ":" + minuteValue;
                            Constant.Time_end_charge = hourValue + ":" + minuteValue;
                        }
                    });
                    timePickerDischargeStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
                    {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
                        {
                            hourValue = (hourOfDay > 9 ? hourOfDay : new StringBuilder().append("0").append(hourOfDay))
                                    .toString();
                            minuteValue = (minute > 9 ? minute : new StringBuilder().append("0").append(minute))
                                    .toString();
                            Constant.Time_begin_discharge_set = hourValue + ":" + minuteValue;
                            Constant.Time_begin_discharge = hourValue + ":" + minuteValue;
                        }
                    });
                    timePickerDisChargeEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
                    {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
                        {
                            hourValue = (hourOfDay > 9 ? hourOfDay : new StringBuilder().append("0").append(hourOfDay))
                                    .toString();
                            minuteValue = (minute > 9 ? minute : new StringBuilder().append("0").append(minute))
                                    .toString();
                            Constant.Time_end_discharge_set = hourValue + ":" + minuteValue;
                            Constant.Time_end_discharge = hourValue + ":" + minuteValue;
                        }
                    });
                    cancelButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dismiss();
                        }
                    });
                    setButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                            MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                            MainApplication.progressDialog.setCancelable(false);
                            MainApplication.progressDialog.show();
                            // Focus is cleared for the same reason as in the ESU/EMU Set: typed
                            // picker values must reach Constant before the worker thread reads it.
                            timePickerChargeStart.clearFocus();
                            timePickerChargeEnd.clearFocus();
                            timePickerDischargeStart.clearFocus();
                            timePickerDisChargeEnd.clearFocus();
                            Constant.ChargePowerLimitValue_set = etChargeLimitPower.getText().toString();
                            Constant.DischargePowerLimitValue_set = etDischargeLimitPower.getText().toString();
                            Constant.ChargePowerLimitValue = etChargeLimitPower.getText().toString();
                            Constant.DischargePowerLimitValue = etDischargeLimitPower.getText().toString();
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // BPS peak-load shifting sends only the two limit setters
                                    // before setWorkMode.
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

            // The popup takes the full width and only the height its content needs.
            this.setContentView(mMenuView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Making the popup focusable lets the limit fields take keyboard input.
            this.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x80000000);
            this.setBackgroundDrawable(dw);
            // ADJUST_RESIZE shrinks the popup when the keyboard opens, so the limit fields stay
            // reachable.
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.update();
            // Closing the popup in any way, whether by Cancel, Set or an outside press, resets the
            // activity window to full opacity.
            this.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.alpha = 1f;
                    getActivity().getWindow().setAttributes(params);
                }
            });

            // Presses are compared with the top edge of the timepicker_id view, and a press above
            // it closes the popup. With a top of 400 px, a press at y = 120 dismisses it and a
            // press at y = 500 does not. Returning true consumes every touch that reaches this
            // view.
            mMenuView.setOnTouchListener(new OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    int height = mMenuView.findViewById(R.id.timepicker_id).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        if (y < height)
                        {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }

    }
    @Override
    public void onClick(View v)
    {
        // Maps each button's view ID to its SEL_* index. A view without a matching case does
        // nothing.
        switch (v.getId())
        {
            //电池模式-自用模式 ESU,EMU
            case R.id.ibtn_self_mode_esu_emu:
                setSelfUse(SEL_SELF_MODE_ESU_EMU);
                break;
            //电池模式-离网模式 ESU,EMU
            case R.id.ibtn_offgrid_mode_esu_emu:
                setSelfUse(SEL_OFFGRID_MODE_ESU_EMU);
                break;
            //电池模式-后备模式 ESU,EMU
            case R.id.ibtn_backup_mode_esu_emu:
                setSelfUse(SEL_BACKUP_MODE_ESU_EMU);
                break;
            //电池模式-削峰填谷模式 ESU,EMU
            case R.id.ibtn_peak_load_shifting_mode_esu_emu:
                setSelfUse(SEL_PEAK_LOAD_SHIFTING_MODE_ESU_EMU);
                break;
            //电池模式-自用模式 BPS
            case R.id.ibtn_self_mode_bps:
                setSelfUse(SEL_SELF_MODE_BPS);
                break;
            //电池模式-后备模式 BPS
            case R.id.ibtn_backup_mode_bps:
                setSelfUse(SEL_BACKUP_MODE_BPS);
                break;
            //电池模式-削峰填谷模式 BPS
            case R.id.ibtn_peak_load_shifting_mode_bps:
                setSelfUse(SEL_PEAK_LOAD_SHIFTING_MODE_BPS);
                break;
        }
    }

    // the windows and limits the inverter acknowledged, which WelcomeActivity loads at the next start
    private void saveWindows()
    {
        // Stores the live fields, not the _set copies. Only the peak-load shifting popups change
        // the live fields, so after the fixed modes these keys are rewritten with the values they
        // already held.
        PropertyUtil.SetValue(getActivity(), "Time_begin_charge", Constant.Time_begin_charge);
        PropertyUtil.SetValue(getActivity(), "Time_end_charge", Constant.Time_end_charge);
        PropertyUtil.SetValue(getActivity(), "ChargePowerLimitValue", Constant.ChargePowerLimitValue);
        PropertyUtil.SetValue(getActivity(), "Time_begin_discharge", Constant.Time_begin_discharge);
        PropertyUtil.SetValue(getActivity(), "Time_end_discharge", Constant.Time_end_discharge);
        PropertyUtil.SetValue(getActivity(), "DischargePowerLimitValue", Constant.DischargePowerLimitValue);
    }

    private void setChargeDischarge(final int index)
    {

    }
    /**
     * Builds a new popup for the given index and shows it centred. An index without a case shows
     * nothing.
     */
    private void setSelfUse(int index)
    {
        switch (index)
        {
            //电池模式-自用模式 ESU,EMU
            case SEL_SELF_MODE_ESU_EMU:
                popupWindows = new CloudPopupWindow(SEL_SELF_MODE_ESU_EMU,getActivity());
                // The popup is anchored to the basic_setting2 view, so the hosting activity's
                // layout must contain that ID.
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.basic_setting2), Gravity.CENTER,
                        0, 0);
                break;
            //电池模式-离网模式 ESU,EMU
            case SEL_OFFGRID_MODE_ESU_EMU:
                popupWindows = new CloudPopupWindow(SEL_OFFGRID_MODE_ESU_EMU,getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.basic_setting2), Gravity.CENTER,
                        0, 0);
                break;
            //电池模式-后备模式 ESU,EMU
            case SEL_BACKUP_MODE_ESU_EMU:
                popupWindows = new CloudPopupWindow(SEL_BACKUP_MODE_ESU_EMU,getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.basic_setting2), Gravity.CENTER,
                        0, 0);
                break;
            //电池模式-削峰填谷模式 ESU,EMU
            case SEL_PEAK_LOAD_SHIFTING_MODE_ESU_EMU:
                popupWindows = new CloudPopupWindow(SEL_PEAK_LOAD_SHIFTING_MODE_ESU_EMU,getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.basic_setting2), Gravity.CENTER,
                        0, 0);
                break;
            //电池模式-自用模式 BPS
            case SEL_SELF_MODE_BPS:
                popupWindows = new CloudPopupWindow(SEL_SELF_MODE_BPS,getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.basic_setting2), Gravity.CENTER,
                        0, 0);
                break;
            //电池模式-后备模式 BPS
            case SEL_BACKUP_MODE_BPS:
                popupWindows = new CloudPopupWindow(SEL_BACKUP_MODE_BPS,getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.basic_setting2), Gravity.CENTER,
                        0, 0);
                break;
            //电池模式-削峰填谷模式 BPS
            case SEL_PEAK_LOAD_SHIFTING_MODE_BPS:
                popupWindows = new CloudPopupWindow(SEL_PEAK_LOAD_SHIFTING_MODE_BPS,getActivity());
                popupWindows.showAtLocation((View) getActivity().findViewById(R.id.basic_setting2), Gravity.CENTER,
                        0, 0);
                break;
        }
    }
    private void setChangeImage(final int index)
    {

    }
}
