/*
 * Lets the user turn push notifications on or off, along with error-report and daily-report pushes
 * that are shown only while the main switch is on. On resume, the switches are drawn from the
 * shared Constant flags, and switch changes are ignored until a runnable posted by onResume one
 * second later sets isFirstCome. When online, a change records its new value in Constant and, 100
 * ms later, calls the matching SelsalioAPIs setter. The reply either confirms the value in the
 * local pushState, exceptionState or dayReportState strings, or puts the switch back from them.
 * isSetting is raised for each request so that switches changed by code in the meantime send
 * nothing.
 */
package com.selsalio.cloud;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.common.Constant;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.utils.LocaleUtils;
import com.selsalio.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送设置
 */
public class PushSettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "PushSettingActivity";
    private SwitchCompat switchOnOff;
    private SwitchCompat switchErrorReport;
    private SwitchCompat switchDayReport;
    private LinearLayout pushSetLayout;

    /**
     * Last values confirmed by the server. "1" means on and anything else counts as off; they
     * start at "0", and netWorkError and a rejected setter restore the switches from them.
     */
    private String pushState = "0";
    private String exceptionState = "0";
    private String dayReportState = "0";
    /**
     * True from the start of a request until its reply is handled; while it is set,
     * onCheckedChanged ignores changes, so setChecked calls made while drawing a reply send no new
     * request.
     */
    private boolean isSetting = false;
    private ProgressDialog progressDialog;

    /**
     * Created with the activity, so its runnables run on the main thread; onDestroy clears every
     * callback posted to it.
     */
    private Handler handlerPost = new Handler();
    /**
     * Stays false until the delayed runnable in onResume sets it, and nothing in this class sets
     * it back to false.
     */
    private boolean isFirstCome = false;
    /**
     * 推送开关的前后状态
     */
    private boolean switch_push_onoff_mark_pre = false, switch_push_onoff_mark_after = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push_setting);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws the switches from Constant rather than from the server, so the screen shows
        // whatever the last request or fetch stored there.
        getPushSettingFromConstant();
        // 延迟后才响应开关变化，避免初始化时触发设置请求
        handlerPost.postDelayed(new Runnable() {
            @Override
            public void run() {
                isFirstCome = true;
            }
        }, 1000);
    }

    private void setPushState() {
    }

    private void getPushSettingFromConstant() {

        // Dismisses and drops any progress dialog still held from setPushOnOff before redrawing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            progressDialog = null;
        }

        Log.d(TAG, "getPushSettingFromConstant: " + Constant.switch_push_onoff_mark + "-" + Constant.switch_push_error_mark + "-" + Constant.switch_push_dayreport_mark);

        // With the master flag off, only the master switch is set and the detail layout hidden;
        // the child switches keep their current checked state.
        if (Constant.switch_push_onoff_mark) {
            switch_push_onoff_mark_pre = true;
            switchOnOff.setChecked(true);
            pushSetLayout.setVisibility(View.VISIBLE);
            if (Constant.switch_push_error_mark) {
                switchErrorReport.setChecked(true);
            } else {
                switchErrorReport.setChecked(false);
            }
            if (Constant.switch_push_dayreport_mark) {
                switchDayReport.setChecked(true);
            } else {
                switchDayReport.setChecked(false);
            }
        } else {
            switch_push_onoff_mark_pre = false;
            switchOnOff.setChecked(false);
            pushSetLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_pushset);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pushSetLayout = (LinearLayout) findViewById(R.id.layout_push_detail_set);
        switchOnOff = (SwitchCompat) findViewById(R.id.switch_push_onoff);
        switchErrorReport = (SwitchCompat) findViewById(R.id.switch_push_error);
        switchDayReport = (SwitchCompat) findViewById(R.id.switch_push_dayreport);

        // All three switches share this activity's onCheckedChanged, which tells them apart by
        // view id.
        switchOnOff.setOnCheckedChangeListener(this);
        switchErrorReport.setOnCheckedChangeListener(this);
        switchDayReport.setOnCheckedChangeListener(this);
    }

    /**
     * Fetches all three settings and copies each into its local string, its switch and its
     * Constant flag; a Result other than "0", a parse error or a failed call goes to netWorkError,
     * which redraws from the unchanged local strings.
     */
    public void getPushSetting() {
        Log.d(TAG, "getPushSetting: ");
        isSetting = true;
        SelsalioAPIs.getPushSettings(Constant.userId, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    // Result "0" is the success code that every reply handler in this class
                    // checks.
                    if (jo.getString("Result").equals("0")) {
                        pushState = jo.getString("ReceivePushInfo");
                        exceptionState = jo.getString("ReceivePushExceptionInfo");
                        dayReportState = jo.getString("ReceivePushDailyReportInfo");
                        // A "1" checks the master switch but leaves the detail layout's visibility
                        // as it is; only the "0" branch changes it, hiding it.
                        if (pushState.equals("1")) {
                            switchOnOff.setChecked(true);
                            Constant.switch_push_onoff_mark = true;
                        } else {
                            switchOnOff.setChecked(false);
                            pushSetLayout.setVisibility(View.GONE);
                            Constant.switch_push_onoff_mark = false;
                        }
                        if (exceptionState.equals("1")) {
                            switchErrorReport.setChecked(true);
                            Constant.switch_push_error_mark = true;
                        } else {
                            switchErrorReport.setChecked(false);
                            Constant.switch_push_error_mark = false;
                        }
                        if (dayReportState.equals("1")) {
                            switchDayReport.setChecked(true);
                            Constant.switch_push_dayreport_mark = true;
                        } else {
                            switchDayReport.setChecked(false);
                            Constant.switch_push_dayreport_mark = false;
                        }
                        // Lowered only on this branch; the other outcomes lower it through
                        // netWorkError.
                        isSetting = false;
                    } else {
                        netWorkError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    netWorkError();
                }
            }

            @Override
            public void onFailed(String error) {
                netWorkError();
            }
        });
    }

    /**
     * Restores all three switches and the detail layout from the last confirmed local strings,
     * then clears isSetting; the setChecked calls run while isSetting is still true, so they send
     * nothing.
     */
    private void netWorkError() {
        if (pushState.equals("1")) {
            switchOnOff.setChecked(true);
            pushSetLayout.setVisibility(View.VISIBLE);
        } else {
            switchOnOff.setChecked(false);
            pushSetLayout.setVisibility(View.GONE);
        }
        if (exceptionState.equals("1")) {
            switchErrorReport.setChecked(true);
        } else {
            switchErrorReport.setChecked(false);
        }
        if (dayReportState.equals("1")) {
            switchDayReport.setChecked(true);
        } else {
            switchDayReport.setChecked(false);
        }
        isSetting = false;
    }

    /**
     * Called for any of the three switches, whether toggled by the user or by setChecked from
     * code; before isFirstCome is set and while isSetting is true, the change is ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        /**
         * 1 代表打开推送
         0 代表关闭推送
         */

        if (isFirstCome) {
            Log.d(TAG, "onCheckedChanged: " + isSetting);

            if (!isSetting) {
                Log.d(TAG, "onCheckedChanged: isSetting 后");
                // Offline, the switches go back to the Constant flags; setChecked calls this
                // listener again only when the state really changes, and that nested call takes
                // this same branch, so it stops once the switches match.
                if (!LocaleUtils.isNetworkAvailable(this)) {
                    switchOnOff.setChecked(Constant.switch_push_onoff_mark);
                    switchErrorReport.setChecked(Constant.switch_push_error_mark);
                    switchDayReport.setChecked(Constant.switch_push_dayreport_mark);
                } else {

                    switch (buttonView.getId()) {
                        case R.id.switch_push_onoff:

                            Log.d(TAG, "onCheckedChanged:switch_push_onoff ");
                            // The request runs 100 ms later, so the Constant assignment below is
                            // already done when it runs; isChecked maps to "1" for on and "0" for
                            // off, so unchecking sends setPushOnOff("0").
                            handlerPost.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setPushOnOff(isChecked ? "1" : "0");
                                }
                            }, 100);
                            // Constant records the requested value at once, before any reply
                            // arrives.
                            Constant.switch_push_onoff_mark = isChecked;
                            Log.d(TAG, "onCheckedChanged:1-- " + Constant.switch_push_onoff_mark);
                            break;

                        case R.id.switch_push_error:
                            Log.d(TAG, "onCheckedChanged:switch_push_error ");
                            handlerPost.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setPushException(isChecked ? "1" : "0");
                                    // Calling onResume right after the setter redraws every switch
                                    // from Constant, which already holds isChecked, and posts the
                                    // one-second isFirstCome runnable again.
                                    onResume();
                                }
                            }, 100);
                            Constant.switch_push_error_mark = isChecked;
                            Log.d(TAG, "onCheckedChanged:2-- " + Constant.switch_push_error_mark);
                            break;

                        case R.id.switch_push_dayreport:
                            Log.d(TAG, "onCheckedChanged:switch_push_dayreport ");
                            handlerPost.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setPushDailyReport(isChecked ? "1" : "0");
                                    // Same redraw from Constant as in the error-report case.
                                    onResume();
                                }
                            }, 100);
                            Constant.switch_push_dayreport_mark = isChecked;
                            Log.d(TAG, "onCheckedChanged:3-- " + Constant.switch_push_dayreport_mark);
                            break;
                    }
                }
            }

        }

    }


    /**
     * On Result "0", the stored state and the switch take the value sent (onOff). Any other Result
     * puts the switch back to the stored value.
     */
    private void setPushDailyReport(String onOff) {
        // Raised before the call so that the setChecked calls in the reply start no new request;
        // each Result branch lowers it only after its setChecked.
        isSetting = true;
        SelsalioAPIs.setReceiveDailyReport(Constant.userId, onOff, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "setPushDailyReport: " + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getString("Result").equals("0")) {
                        if (onOff.equals("0")) {
                            switchDayReport.setChecked(false);
                            dayReportState = "0";
                            isSetting = false;
                        } else {
                            switchDayReport.setChecked(true);
                            dayReportState = "1";
                            isSetting = false;
                        }

                    } else {
                        if (dayReportState.equals("1")) {
                            switchDayReport.setChecked(true);
                            isSetting = false;
                        } else {
                            switchDayReport.setChecked(false);
                            isSetting = false;
                        }
                    }
                    ToastUtils.showShort(getResources().getString(jo.getString("Result").equals("0") ? R.string.str_SetSuccess : R.string.str_SetFail));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "netWorkError: 3");
                    ToastUtils.showShort(getResources().getString(R.string.str_SetFail));
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.showShort(getResources().getString(R.string.str_SetFail));
                // A failed call redraws all three switches from the local strings, not only the
                // daily-report one.
                netWorkError();
            }
        });
    }


    /**
     * Same flow as setPushDailyReport, for the error-report switch: on Result "0" the switch and
     * exceptionState take onOff; otherwise the switch goes back to exceptionState.
     */
    private void setPushException(String onOff) {
        isSetting = true;
        SelsalioAPIs.setReceiveException(Constant.userId, onOff, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "setPushException: " + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getString("Result").equals("0")) {
                        if (onOff.equals("0")) {
                            switchErrorReport.setChecked(false);
                            exceptionState = "0";
                            isSetting = false;
                        } else {
                            switchErrorReport.setChecked(true);
                            exceptionState = "1";
                            isSetting = false;
                        }

                    } else {
                        if (exceptionState.equals("1")) {
                            switchErrorReport.setChecked(true);
                            isSetting = false;
                        } else {
                            switchErrorReport.setChecked(false);
                            isSetting = false;
                        }
                    }
                    ToastUtils.showShort(getResources().getString(jo.getString("Result").equals("0") ? R.string.str_SetSuccess : R.string.str_SetFail));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "netWorkError: 2");
                    ToastUtils.showShort(getResources().getString(R.string.str_SetFail));
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.showShort(getResources().getString(R.string.str_SetFail));
                netWorkError();
            }
        });
    }


    /**
     * Sends the master on/off value and, for "1", follows with getPushSetting1 so that the child
     * switches match the server.
     */
    private void setPushOnOff(String onOff) {
        Log.d(TAG, "setPushOnOff: onOff:" + onOff);
        progressDialog = new ProgressDialog(this, 0);
        // Non-cancelable, so it stays up until a reply or failure handler dismisses it, and both
        // handlers here do.
        progressDialog.setCancelable(false);
        progressDialog.show();

        isSetting = true;
        SelsalioAPIs.setReceivePush(Constant.userId, onOff, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "setPushOnOff: result:" + result);

                // Dismissed before parsing, so a malformed reply still clears it.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    progressDialog = null;
                }


                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getString("Result").equals("0")) {
                        if (onOff.equals("0")) {
                            switchOnOff.setChecked(false);
                            pushState = "0";
                            isSetting = false;
                            pushSetLayout.setVisibility(View.GONE);
                        } else {
                            switchOnOff.setChecked(true);
                            pushState = "1";
                            isSetting = false;
                            // getPushSetting1 raises isSetting again right after it was lowered,
                            // then redraws from Constant when its reply arrives.
                            getPushSetting1();
                            pushSetLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // On rejection the switch goes back to pushState; the detail layout is
                        // shown for "1" but left as it is for "0".
                        if (pushState.equals("1")) {
                            switchOnOff.setChecked(true);
                            pushSetLayout.setVisibility(View.VISIBLE);
                            isSetting = false;
                        } else {
                            switchOnOff.setChecked(false);
                            isSetting = false;
                        }
                    }
                    // Success text appears only when Result is "0"; any other Result shows the
                    // failure text after the switch is put back.
                    ToastUtils.showShort(getResources().getString(jo.getString("Result").equals("0") ? R.string.str_SetSuccess : R.string.str_SetFail));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "netWorkError: 1");
                    ToastUtils.showShort(getResources().getString(R.string.str_SetFail));
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.showShort(getResources().getString(R.string.str_SetFail));
                netWorkError();
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Removing every pending callback keeps a queued 100 ms request or the isFirstCome runnable
     * from running after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handlerPost != null) {
            handlerPost.removeCallbacksAndMessages(null);
        }

    }


    /**
     * Like getPushSetting, but it writes only the local strings and Constant, then redraws through
     * getPushSettingFromConstant; a Result other than "0" or a parse error changes nothing except
     * isSetting.
     */
    public void getPushSetting1() {
        Log.d(TAG, "getPushSetting: ");
        isSetting = true;
        SelsalioAPIs.getPushSettings(Constant.userId, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getString("Result").equals("0")) {
                        pushState = jo.getString("ReceivePushInfo");
                        exceptionState = jo.getString("ReceivePushExceptionInfo");
                        dayReportState = jo.getString("ReceivePushDailyReportInfo");

                        // Any value other than "1", including an empty one, becomes false.
                        Constant.switch_push_onoff_mark = pushState.equals("1");
                        Constant.switch_push_error_mark = exceptionState.equals("1");
                        Constant.switch_push_dayreport_mark = dayReportState.equals("1");

                        Log.d(TAG, "getPushSettings: " + Constant.switch_push_onoff_mark + "-" + Constant.switch_push_error_mark + "-" + Constant.switch_push_dayreport_mark);
                        // Redraws from the flags just written, which also shows or hides the
                        // detail layout to match pushState.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getPushSettingFromConstant();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reply comes on the main thread, so runOnUiThread has already redrawn the
                // switches; only now may a toggle send again.
                isSetting = false;
            }

            @Override
            public void onFailed(String error) {
                isSetting = false;
            }
        });
    }


}
