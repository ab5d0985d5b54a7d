/*
 * Runs a two-page settings screen for a cloud station's storage device and uploads the result as
 * one form post. onCreate picks up any page fragments the fragment manager already holds by tag
 * and shows page 1. The right button advances to page 2 and, from there, posts the shared
 * Constant.*Set values on a background thread. Back on the UI thread it shows the outcome and
 * finishes. The only screen state is currentItem, which showFragment sets and onClick reads to
 * tell Next from OK.
 */
package com.selsalio.cloud.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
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
 * Remote settings of an ES device (ESU, EMU, BPS) of a cloud station, Constant.Inverter_sn_cloud:
 * page 1 (EsSetting1Fragment: country, battery, work mode, charge and discharge windows) and page 2
 * (EsSetting2Fragment: grid, backup and battery values), each reading the device's settings from
 * the server. OK on page 2 posts what the pages hold (the Constant.*Set values) to the server,
 * under the names of the keys the pages read, and closes the screen when the server has answered.
 */
public class EsCloudSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "EsCloudSettingActivity";
    /**
     * postParams sends every field in the body of a POST to this endpoint.
     */
    private static final String POST_URL = "http://203.0.113.10/Mobile/PostConfigParamForRemoteV2?";

    private EsSetting1Fragment fragment1;
    private EsSetting2Fragment fragment2;
    private Toolbar toolbar;
    private TextView txtEsLeft;
    private TextView txtEsRight;
    public FragmentManager fragmentManager;
    /**
     * Holds 1 or 2, the page that showFragment last committed; onClick's right-button branch
     * depends on it.
     */
    private int currentItem = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_cloud_setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtEsLeft = (TextView) findViewById(R.id.left);
        txtEsRight = (TextView) findViewById(R.id.right);
        toolbar.setTitle(R.string.cloud_setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, for example on rotation, the manager restores the
        // fragments under these tags; taking them here keeps showFragment from adding a second
        // copy.
        fragment1 = (EsSetting1Fragment) fragmentManager.findFragmentByTag("es_setting_1");
        fragment2 = (EsSetting2Fragment) fragmentManager.findFragmentByTag("es_setting_2");
        showFragment(1);
        // Page 1 has no previous page, so the left button starts hidden.
        txtEsLeft.setVisibility(View.INVISIBLE);
        txtEsLeft.setOnClickListener(this);
        txtEsRight.setOnClickListener(this);
    }

    /**
     * Asks Utils for the battery model list of Constant.Inverter_sn_cloud on every call; nothing
     * is cached here.
     */
    public List<BatteryModel> getBatteryModels() {
        return Utils.getBatteryMode(Constant.Inverter_sn_cloud, this);
    }

    /**
     * Hides both pages, then shows or creates the wanted one, so one page is visible after the
     * commit. A page is created once and afterwards only hidden, so its views and values survive a
     * switch. Any position other than 1 means page 2.
     */
    private void showFragment(int position) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        if (fragment1 != null) {
            ft.hide(fragment1);
        }
        if (fragment2 != null) {
            ft.hide(fragment2);
        }
        if (position == 1) {
            if (fragment1 == null) {
                fragment1 = EsSetting1Fragment.newInstance();
                // These tags must match the ones onCreate looks up, or a recreated screen would
                // stack new pages over the restored ones.
                ft.add(R.id.content_layout, fragment1, "es_setting_1");
            } else {
                ft.show(fragment1);
            }
        } else {
            if (fragment2 == null) {
                fragment2 = EsSetting2Fragment.newInstance();
                ft.add(R.id.content_layout, fragment2, "es_setting_2");
            } else {
                ft.show(fragment2);
            }
        }
        ft.commit();
        // Set at once although the transaction runs later, so a quick second tap already sees the
        // new page.
        currentItem = position;
    }

    @Override
    public void onClick(View v) {
        // Left returns to page 1, and the right button reads Next again; right is Next on page 1
        // and OK on page 2.
        switch (v.getId()) {
            case R.id.left:
                txtEsLeft.setVisibility(View.INVISIBLE);
                txtEsRight.setText(R.string.str_next);
                showFragment(1);
                break;
            case R.id.right:
                if (currentItem == 1) {
                    txtEsLeft.setVisibility(View.VISIBLE);
                    txtEsRight.setText(R.string.str_ok);
                    showFragment(2);
                } else {
                    // Disabled so a second tap cannot start another post; the screen finishes
                    // afterwards, so it is not enabled again.
                    txtEsRight.setEnabled(false);
                    // The HTTP call blocks, so it runs off the main thread; only the toast and
                    // finish go back to it.
                    new Thread() {
                        @Override
                        public void run() {
                            final int message = postParams();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(EsCloudSettingActivity.this, message, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // The screen closes whatever the outcome, including a post
                                    // that was never sent.
                                    finish();
                                }
                            });
                        }
                    }.start();
                }
                break;
        }
    }

    /** Posts the settings; returns the message to show: saved, refused, or not sent. */
    private int postParams() {
        try {
            // Each time must be "HH:mm"; a value without a colon fails on index 1 and lands in the
            // catch, so the user sees post_abnormal.
            String[] chargeFrom = Constant.ChargeTimeFromSet.split(":");
            String[] chargeTo = Constant.ChargeTimeToSet.split(":");
            String[] dischargeFrom = Constant.DischargeTimeFromSet.split(":");
            String[] dischargeTo = Constant.DischargeTimeToSet.split(":");
            // SaftyCountry carries the country index and SaftyCountryName the value itself; hours
            // and minutes go as the split text, unparsed, so "07:30" sends "07" and "30".
            RequestBody requestBody = new FormEncodingBuilder().add("InverterSN", Constant.Inverter_sn_cloud)
                    .add("SaftyCountry", String.valueOf(Constant.SaftyCountrySet_Index))
                    .add("SaftyCountryName", String.valueOf(Constant.SaftyCountrySet))
                    .add("BatteryType", String.valueOf(Constant.BatteryTypeSet))
                    .add("BatteryCapacity", String.valueOf(Constant.BatteryCapicitySet))
                    .add("WorkMode", String.valueOf(Constant.WorkModeSet))
                    .add("ChargeBeginHour", chargeFrom[0])
                    .add("ChargeBeginMinute", chargeFrom[1])
                    .add("ChargeEndHour", chargeTo[0])
                    .add("ChargeEndMinute", chargeTo[1])
                    .add("ChargePowerLimit", String.valueOf(Constant.ChargePowerLimitSet))
                    .add("DischargeBeginHour", dischargeFrom[0])
                    .add("DischargeBeginMinute", dischargeFrom[1])
                    .add("DischargeEndHour", dischargeTo[0])
                    .add("DischargeEndMinute", dischargeTo[1])
                    .add("DischargePowerLimit", String.valueOf(Constant.DischargePowerLimitSet))
                    .add("FeedingToGrid", String.valueOf(Constant.FeedingToGridSet))
                    .add("GridPowerLimit", String.valueOf(Constant.GridPowerLimitSet))
                    .add("ShadowScan", String.valueOf(Constant.ShadowScanSet))
                    .add("BackUpFunction", String.valueOf(Constant.BackupSet))
                    .add("OffGridOutput", String.valueOf(Constant.OffGridOutputSet))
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
                    .add("AverageVoltage", String.valueOf(Constant.BalanceChargeVoltageSet))
                    .add("AverageTime", String.valueOf(Constant.BalanceChargeTimeSet))
                    .add("LastModifyDate", String.valueOf(Constant.LastModifyDate))
                    .build();
            Request request = new Request.Builder().url(POST_URL).post(requestBody).build();
            // execute blocks until the server answers; each post builds its own client.
            Response response = new OkHttpClient().newCall(request).execute();
            // The body is read before the status is checked, so it is logged for failures as well.
            String responseStr = response.body().string();
            Log.i(TAG, responseStr);
            // Saved only when the HTTP status succeeds and the JSON Result is 1. Any other Result
            // gives cloud_fail, and a body that is not JSON or has no Result throws into the
            // catch.
            if (response.isSuccessful() && new JSONObject(responseStr).getInt("Result") == 1) {
                return R.string.cloud_success;
            }
            return R.string.cloud_fail;
        } catch (Exception e) {
            e.printStackTrace();
            return R.string.post_abnormal;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without posting anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
