/*
 * Runs a two-page wizard for remote battery settings: the toolbar's left and right buttons step
 * between two fragments hosted in one container, and leaving the second page with the right button
 * sends the settings to a server. The values sent are read from static fields on Constant, not
 * from this screen's views. The upload runs on a worker thread and writes its outcome to the
 * shared postResult field, which the same thread then reads to choose a success or failure toast.
 */
package com.selsalio.cloud.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.Utils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.List;

import org.json.JSONObject;

/**
 *  云监控远程-电池参数设置界面
 */
public class BpCloudSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays null until page 1 is first shown or is found by tag after the activity is recreated;
     * showFragment and hideFragment depend on that null check.
     */
    private BpSetting1Fragment fragment1;

    private BpSetting2Fragment fragment2;

    private Toolbar toolbar;

    private FrameLayout layoutContent;

    private TextView txtBpLeft;

    private TextView txtBpRight;

    public FragmentManager fragmentManager;

    private List<BatteryModel> batteryModels;

    private int currentItem = 0;

    /**
     * Any value other than 1 is treated as failure by the click handler, so a server Result of 0
     * or 3 also shows the failure toast.
     */
    private int postResult = 3;// 1：配置参数成功；2：配置参数失败；3：初值；

    private ProgressDialog mProgressDialog;

    /**
     * Current wizard page, starting at 1; clicking right on page 2 moves it to 3, which submits
     * and closes the screen instead of showing a page.
     */
    private int currentItem1 = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_cloud_setting);
        // initViews must come first because initDatas and initEvents use the toolbar and button
        // fields it assigns.
        initViews();
        initDatas();
        initEvents();
    }

    public List<BatteryModel> getBatteryModels() {
        // Reloads from Utils on every call and overwrites the cached field, so callers always get
        // a fresh list for the current cloud inverter serial number.
        return batteryModels = Utils.getBatteryMode(Constant.Inverter_sn_cloud, this);
    }

    private void initEvents() {
        txtBpLeft.setOnClickListener(this);
        txtBpRight.setOnClickListener(this);
    }

    private void initDatas() {
        toolbar.setTitle(R.string.cloud_setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fragmentManager = getSupportFragmentManager();
        // Looking fragments up by their tags lets a recreated activity reuse the fragments the
        // FragmentManager restored, so a second copy is not added on top of them.
        fragment1 = (BpSetting1Fragment) fragmentManager.findFragmentByTag("bp_setting_1");
        fragment2 = (BpSetting2Fragment) fragmentManager.findFragmentByTag("bp_setting_2");
        showFragment(1);
        // Page 1 has no previous page, so the back button starts hidden.
        txtBpLeft.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides every existing page, then adds the chosen page on first use or shows it again later,
     * all in one faded transaction; a position other than 1 or 2 just hides both.
     */
    private void showFragment(int position) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        hideFragment(ft);
        switch (position) {
            case 1:
                if (fragment1 == null) {
                    fragment1 = new BpSetting1Fragment();
                    ft.add(R.id.content_layout, fragment1, "bp_setting_1");
                } else {
                    ft.show(fragment1);
                }
                break;
            case 2:
                if (fragment2 == null) {
                    fragment2 = new BpSetting2Fragment();
                    ft.add(R.id.content_layout, fragment2, "bp_setting_2");
                } else {
                    ft.show(fragment2);
                }
                break;

        }
        ft.commit();
    }

    private void hideFragment(FragmentTransaction ft) {
        if (fragment1 != null) {
            ft.hide(fragment1);
        }
        if (fragment2 != null) {
            ft.hide(fragment2);
        }
    }

    private void initViews() {
        mProgressDialog = new ProgressDialog(this, 0);
        mProgressDialog.setMessage(getString(R.string.progress_get_params));
        mProgressDialog.setCancelable(false);
        layoutContent = (FrameLayout) findViewById(R.id.content_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtBpLeft = (TextView) findViewById(R.id.left);
        txtBpRight = (TextView) findViewById(R.id.right);
    }

    private void initParams() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                txtBpRight.setText(getResources().getString(R.string.str_next));
                // Example: on page 2, left decrements 2 to 1, hides the left button and shows page
                // 1; the right label is reset to Next because the page was left through the back
                // button.
                if (--currentItem1 == 1) {
                    txtBpLeft.setVisibility(View.INVISIBLE);
                    txtBpRight.setVisibility(View.VISIBLE);
                    showFragment(currentItem1);
                } else {
                    showFragment(currentItem1);
                }
                break;
            case R.id.right:
                // Example: from page 1, right increments to 2, shows the back button, relabels
                // right as OK and shows page 2; a further click makes it 3 and submits.
                if (++currentItem1 == 3) {
// 点击确定按钮，向后台提交参数
                    new Thread(){
                        @Override
                        public void run() {
                            // postParams blocks on the network call, which is why it runs on this
                            // thread and not on the main thread.
                            postParams();
                            // Toast needs a Looper on the calling thread, so one is prepared
                            // before the toasts are built here.
                            Looper.prepare();
                            if (postResult == 1) {
                                postResult = 1;
                                Toast toast = Toast.makeText(BpCloudSettingActivity.this, BpCloudSettingActivity.this.getResources().getString(R.string.cloud_success), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                postResult = 2;
                                Toast toast = Toast.makeText(BpCloudSettingActivity.this, BpCloudSettingActivity.this.getResources().getString(R.string.cloud_fail), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            Looper.loop();
                        }
                    }.start();
                    // The activity closes right after the thread starts, without waiting for the
                    // upload; the toast is raised against the activity from the worker thread.
                    finish();
                } else {
                    txtBpLeft.setVisibility(View.VISIBLE);
                    txtBpRight.setText(getResources().getString(R.string.str_ok));
                    showFragment(currentItem1);
                }
                break;
        }
    }

    private void postParams() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Builds a form-encoded body in which every setting is converted to text with
        // String.valueOf, so a numeric setting is sent as its decimal string.
        RequestBody requestBody = new FormEncodingBuilder().add("InverterSN", Constant.Inverter_sn_cloud)
                .add("SaftyCountry", String.valueOf(Constant.SaftyCountrySet_Index))
                .add("SaftyCountryName", String.valueOf(Constant.SaftyCountrySet))
                .add("BatteryType", String.valueOf(Constant.BatteryTypeSet))
                .add("BatteryCapacity", String.valueOf(Constant.BatteryCapicitySet))
                .add("DischargeMode", String.valueOf(Constant.BatteryDischargeModeSet))
                .add("ActivateBattery", String.valueOf(Constant.BatteryActivateSet))
                .add("ChargeVoltage", String.valueOf(Constant.ChargeVoltageSet))
                .add("ChargeCurrent", String.valueOf(Constant.ChargeCurrentSet))
                .add("DischargeVoltage", String.valueOf(Constant.DischargeVoltageSet))
                .add("DischargeCurrent", String.valueOf(Constant.DischargeCurrentSet))
                .add("DischargeDepth", String.valueOf(Constant.DischargeDepthSet))
                .add("SOCProtect", String.valueOf(Constant.SOCProtectSet))
                .add("FloatingVoltage", String.valueOf(Constant.FloatingVoltageSet))
                .add("FloatingCurrent", String.valueOf(Constant.FloatingCurrentSet))
                .add("FloatingTime", String.valueOf(Constant.FloatingTimeSet))
                .add("LastModifyDate", String.valueOf(Constant.LastModifyDate))
                .build();
        Request request = new Request.Builder()
                .url("http://203.0.113.10/Mobile/PostConfigParamForRemoteBPV2?")
                .post(requestBody)
                .build();
        try {
            // execute() is synchronous and throws on connection failure, which sends control to
            // the catch block.
            Response response = okHttpClient.newCall(request).execute();
            String responseStr = response.body().string();
            // Only a 2xx HTTP status leads to parsing; the body is read before this check, so it
            // is read either way.
            if (response.isSuccessful()) {
                Log.i("BpCloudSettingActivity", responseStr);
                JSONObject jsonObjectRoot = new JSONObject(responseStr);
                // A missing or non-integer Result key makes getInt throw a JSONException, which
                // the catch block handles in the same way as a network failure.
                postResult = jsonObjectRoot.getInt("Result");
                Log.i("BpCloudSettingActivity", postResult+"");
            } else {
                // A non-2xx status maps to the failure code without looking at the body.
                postResult = 2;
            }
        } catch (Exception e) {
            // Reports the exception with its own toast; postResult is not changed here, so it
            // keeps its earlier value.
            Looper.prepare();
            Toast toast = Toast.makeText(this, R.string.post_abnormal, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Looper.loop();
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in initDatas closes the screen without submitting anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
