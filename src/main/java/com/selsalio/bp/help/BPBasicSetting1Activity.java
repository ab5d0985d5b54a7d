/*
 * Walks the user through the battery basic-setting pages one at a time, swapping five lazily
 * created fragments in one container as the left and right buttons move a step counter. The
 * battery type copied in initDatas picks the path: index 0 runs four steps and ends on the fifth
 * fragment, and any other value runs three steps. Pressing next past the last step opens a pop-up
 * that either finishes the screen or resets the inverter on a worker thread, whose boolean result
 * comes back through the handler. Constant.isStartGetDatas is false while the screen lives and is
 * set true on destroy, when the stored battery values are posted to a server in the background.
 */
package com.selsalio.bp.help;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.EzManage.MainApplication;
import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;
import com.selsalio.help.BasicSettingAdapter;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

import org.json.JSONObject;

public class BPBasicSetting1Activity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Step counter starting at 1. onClick keeps it within 1..4 on the battery-index-0 path and
     * 1..3 otherwise, and on the index-0 path step 4 displays fragment5, so it is not always the
     * fragment number.
     */
    private int currentItem= 1;
    private Toolbar toolbar;
    public FragmentManager fragmentManager;
    private BpBasicSetting1Fragment fragment1;
    private BpBasicSetting2Fragment fragment2;
    private BpBasicSetting3Fragment fragment3;
    private BpBasicSetting4Fragment fragment4;
    private BpBasicSetting5Fragment fragment5;
    private BasicSettingAdapter basicSettingAdapter;
    private TextView txtEsLeft,txtEsRight;
    private ArrayList<Fragment> fragmentList;
    private FrameLayout layoutContent;
    /**
     * Message code the reset worker thread sends to handler; obj carries the Boolean outcome.
     */
    private static final int RESET_BP = 99;
    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch
     * views and call finish(). Every message first cancels and clears the shared progress dialog
     * opened by the reset button, before the switch looks at what.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MainApplication.progressDialog != null) {
                if (MainApplication.progressDialog.isShowing()) {
                    MainApplication.progressDialog.cancel();
                }
                MainApplication.progressDialog = null;
            }
            switch (msg.what) {
                //reset finished, close the screen whatever the result; a failure is told first
                case RESET_BP:
                    // Unboxing expects obj to be a non-null Boolean, which the reset thread
                    // supplies on both of its branches.
                    Boolean bSuccess = (Boolean) msg.obj;
                    if (bSuccess) {
                        finish();
                    }else {
                        Toast.makeText(BPBasicSetting1Activity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpbasic_setting1);
        // Cleared while this screen is open; onDestroy sets it back to true.
        Constant.isStartGetDatas = false;
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.isStartGetDatas = true;
        // postConfigParamForBP makes a blocking network call, which Android forbids on the main
        // thread, so it runs on its own thread; it still reads values through PropertyUtil with
        // this activity as context after onDestroy has returned.
        new Thread() {
            public void run() {
                postConfigParamForBP();
            };
        }.start();
    }

    /**
     * Builds a form of the Constant *Set values, each turned into text with String.valueOf, posts
     * it synchronously and logs the Result field of a successful JSON reply; any exception is only
     * printed. It blocks, so a caller has to be off the main thread.
     */
    private void postParams() {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormEncodingBuilder()
                .add("InverterSN","35048ESU15400136")
                .add("MobileSaftyCountryName",String.valueOf(Constant.SaftyCountrySet))
                .add("BatteryType",String.valueOf(Constant.BatteryTypeSet))
                .add("BatteryCapacity",String.valueOf(Constant.BatteryCapicitySet))
                .add("DischargeMode",String.valueOf(Constant.BatteryDischargeModeSet))
                .add("ActivateBattery",String.valueOf(Constant.BatteryActivateSet))
                .add("ChargeVoltage",String.valueOf(Constant.ChargeVoltageSet))
                .add("ChargeCurrent",String.valueOf(Constant.ChargeCurrentSet))
                .add("DischargeVoltage",String.valueOf(Constant.DischargeVoltageSet))
                .add("DischargeCurrent",String.valueOf(Constant.DischargeCurrentSet))
                .add("DischargeDepth",String.valueOf(Constant.DischargeDepthSet))
                .add("SOCProtect",String.valueOf(Constant.SOCProtectSet))
                .add("FloatingVoltage",String.valueOf(Constant.FloatingVoltageSet))
                .add("FloatingCurrent",String.valueOf(Constant.FloatingCurrentSet))
                .add("FloatingTime",String.valueOf(Constant.FloatingTimeSet))
                .add("LastModifyDate",String.valueOf(Constant.LastModifyDate))
                .build();
        Request request = new Request.Builder()
                .url("http://192.168.40.243/Mobile/PostConfigParamForRemoteBPV2?")
                .post(requestBody)
                .build();
        try {
            Response response= okHttpClient.newCall(request).execute();
            // The body is read before the status check, so it is consumed either way; only a
            // successful reply is parsed as JSON.
            String responseString = response.body().string();
            if (response.isSuccessful()) {
                Log.i("BpCloudSettingActivity",responseString);
                JSONObject jsonObject = new JSONObject(responseString);
                int postResult = jsonObject.getInt("Result");
                Log.i("BpCloudSettingActivity",""+postResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initEvents() {
        txtEsLeft.setOnClickListener(this);
        txtEsRight.setOnClickListener(this);
    }
    /**
     * Has to run after initViews, since it uses toolbar and txtEsLeft. Starts at page 1 with the
     * left button hidden, and copies the stored battery type into two Constant fields;
     * CURRENT_BP_BATTERY_INDEX then selects which page path onClick follows.
     */
    private void initDatas() {
        toolbar.setTitle(R.string.title_basicSet);
        setSupportActionBar(toolbar);
        fragmentManager = getSupportFragmentManager();
        showFragment(1);
        txtEsLeft.setVisibility(View.INVISIBLE);
        Constant.Float_set_battery_model_set_bp = Constant.Float_set_battery_model_back_bp;
        Constant.CURRENT_BP_BATTERY_INDEX = Constant.Float_set_battery_model_back_bp;
    }
    /**
     * Hides every created fragment, then adds the requested one on first use or shows it again,
     * all in one transaction with fade animations, so each fragment is built once and keeps its
     * state while the user steps back and forth. An index outside 1..5 commits a transaction that
     * only hides.
     */
    private void showFragment(int index) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
        hideFragment(ft);
        switch (index) {
            case 1:
                if (fragment1 == null) {
                    fragment1 = new BpBasicSetting1Fragment();
                    ft.add(R.id.content_layout, fragment1);
                } else {
                    ft.show(fragment1);
                }
                break;
            case 2:
                if (fragment2 == null) {
                    fragment2 = new BpBasicSetting2Fragment();
                    ft.add(R.id.content_layout, fragment2);
                } else {
                    ft.show(fragment2);
                }
                break;
            case 3:
                if (fragment3 == null) {
                    fragment3 = new BpBasicSetting3Fragment();
                    ft.add(R.id.content_layout, fragment3);
                } else {
                    ft.show(fragment3);
                }
                break;
            case 4:
                if (fragment4 == null) {
                    fragment4 = new BpBasicSetting4Fragment();
                    ft.add(R.id.content_layout, fragment4);
                } else {
                    ft.show(fragment4);
                }
                break;
            case 5:
                if (fragment5 == null) {
                    fragment5 = new BpBasicSetting5Fragment();
                    ft.add(R.id.content_layout, fragment5);
                } else {
                    ft.show(fragment5);
                }
                break;
            default:
                break;
        }
        ft.commit();
    }
    /**
     * Only fragments already created are hidden; the others have not been added to the container
     * yet.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (fragment1 != null) {
            ft.hide(fragment1);
        }
        if (fragment2 != null) {
            ft.hide(fragment2);
        }
        if (fragment3 != null) {
            ft.hide(fragment3);
        }
        if (fragment4 != null) {
            ft.hide(fragment4);
        }
        if (fragment5 != null) {
            ft.hide(fragment5);
        }
    }
    /**
     * Runs first in onCreate because initDatas and initEvents dereference the views it looks up.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        layoutContent = (FrameLayout)findViewById(R.id.content_layout);
        txtEsLeft = (TextView) findViewById(R.id.left);
        txtEsRight = (TextView) findViewById(R.id.right);
    }

    @Override
    public void onClick(View v) {
        // Left steps back one page and restores the next label on the right button, hiding itself
        // on reaching page 1 so the counter cannot drop below 1; both of its branches show the
        // same fragment.
        switch (v.getId()) {
            case R.id.left:
                txtEsRight.setText(getResources().getString(R.string.str_next));
                currentItem--;
                if (currentItem == 1) {
                    txtEsLeft.setVisibility(View.INVISIBLE);
                    txtEsRight.setVisibility(View.VISIBLE);
                    showFragment(currentItem);
                }else {
                    showFragment(currentItem);
                }
                break;
            case R.id.right:
                txtEsLeft.setVisibility(View.VISIBLE);
                // Battery index 0 path, e.g. from page 1: right gives 2 and fragment2, then 3 and
                // fragment3, then 4 with the OK label and fragment5, so fragment4 is not shown
                // here; a fifth press opens a pop-up and puts the counter back to 4.
                if (Constant.CURRENT_BP_BATTERY_INDEX == 0) {
                    currentItem++;
                    if (currentItem == 5) {
                        // isSetBP decides the final pop-up: when false, the titled hint pop-up;
                        // when true, the untitled reset prompt.
                        if (!Constant.isSetBP) {
                            showPopWindow(getResources().getString(R.string.hint_title_msg), getResources().getString(R.string.hint_es_msg2));
                        }else {
                            showPopWindow();
                        }

                        currentItem = 4;
                    }else {
                        txtEsLeft.setVisibility(View.VISIBLE);

                        if (currentItem == 4) {
                            txtEsRight.setText(getResources().getString(R.string.str_ok));
                            showFragment(5);
                        }else {
                            showFragment(currentItem);
                        }
                    }
                }else {
                    // Any other battery index: 1 to 2 shows fragment2, 2 to 3 shows fragment3 with
                    // the OK label and sets isSetBP, and a further press opens the reset prompt
                    // and keeps the counter at 3.
                    currentItem++;
                    if (currentItem == 4) {
                        showPopWindow();
                        currentItem = 3;
                    }else {
                        txtEsLeft.setVisibility(View.VISIBLE);
                        if (currentItem == 3) {
                            txtEsRight.setText(getResources().getString(R.string.str_ok));
                            Constant.isSetBP = true;
                            showFragment(3);
                        }else {
                            showFragment(currentItem);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }



    /**
     * Shows a warning pop-up over a dimmed window: the No button opens the titled pop-up with the
     * reset texts and dismisses this one, while Yes only dismisses it.
     */
    private void showHint(String titleMsg, String msg) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.reset_layout, null);
        TextView txttTitle = (TextView) view.findViewById(R.id.title);
        TextView txtMsg = (TextView) view.findViewById(R.id.message);
        txttTitle.setText(getResources().getString(R.string.warning));
        txtMsg.setText(getResources().getString(R.string.hint_es_msg2));
        Button btnNo = (Button) view.findViewById(R.id.reset_cancel);
        Button btnYes = (Button) view.findViewById(R.id.reset_set);

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Alpha 0.4 dims the whole activity window behind the pop-up; the dismiss listener puts it
        // back to 1, so closing the pop-up through dismiss() is what restores the screen.
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        // The background drawable together with outside-touchable lets a touch outside close the
        // pop-up, which also triggers the dismiss listener.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopWindow(getResources().getString(R.string.reset_bp_msg), getResources().getString(R.string.reset_es_msg));
                // 释放资源
                popupWindow.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                    }
                });
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Untitled prompt reached from the last step. Cancel clears isSetBP and closes the screen; set
     * shows the shared progress dialog, clears isSetBP and calls DataCollectUtil.setResetInverter
     * on a worker thread, whose result reaches handler as RESET_BP, which closes the dialog and
     * finishes.
     */
    private void showPopWindow() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.reset_layout, null);
        TextView txttTitle = (TextView) view.findViewById(R.id.title);
        txttTitle.setVisibility(View.GONE);
        Button btnResetCancel = (Button) view.findViewById(R.id.reset_cancel);
        Button btnResetSet = (Button) view.findViewById(R.id.reset_set);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // Restores full window opacity on any dismissal, including a touch outside the pop-up.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }

        });

        btnResetCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Constant.isSetBP = false;
                // 释放资源
                popupWindow.dismiss();
                finish();
            }
        });

        btnResetSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Kept in MainApplication so handler can close it later; made non-cancelable so
                // the user waits for the reset result.
                MainApplication.progressDialog = new ProgressDialog(BPBasicSetting1Activity.this, 0);
                MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                MainApplication.progressDialog.setCancelable(false);
                MainApplication.progressDialog.show();
                Constant.isSetBP = false;
                new Thread(new Runnable() {
                     @Override
                     public void run() {
                         // Runs off the main thread; the outcome travels as a message because
                         // views and finish() belong to the main thread.
                         if (DataCollectUtil.setResetInverter()) {
                             Message msg = new Message();
                             msg.what = RESET_BP;
                             msg.obj = true;
                             handler.sendMessage(msg);
                         }else {
                             Message msg = new Message();
                             msg.what = RESET_BP;
                             msg.obj = false;
                             handler.sendMessage(msg);
                         }
                    }
                }).start();
                // Dismissed right after the thread starts, so the progress dialog stays as the
                // only thing on screen until the handler closes it.
                popupWindow.dismiss();
            }

        });

    }
    /**
     * Titled pop-up showing the given texts. Set dismisses it and scrolls fragment5's scroll view
     * to the bottom; cancel clears isSetBP and closes the screen.
     */
    private void showPopWindow(String titleMsg, String msg) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.reset_layout, null);
        TextView txttTitle = (TextView) view.findViewById(R.id.title);
        TextView txtMsg = (TextView) view.findViewById(R.id.message);
        txttTitle.setText(titleMsg);
        txtMsg.setText(msg);
        Button btnResetCancel = (Button) view.findViewById(R.id.reset_cancel);
        Button btnResetSet = (Button) view.findViewById(R.id.reset_set);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }

        });

        btnResetSet.setOnClickListener(new View.OnClickListener() {
            private ScrollView scrollView;

            public void onClick(View v) {
                popupWindow.dismiss();
                // Needs fragment5 to exist with a created view; the call from onClick comes only
                // after page 4 of the index-0 path has added fragment5.
                scrollView= ((ScrollView) fragment5.getView().findViewById(R.id.scrollView));
                // Posting runs the scroll on a later pass of the main loop instead of inside the
                // click.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }

        });

        btnResetCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Constant.isSetBP = false;
                finish();
                // 释放资源
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Empty override swallows the back key, so the screen closes from the pop-ups and the handler
     * rather than from back.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Posts the backed-up battery values from Constant, with the device serial and firmware
     * version, as a form in a synchronous request, logging the Result field of a successful JSON
     * reply; failures are only printed, never shown to the user.
     */
    private void postConfigParamForBP() {
        int saftyCountryIndex;
        // The safety-country index comes from PropertyUtil; when the stored text is empty, a fixed
        // index of 33 is sent instead.
        if (!PropertyUtil.GetValue(this, "Inverter_safty_country_bp_Index").isEmpty()) {
            saftyCountryIndex = Integer.parseInt(PropertyUtil.GetValue(this, "Inverter_safty_country_bp_Index"));
        }else {
            saftyCountryIndex = 33;
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody;
        try {
            // Voltages and the floating current are stored in tenths and sent as decimals, e.g. a
            // stored 565 becomes "56.5"; DischargeDepth is sent as 100 minus the stored value,
            // e.g. 20 becomes "80". Other values go out as String.valueOf gives them.
            requestBody = new FormEncodingBuilder()
                    .add("SN", Constant.Inverter_sn)
                    .add("FirmwareVer", Constant.Inverter_fireware_version)
                    .add("SaftyCountry", ""+saftyCountryIndex)
                    .add("DiachargeMode", String.valueOf(Constant.Bp_pvDischarge))
                    .add("BatteryType", ""+Constant.Float_set_battery_model_back_bp)
                    .add("BatteryCapacity", String.valueOf(Constant.CapacityValue_back_bp))
                    .add("ChargeVoltage", String.valueOf(Constant.Charge_V_Value_back_bp/10.0))
                    .add("ChargeCurrent", String.valueOf(Constant.Charge_I_Value_back_bp))
                    .add("DischargeVoltage", String.valueOf(Constant.Discharge_V_Value_back_bp/10.0))
                    .add("DischargeCurrent", String.valueOf(Constant.Discharge_I_Value_back_bp))
                    .add("DischargeDepth", String.valueOf(100 - Constant.Depth_Discharge_Value_back_bp))
                    .add("FloatingChargeVoltage", String.valueOf(Constant.Float_set_voltage_back_bp/10.0))
                    .add("FloatingChargeCurrent", String.valueOf(Constant.Float_set_current_back_bp/10.0))
                    .add("FloatingTime", String.valueOf(Constant.Float_set_time_back_bp))
                    .add("BatteryActivity", String.valueOf(Constant.BP_BATTERY_ACTIVATED))
                    .build();
            Request request = new Request.Builder()
                    .url("http://203.0.113.10/Mobile/PostConfigParamForBP?")
                    .post(requestBody)
                    .build();
            try {
                Response response= okHttpClient.newCall(request).execute();
                // The body is read before the status check, so it is consumed either way; only a
                // successful reply is parsed.
                String responseString = response.body().string();
                if (response.isSuccessful()) {
                    Log.i("BpCloudSettingActivity",responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    int postResult = jsonObject.getInt("Result");
                    Log.i("BpCloudSettingActivity",""+postResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sets the right button's label from outside the activity; the argument is shown as literal
     * text, not looked up as a resource.
     */
    public void setTxtRight(String resId) {
        txtEsRight.setText(resId);
    }
}
