/*
 * Shows a settings screen with three image-based switches for push notifications: a master switch,
 * an exception-report switch and a daily-report switch, backed by shared static flags in Constant.
 * Each resume copies those flags into local "0"/"1" strings and redraws the images from them. A
 * click posts a short-delayed request through SelsalioAPIs carrying the opposite of the cached
 * state. The response callback updates the cached strings, the images and the Constant flags, then
 * shows a success or failure toast. A non-null progressDialog doubles as the in-flight marker, so
 * only one set request can run at a time.
 */
package com.selsalio.cloud;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.common.Constant;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingActivity1 extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "PushSettingActivity";
    /**
     * These are plain ImageViews, so the drawable (switch_on1 or switch_off1) is their only
     * visible on/off state; every path that changes a state string must also reset the matching
     * image.
     */
    private ImageView switchOnOff, switchErrorReport, switchDayReport;
    /**
     * Container for the two sub-switches; it is shown only when the master push state is on and
     * set to GONE when it is off.
     */
    private LinearLayout pushSetLayout;

    /**
     * Cached states as "0"/"1" strings; onClick derives the value to send from them, and the set
     * callbacks flip them only after the server answers with Result "0".
     */
    private String pushState = "0", exceptionState = "0", dayReportState = "0";
    /**
     * Raised when a request starts and lowered in the branches that handle a parsed response or
     * call netWorkError.
     */
    private boolean isSetting = false;
    /**
     * Doubles as a busy guard: the three set methods return at once while it is non-null, and each
     * callback cancels and nulls it to allow the next request.
     */
    private ProgressDialog progressDialog;

    /**
     * Runs the delayed runnables for isFirstCome and for the click-triggered requests; onDestroy
     * removes everything still queued on it.
     */
    private Handler handlerPost = new Handler();

    /**
     * Becomes true one second after each resume; nothing in the method that sets it clears it
     * again.
     */
    private boolean isFirstCome = false;
    /**
     * The pre value records whether the master flag was on at the last redraw from Constant.
     */
    private boolean switch_push_onoff_mark_pre = false, switch_push_onoff_mark_after = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting1);
        // Views must be bound here, because onResume runs after onCreate and immediately draws
        // into them.
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The strings are rebuilt from the shared flags on every resume, so the screen starts from
        // whatever Constant holds; for example, flags true,false,true give "1","0","1".
        pushState = Constant.switch_push_onoff_mark ? "1" : "0";
        exceptionState = Constant.switch_push_error_mark ? "1" : "0";
        dayReportState = Constant.switch_push_dayreport_mark ? "1" : "0";
        // Redraws from Constant, which also dismisses any leftover progress dialog and so releases
        // the request guard.
        getPushSettingFromConstant();

        // The isFirstCome flag is flipped one second later on handlerPost.
        handlerPost.postDelayed(new Runnable() {
            @Override
            public void run() {
                isFirstCome = true;
            }
        }, 1000);

    }

    private void setPushState(){
    }

    /**
     * Draws the switches from the Constant flags, not from the local strings. It first cancels and
     * nulls any progress dialog so a later click is not blocked by the guard.
     */
    private void getPushSettingFromConstant(){
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.cancel();
            progressDialog = null;
        }
        Log.d(TAG, "getPushSettingFromConstant: " + Constant.switch_push_onoff_mark + "-" + Constant.switch_push_error_mark + "-" +Constant.switch_push_dayreport_mark);
        // When the master flag is off, only the master image and the hidden layout change; the
        // sub-switch images keep whatever they showed, since they are out of sight.
        if(Constant.switch_push_onoff_mark){
            switch_push_onoff_mark_pre = true;
            switchOnOff.setImageResource(R.drawable.switch_on1);
            pushSetLayout.setVisibility(View.VISIBLE);
            if(Constant.switch_push_error_mark) switchErrorReport.setImageResource(R.drawable.switch_on1);
            else switchErrorReport.setImageResource(R.drawable.switch_off1);
            if(Constant.switch_push_dayreport_mark) switchDayReport.setImageResource(R.drawable.switch_on1);
            else switchDayReport.setImageResource(R.drawable.switch_off1);
        }else {
            switch_push_onoff_mark_pre = false;
            switchOnOff.setImageResource(R.drawable.switch_off1);
            pushSetLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow (android.R.id.home) closes the screen and reports the item as handled;
        // every other item is passed to the superclass.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
            break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    private void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_pushset);
        setSupportActionBar(toolbar);
        // The support action bar exists only after setSupportActionBar, so this call must follow
        // it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pushSetLayout = findViewById(R.id.layout_push_detail_set);
        switchOnOff = findViewById(R.id.switch_push_onoff);
        switchErrorReport = findViewById(R.id.switch_push_error);
        switchDayReport = findViewById(R.id.switch_push_dayreport);

        // All three switches share this activity's onClick, which dispatches on the view id.
        switchOnOff.setOnClickListener(this);
        switchErrorReport.setOnClickListener(this);
        switchDayReport.setOnClickListener(this);

    }

    /**
     * Fetches the three settings from the server without a progress dialog. It writes them into
     * the local strings, the images and the Constant flags. On a Result other than "0", or on a
     * JSON error, it redraws from the strings as they stand via netWorkError.
     */
    public void getPushSetting() {
        Log.d(TAG, "getPushSetting: ");
        isSetting = true;
        SelsalioAPIs.getPushSettings(Constant.userId, new DataReceiveListener() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "onSuccess: " + response);
                try {
                    JSONObject jo = new JSONObject(response);
                    // Result "0" is the only success value; any other value takes the netWorkError
                    // branch.
                    if (jo.getString("Result").equals("0")) {
                        // Values are kept verbatim and compared with "1", so any other value,
                        // including an unexpected one, is drawn as off.
                        pushState = jo.getString("ReceivePushInfo");
                        exceptionState = jo.getString("ReceivePushExceptionInfo");
                        dayReportState = jo.getString("ReceivePushDailyReportInfo");
                        // In the on branch the detail layout's visibility is left unchanged; only
                        // the off branch hides it.
                        if (pushState.equals("1")) {
                            switchOnOff.setImageResource(R.drawable.switch_on1);
                            Constant.switch_push_onoff_mark = true;
                        } else {
                            switchOnOff.setImageResource(R.drawable.switch_off1);
                            pushSetLayout.setVisibility(View.GONE);
                            Constant.switch_push_onoff_mark = false;
                        }
                        if (exceptionState.equals("1")) {
                            switchErrorReport.setImageResource(R.drawable.switch_on1);
                            Constant.switch_push_error_mark = true;
                        } else {
                            switchErrorReport.setImageResource(R.drawable.switch_off1);
                            Constant.switch_push_error_mark = false;
                        }
                        if (dayReportState.equals("1")) {
                            switchDayReport.setImageResource(R.drawable.switch_on1);
                            Constant.switch_push_dayreport_mark = true;
                        } else {
                            switchDayReport.setImageResource(R.drawable.switch_off1);
                            Constant.switch_push_dayreport_mark = false;
                        }
                        isSetting = false;
                    } else
                        netWorkError();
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
     * Makes no network call. It repaints all three switches and the detail layout from the current
     * state strings, then lowers isSetting, so the screen matches the last known state after a
     * failed fetch.
     */
    private void netWorkError() {
        if (pushState.equals("1")) {
            switchOnOff.setImageResource(R.drawable.switch_on1);
            pushSetLayout.setVisibility(View.VISIBLE);
        } else {
            switchOnOff.setImageResource(R.drawable.switch_off1);
            pushSetLayout.setVisibility(View.GONE);
        }
        if (exceptionState.equals("1")) {
            switchErrorReport.setImageResource(R.drawable.switch_on1);
        } else
            switchErrorReport.setImageResource(R.drawable.switch_off1);
        if (dayReportState.equals("1")) {
            switchDayReport.setImageResource(R.drawable.switch_on1);
        } else
            switchDayReport.setImageResource(R.drawable.switch_off1);
        isSetting = false;
    }

    /**
     * Sends the daily-report setting and shows a blocking dialog until the callback runs. On
     * Result "0" the local state is flipped from its current value rather than read from onOff;
     * for example, dayReportState "0" sends "1", and success sets it to "1" with the on image.
     */
    private void setPushDailyReport(String onOff) {
        // A click that arrives while another set request holds the dialog is dropped without any
        // message.
        if (progressDialog != null) return;
        progressDialog =  new ProgressDialog(this, 0);
        // The dialog cannot be dismissed by the user; only the callbacks below cancel it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        isSetting = true;
        SelsalioAPIs.setReceiveDailyReport(Constant.userId, onOff, new DataReceiveListener() {
            @Override
            public void onSuccess(String response) {
                // The guard is released before parsing, so the switch stays usable even if the
                // response turns out to be malformed.
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.cancel();
                    progressDialog = null;
                }
                Log.d(TAG, "setPushDailyReport: " + response);
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("Result").equals("0")) {
                        if (dayReportState.equals("1")) {
                            switchDayReport.setImageResource(R.drawable.switch_off1);
                            dayReportState = "0";
                            isSetting = false;
                        } else {
                            switchDayReport.setImageResource(R.drawable.switch_on1);
                            dayReportState = "1";
                            isSetting = false;
                        }
                    } else {
                        // A rejected request redraws the unchanged state, undoing nothing, because
                        // the image was never changed optimistically.
                        if (dayReportState.equals("1")) {
                            switchDayReport.setImageResource(R.drawable.switch_on1);
                            isSetting = false;
                        } else {
                            switchDayReport.setImageResource(R.drawable.switch_off1);
                            isSetting = false;
                        }
                    }
                    // The shared flag is updated on both the success and the rejection path, so
                    // Constant always matches the cached string after a parsed response.
                    Constant.switch_push_dayreport_mark = dayReportState.equals("1");
                    ToastUtils.showShort(getResources().getString(jo.getString("Result").equals("0") ? R.string.str_SetSuccess : R.string.str_SetFail));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "netWorkError: 3");
                    ToastUtils.showShort(getResources().getString(R.string.str_SetFail));
                }
            }

            @Override
            public void onFailed(String error) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.cancel();
                    progressDialog = null;
                }
                ToastUtils.showShort(getResources().getString(R.string.str_SetFail));
            }
        });
    }

    /**
     * Same flow as setPushDailyReport, applied to exceptionState, switchErrorReport and
     * Constant.switch_push_error_mark.
     */
    private void setPushException(String onOff) {
        if (progressDialog != null) return;
        progressDialog =  new ProgressDialog(this, 0);
        progressDialog.setCancelable(false);
        progressDialog.show();

        isSetting = true;
        SelsalioAPIs.setReceiveException(Constant.userId, onOff, new DataReceiveListener() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "setPushException: " + response);
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.cancel();
                    progressDialog = null;
                }
                try {
                    JSONObject jo = new JSONObject(response);
                    // On success the cached exception state is inverted; for example, "1" becomes
                    // "0" and the off image is drawn.
                    if (jo.getString("Result").equals("0")) {
                        if (exceptionState.equals("1")) {
                            switchErrorReport.setImageResource(R.drawable.switch_off1);
                            exceptionState = "0";
                            isSetting = false;
                        } else {
                            switchErrorReport.setImageResource(R.drawable.switch_on1);
                            exceptionState = "1";
                            isSetting = false;
                        }
                    } else {
                        if (exceptionState.equals("1")) {
                            switchErrorReport.setImageResource(R.drawable.switch_on1);
                            isSetting = false;
                        } else {
                            switchErrorReport.setImageResource(R.drawable.switch_off1);
                            isSetting = false;
                        }
                    }
                    Constant.switch_push_error_mark = exceptionState.equals("1");
                    ToastUtils.showShort(getResources().getString(jo.getString("Result").equals("0") ? R.string.str_SetSuccess : R.string.str_SetFail));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "netWorkError: 2");
                    ToastUtils.showShort(getResources().getString(R.string.str_SetFail));
                }
            }

            @Override
            public void onFailed(String error) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.cancel();
                    progressDialog = null;
                }
                ToastUtils.showShort(getResources().getString(R.string.str_SetFail));
            }
        });
    }

    /**
     * Sends the master push setting. Its success and rejection paths also rewrite both sub-states,
     * and the callback mirrors all three strings into Constant before showing the toast.
     */
    private void setPushOnOff(String onOff) {
        if (progressDialog != null) return;
        progressDialog =  new ProgressDialog(this, 0);
        progressDialog.setCancelable(false);
        progressDialog.show();

        isSetting = true;
        SelsalioAPIs.setReceivePush(Constant.userId, onOff, new DataReceiveListener() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "setPushOnOff: " + response);
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.cancel();
                    progressDialog = null;
                }
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("Result").equals("0")) {
                        // Turning off zeroes all three states and hides the layout; the sub-switch
                        // images are not redrawn because they are hidden.
                        if (pushState.equals("1")) {
                            switchOnOff.setImageResource(R.drawable.switch_off1);
                            pushState = "0";
                            exceptionState = "0";
                            dayReportState = "0";
                            isSetting = false;
                            pushSetLayout.setVisibility(View.GONE);
                        } else {
                            // Turning on also sets both sub-switches to "1" and shows them, so
                            // enabling push enables both report types.
                            switchOnOff.setImageResource(R.drawable.switch_on1);
                            switchErrorReport.setImageResource(R.drawable.switch_on1);
                            switchDayReport.setImageResource(R.drawable.switch_on1);
                            pushState = "1";
                            exceptionState = "1";
                            dayReportState = "1";
                            isSetting = false;
                            pushSetLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // After a rejection with the master on, all three images are repainted
                        // from the strings and the layout is kept visible.
                        if (pushState.equals("1")) {
                            switchOnOff.setImageResource(R.drawable.switch_on1);
                            switchErrorReport.setImageResource(exceptionState.equals("1") ? R.drawable.switch_on1 : R.drawable.switch_off1);
                            switchDayReport.setImageResource(dayReportState.equals("1") ? R.drawable.switch_on1 : R.drawable.switch_off1);
                            pushSetLayout.setVisibility(View.VISIBLE);
                            pushState = "1";
                            isSetting = false;
                        } else {
                            switchOnOff.setImageResource(R.drawable.switch_off1);
                            pushState = "0";
                            exceptionState = "0";
                            dayReportState = "0";
                            isSetting = false;
                        }
                    }
                    // All three shared flags are copied from the strings, keeping Constant in step
                    // with the screen for the next onResume.
                    Constant.switch_push_onoff_mark = pushState.equals("1");
                    Constant.switch_push_error_mark = exceptionState.equals("1");
                    Constant.switch_push_dayreport_mark = dayReportState.equals("1");
                    ToastUtils.showShort(getResources().getString(jo.getString("Result").equals("0") ? R.string.str_SetSuccess : R.string.str_SetFail));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "netWorkError: 1");
                    ToastUtils.showShort(getResources().getString(R.string.str_SetFail));
                }

            }

            @Override
            public void onFailed(String error) {
                // The toast and the dialog cleanup are independent of each other, so their order
                // here has no effect.
                ToastUtils.showShort(getResources().getString(R.string.str_SetFail));
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.cancel();
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable and message, so a queued isFirstCome update
        // or a delayed set request cannot run after the activity is destroyed.
        if (handlerPost != null)
            handlerPost.removeCallbacksAndMessages(null);
    }

    /**
     * Fetches the settings behind a blocking dialog and writes only the strings and the Constant
     * flags; the images are then drawn from Constant by getPushSettingFromConstant. Unlike the set
     * methods, it does not check progressDialog before creating a new one.
     */
    public void getPushSetting1() {
        Log.d(TAG, "getPushSetting: ");
        progressDialog =  new ProgressDialog(this, 0);
        progressDialog.setCancelable(false);
        progressDialog.show();

        isSetting = true;
        SelsalioAPIs.getPushSettings(Constant.userId, new DataReceiveListener() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "onSuccess: " + response);
                // The dialog is cleared before parsing, so a rejected Result or a JSON error still
                // closes it; in those cases nothing else changes.
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.cancel();
                    progressDialog = null;
                }
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("Result").equals("0")) {
                        pushState = jo.getString("ReceivePushInfo");
                        exceptionState = jo.getString("ReceivePushExceptionInfo");
                        dayReportState = jo.getString("ReceivePushDailyReportInfo");
                        Constant.switch_push_onoff_mark = pushState.equals("1");
                        Constant.switch_push_error_mark = exceptionState.equals("1");
                        Constant.switch_push_dayreport_mark = dayReportState.equals("1");
                        Log.d(TAG, "getPushSettings: " + Constant.switch_push_onoff_mark + "-" + Constant.switch_push_error_mark + "-" +Constant.switch_push_dayreport_mark);

                        // The redraw touches views, so it is posted to the UI thread;
                        // runOnUiThread runs it at once if the callback is already on that thread.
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

            }

            @Override
            public void onFailed(String error) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.cancel();
                    progressDialog = null;
                }
            }
        });
    }


    /**
     * Each request is posted 100 ms after the click, and the runnable reads the state string when
     * it runs, not at click time.
     */
    @Override
    public void onClick(View view) {

        // Each switch sends the opposite of its current state ("0" <-> "1")
        switch (view.getId()) {
            case R.id.switch_push_onoff:
                Log.d(TAG, "onCheckedChanged:switch_push_onoff ");
                handlerPost.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // (Integer.parseInt(s) + 1) % 2 maps "1" to (1+1)%2 = 0, which is "0", and
                        // maps "0" to (0+1)%2 = 1, which is "1".
                        setPushOnOff(((Integer.parseInt(pushState) + 1) % 2) + "");
                    }
                }, 100);
                // This logs the shared flag as it was before the request; the delayed request has
                // not run yet at this point.
                Log.d(TAG, "onCheckedChanged:1-- "+Constant.switch_push_onoff_mark);
                break;
            case R.id.switch_push_error:
                Log.d(TAG, "onCheckedChanged:switch_push_error ");

                handlerPost.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setPushException(((Integer.parseInt(exceptionState) + 1) % 2) + "");
                    }
                }, 100);
                Log.d(TAG, "onCheckedChanged:2-- "+Constant.switch_push_error_mark);
                break;
            case R.id.switch_push_dayreport:
                Log.d(TAG, "onCheckedChanged:switch_push_dayreport ");

                handlerPost.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setPushDailyReport(((Integer.parseInt(dayReportState) + 1) % 2) + "");
                    }
                }, 100);
                Log.d(TAG, "onCheckedChanged:3-- "+Constant.switch_push_dayreport_mark);
                break;
            default:
                break;
        }
    }
}
