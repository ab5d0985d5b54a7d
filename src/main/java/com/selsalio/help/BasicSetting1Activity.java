/*
 * Runs a step-by-step settings wizard in which five fragments share one container and the Left and
 * Right text buttons move a 1-based step counter through them. Setup copies the backed-up battery
 * model into shared Constant fields, and the value of CURRENT_ES_BATTERY_INDEX chooses a flow that
 * ends after page 5 or after page 3. At the end of a flow, popups either finish the activity or
 * confirm a reset. The reset runs on a worker thread and reports back through the Handler.
 * onDestroy switches Constant.isStartGetDatas back on and posts the collected Constant values as a
 * form on a background thread.
 */
package com.selsalio.help;

import android.app.ProgressDialog;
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
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so both step buttons share one onClick that dispatches on the
 * view id.
 */
public class BasicSetting1Activity extends AppCompatActivity implements View.OnClickListener{
       /**
        * Message.what code the reset worker thread uses to report to handler; handleMessage acts
        * on no other code.
        */
       private static final int RESET_ES =99;
    private static final String TAG = "BasicSetting1Activity";
    private ArrayList<Fragment> fragmentList;
    private Toolbar toolbar;
    private FrameLayout layoutContent;

    private BasicSettingAdapter basicSettingAdapter;
    public FragmentManager fragmentManager ;
    private TextView txtEsLeft;
    private TextView txtEsRight;
    private BasicSetting1Fragment fragment1;
    private BasicSetting2Fragment fragment2;
    private BasicSetting3Fragment fragment3;
    private BasicSetting4Fragment fragment4;
    private BasicSetting5Fragment fragment5;
    /**
     * Current wizard step, starting at 1. onClick moves it up and down, but the page shown does
     * not always match it; in the longer flow, step 4 shows page 5.
     */
    private int currentItem =1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        setContentView(R.layout.activity_basic_setting1);
        // Cleared while this screen is open and set back to true in onDestroy, so the two
        // assignments bracket the activity's lifetime.
        Constant.isStartGetDatas = false;
        // Order matters: initViews must find the toolbar and buttons before initDatas and
        // initEvents use them.
        initViews();
        initDatas();
        initEvents();
    }
    private void initEvents() {
        txtEsLeft.setOnClickListener(this);
        txtEsRight.setOnClickListener(this);
    }

    private void initDatas() {
        toolbar.setTitle(R.string.title_basicSet);
        setSupportActionBar(toolbar);
        // Must be assigned before showFragment, which begins its transaction from it.
        fragmentManager = getSupportFragmentManager();
        showFragment(1);
        // Step 1 has no previous page, so the left button starts hidden; INVISIBLE keeps its
        // layout space and stops it receiving clicks.
        txtEsLeft.setVisibility(View.INVISIBLE);
        // Both statics start from the backed-up model. onClick reads CURRENT_ES_BATTERY_INDEX on
        // every right press: 0 selects the longer flow and any other value selects the three-page
        // flow.
        Constant.Float_set_battery_model_set = Constant.Float_set_battery_model_back;
        Constant.CURRENT_ES_BATTERY_INDEX = Constant.Float_set_battery_model_back;

    }
    /**
     * Hides every fragment made so far, then adds the requested one on first use or shows it
     * again, all in one fade-animated transaction. Fragments are created lazily and kept in
     * fields, so going back returns to the same instance. An index outside 1 to 5 only hides
     * everything and leaves the container empty.
     */
    public void showFragment(int index){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        hideFragment(ft);
        switch (index) {
            case 1:
                if(fragment1 == null){
                    fragment1 = new BasicSetting1Fragment();
                    ft.add(R.id.content_layout, fragment1);
                }else {
                    ft.show(fragment1);
                }
                break;
            case 2:
                if(fragment2 == null){
                    fragment2 = new BasicSetting2Fragment();
                    ft.add(R.id.content_layout, fragment2);
                }else {
                    ft.show(fragment2);
                }
                break;
            case 3:
                if(fragment3 == null){
                    fragment3 = new BasicSetting3Fragment();
                    ft.add(R.id.content_layout, fragment3);
                }else {
                    ft.show(fragment3);
                }
                break;
            case 4:
                if(fragment4 == null){
                    fragment4 = new BasicSetting4Fragment();
                    ft.add(R.id.content_layout, fragment4);
                }else {
                    ft.show(fragment4);
                }
                break;
            case 5:
                if(fragment5 == null){
                    fragment5 = new BasicSetting5Fragment();
                    ft.add(R.id.content_layout, fragment5);
                }else {
                    ft.show(fragment5);
                }
                break;
            default:break;
        }
        ft.commit();
    }
    /**
     * Null fields are skipped because a fragment is only created the first time its page is
     * requested.
     */
    public  void hideFragment(FragmentTransaction ft){

        if(fragment1 != null){
            ft.hide(fragment1);
        }
        if(fragment2 != null){
            ft.hide(fragment2);
        }
        if(fragment3 != null){
            ft.hide(fragment3);
        }
        if(fragment4 != null){
            ft.hide(fragment4);
        }
        if(fragment5 != null){
            ft.hide(fragment5);
        }

    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        layoutContent = findViewById(R.id.content_layout);
        txtEsLeft = findViewById(R.id.left);
        txtEsRight = findViewById(R.id.right);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left:
                // Any backward move leaves the last page, so the right button goes from the OK
                // label back to Next.
                txtEsRight.setText(getResources().getString(R.string.str_next));
                // Pre-decrement: from step 2 the counter becomes 1, hides the left button and
                // shows page 1. Because the button is hidden at step 1, this path cannot take the
                // counter below 1.
                if( --currentItem == 1){
                    txtEsLeft.setVisibility(View.INVISIBLE);
                    txtEsRight.setVisibility(View.VISIBLE);
                    showFragment(currentItem);

                }else{
                    showFragment(currentItem);
                }
                break;
            case R.id.right:
                // Any forward move leaves a page to return to, so the left button is made visible.
                txtEsLeft.setVisibility(View.VISIBLE);
                    // With index 0, steps 2 and 3 show their own pages, and step 4 relabels the
                    // button OK and shows page 5; this branch never shows page 4.
                    if(Constant.CURRENT_ES_BATTERY_INDEX == 0){
                        // Pressing OK on page 5 raises the counter to 5, which opens an
                        // end-of-flow popup or finishes. The counter is then reset to 4, so a
                        // dismissed popup leaves the user on page 5 with consistent step
                        // numbering.
                        if(++currentItem ==5){
                            // If isSetES is false, the titled popup appears, and its OK scrolls
                            // page 5 down. Otherwise the reset question is asked or the activity
                            // closes, depending on firmware and serial.
                            if(!Constant.isSetES){
                                showPopWindow(getResources().getString(R.string.hint_title_msg),getResources().getString(R.string.hint_es_msg2));
                            }else{
                                // Firmware version codes below 6 get the reset popup only when the
                                // serial contains EMU or BPS, and otherwise just finish. Version 6
                                // and above always get the popup.
                                if(Constant.Inverter_fireware_version_code < 6){
                                    if(Constant.Inverter_sn.contains("EMU")||Constant.Inverter_sn.contains("BPS")){
                                        showPopWindow();
                                    }else
                                        finish();
                                }else
                                    showPopWindow();
                            }
                            currentItem = 4;
                        }else{
                            txtEsLeft.setVisibility(View.VISIBLE);
                            if(currentItem == 4){
                                txtEsRight.setText(getResources().getString(R.string.str_ok));
                                showFragment(5);
                            }else{
                                showFragment(currentItem);
                            }
                        }
                    }else{
                        // Any non-zero index uses three pages. Step 2 shows page 2, and step 3
                        // relabels the button OK and shows page 3. A further press reaches 4, runs
                        // the same firmware and serial check as above, and falls back to 3.
                        if(++currentItem ==4){
                            if(Constant.Inverter_fireware_version_code < 6){
                                if(Constant.Inverter_sn.contains("EMU")||Constant.Inverter_sn.contains("BPS")){
                                    showPopWindow();
                                }else
                                    finish();
                            }else
                                showPopWindow();
                            currentItem = 3;
                        }else{
                            txtEsLeft.setVisibility(View.VISIBLE);
                            if(currentItem == 3){
                                txtEsRight.setText(getResources().getString(R.string.str_ok));
                                showFragment(3);
                            }else{
                                showFragment(currentItem);
                            }

                        }
                    }

                break;

        }
    }
    private void showHint() {
        View view = (( LayoutInflater )getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.reset_layout, null );
        TextView txttTitle = view.findViewById(R.id.title);
        TextView txtMsg = view.findViewById(R.id.message);
        txttTitle.setText(getResources().getString(R.string.hint_title_msg));

        txtMsg.setText(getResources().getString(R.string.hint_es_msg));

        Button btnNo = view.findViewById(R.id.reset_cancel);
        Button btnYes = view.findViewById(R.id.reset_set);

        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha=0.4f;
        getWindow().setAttributes(params);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0 );
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha=1f;
                getWindow().setAttributes(params);
            }
        });

        //设置popupWindow里的按钮的事件
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha=1f;
                        getWindow().setAttributes(params);
                    }
                });
                popupWindow.dismiss();//关闭窗口
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(Constant.Inverter_fireware_version_code >= 6){
                    showPopWindow();
                }else {
                    finish();
                }
                popupWindow.dismiss();//关闭窗口
            }
        });
    }
    /**
     * Reset question without a title. Cancel clears isSetES and finishes. Confirm shows a
     * non-cancelable progress dialog and calls DataCollectUtil.setResetInverter on a new thread;
     * handler then receives the outcome, closes the dialog and ends the activity.
     */
    private void showPopWindow() {
        View view = (( LayoutInflater )getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.reset_layout, null );
        TextView txttTitle = view.findViewById(R.id.title);
        txttTitle.setVisibility(View.GONE);
        TextView txtMsg = view.findViewById(R.id.message);
        txtMsg.setText(getResources().getString(R.string.reset_es_msg));

        Button btnResetCancel = view.findViewById(R.id.reset_cancel);
        Button btnResetSet = view.findViewById(R.id.reset_set);

        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity window to 40% opacity while the popup is up; the dismiss
        // listener restores 1 on every close path, including outside taps.
        params.alpha=0.4f;
        getWindow().setAttributes(params);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0 );
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha=1f;
                getWindow().setAttributes(params);
            }
        });

        //设置popupWindow里的按钮的事件
        btnResetCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Cancel clears isSetES before closing the activity.
                Constant.isSetES = false;
                popupWindow.dismiss();//关闭窗口
                finish();
            }
        });

        btnResetSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stored in the shared MainApplication field so that handler, running later on the
                // main thread, can find the dialog and close it.
                MainApplication.progressDialog = new ProgressDialog(BasicSetting1Activity.this, 0);
                MainApplication.progressDialog.setMessage(getString(R.string.setting_wait));
                MainApplication.progressDialog.setCancelable(false);//un cancel
                MainApplication.progressDialog.show();
                Constant.isSetES = false;
                // The reset call runs on its own thread and touches no views; its result returns
                // only as a RESET_ES message.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(DataCollectUtil.setResetInverter()){

                            Message msg = new Message();
                            msg.what = RESET_ES;
                            // handleMessage unboxes this Boolean, so a RESET_ES message always
                            // carries a non-null obj.
                            msg.obj = new Boolean(true);
                            handler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.what = RESET_ES;
                            msg.obj = new Boolean(false);
                            handler.sendMessage(msg);
                        }
                    }
                }).start();

                // The popup closes at once, while the progress dialog stays up until handler
                // receives the result.
                popupWindow.dismiss();//关闭窗口
            }
        });
    }
    /**
     * Titled popup shown at the end of the longer flow when isSetES is false. Its OK closes the
     * popup and scrolls page 5 to the bottom, which needs fragment5 and its view to exist. That
     * holds on this path, because page 5 is on screen when the popup opens.
     */
    private void showPopWindow(String titleMsg ,String msg) {
        View view = (( LayoutInflater )getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.reset_layout, null );
        TextView txttTitle = view.findViewById(R.id.title);
        TextView txtMsg = view.findViewById(R.id.message);
        txttTitle.setText(titleMsg);
        txtMsg.setText(msg);

        Button  btnResetCancel = view.findViewById(R.id.reset_cancel);
        Button btnResetSet = view.findViewById(R.id.reset_set);

        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha=0.4f;
        getWindow().setAttributes(params);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0 );
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha=1f;
                getWindow().setAttributes(params);
            }
        });

        //设置popupWindow里的按钮的事件
        btnResetSet.setOnClickListener(new View.OnClickListener() {
            private ScrollView scrollView;

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();//关闭窗口
                scrollView = fragment5.getView().findViewById(R.id.scrollView);
                // Posting defers fullScroll to a later pass of the main looper instead of running
                // it inside the click callback.
                new Handler().post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(scrollView.FOCUS_DOWN);
                    }
                });
            }
        });
        btnResetCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears isSetES and finishes; dismiss is still called so that the dismiss
                // listener undoes the window dimming.
                Constant.isSetES = false;
                finish();
                popupWindow.dismiss();//关闭窗口
            }
        });
    }
    /**
     * Created during field initialisation on the main thread, so messages from the reset worker
     * are handled there, where finishing the activity and showing a Toast are allowed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For any message code, the shared progress dialog is closed and cleared first.
            if(MainApplication.progressDialog!=null) {
                if (MainApplication.progressDialog.isShowing()) {
                    MainApplication.progressDialog.cancel();
                }
                MainApplication.progressDialog = null;
            }

            switch (msg.what){
                case RESET_ES:
                    Boolean bSuccess = (Boolean)msg.obj;

                    // Success and failure both finish the activity; on failure a long Toast with
                    // the fail text is shown first.
                    if(bSuccess) {
                        finish();
                    }else {
                        Toast.makeText(BasicSetting1Activity.this, getResources().getString(R.string.str_SetFail), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
                default:
                    break;
            }


        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets code that checks this flag resume collecting data once this screen is gone.
        Constant.isStartGetDatas = true;
        // The upload runs on its own thread because OkHttp's execute() blocks, and Android forbids
        // network calls on the main thread. The thread outlives the activity and uses it as the
        // Context for PropertyUtil.
        new Thread() {
            @Override
            public void run() {
                PostConfigParamForES();
            }
        }.start();
    }

    /**
     * Empty, so the back key does nothing; the wizard is left only through the popups and finish
     * calls.
     */
    @Override
    public void onBackPressed() {
    }
    /**
     * Turns shared Constant settings and two stored properties into form fields and posts them
     * synchronously. The JSON Result is only logged and changes no state. Exceptions raised inside
     * the try blocks are caught and printed.
     */
    private void PostConfigParamForES(){
        int saftyCountryIndex = 0;
        // An empty stored value gives index 0; otherwise the text must be a decimal integer, or
        // parseInt throws NumberFormatException before the try block.
        if(!PropertyUtil.GetValue(BasicSetting1Activity.this, "Inverter_safty_country_es_Index").isEmpty()){
            saftyCountryIndex = Integer.parseInt(PropertyUtil.GetValue(BasicSetting1Activity.this,"Inverter_safty_country_es_Index"));
        }else{
            saftyCountryIndex = 0;
        }
        //backflow
        int backflowlimit = 0;
        // The flag is inverted for the form: a positive BackflowStateFlag sends 0, and zero or
        // below sends 1.
        if(Constant.BackflowStateFlag>0){
            backflowlimit = 0;
        }else{
            backflowlimit = 1;
        }
        //gridUplimit
        String gridUplimiit = "0";
        // Sent as the stored string without parsing; an empty value becomes "0".
        if(!PropertyUtil.GetValue(this, "GridUplimitPower").isEmpty()){
            gridUplimiit = PropertyUtil.GetValue(this, "GridUplimitPower");
        }else{
            gridUplimiit = "0";
        }
        //shadowscan
        int shadowscan = 0;
        if(Constant.ShadowscanStateFlag>0){
            shadowscan = 1;
        }else{
            shadowscan = 0;
        }
        //backup
        int backup = 0;
        if(Constant.BackupStateFlag>0){
            backup = 1;
        }else{
            backup =0;
        }
        //off net

        int offnetout = 1;
        // Sends 0 only when REL_vgrid is 0 and bit 0x04 of the effective work mode is set. With
        // vgrid 0, mode 6 (binary 110) sends 0 and mode 3 (binary 011) sends 1.
        if(Constant.REL_vgrid==0&&(Constant.REL_int_effectiveWorkMode&0x04)!=0){
            offnetout = 0;
        }else{
            offnetout = 1;
        }
        //battery active
        int BatteryActivated = 1;
        if(Constant.BATTERY_ACTIVATED>0){
            BatteryActivated =1;
        }else{
            BatteryActivated =0;
        }
        OkHttpClient okHttpClient =new OkHttpClient();
        try{
            // The voltage and current fields are divided by 10.0 before sending, so a stored 565
            // goes out as 56.5. DischargeDepth is sent as 100 minus the stored value, and
            // ChargeTimeBalanceLimit as the stored value divided by 24.
            RequestBody requestBody =new FormEncodingBuilder()
                    .add("SN", Constant.Inverter_sn)
                    .add("FirmwareVer",Constant.Inverter_fireware_version)
                    .add("Country",saftyCountryIndex+"")
                    .add("BatteryType",""+Constant.Float_set_battery_model_back)
                    .add("BatteryCapicity", Constant.CapacityValue_back+"")
                    .add("ChargeVoltage", Constant.Charge_V_Value_back/10.0+"")
                    .add("ChargeCurrent", Constant.Charge_I_Value_back/10.0+"")
                    .add("DischargeVoltage", Constant.Discharge_V_Value_back/10.0+"")
                    .add("DischargeCurrent", Constant.Discharge_I_Value_back/10.0+"")
                    .add("DischargeDepth", (100-Constant.Depth_Discharge_Value_back)+"")
                    .add("FloatingChargeVoltage", Constant.Float_set_voltage_back/10.0+"")
                    .add("FloatingChargeCurrent", Constant.Float_set_current_back/10.0+"")
                    .add("FloatingTime", Constant.Float_set_time_back+"")
                    .add("ChargeVBalanceLimit", Constant.Average_set_voltage_back/10.0+"")
                    .add("ChargeTimeBalanceLimit",Constant.Average_set_time_back/24+"")
                    .add("ChargeTimeFrom",Constant.Time_begin_charge+"")
                    .add("ChargeTimeTo",Constant.Time_end_charge+"")
                    .add("DischargeTimeFrom",Constant.Time_begin_discharge+"")
                    .add("DischargeTimeTo",Constant.Time_end_discharge+"")
                    .add("ChargePowerLimit",Constant.ChargePowerLimitValue+"")
                    .add("DischargePowerLimit",Constant.DischargePowerLimitValue+"")
                    .add("switchFeedingToGrid",backflowlimit+"")
                    .add("GridPowerLimit",gridUplimiit)
                    .add("switchShadowScan",shadowscan+"")
                    .add("switchBackupFunction",backup+"")
                    .add("switchOffGridOutput",offnetout+"")
                    .add("BatteryActivity",BatteryActivated+"")
                    .add("SOCPretect",Constant.SOC_PROTECT+"")
                    .build();
            Request request = new Request.Builder().url("http://203.0.113.10/Mobile/PostConfigParamForBP?").post(requestBody).build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                // The body is read once, before the status check, and parsed only on a successful
                // status; a non-JSON body or a missing Result key throws into the catch below.
                String str = response.body().string();

                if (response.isSuccessful()) {
                    Log.i("BpCloudSettingActivity", str);
                    JSONObject jo = new JSONObject(str);
                    int Result = jo.getInt("Result");
                    Log.i("BpCloudSettingActivity", Result+"");


                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its parameter name, the argument is the text itself and is set directly on the right
     * button.
     */
    public void setTxtRight(String resId){
       txtEsRight.setText(resId);
    }
}
