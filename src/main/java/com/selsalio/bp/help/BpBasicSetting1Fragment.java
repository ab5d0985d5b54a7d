/*
 * Shows a two-entry safety-country spinner and sends the chosen country to the inverter. Spinner
 * position 0 pairs with SaftyCountryIndex 33 and the name "DEFAULT"; position 1 pairs with 0 and
 * "ITALY". Only selections that follow a touch send the command. A worker thread calls
 * DataCollectUtil.setInventerSaftyCountry and posts the result to the main-thread Handler. That
 * handler dismisses the shared progress dialog, saves the choice through PropertyUtil on success,
 * and moves the spinner back to the previous entry on failure.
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
import com.selsalio.utils.RefreshManager;

public class BpBasicSetting1Fragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Spinner spinnerSafetyCountry;
    /**
     * Set by a touch on the spinner so that onItemSelected can tell user picks from programmatic
     * setSelection calls.
     */
    private boolean isTouchMode=false;

    private RefreshManager rm;

    private static final int BP_COUNTRY_MSG = 0;
    /**
     * Bound to the main thread, where the fragment is created, so spinner and toast updates in
     * handleMessage run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the shared dialog before looking at the result, so it closes on both
            // success and failure.
            if (MainApplication.progressDialog != null) {
                if (MainApplication.progressDialog.isShowing()) {
                    MainApplication.progressDialog.cancel();
                }
                MainApplication.progressDialog = null;
            }
            switch (msg.what) {
                case BP_COUNTRY_MSG:
                    Boolean isSuccess = (Boolean) msg.obj;
                    try {
                        if (isSuccess) {
                            // On success the worker has already set SaftyCountryIndex to the
                            // requested value, so it decides which name and spinner position to
                            // store.
                            if (Constant.SaftyCountryIndex == 33) {
                                spinnerSafetyCountry.setEnabled(true);
                                // The flag is cleared before setSelection so the selection
                                // callback this triggers does not send the command again.
                                isTouchMode = false;
                                spinnerSafetyCountry.setSelection(0);
                                Constant.Inverter_safty_country_bp_Index = 33;
                                PropertyUtil.SetValue(getActivity(), "Inverter_safty_country_bp_Index", Constant.SaftyCountryIndex + "");
                                PropertyUtil.SetValue(getActivity(), "Inverter_safty_country_bp", "DEFAULT");
                                Constant.Inverter_safty_country_bp = "DEFAULT";
                            } else {
                                isTouchMode = false;
                                spinnerSafetyCountry.setSelection(1);
                                Constant.Inverter_safty_country_bp_Index = 0;
                                PropertyUtil.SetValue(getActivity(), "Inverter_safty_country_bp_Index", Constant.SaftyCountryIndex + "");
                                PropertyUtil.SetValue(getActivity(), "Inverter_safty_country_bp", "ITALY");
                                Constant.Inverter_safty_country_bp = "ITALY";
                            }

                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetSuccess), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            // On failure the worker has flipped SaftyCountryIndex back to the
                            // other value. For example, choosing position 1 sets 0, the failure
                            // sets 33, and the spinner returns to position 0.
                            if (Constant.SaftyCountryIndex == 33) {
                                isTouchMode = false;
                                spinnerSafetyCountry.setSelection(0);
                            } else {
                                isTouchMode = false;
                                spinnerSafetyCountry.setSelection(1);
                            }
                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.str_SetFail), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BpBasicSetting1Fragment.
     */
    public static BpBasicSetting1Fragment newInstance() {
        BpBasicSetting1Fragment fragment = new BpBasicSetting1Fragment();
        return fragment;
    }

    public static BpBasicSetting1Fragment newInstance(String param1, String param2) {
        BpBasicSetting1Fragment fragment = new BpBasicSetting1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BpBasicSetting1Fragment() {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bp_basic_setting1, container, false);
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


    private void initDatas() {
        // Index 0 shows position 1; any other saved index shows position 0.
        if(Constant.Inverter_safty_country_bp_Index == 0) {
            spinnerSafetyCountry.setSelection(1);
        }else{
            spinnerSafetyCountry.setSelection(0);
        }
    }
    private void initEvents() {
        spinnerSafetyCountry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouchMode =true;
                // Returns false so the spinner still handles the touch and opens its list.
                return false;
            }
        });
        spinnerSafetyCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                if (isTouchMode) {
                    MainApplication.progressDialog = new ProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER);
                    MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                    MainApplication.progressDialog.setCancelable(false);
                    MainApplication.progressDialog.show();
                    if (position == 1) {

                        // SaftyCountryIndex is set before the worker starts and is then corrected
                        // by the worker according to the outcome.
                        Constant.SaftyCountryIndex = 0;
                        setSaftyCountry(true);

                    } else {

                        Constant.SaftyCountryIndex = 33;
                        setSaftyCountry(false);

                    }
                    isTouchMode = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initViews(View view) {
        spinnerSafetyCountry= (Spinner) view.findViewById(R.id.spinner_safety_country);
    }


    //===============================国家的选择==============================================
    private void setSaftyCountry(final boolean setFlag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception is only logged, and no message is posted to the handler.
                    if (DataCollectUtil.setInventerSaftyCountry()) {
                        if (setFlag) {
                            Constant.SaftyCountryIndex = 0;
                        } else {
                            Constant.SaftyCountryIndex = 33;
                        }


                        Log.d("20160122", "success");

                        Message msg = new Message();
                        msg.what = BP_COUNTRY_MSG;
                        msg.obj = true;
                        handler.sendMessage(msg);
                    } else {
                        if (setFlag) {
                            Constant.SaftyCountryIndex = 33;
                        } else {
                            Constant.SaftyCountryIndex = 0;
                        }

                        Log.d("20160122", "fail");

                        Message msg = new Message();
                        msg.what = BP_COUNTRY_MSG;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.d("20160122", "error");
                }
            }
        }).start();
    }


}
