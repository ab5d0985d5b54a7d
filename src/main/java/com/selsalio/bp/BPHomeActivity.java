/*
 * Shows a live power-flow screen: a scheduled task copies the latest readings from the shared
 * Constant fields into a TinventerDataSource every two seconds and sends it to a Handler. The
 * handler picks a work mode (0 to 6) from the PV, output and battery-mode readings, stores it in
 * Constant.InverterWorkMode, and shows only the matching animated image. It then writes PV, output
 * and battery power in kW, or "NA" while the link is failing. onCreate must call init before
 * initAnimation, because init sizes and places the image and text views that the animations and
 * the handler use.
 */
package com.selsalio.bp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsalio.EzManage.HomeFragment;
import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.StringUtil;
import com.selsalio.common.TinventerDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BPHomeActivity extends AppCompatActivity {

    /**
     * One full-screen image per work mode; the handler keeps exactly one of these seven visible at
     * a time.
     */
    private ImageView label_pac_bpmode0;
    private ImageView label_pac_bpmode1;
    private ImageView label_pac_bpmode2;
    private ImageView label_pac_bpmode3;
    private ImageView label_pac_bpmode4;
    private ImageView label_pac_bpmode5;
    private ImageView label_pac_bpmode6;
    /**
     * Mode 0 has a single frame; modes 1 to 6 alternate their own image with the bpmode0 image.
     */
    private AnimationDrawable animationDrawable_mode0, animationDrawable_mode1, animationDrawable_mode2, animationDrawable_mode3,
            animationDrawable_mode4, animationDrawable_mode5, animationDrawable_mode6;
    /**
     * Given in dp; init multiplies it by the screen density once, so after init it holds pixels.
     */
    private int riseValue = 150; // 相对于屏幕顶部上升高度
    private int screenHeight, screenWidth; //屏幕高度,宽度
    /**
     * Screen width divided by 586, used to scale the fixed x and y positions in init to the
     * current screen.
     */
    private float widthFactor; //宽度调节因子
    private FragmentManager manager;
    private FragmentTransaction transaction;
    /**
     * Pixels per dp, read from DisplayMetrics in init.
     */
    private float screenDensity;    // 手机屏幕的缩放密度

    private TextView pv_power, battery_power,out_power;
    private TextView txtBpWorkMode;
    /**
     * Reused on every tick, so each message sent to the handler carries the same object rather
     * than a fresh snapshot.
     */
    private TinventerDataSource tinventerData = null;

    /**
     * Created and started only if still null, which keeps onCreate from starting a second refresh
     * loop for this instance.
     */
    private Thread refreshThread;

    // 添加调试用变量
    protected String Tag = "Home";

    // 添加handler
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        /**
         * 用于每次刷新数值后，界面效果的调用。
         */
        public void handleMessage(Message msg) {
            // Runs for each message from refreshRunnable, on the thread whose looper this Handler
            // was bound to when the activity was constructed; only what == 0 does any work.
            NumberFormat cnf;
            SimpleDateFormat curDate = new SimpleDateFormat("hh:mm:ss");
            String refreshUIDateTime = curDate.format(new Date(System.currentTimeMillis()));
            switch (msg.what) {
                case 0:
                    // Both products are cast to int, so the fraction is dropped: 0.9 W becomes 0
                    // and counts as no power.
                    int pv_data = (int) (Constant.REL_vpv1 * Constant.REL_ipv1);
                    int out_data = (int) (Constant.REL_vpv2 * Constant.REL_ipv2);
                    // The first matching branch wins. For example, vpv1 = 300 and ipv1 = 2.5 give
                    // pv_data = 750. If battery mode is 3 and out_data is 120, mode 1 is chosen.
                    // If battery mode is 2, out_data is 120 and pv_data is 0, mode 4 is chosen.
                    // Mode 3 needs a battery mode other than 2 and 3. A negative product, or any
                    // pattern not listed, falls through to mode 0.
                    if (pv_data >0 && Constant.REL_battery1Mode_int == 3 && out_data > 0) {
                        if (Constant.InverterWorkMode != 1){
                            Constant.InverterWorkMode = 1;
                        }
                    } else if (pv_data > 0 && Constant.REL_battery1Mode_int == 3 && out_data == 0) {
                        if (Constant.InverterWorkMode != 2) {
                            Constant.InverterWorkMode = 2;
                        }
                    } else if (pv_data > 0 && Constant.REL_battery1Mode_int != 3 && Constant.REL_battery1Mode_int != 2 && out_data > 0) {
                        if (Constant.InverterWorkMode != 3) {
                            Constant.InverterWorkMode = 3;
                        }
                    } else if (pv_data  == 0 && Constant.REL_battery1Mode_int == 2 && out_data > 0) {
                        if (Constant.InverterWorkMode != 4) {
                            Constant.InverterWorkMode = 4;
                        }
                    } else if (pv_data > 0 && Constant.REL_battery1Mode_int == 2 && out_data > 0) {
                        if (Constant.InverterWorkMode != 5) {
                            Constant.InverterWorkMode = 5;
                        }
                    } else if (pv_data > 0 && Constant.REL_battery1Mode_int == 2 && out_data == 0){
                        if (Constant.InverterWorkMode != 6) {
                            Constant.InverterWorkMode = 6;
                        }
                    } else {
                        if (Constant.InverterWorkMode != 0) {
                            Constant.InverterWorkMode = 0;
                        }
                    }
                    // Exactly one mode image is made visible. Mode 0 falls to default and shows
                    // only the bpmode0 image.
                    switch (Constant.InverterWorkMode) {
                        case 1:
                            label_pac_bpmode0.setVisibility(View.GONE);
                            label_pac_bpmode1.setVisibility(View.VISIBLE);
                            label_pac_bpmode2.setVisibility(View.GONE);
                            label_pac_bpmode3.setVisibility(View.GONE);
                            label_pac_bpmode4.setVisibility(View.GONE);
                            label_pac_bpmode5.setVisibility(View.GONE);
                            label_pac_bpmode6.setVisibility(View.GONE);
                            break;
                        case 2:
                            label_pac_bpmode0.setVisibility(View.GONE);
                            label_pac_bpmode1.setVisibility(View.GONE);
                            label_pac_bpmode2.setVisibility(View.VISIBLE);
                            label_pac_bpmode3.setVisibility(View.GONE);
                            label_pac_bpmode4.setVisibility(View.GONE);
                            label_pac_bpmode5.setVisibility(View.GONE);
                            label_pac_bpmode6.setVisibility(View.GONE);

                            break;
                        case 3:
                            label_pac_bpmode0.setVisibility(View.GONE);
                            label_pac_bpmode1.setVisibility(View.GONE);
                            label_pac_bpmode2.setVisibility(View.GONE);
                            label_pac_bpmode3.setVisibility(View.VISIBLE);
                            label_pac_bpmode4.setVisibility(View.GONE);
                            label_pac_bpmode5.setVisibility(View.GONE);
                            label_pac_bpmode6.setVisibility(View.GONE);
                            break;
                        case 4:
                            label_pac_bpmode0.setVisibility(View.GONE);
                            label_pac_bpmode1.setVisibility(View.GONE);
                            label_pac_bpmode2.setVisibility(View.GONE);
                            label_pac_bpmode3.setVisibility(View.GONE);
                            label_pac_bpmode4.setVisibility(View.VISIBLE);
                            label_pac_bpmode5.setVisibility(View.GONE);
                            label_pac_bpmode6.setVisibility(View.GONE);
                            break;
                        case 5:
                            label_pac_bpmode0.setVisibility(View.GONE);
                            label_pac_bpmode1.setVisibility(View.GONE);
                            label_pac_bpmode2.setVisibility(View.GONE);
                            label_pac_bpmode3.setVisibility(View.GONE);
                            label_pac_bpmode4.setVisibility(View.GONE);
                            label_pac_bpmode5.setVisibility(View.VISIBLE);
                            label_pac_bpmode6.setVisibility(View.GONE);
                            break;
                        case 6:
                            label_pac_bpmode0.setVisibility(View.GONE);
                            label_pac_bpmode1.setVisibility(View.GONE);
                            label_pac_bpmode2.setVisibility(View.GONE);
                            label_pac_bpmode3.setVisibility(View.GONE);
                            label_pac_bpmode4.setVisibility(View.GONE);
                            label_pac_bpmode5.setVisibility(View.GONE);
                            label_pac_bpmode6.setVisibility(View.VISIBLE);
                            break;
                        default:
                            label_pac_bpmode0.setVisibility(View.VISIBLE);
                            label_pac_bpmode1.setVisibility(View.GONE);
                            label_pac_bpmode2.setVisibility(View.GONE);
                            label_pac_bpmode3.setVisibility(View.GONE);
                            label_pac_bpmode4.setVisibility(View.GONE);
                            label_pac_bpmode5.setVisibility(View.GONE);
                            label_pac_bpmode6.setVisibility(View.GONE);
                            break;
                    }
                    TinventerDataSource tinventerData = (TinventerDataSource) msg.obj;
                    // 格式化数值，取小数点后1位数
                    cnf = NumberFormat.getCurrencyInstance();
                    // These fraction-digit settings apply only to cnf; the texts below are
                    // formatted through StringUtil.FormatDouble2.
                    cnf.setMaximumFractionDigits(1);
                    cnf.setMinimumFractionDigits(1);
                    // Power texts are computed from the values in the message, while the mode
                    // choice above reads Constant directly.
                    if (tinventerData != null) {

                        Double dVpv1 = tinventerData.getvpv1();
                        Double dVpv2 = tinventerData.getvpv2();
                        Double dIpv1 = tinventerData.getipv1();
                        Double dIpv2 = tinventerData.getipv2();
                        Double dPvPower = dVpv1 * dIpv1;
                        Double doutPower = dVpv2 * dIpv2;
                        Double dVb1 = tinventerData.getvbattery1();
                        Double dIb1 = tinventerData.getibattery1();
                        Double dBatteryPower = dVb1 * dIb1;

                        //Power
                        if (Constant.fristFlag || Constant.BroadcastFailCount >= 2
                                || Constant.CollectorFailCount >= 10) {
                            // This branch is taken on the first pass (fristFlag) or after 2 or
                            // more broadcast failures or 10 or more collector failures. It shows
                            // NA and forces the mode 0 image, which overrides the mode picked by
                            // the switch above.
                            pv_power.setText( "NA");
                            out_power.setText( "NA");
                            battery_power.setText( "NA");
                            pv_power.setTextColor(getResources().getColor(R.color.colorPrimary));
                            out_power.setTextColor(getResources().getColor(R.color.colorPrimary));
                            battery_power.setTextColor(getResources().getColor(R.color.colorPrimary));
                            // An empty mode string is shown as NA; otherwise the text from
                            // Constant is appended after the localized label.
                            if (Constant.REL_strworkMode.equals("")) {
                                txtBpWorkMode.setText(getResources().getString(R.string.label_work_mode) + "： NA");
                            } else {
                                txtBpWorkMode.setText(getResources().getString(R.string.label_work_mode) + "： " + Constant.REL_strworkMode);
                            }
                            HomeFragment homeFragment = new HomeFragment();
                            Bundle bundle = new Bundle();
                            String workstatusStr = txtBpWorkMode.getText().toString();
                            bundle.putString("workstatus", workstatusStr);
                            homeFragment.setArguments(bundle);
                            // Whatever the switch above chose, only the mode 0 image stays visible
                            // while the data is marked unavailable.
                            label_pac_bpmode0.setVisibility(View.VISIBLE);
                            label_pac_bpmode1.setVisibility(View.GONE);
                            label_pac_bpmode2.setVisibility(View.GONE);
                            label_pac_bpmode3.setVisibility(View.GONE);
                            label_pac_bpmode4.setVisibility(View.GONE);
                            label_pac_bpmode5.setVisibility(View.GONE);
                            label_pac_bpmode6.setVisibility(View.GONE);

                            // This logs only at the stricter limits: more than 3 broadcast
                            // failures or 12 or more collector failures.
                            if (Constant.BroadcastFailCount > 3 || Constant.CollectorFailCount >= 12) {
                                Log.d(Tag, "--NA--Broadcast ok, Collector fail count-->  " + Constant.CollectorFailCount);
                            }

                        } else {
                            // The normal path sets the same colour as the NA path, so text colour
                            // does not show which state is active.
                            pv_power.setTextColor(getResources().getColor(R.color.colorPrimary));
                            out_power.setTextColor(getResources().getColor(R.color.colorPrimary));
                            battery_power.setTextColor(getResources().getColor(R.color.colorPrimary));

                            if (Constant.REL_strworkMode.equals("")) {
                                txtBpWorkMode.setText(getResources().getString(R.string.label_work_mode) + "： NA");
                            } else {
                                txtBpWorkMode.setText(getResources().getString(R.string.label_work_mode) + "： " + Constant.REL_strworkMode);
                            }
                            // Watts are divided by 1000 for kW; for example, 750 W is passed to
                            // FormatDouble2 as 0.75.
                            pv_power.setText(StringUtil.FormatDouble2(dPvPower / 1000) + "kW");
                            // The output figure depends on the battery mode. For example, with PV
                            // 750 W and second-channel power 200 W, mode 2 shows 0.95, mode 3
                            // shows 0.55, and any other mode shows 0.75.
                            if (Constant.REL_battery1Mode_int == 2) {
                                out_power.setText(StringUtil.FormatDouble2((dPvPower + doutPower) / 1000) + "kW");
                            } else if (Constant.REL_battery1Mode_int == 3){
                                out_power.setText(StringUtil.FormatDouble2((dPvPower - doutPower) / 1000)+ "kW");
                            } else {
                                out_power.setText(StringUtil.FormatDouble2(dPvPower / 1000) + "kW");
                            }
                            // Only the first battery's voltage times current is shown; batteries 2
                            // to 4 are copied into the data object but not displayed.
                            battery_power.setText(StringUtil.FormatDouble2(dBatteryPower / 1000) + "kW");
                        }
                    }
                default:
                    break;
            }
        }
    };

    // 添加定时调度器
    Runnable refreshRunnable = new Runnable() {
        int count = 0;
        @Override
        public void run() {
            // The first run happens on refreshThread. Each later run is posted through handler, so
            // it runs on the handler's looper thread.
            if (tinventerData == null) {
                tinventerData = new TinventerDataSource();
            }
            // Copies the current shared readings into the reused data object; only ibattery4 is
            // passed through StringUtil.FormatDouble first.
            tinventerData.setvpv1(Constant.REL_vpv1);
            tinventerData.setvpv2(Constant.REL_vpv2);
            tinventerData.setipv1(Constant.REL_ipv1);
            tinventerData.setipv2(Constant.REL_ipv2);
            tinventerData.setPac(Constant.REL_pgrid);
            tinventerData.setpload(Constant.REL_pload);
            tinventerData.setvbattery1(Constant.REL_vbattery1);
            tinventerData.setvbattery2(Constant.REL_vbattery2);
            tinventerData.setvbattery3(Constant.REL_vbattery3);
            tinventerData.setvbattery4(Constant.REL_vbattery4);
            tinventerData.setibattery1(Constant.REL_ibattery1);
            tinventerData.setibattery2(Constant.REL_ibattery2);
            tinventerData.setibattery3(Constant.REL_ibattery3);
            tinventerData.setibattery4(StringUtil.FormatDouble(Constant.REL_ibattery4));

            // 每间隔2秒运行一次
            handler.obtainMessage(0, tinventerData).sendToTarget();
            SimpleDateFormat curDate = new SimpleDateFormat("hh:mm:ss");
            String timeStr = curDate.format(new Date(System.currentTimeMillis()));
            Log.d("HOME", "-------time:" + timeStr +" count:" +count);
            // Schedules the next run 2000 ms later. The loop continues until onDestroy clears the
            // handler's pending callbacks.
            handler.postDelayed(refreshRunnable, 1000*2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before any findViewById, and init must place
        // the views before initAnimation attaches the drawables.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bp_home);

        init();

        initAnimation();

        // 定时刷新数据到界面上
        if (refreshThread == null) {
            // This plain thread only performs the first tick; after that the handler's postDelayed
            // keeps the loop running.
            refreshThread = new Thread(refreshRunnable);
            refreshThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing all pending callbacks and messages stops the refresh loop and drops any queued
        // UI update for this activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // 初始化动画效果
    private void initAnimation() {

        // These are the same lookups done in init, so both methods work even if the other one
        // changes.
        label_pac_bpmode0 = (ImageView) findViewById(R.id.bphome_imageView);
        label_pac_bpmode1 = (ImageView) findViewById(R.id.label_pac_bpmode1);
        label_pac_bpmode2 = (ImageView) findViewById(R.id.label_pac_bpmode2);
        label_pac_bpmode3 = (ImageView) findViewById(R.id.label_pac_bpmode3);
        label_pac_bpmode4 = (ImageView) findViewById(R.id.label_pac_bpmode4);
        label_pac_bpmode5 = (ImageView) findViewById(R.id.label_pac_bpmode5);
        label_pac_bpmode6 = (ImageView) findViewById(R.id.label_pac_bpmode6);

        //NA模式
        animationDrawable_mode0 =new AnimationDrawable();
        // The bitmap is decoded as RGB_565 through readBitMap, so each image uses 2 bytes per
        // pixel.
        BitmapDrawable bdmode0 = new BitmapDrawable(readBitMap(this,R.drawable.bpmode0));
        animationDrawable_mode0.addFrame(bdmode0,1000);
        animationDrawable_mode0.setOneShot(false);
        label_pac_bpmode0.setBackgroundDrawable(animationDrawable_mode0);
        // The start is queued on the view, so the animation begins only when the view's message
        // queue runs it, after onCreate has finished.
        label_pac_bpmode0.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode0.start();
            }
        });
        // Each mode 1 to 6 image cycles with a period of 2 seconds: its own image for 1000 ms,
        // then bpmode0 for 1000 ms, repeating because one-shot is off.
        animationDrawable_mode1 =new AnimationDrawable();
        BitmapDrawable bdmode10 = new BitmapDrawable(readBitMap(this,R.drawable.bpmode1));
        BitmapDrawable bdmode11 = new BitmapDrawable(readBitMap(this,R.drawable.bpmode0));
        animationDrawable_mode1.addFrame(bdmode10,1000);
        animationDrawable_mode1.addFrame(bdmode11,1000);
        animationDrawable_mode1.setOneShot(false);
        label_pac_bpmode1.setBackgroundDrawable(animationDrawable_mode1);
        label_pac_bpmode1.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode1.start();
            }
        });
        animationDrawable_mode2 =new AnimationDrawable();
        BitmapDrawable bdmode20 = new BitmapDrawable(readBitMap(this,R.drawable.bpmode2));
        BitmapDrawable bdmode21 = new BitmapDrawable(readBitMap(this,R.drawable.bpmode0));
        animationDrawable_mode2.addFrame(bdmode20,1000);
        animationDrawable_mode2.addFrame(bdmode21,1000);
        animationDrawable_mode2.setOneShot(false);
        label_pac_bpmode2.setBackgroundDrawable(animationDrawable_mode2);
        label_pac_bpmode2.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode2.start();
            }
        });
        animationDrawable_mode3 =new AnimationDrawable();
        BitmapDrawable bdmode30 = new BitmapDrawable(readBitMap(this,R.drawable.bpmode3));
        BitmapDrawable bdmode31 = new BitmapDrawable(readBitMap(this,R.drawable.bpmode0));
        animationDrawable_mode3.addFrame(bdmode30,1000);
        animationDrawable_mode3.addFrame(bdmode31,1000);
        animationDrawable_mode3.setOneShot(false);
        label_pac_bpmode3.setBackgroundDrawable(animationDrawable_mode3);
        label_pac_bpmode3.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode3.start();
            }
        });
        animationDrawable_mode4 =new AnimationDrawable();
        BitmapDrawable bdmode40 = new BitmapDrawable(readBitMap(this,R.drawable.bpmode4));
        BitmapDrawable bdmode41 = new BitmapDrawable(readBitMap(this,R.drawable.bpmode0));
        animationDrawable_mode4.addFrame(bdmode40,1000);
        animationDrawable_mode4.addFrame(bdmode41,1000);
        animationDrawable_mode4.setOneShot(false);
        label_pac_bpmode4.setBackgroundDrawable(animationDrawable_mode4);
        label_pac_bpmode4.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode4.start();
            }
        });
        animationDrawable_mode5 =new AnimationDrawable();
        BitmapDrawable bdmode50 = new BitmapDrawable(readBitMap(this,R.drawable.bpmode5));
        BitmapDrawable bdmode51 = new BitmapDrawable(readBitMap(this,R.drawable.bpmode0));
        animationDrawable_mode5.addFrame(bdmode50,1000);
        animationDrawable_mode5.addFrame(bdmode51,1000);
        animationDrawable_mode5.setOneShot(false);
        label_pac_bpmode5.setBackgroundDrawable(animationDrawable_mode5);
        label_pac_bpmode5.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode5.start();
            }
        });
        animationDrawable_mode6 =new AnimationDrawable();
        BitmapDrawable bdmode60 = new BitmapDrawable(readBitMap(this,R.drawable.bpmode6));
        BitmapDrawable bdmode61 = new BitmapDrawable(readBitMap(this,R.drawable.bpmode0));
        animationDrawable_mode6.addFrame(bdmode60,1000);
        animationDrawable_mode6.addFrame(bdmode61,1000);
        animationDrawable_mode6.setOneShot(false);
        label_pac_bpmode6.setBackgroundDrawable(animationDrawable_mode6);
        label_pac_bpmode6.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode6.start();
            }
        });
        // The screen starts in the same state as mode 0 until the first handler message picks a
        // mode.
        label_pac_bpmode0.setVisibility(View.VISIBLE);
        label_pac_bpmode1.setVisibility(View.GONE);
        label_pac_bpmode2.setVisibility(View.GONE);
        label_pac_bpmode3.setVisibility(View.GONE);
        label_pac_bpmode4.setVisibility(View.GONE);
        label_pac_bpmode5.setVisibility(View.GONE);
        label_pac_bpmode6.setVisibility(View.GONE);
    }

    private void init() {

        // Reads the screen size in pixels. For example, a width of 1080 gives widthFactor = 1080 /
        // 586, about 1.843.
        WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        widthFactor = screenWidth / 586.0F;
        /** 下面两行代码 仅仅是为了获取 pv_power.getMeasuredHeight() ； **/
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Both measure specs are UNSPECIFIED with size 0, so measure() reports the text view's
        // natural height before any layout pass.
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenDensity = displayMetrics.density;

        // For example, with density 3.0 the value 150 becomes 450 px; a second call would scale it
        // again.
        riseValue = (int) (riseValue * screenDensity);

        label_pac_bpmode0 = (ImageView) findViewById(R.id.bphome_imageView);
        label_pac_bpmode1 = (ImageView) findViewById(R.id.label_pac_bpmode1);
        label_pac_bpmode2 = (ImageView) findViewById(R.id.label_pac_bpmode2);
        label_pac_bpmode3 = (ImageView) findViewById(R.id.label_pac_bpmode3);
        label_pac_bpmode4 = (ImageView) findViewById(R.id.label_pac_bpmode4);
        label_pac_bpmode5 = (ImageView) findViewById(R.id.label_pac_bpmode5);
        label_pac_bpmode6 = (ImageView) findViewById(R.id.label_pac_bpmode6);

        // All seven mode images share one square screenWidth by screenWidth box, with its left
        // edge at x = 0 and its top at riseValue, so they overlap exactly.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(screenWidth, screenWidth, 0, riseValue);
        label_pac_bpmode0.setLayoutParams(params);
        label_pac_bpmode1.setLayoutParams(params);
        label_pac_bpmode2.setLayoutParams(params);
        label_pac_bpmode3.setLayoutParams(params);
        label_pac_bpmode4.setLayoutParams(params);
        label_pac_bpmode5.setLayoutParams(params);
        label_pac_bpmode6.setLayoutParams(params);

        pv_power = (TextView) findViewById(R.id.bp_pv1);
        out_power = (TextView) findViewById(R.id.bp_out);
        battery_power = (TextView) findViewById(R.id.bp_battery);
        txtBpWorkMode = (TextView) findViewById(R.id.txt_label_work_mode);

        // The measured height is subtracted from the y position so that the bottom of the PV and
        // output texts, rather than their top, sits at scaled design y = 200.
        pv_power.measure(w, h);
        int iPvTextHeight = pv_power.getMeasuredHeight();
        // With widthFactor about 1.843, a text height of 50 and riseValue 450, the PV text goes to
        // x = 294 and y = (int)(368.6) - 50 + 450 = 768.
        AbsoluteLayout.LayoutParams pvParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, (int) (160 * widthFactor),
                (int) (200 * widthFactor) - iPvTextHeight + riseValue);
        pv_power.setLayoutParams(pvParams);

        // The battery text uses its top edge at scaled design y = 280, with no height correction.
        AbsoluteLayout.LayoutParams batteryParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, (int) (310 * widthFactor), (int) (280 * widthFactor) + riseValue);
        battery_power.setLayoutParams(batteryParams);

        // The output text shares the PV text's y position but sits at scaled design x = 370.
        AbsoluteLayout.LayoutParams outParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, (int) (370 * widthFactor),
                (int) (200 * widthFactor) - iPvTextHeight + riseValue);
        out_power.setLayoutParams(outParams);

    }

    /**
     * 图片优化
     */
    public static Bitmap readBitMap(Context context, int resId) {
        // Decodes a resource with reduced memory use: RGB_565 drops the alpha channel, and the
        // purgeable and shareable flags allow the decoded pixels to be reclaimed and re-decoded
        // from the input.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            // BitmapFactory.decodeStream returns null when the data cannot be decoded, and that
            // null is returned to the caller unchanged.
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            // The stream is closed whether decoding succeeds or throws. A failure to close is only
            // logged, so it does not replace the result or the original exception.
            try {
                is.close();
            } catch (IOException e) {
                Log.d("HOME", "close failed", e);
            }
        }
    }

}
