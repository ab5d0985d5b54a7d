/*
 * Shows a two-entry spinner for the PV battery discharge mode and writes the user's choice to the
 * device. The spinner is preset from Constant.Bp_pvDischarge, and a touch listener arms a flag so
 * that only selections the user makes start a write. A user selection shows the shared
 * MainApplication.progressDialog, disables the spinner and runs DataCollectUtil.SetBPPvDischarge
 * on a worker thread. The outcome goes through a Message to the handler, which closes the dialog,
 * re-enables and resyncs the spinner, saves the value on success and shows a result toast.
 */
package com.selsalio.bp.help;

import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.selsalio.EzManage.MainApplication;
import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;

/**
 * BpBasicSetting2 Fragment.
 */
public class BpBasicSetting2Fragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Message code that the worker thread sends and the handler switches on.
     */
    private static final int BP_PV_DISCHARGE = 0x08;
    private String mParam1;
    private String mParam2;
    private Spinner spinnerBatteryDiachargeMode;
    /**
     * Set by a touch and cleared by the handler just before its own setSelection calls, so only
     * user-driven selections reach the write path.
     */
    private boolean isTouchMode = false;
    private String Tag = "BpBasicSetting2Fragment";

    public static BpBasicSetting2Fragment newInstance() {
        BpBasicSetting2Fragment fragment = new BpBasicSetting2Fragment();
        return fragment;
    }

    public static BpBasicSetting2Fragment newInstance(String param1, String param2) {
        BpBasicSetting2Fragment fragment = new BpBasicSetting2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BpBasicSetting2Fragment() {
        // Required empty public constructor.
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
        return inflater.inflate(R.layout.fragment_bp_basic_setting2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initDatas();
        initEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * initialize views.
     *
     * @param view The view.
     */
    private void initViews(View view) {
        spinnerBatteryDiachargeMode = (Spinner) view.findViewById(R.id.spinner_battery_diacharge_mode);
    }

    /**
     * initialize datas.
     */
    private void initDatas() {
        // Value 1 maps to entry 0. Any other value, 2 included, maps to entry 1.
        if(Constant.Bp_pvDischarge == 1){
            spinnerBatteryDiachargeMode.setSelection(0);
        }else{
            spinnerBatteryDiachargeMode.setSelection(1);
        }
    }

    /**
     * initialize events.
     */
    private void initEvents() {
        spinnerBatteryDiachargeMode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouchMode = true;
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown.
                return false;
            }
        });
        spinnerBatteryDiachargeMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isTouchMode) {
                    // The dialog is kept in a static field on MainApplication so the handler can
                    // find and dismiss it later. Theme 0 selects the context's default dialog
                    // theme.
                    MainApplication.progressDialog = new ProgressDialog(getActivity(), 0);
                    MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                    MainApplication.progressDialog.setCancelable(false);
                    MainApplication.progressDialog.show();
                    // Entry 0 stores 0x01 and any other entry stores 0x02. This matches the
                    // mapping initDatas uses to read the value back.
                    if (position == 0) {
                        Constant.Bp_pvDischarge = 0x01;
                        setPVbatteryDischarge(true);
                    } else {
                        Constant.Bp_pvDischarge = 0x02;
                        setPVbatteryDischarge(false);
                    }
                    isTouchMode = true;
                    // The spinner stays disabled until the handler re-enables it, which blocks a
                    // second write while one is in flight.
                    spinnerBatteryDiachargeMode.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Set PV battery discharge.
     *
     * @param setFlag The checked value.
     */
    private void setPVbatteryDischarge(final boolean setFlag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the command succeeds, the requested value is stored again. If it fails,
                    // the opposite value is stored. For example, a failed request for entry 0
                    // leaves 0x02, so the handler moves the spinner back to entry 1.
                    if (DataCollectUtil.SetBPPvDischarge()) {
                        if (setFlag) {
                            Constant.Bp_pvDischarge = 0x01;
                        } else {
                            Constant.Bp_pvDischarge = 0x02;
                        }
                        Log.d("20160122", "success");
                        Message msg = new Message();
                        msg.what = BP_PV_DISCHARGE;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        if (setFlag) {
                            Constant.Bp_pvDischarge = 0x02;
                        } else {
                            Constant.Bp_pvDischarge = 0x01;
                        }
                        Log.d("20160122", "fail");
                        Message msg = new Message();
                        msg.what = BP_PV_DISCHARGE;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // An exception is only logged here, and no message is sent to the handler.
                    Log.d(Tag, e.toString());
                    Log.d("20160122", "error");
                }
            }
        }).start();
    }

    /**
     * This Handler() has no looper argument, so it binds to the looper of the thread that builds
     * the fragment. handleMessage therefore runs on that thread and not on the worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (MainApplication.progressDialog != null) {
                if (MainApplication.progressDialog.isShowing()) {
                    MainApplication.progressDialog.cancel();
                }
                MainApplication.progressDialog = null;
            }

            try {
                switch (msg.what) {
                    case BP_PV_DISCHARGE:
                        // Re-enabled before the branches, so the spinner is usable again after
                        // both success and failure.
                        spinnerBatteryDiachargeMode.setEnabled(true);
                        Boolean isSuccesss = (Boolean) msg.obj;
                        if (isSuccesss) {
                            if (Constant.Bp_pvDischarge == 0x01) {
                                spinnerBatteryDiachargeMode.setEnabled(true);
                                // The flag is cleared before setSelection so the programmatic
                                // selection does not start another write.
                                isTouchMode = false;
                                spinnerBatteryDiachargeMode.setSelection(0);
                            } else {
                                isTouchMode = false;
                                spinnerBatteryDiachargeMode.setSelection(1);
                            }
                            // Saves the value as text through string concatenation, giving "1" or
                            // "2".
                            PropertyUtil.SetValue(getActivity(), "Bp_pvDischarge", Constant.Bp_pvDischarge + "");
                            Log.d("20160122", "ToastOK");
                            // Result code 1 means success and 2 means failure.
                            Constant.BP_batteryDischargeWithPV_set_result = 1;
                            // A duration of 0 equals Toast.LENGTH_SHORT.
                            Toast toast1 = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), 0);
                            toast1.setGravity(Gravity.CENTER, 0, 0);
                            toast1.show();
                        } else {
                            if (Constant.Bp_pvDischarge == 0x01) {
                                isTouchMode = false;
                                spinnerBatteryDiachargeMode.setSelection(0);
                            } else {
                                isTouchMode = false;
                                spinnerBatteryDiachargeMode.setSelection(1);
                            }
                            Log.d("20160122", "ToastFail");
                            Constant.BP_batteryDischargeWithPV_set_result = 2;
                            Toast toast1 = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), 0);
                            toast1.setGravity(Gravity.CENTER, 0, 0);
                            toast1.show();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception while updating the views, such as a resource lookup after the
                // fragment has detached, is only logged.
                Log.e("AdvancedSet handler", e.toString());
                Log.d("20160122", "Handel error");
            }
        }

    };


}
