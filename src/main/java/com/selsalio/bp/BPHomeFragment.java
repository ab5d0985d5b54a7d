/*
 * Shows a live power-flow screen with animated inverter-mode images and text readouts of PV,
 * output and battery power. onViewCreated binds the views, positions them for the screen size and
 * builds the looping animations, in that order. It then starts refreshRunnable once on a new
 * thread. Each run copies the shared Constant readings into one reused TinventerDataSource and
 * sends it to handler. Each run then re-posts itself every 2000 ms through handler. handler picks
 * a work mode from PV power and battery state, stores it back into Constant.InverterWorkMode,
 * shows the matching image and fills the texts or shows "NA".
 */
package com.selsalio.bp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.StringUtil;
import com.selsalio.common.TinventerDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BPHomeFragment extends Fragment {
    /**
     * Bundle keys used by the two-argument newInstance to pass strings that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * One looping animation per work mode, 0 to 6, each set as the background of the
     * label_pac_bpmode image with the same number.
     */
    private AnimationDrawable animationDrawable_mode0;
    private AnimationDrawable animationDrawable_mode1;
    private AnimationDrawable animationDrawable_mode2;
    private AnimationDrawable animationDrawable_mode3;
    private AnimationDrawable animationDrawable_mode4;
    private AnimationDrawable animationDrawable_mode5;
    private AnimationDrawable animationDrawable_mode6;
    /**
     * Readouts updated by handler on each refresh message, with either formatted kW values or
     * "NA".
     */
    private TextView pv_power;
    private TextView out_power;
    private TextView battery_power;
    private TextView txtBpWorkMode;
    private ImageView label_pac_bpmode0; //bp微逆标识
    private ImageView label_pac_bpmode1;
    private ImageView label_pac_bpmode2;
    private ImageView label_pac_bpmode3;
    private ImageView label_pac_bpmode4;
    private ImageView label_pac_bpmode5;
    private ImageView label_pac_bpmode6;
    /**
     * Vertical offset in pixels of the whole diagram; initDatas recomputes it from the screen
     * density before any layout uses it.
     */
    private int riseValue = 150; //微逆上升距离
    /**
     * Set only once, so a later onViewCreated on the same instance does not start a second refresh
     * loop.
     */
    private Thread refreshThread;
    private float widthFactor; //页面布局适配因子
    private int screenWidth;
    private int screenHeight;
    private float screenDensity;
    /**
     * A single instance reused by every refresh run and handed to handler as the message object,
     * so each message carries the latest readings rather than a separate copy.
     */
    private TinventerDataSource tinventerData;
    private String Tag = "BPHomeFragment";

    /**
     * Builds a fragment with no arguments, so onCreate leaves mParam1 and mParam2 null.
     */
    public static BPHomeFragment newInstance() {
        BPHomeFragment fragment = new BPHomeFragment();
        return fragment;
    }

    /**
     * Stores both strings in the arguments bundle so that onCreate can read them back, including
     * after the system recreates the fragment.
     */
    public static BPHomeFragment newInstance(String param1, String param2) {
        BPHomeFragment fragment = new BPHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the two-argument newInstance was used.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the inflater does not attach the view; the fragment manager adds it to
        // container itself.
        return inflater.inflate(R.layout.fragment_bphome, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because initDatas and initAnimation both dereference the view
        // fields it assigns.
        initViews(view);
        initDatas();
        initAnimation();

        // The first run executes on this new thread; every later run is posted through handler by
        // the runnable itself.
        if (refreshThread == null) {
            refreshThread = new Thread(refreshRunnable);
            refreshThread.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed post, which ends the 2000 ms refresh cycle.
        handler.removeCallbacks(refreshRunnable);

        // Releases the animations built in initAnimation; the image views still hold them as
        // backgrounds until the view is gone.
        animationDrawable_mode0 = null;
        animationDrawable_mode1 = null;
        animationDrawable_mode2 = null;
        animationDrawable_mode3 = null;
        animationDrawable_mode4 = null;
        animationDrawable_mode5 = null;
        animationDrawable_mode6 = null;

        // Only requests a collection after the references above are dropped.
        System.gc();
    }

    /**
     * 初始化逆变工作图片动画
     */
    private void initAnimation() {
        // Mode 0 has a single 1000 ms frame, so it shows bpmode0 as a still image.
        animationDrawable_mode0 = new AnimationDrawable();
        BitmapDrawable bdmode0 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.bpmode0));
        animationDrawable_mode0.addFrame(bdmode0, 1000);
        // setOneShot(false) makes the frame list repeat until stopped.
        animationDrawable_mode0.setOneShot(false);
        label_pac_bpmode0.setBackgroundDrawable(animationDrawable_mode0);
        // start is posted to the view's queue so it runs once the view is attached rather than
        // during setup.
        label_pac_bpmode0.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode0.start();
            }
        });

        // Modes 1 to 6 each alternate their own image with bpmode0 for 1000 ms each, so the mode
        // picture blinks on a 2 second cycle.
        animationDrawable_mode1 = new AnimationDrawable();
        BitmapDrawable bdmode10 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.bpmode1));
        BitmapDrawable bdmode11 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.bpmode0));
        animationDrawable_mode1.addFrame(bdmode10, 1000);
        animationDrawable_mode1.addFrame(bdmode11, 1000);
        animationDrawable_mode1.setOneShot(false);
        label_pac_bpmode1.setBackgroundDrawable(animationDrawable_mode1);
        label_pac_bpmode1.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode1.start();
            }
        });

        animationDrawable_mode2 = new AnimationDrawable();
        BitmapDrawable bdmode20 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.bpmode2));
        BitmapDrawable bdmode21 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.bpmode0));
        animationDrawable_mode2.addFrame(bdmode20, 1000);
        animationDrawable_mode2.addFrame(bdmode21, 1000);
        animationDrawable_mode2.setOneShot(false);
        label_pac_bpmode2.setBackgroundDrawable(animationDrawable_mode2);
        label_pac_bpmode2.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode2.start();
            }
        });

        animationDrawable_mode3 = new AnimationDrawable();
        BitmapDrawable bdmode30 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.bpmode3));
        BitmapDrawable bdmode31 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.bpmode0));
        animationDrawable_mode3.addFrame(bdmode30, 1000);
        animationDrawable_mode3.addFrame(bdmode31, 1000);
        animationDrawable_mode3.setOneShot(false);
        label_pac_bpmode3.setBackgroundDrawable(animationDrawable_mode3);
        label_pac_bpmode3.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode3.start();
            }
        });

        animationDrawable_mode4 = new AnimationDrawable();
        BitmapDrawable bdmode40 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.bpmode4));
        BitmapDrawable bdmode41 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.bpmode0));
        animationDrawable_mode4.addFrame(bdmode40, 1000);
        animationDrawable_mode4.addFrame(bdmode41, 1000);
        animationDrawable_mode4.setOneShot(false);
        label_pac_bpmode4.setBackgroundDrawable(animationDrawable_mode4);
        label_pac_bpmode4.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode4.start();
            }
        });

        animationDrawable_mode5 = new AnimationDrawable();
        BitmapDrawable bdmode50 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.bpmode5));
        BitmapDrawable bdmode51 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.bpmode0));
        animationDrawable_mode5.addFrame(bdmode50, 1000);
        animationDrawable_mode5.addFrame(bdmode51, 1000);
        animationDrawable_mode5.setOneShot(false);
        label_pac_bpmode5.setBackgroundDrawable(animationDrawable_mode5);
        label_pac_bpmode5.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode5.start();
            }
        });

        animationDrawable_mode6 = new AnimationDrawable();
        BitmapDrawable bdmode60 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.bpmode6));
        BitmapDrawable bdmode61 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.bpmode0));
        animationDrawable_mode6.addFrame(bdmode60, 1000);
        animationDrawable_mode6.addFrame(bdmode61, 1000);
        animationDrawable_mode6.setOneShot(false);
        label_pac_bpmode6.setBackgroundDrawable(animationDrawable_mode6);
        label_pac_bpmode6.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode6.start();
            }
        });

        // Mode 0 is the starting state until handler's first message picks a mode.
        label_pac_bpmode0.setVisibility(View.VISIBLE);
        label_pac_bpmode1.setVisibility(View.GONE);
        label_pac_bpmode2.setVisibility(View.GONE);
        label_pac_bpmode3.setVisibility(View.GONE);
        label_pac_bpmode4.setVisibility(View.GONE);
        label_pac_bpmode5.setVisibility(View.GONE);
        label_pac_bpmode6.setVisibility(View.GONE);

    }

    /**
     * 以最省内存的方式读取本地资源的图片
     *
     * @param context 上下文环境
     * @param resId   图片id
     * @return Bitmap
     */
    public static Bitmap readBitMap(Context context, int resId) {
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory but dropping
        // the alpha channel.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        // decodeStream returns null if the data cannot be decoded; the caller wraps the result in
        // a BitmapDrawable without checking.
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            // The stream is closed in finally, even when decoding throws; a close failure is only
            // logged and the bitmap is still returned.
            try {
                is.close();
            } catch (IOException e) {
                Log.d("BPHomeFragment", "close resource stream failed");
            }
        }

    }

    /**
     * Lays out the images and texts in absolute pixel positions scaled to the screen. widthFactor
     * maps a 586-unit design width onto the real width: a 1080 px wide screen gives 1080 / 586 ≈
     * 1.843. Must run after initViews.
     */
    private void initDatas() {
        // 获取屏幕分辨率
        WindowManager wm = (WindowManager) this.getActivity().getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        // Width and height come from the default display, so they follow the current orientation.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // 根据屏幕实际宽度适配布局的因子
        widthFactor = screenWidth / 586f;

        // UNSPECIFIED specs let measure report the text view's natural height regardless of its
        // parent.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        //算法：上升距离=配置值*屏幕density
        // 获取屏幕密度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenDensity = displayMetrics.density;
        // Converts the 150 dp value to pixels: 150 at density 3.0 gives 450 px, on every call.
        riseValue = (int) (150 * screenDensity);

        // Every mode image is a screenWidth by screenWidth square placed at x 0 and y riseValue,
        // so all seven overlap exactly and visibility alone decides which shows.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                screenWidth, screenWidth, 0, riseValue);
        label_pac_bpmode0.setLayoutParams(params);
        label_pac_bpmode1.setLayoutParams(params);
        label_pac_bpmode2.setLayoutParams(params);
        label_pac_bpmode3.setLayoutParams(params);
        label_pac_bpmode4.setLayoutParams(params);
        label_pac_bpmode5.setLayoutParams(params);
        label_pac_bpmode6.setLayoutParams(params);

        // The measured height is subtracted below so that the bottom of the PV text, not its top,
        // sits at 200 design units.
        pv_power.measure(w, h);
        int iPvTextHeight = pv_power.getMeasuredHeight();
        // At widthFactor 1.843, text height 50 and riseValue 450, x is (int) 294.9 = 294 and y is
        // (int) 368.6 − 50 + 450 = 768.
        AbsoluteLayout.LayoutParams pvParams = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                (int) (160 * widthFactor), (int) (200 * widthFactor) - iPvTextHeight + riseValue);
        pv_power.setLayoutParams(pvParams);

        // The battery text is placed by its top edge, with no height correction.
        AbsoluteLayout.LayoutParams batteryParams = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                (int) (310 * widthFactor),
                (int) (280 * widthFactor) + riseValue);
        battery_power.setLayoutParams(batteryParams);

        // Uses the PV text's measured height, which matches only as long as both texts have the
        // same height.
        AbsoluteLayout.LayoutParams outParams = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                (int) (370 * widthFactor), (int) (200 * widthFactor) - iPvTextHeight + riseValue);
        out_power.setLayoutParams(outParams);
    }

    /**
     * Mode 0 uses the view id bphome_imageView, while modes 1 to 6 use ids named after their
     * field.
     */
    private void initViews(View view) {
        label_pac_bpmode0 = (ImageView) view.findViewById(R.id.bphome_imageView);
        label_pac_bpmode1 = (ImageView) view.findViewById(R.id.label_pac_bpmode1);
        label_pac_bpmode2 = (ImageView) view.findViewById(R.id.label_pac_bpmode2);
        label_pac_bpmode3 = (ImageView) view.findViewById(R.id.label_pac_bpmode3);
        label_pac_bpmode4 = (ImageView) view.findViewById(R.id.label_pac_bpmode4);
        label_pac_bpmode5 = (ImageView) view.findViewById(R.id.label_pac_bpmode5);
        label_pac_bpmode6 = (ImageView) view.findViewById(R.id.label_pac_bpmode6);
        pv_power = (TextView) view.findViewById(R.id.bp_pv1);
        out_power = (TextView) view.findViewById(R.id.bp_out);
        battery_power = (TextView) view.findViewById(R.id.bp_battery);
        txtBpWorkMode = (TextView) view.findViewById(R.id.txt_label_work_mode);
    }

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * fragment; refreshRunnable's first run, on refreshThread, only sends messages to it and so
     * all view changes happen here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String strTime;
            SimpleDateFormat dateFormat;
            Date nowtime;
            dateFormat = new SimpleDateFormat("hh:mm:ss");
            nowtime = new Date();
            strTime = dateFormat.format(nowtime);
            // Only what 0 is handled; any other message is ignored.
            switch (msg.what) {
                case 0:
                    //根据PV功率和电池状态确定模式标识
                    int pv1_pac = (int) (Constant.REL_vpv1 * Constant.REL_ipv1);
                    int pv2_pac = (int) (Constant.REL_vpv2 * Constant.REL_ipv2);

                    // The first matching branch wins. Mode 1 means both PV inputs produce power
                    // and battery mode is 3; mode 2 means battery mode 3 with only pv1 producing.
                    // Mode 3 means both produce and battery mode is neither 2 nor 3. Modes 4, 5
                    // and 6 need battery mode 2 with pv2 only, with both, or with pv1 only. For
                    // example, pv1 at 300 V × 2 A = 600, pv2 at 0 and battery mode 3 give mode 2.
                    // A negative product matches no branch and falls to mode 0.
                    if (pv1_pac > 0 && Constant.REL_battery1Mode_int == 3 && pv2_pac > 0) {
                        if (Constant.InverterWorkMode != 1) {
                            Constant.InverterWorkMode = 1;
                        }
                    } else if (pv1_pac > 0 && Constant.REL_battery1Mode_int == 3 && pv2_pac == 0) {
                        if (Constant.InverterWorkMode != 2) {
                            Constant.InverterWorkMode = 2;
                        }
                    } else if (pv1_pac > 0 && Constant.REL_battery1Mode_int != 3
                            && Constant.REL_battery1Mode_int != 2 && pv2_pac > 0) {//不充电也不放电
                        if (Constant.InverterWorkMode != 3) {
                            Constant.InverterWorkMode = 3;
                        }
                    } else if (pv1_pac == 0 && Constant.REL_battery1Mode_int == 2 && pv2_pac > 0) {
                        if (Constant.InverterWorkMode != 4) {
                            Constant.InverterWorkMode = 4;
                        }
                    } else if (pv1_pac > 0 && Constant.REL_battery1Mode_int == 2 && pv2_pac > 0) {
                        if (Constant.InverterWorkMode != 5) {
                            Constant.InverterWorkMode = 5;
                        }
                    } else if (pv1_pac > 0 && Constant.REL_battery1Mode_int == 2 && pv2_pac == 0) {
                        if (Constant.InverterWorkMode != 6) {
                            Constant.InverterWorkMode = 6;
                        }
                    } else {
                        // The mode is written into shared Constant state, so any other code
                        // reading InverterWorkMode sees the value chosen here.
                        if (Constant.InverterWorkMode != 0) {
                            Constant.InverterWorkMode = 0;
                        }
                    }

                    // Mode 0 reaches default, which shows only the mode 0 image.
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

                    //刷新pv_pout_battery_soc
                    TinventerDataSource tinventerData = (TinventerDataSource) msg.obj;
                    // Built and configured for one fraction digit, while the texts below are
                    // formatted with StringUtil.FormatDouble2.
                    NumberFormat cnf = NumberFormat.getCurrencyInstance();
                    cnf.setMaximumFractionDigits(1);
                    cnf.setMinimumFractionDigits(1);

                    // The mode image above is already updated even when no data object is
                    // attached.
                    if (null != tinventerData) {
                        Double vpv1 = tinventerData.getvpv1();
                        Double vpv2 = tinventerData.getvpv2();
                        Double ipv1 = tinventerData.getipv1();
                        Double ipv2 = tinventerData.getipv2();

                        // The texts use the snapshot in msg.obj, while the mode choice above reads
                        // Constant directly, so the two can come from different moments.
                        Double dPvPower = vpv1 * ipv1;
                        Double doutPower = vpv2 * ipv2;

                        Double vbattery1 = tinventerData.getvbattery1();
                        Double ibattery1 = tinventerData.getibattery1();

                        // The sign of the battery current carries through, so battery_power can
                        // show a negative value.
                        Double dBatteryPower = vbattery1 * ibattery1;

                        // Shows "NA" while the first-run flag is set, after two or more broadcast
                        // failures, or after ten or more collector failures.
                        if (Constant.fristFlag || Constant.BroadcastFailCount >= 2 || Constant.CollectorFailCount >= 10) {
                            pv_power.setText("NA");
                            out_power.setText("NA");
                            battery_power.setText("NA");
                            pv_power.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                            out_power.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                            battery_power.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

                            // An empty mode string from the device is shown as "NA" after the
                            // label.
                            if (Constant.REL_strworkMode.equals("")) {
                                txtBpWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： NA");
                            } else {
                                txtBpWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： " + Constant.REL_strworkMode);
                            }

                            // Forces the mode 0 image back on, replacing whatever mode the switch
                            // above picked.
                            label_pac_bpmode0.setVisibility(View.VISIBLE);
                            label_pac_bpmode1.setVisibility(View.GONE);
                            label_pac_bpmode2.setVisibility(View.GONE);
                            label_pac_bpmode3.setVisibility(View.GONE);
                            label_pac_bpmode4.setVisibility(View.GONE);
                            label_pac_bpmode5.setVisibility(View.GONE);
                            label_pac_bpmode6.setVisibility(View.GONE);
                            // Logs only on heavier failure, more than three broadcast failures or
                            // at least twelve collector failures, while NA appears from lower
                            // counts.
                            if (Constant.BroadcastFailCount > 3 || Constant.CollectorFailCount >= 12) {
                                Log.d(Tag, "--NA--Broadcast ok, Collector fail count-->  " + Constant.CollectorFailCount);

                            }
                        } else {
                            // Restores the normal color for readings.
                            pv_power.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                            out_power.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                            battery_power.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                            // Values are in watts and shown in kW: 1500 W becomes 1.5 before
                            // FormatDouble2 formats it.
                            pv_power.setText(StringUtil.FormatDouble2(dPvPower / 1000) + "kW");
                            //负载功率
                            if (Constant.REL_battery1Mode_int == 2) //放电状态,发电功率+电池功率
                            {
                                // With PV at 1500 W and the second input at 500 W, this shows (500
                                // + 1500) / 1000 = 2.0 before formatting.
                                out_power.setText(StringUtil.FormatDouble2((doutPower + dPvPower) / 1000) + "kW");
                            } else if (Constant.REL_battery1Mode_int == 3) //充电状态 发电功率-电池功率
                            {
                                // With the same numbers this shows (1500 − 500) / 1000 = 1.0; it
                                // goes negative if the second input exceeds PV.
                                out_power.setText(StringUtil.FormatDouble2((dPvPower - doutPower) / 1000) + "kW");
                            } else {
                                out_power.setText(StringUtil.FormatDouble2(dPvPower / 1000) + "kW");
                            }

                            // Battery power is voltage times current in watts, divided by 1000 for
                            // kW.
                            battery_power.setText(StringUtil.FormatDouble2(dBatteryPower / 1000) + "kW");

                            if (Constant.REL_strworkMode.equals("")) {
                                txtBpWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： NA");
                            } else {
                                txtBpWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： " + Constant.REL_strworkMode);
                            }
                        }

                    }

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Refresh loop: each run snapshots the shared readings, sends them to handler, then schedules
     * itself again.
     */
    Runnable refreshRunnable = new Runnable() {
        // Only logged; this code never changes it.
        int count = 0;

        @Override
        public void run() {
            // Created lazily on the first run, then refilled in place on every run.
            if (tinventerData == null) {
                tinventerData = new TinventerDataSource();
            }
            // Copies each reading from the shared Constant fields so handler gets them in one
            // object.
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
            // The fourth battery current alone passes through StringUtil.FormatDouble before being
            // stored.
            tinventerData.setibattery4(StringUtil.FormatDouble(Constant.REL_ibattery4));
            // what 0 selects the only case handler acts on, with the data object as msg.obj.
            handler.obtainMessage(0, tinventerData).sendToTarget();
            String strTime;
            SimpleDateFormat dateFormat;
            Date nowtime;
            dateFormat = new SimpleDateFormat("hh:mm:ss");
            nowtime = new Date();
            strTime = dateFormat.format(nowtime);
            Log.d("HOME", "-------time:" + strTime + " count:" + count);
            // Re-posts through handler, so after the first run on refreshThread all runs execute
            // on handler's thread every 2000 ms until onDestroy removes the callback.
            handler.postDelayed(this, 2000);
        }
    };

}
