/*
 * Shows a live inverter power-flow screen that refreshes itself on a timer. refreshRunnable copies
 * readings from Constant into a reused TinventerDataSource about every 2 s and sends it to
 * handler1. handler1 routes it by inverter type, taken from whether Constant.Inverter_sn contains
 * ESU/EMU, BPU or BPS, to initDatasEsuEmu, initDatasBpu or initDatasBps. Each of these sorts the
 * readings into a numbered work mode stored in Constant.InverterWorkMode, swaps the Fresco GIF on
 * gifWorkMode when that mode changes, and writes absolute power figures in kW into the views of
 * the matching layout. A normal pass saves its texts in Constant *_lasttime fields, which a later
 * pass with many collector failures shows again; the loop starts in onViewCreated and is cancelled
 * in onDestroy.
 */
package com.selsalio.EzManage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selsalio.common.Constant;
import com.selsalio.common.StringUtil;
import com.selsalio.common.TinventerDataSource;

import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment {
    /**
     * Bundle keys written by newInstance(String, String) and read back in onCreate; the
     * no-argument factory sets no Bundle, so both keys are then absent.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "HomeFragment";

    private GenericDraweeHierarchy hierarchy;
    /**
     * The one view that shows the work-mode GIF. initDatas and each initDatas* method attach a
     * different controller to it; it must be bound in onViewCreated before any of them runs.
     */
    private SimpleDraweeView gifWorkMode;
    /**
     * One controller per ESU/EMU work mode 0 to 14. Each is built the first time its mode is shown
     * and rebuilt whenever another controller has been current since, so these fields act as a
     * per-mode slot, not a long-lived cache.
     */
    private AbstractDraweeController draweeController0EsuEmu;//待机静态
    private AbstractDraweeController draweeController1EsuEmu;
    private AbstractDraweeController draweeController2EsuEmu;
    private AbstractDraweeController draweeController3EsuEmu;
    private AbstractDraweeController draweeController4EsuEmu;
    private AbstractDraweeController draweeController5EsuEmu;
    private AbstractDraweeController draweeController6EsuEmu;

    private AbstractDraweeController draweeController7EsuEmu;
    private AbstractDraweeController draweeController8EsuEmu;
    private AbstractDraweeController draweeController9EsuEmu;

    private AbstractDraweeController draweeController10EsuEmu;
    private AbstractDraweeController draweeController11EsuEmu;
    private AbstractDraweeController draweeController12EsuEmu;

    private AbstractDraweeController draweeController13EsuEmu;
    private AbstractDraweeController draweeController14EsuEmu;
    /**
     * Filled by both initDatasEsuEmu (mode 25, default ESU/EMU asset) and initDatasBps (mode 25, a
     * BPS asset), so it holds whichever of the two was built last.
     */
    private AbstractDraweeController draweeController25Bps;

    /**
     * BPU controllers exist only for modes 0 to 6 and 12, the exact set initDatasBpu can produce.
     */
    private AbstractDraweeController draweeController0Bpu;//待机静态
    private AbstractDraweeController draweeController1Bpu;
    private AbstractDraweeController draweeController2Bpu;
    private AbstractDraweeController draweeController3Bpu;
    private AbstractDraweeController draweeController4Bpu;
    private AbstractDraweeController draweeController5Bpu;
    private AbstractDraweeController draweeController6Bpu;
    private AbstractDraweeController draweeController12Bpu;

    /**
     * BPS controllers cover mode 0 and modes 10 to 28, matching initDatasBps; the mode-25 slot is
     * the shared field declared above.
     */
    private AbstractDraweeController draweeController0Bps;//待机静态
    private AbstractDraweeController draweeController10Bps;
    private AbstractDraweeController draweeController11Bps;
    private AbstractDraweeController draweeController12Bps;
    private AbstractDraweeController draweeController13Bps;
    private AbstractDraweeController draweeController14Bps;
    private AbstractDraweeController draweeController15Bps;
    private AbstractDraweeController draweeController16Bps;
    private AbstractDraweeController draweeController17Bps;
    private AbstractDraweeController draweeController18Bps;
    private AbstractDraweeController draweeController19Bps;
    private AbstractDraweeController draweeController20Bps;
    private AbstractDraweeController draweeController21Bps;
    private AbstractDraweeController draweeController22Bps;
    private AbstractDraweeController draweeController23Bps;
    private AbstractDraweeController draweeController24Bps;
    private AbstractDraweeController draweeController26Bps;
    private AbstractDraweeController draweeController27Bps;
    private AbstractDraweeController draweeController28Bps;

    /**
     * Compared by reference with the mode's own field. When the mode has not changed, that field
     * is this object and the view is left alone, so the running GIF is not restarted on every 2 s
     * pass.
     */
    private AbstractDraweeController currentdraweeController;//缓存当前的draweeController


    /**
     * Copied from the fragment arguments in onCreate when a Bundle is present; otherwise they stay
     * null.
     */
    private String mParam1;
    private String mParam2;
    /**
     * One looping AnimationDrawable per label_pac_mode view, each assembled and started by
     * initAnimation.
     */
    private AnimationDrawable animationDrawable_mode0;
    private AnimationDrawable animationDrawable_mode1;
    private AnimationDrawable animationDrawable_mode2;
    private AnimationDrawable animationDrawable_mode3;
    private AnimationDrawable animationDrawable_mode4;
    private AnimationDrawable animationDrawable_mode5;
    private AnimationDrawable animationDrawable_mode6;
    private AnimationDrawable animationDrawable_mode7;
    private AnimationDrawable animationDrawable_mode8;
    private AnimationDrawable animationDrawable_mode9;
    private AnimationDrawable animationDrawable_mode10;
    private AnimationDrawable animationDrawable_mode11;
    private AnimationDrawable animationDrawable_mode12;
    private AnimationDrawable animationDrawable_mode13;
    private AnimationDrawable animationDrawable_mode14;
    /**
     * The views are bound in initViews and grouped by layout: ESU/EMU has five values, BPU three,
     * BPS four. Only the group whose LinearLayout showLayoutParam makes visible is written on a
     * given pass.
     */
    private TextView txtGridPowerEsuEmu;
    private TextView txtPvPowerEsuEmu;
    private TextView txtBatteryPowerEsuEmu;
    private TextView txtLoadOnGridEsuEmu;
    private TextView txtLoadBackupEsuEmu;
    private TextView txtPvPowerBpu;
    private TextView txtOutPowerBpu;
    private TextView txtBatteryPowerBpu;
    private TextView txtGridPowerBps;
    private TextView txtBatteryPowerBps;
    private TextView txtLoadOnGridBps;
    private TextView txtLoadBackupBps;
    /**
     * label_pac_mode0 is bound to R.id.home_imageView, while the other fourteen use ids that match
     * their names. The mode-switching code expects at most one of them to be VISIBLE at a time.
     */
    private ImageView label_pac_mode0;
    private ImageView label_pac_mode1;
    private ImageView label_pac_mode2;
    private ImageView label_pac_mode3;
    private ImageView label_pac_mode4;
    private ImageView label_pac_mode5;
    private ImageView label_pac_mode6;
    private ImageView label_pac_mode7;
    private ImageView label_pac_mode8;
    private ImageView label_pac_mode9;
    private ImageView label_pac_mode10;
    private ImageView label_pac_mode11;
    private ImageView label_pac_mode12;
    private ImageView label_pac_mode13;
    private ImageView label_pac_mode14;
    /**
     * Shared by all three layouts. Its current text also feeds back into initDatasEsuEmu, where an
     * unmatched reading becomes mode 25 or 0 depending on whether this text contains "NA".
     */
    private TextView txtWorkMode;

    /**
     * Set from the "str" argument in onCreateView; it stays "" when the fragment has no arguments.
     */
    private String Workstatus = "";
    /**
     * Guards handler1.post(refreshRunnable) so that recreating the view does not start a second
     * self-rescheduling loop.
     */
    private boolean refreshStarted = false;
    /**
     * A single instance, created lazily by refreshRunnable and refilled on every pass. The same
     * object is sent as msg.obj each time, so handler1 always reads the values copied just before
     * its message was queued.
     */
    private TinventerDataSource tinventerData = null;
    private String Tag = "HomeFragment";

    /**
     * Handles only message 0 and does all ESU/EMU work in one place: it classifies the mode, shows
     * the matching label_pac_mode image, applies the power corrections and fills the ESU/EMU text
     * views. Like handler1, it is tied to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimpleDateFormat timeformat1 = new SimpleDateFormat("hh:mm:ss");
            String date = timeformat1.format(new Date());

            // Any what other than 0 reaches the empty default case, so nothing on screen changes.
            switch (msg.what) {
                case 0:
                    // Modes come from three readings checked in order: PV power (>0 or ==0),
                    // battery mode (3, 2 or 0) and grid flag (1, 2 or 0). For example, PV 1200
                    // with battery mode 2 and grid flag 0 matches the branch that sets mode 6.
                    // Each branch writes only when the stored mode differs.
                    if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 3 && Constant.REL_gridInOutFlag_int == 1) {
                        if (Constant.InverterWorkMode != 1) {
                            Constant.InverterWorkMode = 1;
                        }
                    } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 3 && Constant.REL_gridInOutFlag_int == 2) {
                        if (Constant.InverterWorkMode != 2) {
                            Constant.InverterWorkMode = 2;
                        }
                    } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 3 && Constant.REL_gridInOutFlag_int == 0) {
                        if (Constant.InverterWorkMode != 3) {
                            Constant.InverterWorkMode = 3;
                        }
                    } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 2 && Constant.REL_gridInOutFlag_int == 1) {
                        if (Constant.InverterWorkMode != 4) {
                            Constant.InverterWorkMode = 4;
                        }
                    } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 2 && Constant.REL_gridInOutFlag_int == 2) {
                        if (Constant.InverterWorkMode != 5) {
                            Constant.InverterWorkMode = 5;
                        }
                    } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 2 && Constant.REL_gridInOutFlag_int == 0) {
                        if (Constant.InverterWorkMode != 6) {
                            Constant.InverterWorkMode = 6;
                        }
                    } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 0 && Constant.REL_gridInOutFlag_int == 1) {
                        if (Constant.InverterWorkMode != 7) {
                            Constant.InverterWorkMode = 7;
                        }
                    } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 0 && Constant.REL_gridInOutFlag_int == 2) {
                        if (Constant.InverterWorkMode != 8) {
                            Constant.InverterWorkMode = 8;
                        }
                    } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 0 && Constant.REL_gridInOutFlag_int == 0) {
                        if (Constant.InverterWorkMode != 9) {
                            Constant.InverterWorkMode = 9;
                        }
                    } else if (Constant.REL_PVPower_int == 0 && Constant.REL_battery1Mode_int == 2 && Constant.REL_gridInOutFlag_int == 1) {
                        if (Constant.InverterWorkMode != 10) {
                            Constant.InverterWorkMode = 10;
                        }
                    } else if (Constant.REL_PVPower_int == 0 && Constant.REL_battery1Mode_int == 2 && Constant.REL_gridInOutFlag_int == 2) {
                        if (Constant.InverterWorkMode != 11) {
                            Constant.InverterWorkMode = 11;
                        }
                    } else if (Constant.REL_PVPower_int == 0 && Constant.REL_battery1Mode_int == 2 && Constant.REL_gridInOutFlag_int == 0) {
                        if (Constant.InverterWorkMode != 12) {
                            Constant.InverterWorkMode = 12;
                        }
                    } else if (Constant.REL_PVPower_int == 0 && Constant.REL_battery1Mode_int == 3 && Constant.REL_gridInOutFlag_int == 2) {
                        if (Constant.InverterWorkMode != 13) {
                            Constant.InverterWorkMode = 13;
                        }
                    } else if (Constant.REL_PVPower_int == 0 && Constant.REL_battery1Mode_int == 0 && Constant.REL_gridInOutFlag_int == 2) {
                        if (Constant.InverterWorkMode != 14) {
                            Constant.InverterWorkMode = 14;
                        }
                    } else {
                        if (Constant.InverterWorkMode != 0) {
                            Constant.InverterWorkMode = 0;
                        }
                    }

                    // Shows only the image for modes 1 to 14. Mode 0 has no case here, so it
                    // leaves the visibility from the previous message in place until the NA branch
                    // below makes image 0 visible.
                    switch (Constant.InverterWorkMode) {
                        case 1:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.VISIBLE);
                            label_pac_mode2.setVisibility(View.GONE);
                            label_pac_mode3.setVisibility(View.GONE);
                            label_pac_mode4.setVisibility(View.GONE);
                            label_pac_mode5.setVisibility(View.GONE);
                            label_pac_mode6.setVisibility(View.GONE);
                            label_pac_mode7.setVisibility(View.GONE);
                            label_pac_mode8.setVisibility(View.GONE);
                            label_pac_mode9.setVisibility(View.GONE);
                            label_pac_mode10.setVisibility(View.GONE);
                            label_pac_mode11.setVisibility(View.GONE);
                            label_pac_mode12.setVisibility(View.GONE);
                            label_pac_mode13.setVisibility(View.GONE);
                            label_pac_mode14.setVisibility(View.GONE);
                            break;
                        case 2:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.GONE);
                            label_pac_mode2.setVisibility(View.VISIBLE);
                            label_pac_mode3.setVisibility(View.GONE);
                            label_pac_mode4.setVisibility(View.GONE);
                            label_pac_mode5.setVisibility(View.GONE);
                            label_pac_mode6.setVisibility(View.GONE);
                            label_pac_mode7.setVisibility(View.GONE);
                            label_pac_mode8.setVisibility(View.GONE);
                            label_pac_mode9.setVisibility(View.GONE);
                            label_pac_mode10.setVisibility(View.GONE);
                            label_pac_mode11.setVisibility(View.GONE);
                            label_pac_mode12.setVisibility(View.GONE);
                            label_pac_mode13.setVisibility(View.GONE);
                            label_pac_mode14.setVisibility(View.GONE);
                            break;
                        case 3:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.GONE);
                            label_pac_mode2.setVisibility(View.GONE);
                            label_pac_mode3.setVisibility(View.VISIBLE);
                            label_pac_mode4.setVisibility(View.GONE);
                            label_pac_mode5.setVisibility(View.GONE);
                            label_pac_mode6.setVisibility(View.GONE);
                            label_pac_mode7.setVisibility(View.GONE);
                            label_pac_mode8.setVisibility(View.GONE);
                            label_pac_mode9.setVisibility(View.GONE);
                            label_pac_mode10.setVisibility(View.GONE);
                            label_pac_mode11.setVisibility(View.GONE);
                            label_pac_mode12.setVisibility(View.GONE);
                            label_pac_mode13.setVisibility(View.GONE);
                            label_pac_mode14.setVisibility(View.GONE);
                            break;
                        case 4:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.GONE);
                            label_pac_mode2.setVisibility(View.GONE);
                            label_pac_mode3.setVisibility(View.GONE);
                            label_pac_mode4.setVisibility(View.VISIBLE);
                            label_pac_mode5.setVisibility(View.GONE);
                            label_pac_mode6.setVisibility(View.GONE);
                            label_pac_mode7.setVisibility(View.GONE);
                            label_pac_mode8.setVisibility(View.GONE);
                            label_pac_mode9.setVisibility(View.GONE);
                            label_pac_mode10.setVisibility(View.GONE);
                            label_pac_mode11.setVisibility(View.GONE);
                            label_pac_mode12.setVisibility(View.GONE);
                            label_pac_mode13.setVisibility(View.GONE);
                            label_pac_mode14.setVisibility(View.GONE);
                            break;
                        case 5:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.GONE);
                            label_pac_mode2.setVisibility(View.GONE);
                            label_pac_mode3.setVisibility(View.GONE);
                            label_pac_mode4.setVisibility(View.GONE);
                            label_pac_mode5.setVisibility(View.VISIBLE);
                            label_pac_mode6.setVisibility(View.GONE);
                            label_pac_mode7.setVisibility(View.GONE);
                            label_pac_mode8.setVisibility(View.GONE);
                            label_pac_mode9.setVisibility(View.GONE);
                            label_pac_mode10.setVisibility(View.GONE);
                            label_pac_mode11.setVisibility(View.GONE);
                            label_pac_mode12.setVisibility(View.GONE);
                            label_pac_mode13.setVisibility(View.GONE);
                            label_pac_mode14.setVisibility(View.GONE);
                            break;
                        case 6:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.GONE);
                            label_pac_mode2.setVisibility(View.GONE);
                            label_pac_mode3.setVisibility(View.GONE);
                            label_pac_mode4.setVisibility(View.GONE);
                            label_pac_mode5.setVisibility(View.GONE);
                            label_pac_mode6.setVisibility(View.VISIBLE);
                            label_pac_mode7.setVisibility(View.GONE);
                            label_pac_mode8.setVisibility(View.GONE);
                            label_pac_mode9.setVisibility(View.GONE);
                            label_pac_mode10.setVisibility(View.GONE);
                            label_pac_mode11.setVisibility(View.GONE);
                            label_pac_mode12.setVisibility(View.GONE);
                            label_pac_mode13.setVisibility(View.GONE);
                            label_pac_mode14.setVisibility(View.GONE);
                            break;
                        case 7:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.GONE);
                            label_pac_mode2.setVisibility(View.GONE);
                            label_pac_mode3.setVisibility(View.GONE);
                            label_pac_mode4.setVisibility(View.GONE);
                            label_pac_mode5.setVisibility(View.GONE);
                            label_pac_mode6.setVisibility(View.GONE);
                            label_pac_mode7.setVisibility(View.VISIBLE);
                            label_pac_mode8.setVisibility(View.GONE);
                            label_pac_mode9.setVisibility(View.GONE);
                            label_pac_mode10.setVisibility(View.GONE);
                            label_pac_mode11.setVisibility(View.GONE);
                            label_pac_mode12.setVisibility(View.GONE);
                            label_pac_mode13.setVisibility(View.GONE);
                            label_pac_mode14.setVisibility(View.GONE);
                            break;
                        case 8:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.GONE);
                            label_pac_mode2.setVisibility(View.GONE);
                            label_pac_mode3.setVisibility(View.GONE);
                            label_pac_mode4.setVisibility(View.GONE);
                            label_pac_mode5.setVisibility(View.GONE);
                            label_pac_mode6.setVisibility(View.GONE);
                            label_pac_mode7.setVisibility(View.GONE);
                            label_pac_mode8.setVisibility(View.VISIBLE);
                            label_pac_mode9.setVisibility(View.GONE);
                            label_pac_mode10.setVisibility(View.GONE);
                            label_pac_mode11.setVisibility(View.GONE);
                            label_pac_mode12.setVisibility(View.GONE);
                            label_pac_mode13.setVisibility(View.GONE);
                            label_pac_mode14.setVisibility(View.GONE);
                            break;
                        case 9:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.GONE);
                            label_pac_mode2.setVisibility(View.GONE);
                            label_pac_mode3.setVisibility(View.GONE);
                            label_pac_mode4.setVisibility(View.GONE);
                            label_pac_mode5.setVisibility(View.GONE);
                            label_pac_mode6.setVisibility(View.GONE);
                            label_pac_mode7.setVisibility(View.GONE);
                            label_pac_mode8.setVisibility(View.GONE);
                            label_pac_mode9.setVisibility(View.VISIBLE);
                            label_pac_mode10.setVisibility(View.GONE);
                            label_pac_mode11.setVisibility(View.GONE);
                            label_pac_mode12.setVisibility(View.GONE);
                            label_pac_mode13.setVisibility(View.GONE);
                            label_pac_mode14.setVisibility(View.GONE);
                            break;
                        case 10:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.GONE);
                            label_pac_mode2.setVisibility(View.GONE);
                            label_pac_mode3.setVisibility(View.GONE);
                            label_pac_mode4.setVisibility(View.GONE);
                            label_pac_mode5.setVisibility(View.GONE);
                            label_pac_mode6.setVisibility(View.GONE);
                            label_pac_mode7.setVisibility(View.GONE);
                            label_pac_mode8.setVisibility(View.GONE);
                            label_pac_mode9.setVisibility(View.GONE);
                            label_pac_mode10.setVisibility(View.VISIBLE);
                            label_pac_mode11.setVisibility(View.GONE);
                            label_pac_mode12.setVisibility(View.GONE);
                            label_pac_mode13.setVisibility(View.GONE);
                            label_pac_mode14.setVisibility(View.GONE);
                            break;
                        case 11:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.GONE);
                            label_pac_mode2.setVisibility(View.GONE);
                            label_pac_mode3.setVisibility(View.GONE);
                            label_pac_mode4.setVisibility(View.GONE);
                            label_pac_mode5.setVisibility(View.GONE);
                            label_pac_mode6.setVisibility(View.GONE);
                            label_pac_mode7.setVisibility(View.GONE);
                            label_pac_mode8.setVisibility(View.GONE);
                            label_pac_mode9.setVisibility(View.GONE);
                            label_pac_mode10.setVisibility(View.GONE);
                            label_pac_mode11.setVisibility(View.VISIBLE);
                            label_pac_mode12.setVisibility(View.GONE);
                            label_pac_mode13.setVisibility(View.GONE);
                            label_pac_mode14.setVisibility(View.GONE);
                            break;
                        case 12:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.GONE);
                            label_pac_mode2.setVisibility(View.GONE);
                            label_pac_mode3.setVisibility(View.GONE);
                            label_pac_mode4.setVisibility(View.GONE);
                            label_pac_mode5.setVisibility(View.GONE);
                            label_pac_mode6.setVisibility(View.GONE);
                            label_pac_mode7.setVisibility(View.GONE);
                            label_pac_mode8.setVisibility(View.GONE);
                            label_pac_mode9.setVisibility(View.GONE);
                            label_pac_mode10.setVisibility(View.GONE);
                            label_pac_mode11.setVisibility(View.GONE);
                            label_pac_mode12.setVisibility(View.VISIBLE);
                            label_pac_mode13.setVisibility(View.GONE);
                            label_pac_mode14.setVisibility(View.GONE);
                            break;
                        case 13:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.GONE);
                            label_pac_mode2.setVisibility(View.GONE);
                            label_pac_mode3.setVisibility(View.GONE);
                            label_pac_mode4.setVisibility(View.GONE);
                            label_pac_mode5.setVisibility(View.GONE);
                            label_pac_mode6.setVisibility(View.GONE);
                            label_pac_mode7.setVisibility(View.GONE);
                            label_pac_mode8.setVisibility(View.GONE);
                            label_pac_mode9.setVisibility(View.GONE);
                            label_pac_mode10.setVisibility(View.GONE);
                            label_pac_mode11.setVisibility(View.GONE);
                            label_pac_mode12.setVisibility(View.GONE);
                            label_pac_mode13.setVisibility(View.VISIBLE);
                            label_pac_mode14.setVisibility(View.GONE);
                            break;
                        case 14:
                            label_pac_mode0.setVisibility(View.GONE);
                            label_pac_mode1.setVisibility(View.GONE);
                            label_pac_mode2.setVisibility(View.GONE);
                            label_pac_mode3.setVisibility(View.GONE);
                            label_pac_mode4.setVisibility(View.GONE);
                            label_pac_mode5.setVisibility(View.GONE);
                            label_pac_mode6.setVisibility(View.GONE);
                            label_pac_mode7.setVisibility(View.GONE);
                            label_pac_mode8.setVisibility(View.GONE);
                            label_pac_mode9.setVisibility(View.GONE);
                            label_pac_mode10.setVisibility(View.GONE);
                            label_pac_mode11.setVisibility(View.GONE);
                            label_pac_mode12.setVisibility(View.GONE);
                            label_pac_mode13.setVisibility(View.GONE);
                            label_pac_mode14.setVisibility(View.VISIBLE);
                            break;

                    }

                    // This local hides the field of the same name and is the object that was
                    // passed in msg.obj. If msg.obj is null, the whole value section below is
                    // skipped.
                    TinventerDataSource tinventerData = (TinventerDataSource) msg.obj;

                    NumberFormat cnf = NumberFormat.getCurrencyInstance();
                    cnf.setMaximumFractionDigits(1);//设置位数
                    cnf.setMinimumFractionDigits(1);//设置位数

                    if (tinventerData != null) {
                        {
                            Double vpv1 = (Double) tinventerData.getvpv1();
                            Double vpv2 = (Double) tinventerData.getvpv2();
                            Double ipv1 = (Double) tinventerData.getipv1();
                            Double ipv2 = (Double) tinventerData.getipv2();

                            // Total PV power is the sum of both strings, voltage times current for
                            // each. For example, 350 V × 4 A + 300 V × 2 A = 2000 W.
                            Double dPvPower = vpv1 * ipv1 + vpv2 * ipv2;

                            Double vbattery1 = (Double) tinventerData.getvbattery1();
                            Double ibattery1 = (Double) tinventerData.getibattery1();

                            Double dBatteryPower = vbattery1 * ibattery1;

                            double dGridPower = (Double) tinventerData.getPac();
                            Double dLoadPower = (Double) tinventerData.getpload();

                            // Each case raises the PV or battery figure when the raw value is too
                            // small to cover what the other flows and the backup load draw. PV is
                            // scaled by 1/0.97 and battery by 1/0.93 (or ×0.93 when charging). The
                            // raw value is kept whenever it already covers the demand.
                            switch (Constant.InverterWorkMode) {
                                case 1://光伏大，电池处于充电状态，并网发电
                                    // For example, PV 3000, battery 1000, grid 2000, load 500 and
                                    // backup 300 give a demand of 3800. Because 3000 < 3800, PV
                                    // becomes 3800 / 0.97 ≈ 3917.5.
                                    if (dPvPower < dBatteryPower + dGridPower + dLoadPower + Constant.REL_pback_up) {
                                        dPvPower = (dBatteryPower + dGridPower + dLoadPower + Constant.REL_pback_up) / 0.97;
                                    }
                                    break;
                                case 2://光伏大，电池处于充电状态，并网用电
                                    // Grid power is imported here, so it offsets demand. For
                                    // example, PV 1000, grid 500, battery 2000, load 400 and
                                    // backup 0: since 1500 < 2400, PV becomes (2400 - 500) / 0.97
                                    // ≈ 1958.8.
                                    if (dPvPower + dGridPower < dBatteryPower + dLoadPower + Constant.REL_pback_up) {
                                        dPvPower = (dBatteryPower + dLoadPower + Constant.REL_pback_up - dGridPower) / 0.97;
                                    }
                                    break;
                                case 3://光伏大，电池处于充电状态，离网
                                    if (dPvPower < dBatteryPower + dGridPower + dLoadPower + Constant.REL_pback_up) {
                                        dPvPower = (dBatteryPower + dGridPower + dLoadPower + Constant.REL_pback_up) / 0.97;
                                    }
                                    break;
                                case 4://光伏小，电池处于放电状态，并网发电
                                    // The discharging battery already supplies part of the demand,
                                    // so it is subtracted after scaling. For example, PV 500,
                                    // battery 800, load 1500, grid 200 and backup 0: since 1300 <
                                    // 1700, PV becomes 1700 / 0.97 - 800 ≈ 952.6.
                                    if (dPvPower + dBatteryPower < dLoadPower + dGridPower + Constant.REL_pback_up) {
                                        dPvPower = (dLoadPower + dGridPower + Constant.REL_pback_up) / 0.97 - dBatteryPower;
                                    }
                                    break;
                                case 5://光伏小，电池处于放电状态，并网用电
                                    if (dPvPower + dBatteryPower + dGridPower < dLoadPower + Constant.REL_pback_up) {
                                        dPvPower = (dLoadPower + Constant.REL_pback_up - dGridPower) / 0.97 - dBatteryPower;
                                    }
                                    break;
                                case 6://光伏小，电池处于放电状态，离网
                                    if (dPvPower + dBatteryPower + dGridPower < dLoadPower + Constant.REL_pback_up) {
                                        dPvPower = (dLoadPower + Constant.REL_pback_up - dGridPower) / 0.97 - dBatteryPower;
                                    }
                                    break;
                                case 7://无电池，并网发电
                                    if (dPvPower < dLoadPower + dGridPower + Constant.REL_pback_up) {
                                        dPvPower = (dLoadPower + dGridPower + Constant.REL_pback_up) / 0.97;
                                    }
                                    break;
                                case 8://无电池，并网用电
                                    if (dPvPower + dGridPower < dLoadPower + Constant.REL_pback_up) {
                                        dPvPower = (dLoadPower + Constant.REL_pback_up - dGridPower) / 0.97;
                                    }
                                    break;
                                case 9://无电池，离网
                                    if (dPvPower < dLoadPower + Constant.REL_pback_up) {
                                        dPvPower = (dLoadPower + Constant.REL_pback_up) / 0.97;
                                    }
                                    break;
                                case 10://无光伏，电池处于放电状态，并网发电
                                    // With no PV, the battery is scaled instead, by 1/0.93. For
                                    // example, battery 900 against a load of 1000 with grid and
                                    // backup at 0 becomes 1000 / 0.93 ≈ 1075.3.
                                    if (dBatteryPower < dLoadPower + dGridPower + Constant.REL_pback_up) {
                                        dBatteryPower = (dLoadPower + dGridPower + Constant.REL_pback_up) / 0.93;
                                    }
                                    break;
                                case 11://无光伏，电池处于放电状态，并网用电
                                    if (dBatteryPower + dGridPower < dLoadPower + Constant.REL_pback_up) {
                                        dBatteryPower = (dLoadPower + Constant.REL_pback_up - dGridPower) / 0.93;
                                        // Clamped because the formula subtracts grid import and
                                        // could go below zero.
                                        if (dBatteryPower < 0) {
                                            dBatteryPower = 0.0;
                                        }
                                    }
                                    break;
                                case 12://无光伏，电池处于放电状态，离网
                                    if (dBatteryPower < dLoadPower + Constant.REL_pback_up) {
                                        dBatteryPower = (dLoadPower + Constant.REL_pback_up) / 0.93;
                                    }
                                    break;
                                case 13://无光伏，电池处于充电状态，并网用电
                                    // While charging from the grid, the battery can take at most
                                    // what the grid leaves after the loads, scaled by 0.93. For
                                    // example, grid 3000, load 1000 and backup 500 leave 1500, so
                                    // a battery reading of 2000 becomes 1395. If the grid gives
                                    // only 800, the result is negative and is clamped to 0.
                                    if (dBatteryPower > dGridPower - dLoadPower - Constant.REL_pback_up) {
                                        dBatteryPower = (dGridPower - dLoadPower - Constant.REL_pback_up) * 0.93;
                                        if (dBatteryPower < 0) {
                                            dBatteryPower = 0.0;
                                        }
                                    }
                                    break;
                                // Modes 0 and 14 keep the raw readings.
                                default:

                                    break;
                            }

                            // Shows NA before the first real data or after 6 or more collector
                            // failures, and makes only the standby image visible. The work-mode
                            // label still shows REL_strworkMode if one is set.
                            if (Constant.fristFlag || Constant.CollectorFailCount >= 6) {
                                txtPvPowerEsuEmu.setText("NA");
                                txtGridPowerEsuEmu.setText("NA");
                                txtBatteryPowerEsuEmu.setText("NA");
                                txtLoadOnGridEsuEmu.setText("NA");
                                txtLoadBackupEsuEmu.setText("NA");
                                if (Constant.REL_strworkMode.equals("")) {
                                    txtWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： NA");
                                } else {
                                    txtWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： " + Constant.REL_strworkMode);
                                }
                                txtPvPowerEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                txtGridPowerEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                txtBatteryPowerEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                txtLoadOnGridEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                txtLoadBackupEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                label_pac_mode0.setVisibility(View.VISIBLE);
                                label_pac_mode1.setVisibility(View.GONE);
                                label_pac_mode2.setVisibility(View.GONE);
                                label_pac_mode3.setVisibility(View.GONE);
                                label_pac_mode4.setVisibility(View.GONE);
                                label_pac_mode5.setVisibility(View.GONE);
                                label_pac_mode6.setVisibility(View.GONE);
                                label_pac_mode7.setVisibility(View.GONE);
                                label_pac_mode8.setVisibility(View.GONE);
                                label_pac_mode9.setVisibility(View.GONE);
                                label_pac_mode10.setVisibility(View.GONE);
                                label_pac_mode11.setVisibility(View.GONE);
                                label_pac_mode12.setVisibility(View.GONE);
                                label_pac_mode13.setVisibility(View.GONE);
                                label_pac_mode14.setVisibility(View.GONE);
                                // Only logs, and at a stricter threshold (12 failures, or more
                                // than 3 broadcast failures) than the one that triggers NA.
                                if (Constant.BroadcastFailCount > 3 || Constant.CollectorFailCount >= 12) {
                                    Log.d(Tag, "--NA--Broadcast ok, Collector fail count-->  " + Constant.CollectorFailCount);
                                }
                            } else {

                                {
                                    txtPvPowerEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                    txtGridPowerEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                    txtBatteryPowerEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                    txtLoadOnGridEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                    txtLoadBackupEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                    // Both branches write the same two values, so the shown result
                                    // does not depend on VersionFlag.
                                    if (Constant.VersionFlag == 1) {
                                        txtLoadOnGridEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(dLoadPower) / 1000) + "kW");
                                        txtLoadBackupEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(Constant.REL_pback_up) / 1000) + "kW");
                                    } else {
                                        txtLoadBackupEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(Constant.REL_pback_up) / 1000) + "kW");
                                        txtLoadOnGridEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(dLoadPower) / 1000) + "kW");
                                    }
                                    // Each figure is turned into an absolute value by
                                    // toPositiveNum and divided by 1000 to give kW, so import and
                                    // export show as the same positive number. Values whose
                                    // magnitude is under 1 W show as 0.
                                    txtPvPowerEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(dPvPower) / 1000) + "kW");
                                    txtGridPowerEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(dGridPower) / 1000) + "kW");
                                    txtBatteryPowerEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(dBatteryPower) / 1000) + "kW");
                                    // An empty work-mode string from the device is shown as NA
                                    // rather than as a blank label.
                                    if (Constant.REL_strworkMode.equals("")) {
                                        txtWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： NA");
                                    } else {
                                        txtWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： " + Constant.REL_strworkMode);
                                    }
                                }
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
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        // Stores both strings under ARG_PARAM1/ARG_PARAM2. onCreateView then also reads a "str"
        // key, which this factory does not set, so Workstatus becomes null when this factory is
        // used.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no arguments. onCreate and onCreateView then skip their Bundle reads, and Workstatus
     * keeps its "" default.
     */
    public static HomeFragment newInstance(){
        HomeFragment fragment = new HomeFragment();

        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Argument parsing is guarded because fragments made with the no-argument factory have a
        // null Bundle.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Log.d("HomeFragment", "onCreate: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("HomeFragment", "onCreateView: ");
        // Inflate the layout for this fragment
        Bundle bundle = getArguments();
        // Only inflates here; binding views and starting the loop wait for onViewCreated, when the
        // inflated hierarchy is available.
        if (bundle != null) {
            Workstatus = bundle.getString("str");
        }
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before initDatas, which calls setController on this view; initViews does not
        // bind it.
        gifWorkMode=(SimpleDraweeView)view.findViewById(R.id.gif_workmode);
        initViews(view);


        initDatas();
        // The refresh loop is started once per fragment instance. If the view is recreated,
        // initViews rebinds the fields while the existing loop keeps running through handler1.
        if (!refreshStarted) {
            refreshStarted = true;
            handler1.post(refreshRunnable);
        }

    }

    @Override
    public void onDestroy() {
        // Cancels the pending refreshRunnable and any queued messages, which ends the 2 s loop. A
        // message already being handled finishes first.
        super.onDestroy();
        handler1.removeCallbacksAndMessages(null);

    }

    /**
     * 显示对应的布局参数
     * @param isShowLayoutParamEsuEmu
     * @param isShowLayoutParamBpu
     * @param isShowLayoutParamBps
     */
    private void showLayoutParam(boolean isShowLayoutParamEsuEmu,boolean isShowLayoutParamBpu,boolean isShowLayoutParamBps){
        // Uses INVISIBLE rather than GONE, so hidden layouts still take their space and the screen
        // keeps the same geometry whichever inverter type is active. The layout fields must
        // already be bound by initViews.
        if(isShowLayoutParamEsuEmu){
            layoutParamEsuEmu.setVisibility(View.VISIBLE);
        }else{
            layoutParamEsuEmu.setVisibility(View.INVISIBLE);
        }
        if(isShowLayoutParamBpu){
            layoutParamBpu.setVisibility(View.VISIBLE);
        }else{
            layoutParamBpu.setVisibility(View.INVISIBLE);
        }
        if(isShowLayoutParamBps){
            layoutParamBps.setVisibility(View.VISIBLE);
        }else{
            layoutParamBps.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 清空对应的AbstractDraweeController
     * @param isClearDraweeControllerEsuEmu 是否清空ESU或EMU的所有AbstractDraweeController
     * @param isClearDraweeControllerBpu 是否清空BPU的所有AbstractDraweeController
     * @param isClearDraweeControllerBps 是否清空BPS的所有AbstractDraweeController
     */
    private void clearDraweeController(boolean isClearDraweeControllerEsuEmu,boolean isClearDraweeControllerBpu,boolean isClearDraweeControllerBps){
        // Nulling a slot forces the matching initDatas* method, or initDatas for the mode-0 slots,
        // to build a new controller the next time that mode is chosen.
        if(isClearDraweeControllerEsuEmu){
            draweeController0EsuEmu=null;
            draweeController1EsuEmu=null;
            draweeController2EsuEmu=null;
            draweeController3EsuEmu=null;
            draweeController4EsuEmu=null;
            draweeController5EsuEmu=null;
            draweeController6EsuEmu=null;
            draweeController7EsuEmu=null;
            draweeController8EsuEmu=null;
            draweeController9EsuEmu=null;
            draweeController10EsuEmu=null;
            draweeController11EsuEmu=null;
            draweeController12EsuEmu=null;
            draweeController13EsuEmu=null;
            draweeController14EsuEmu=null;
        }
        if(isClearDraweeControllerBpu){
            draweeController0Bpu=null;
            draweeController1Bpu=null;
            draweeController2Bpu=null;
            draweeController3Bpu=null;
            draweeController4Bpu=null;
            draweeController5Bpu=null;
            draweeController6Bpu=null;
            draweeController12Bpu=null;
        }
        if(isClearDraweeControllerBps){
            draweeController0Bps=null;
            draweeController10Bps=null;
            draweeController11Bps=null;
            draweeController12Bps=null;
            draweeController13Bps=null;
            draweeController14Bps=null;
            draweeController15Bps=null;
            draweeController16Bps=null;
        }
    }

    /**
     * 用以显示BPS布局参数内容
     * @param tinventerData
     * @param cnf
     */
    private void initDatasBps(TinventerDataSource tinventerData, NumberFormat cnf){
        // pload_positive is "0" when the raw load reading is a negative 16-bit value (above
        // 32768), or when the battery is charging (mode 3) and the load is under 100. In all other
        // cases it is "1".
        String pload_positive="1";
        if(Constant.REL_pload>32768)
        {
            pload_positive="0";
        }
        else
        {
            if(Constant.REL_battery1Mode_int==3 &&Constant.REL_pload<100)
            {
                pload_positive="0";
            }
        }

        // Diagnostic logs only; the offsets here do not affect the values shown.
        Log.d("HomeFragment", "initDatasBps: "+Constant.REL_Meter_Status+"--"+Constant.REL_battery1Mode_int+"--"+Constant.REL_pmeter+"--"+Constant.REL_pload+"--"+Constant.BackupStateFlag);
        Log.d("HomeFragment", "initDatasBps: "+(Constant.REL_pload-65532)+")--("+(Constant.REL_pload-65532)+")--("+(Constant.REL_pmeter-65532));
        // A meter status of 1 selects modes 10 to 21; any other status selects modes 22 to 28. A
        // raw pmeter of exactly 32768 satisfies neither < nor >, so it only fits branches that do
        // not test pmeter.
        if(Constant.REL_Meter_Status==1)
        {
            // For example, meter status 1, battery discharging (2), pmeter 1200, pload 3000 and
            // BackupStateFlag 1 give mode 10. The same readings with a pload above 32768 give mode
            // 11.
            if (Constant.REL_battery1Mode_int == 2&&Constant.REL_pmeter<32768&&pload_positive.equals("1")&&(Constant.BackupStateFlag>0||Constant.SelectRelayControl==3)) {
                if (Constant.InverterWorkMode != 10) {
                    Constant.InverterWorkMode = 10;
                }
            }
            else if (Constant.REL_battery1Mode_int == 2&&Constant.REL_pmeter<32768&&pload_positive.equals("0")&&(Constant.BackupStateFlag>0||Constant.SelectRelayControl==3)) {
                if (Constant.InverterWorkMode != 11) {
                    Constant.InverterWorkMode = 11;
                }
            }
            else if (Constant.REL_battery1Mode_int == 2&&Constant.REL_pmeter>32768 &&pload_positive.equals("1")&&(Constant.BackupStateFlag>0||Constant.SelectRelayControl==3)) {
                if (Constant.InverterWorkMode != 12) {
                    Constant.InverterWorkMode = 12;
                }
            }
            else if (Constant.REL_battery1Mode_int == 2&&Constant.REL_pmeter>32768&&pload_positive.equals("0")&&(Constant.BackupStateFlag>0||Constant.SelectRelayControl==3)) {
                if (Constant.InverterWorkMode != 13) {
                    Constant.InverterWorkMode = 13;
                }
            }
            else if (Constant.REL_battery1Mode_int == 3&&Constant.REL_pmeter<32768&&pload_positive.equals("0")&&(Constant.BackupStateFlag>0||Constant.SelectRelayControl==3)) {
                if (Constant.InverterWorkMode != 14) {
                    Constant.InverterWorkMode = 14;
                }
            }
            else if (Constant.REL_battery1Mode_int == 3 &&Constant.REL_pmeter>32768&&pload_positive.equals("0")&&(Constant.BackupStateFlag>0||Constant.SelectRelayControl==3)) {
                if (Constant.InverterWorkMode != 15) {
                    Constant.InverterWorkMode = 15;
                }
            }
            else if (Constant.REL_battery1Mode_int == 0&&Constant.REL_pmeter>32768&&(Constant.BackupStateFlag>0||Constant.SelectRelayControl==3)) {
                if (Constant.InverterWorkMode != 16) {
                    Constant.InverterWorkMode = 16;
                }
            }
            else if (Constant.REL_battery1Mode_int == 0&&Constant.REL_pmeter<32768&&(Constant.BackupStateFlag>0||Constant.SelectRelayControl==3)) {
                if (Constant.InverterWorkMode != 17) {
                    Constant.InverterWorkMode = 17;
                }
            }
            else if (Constant.REL_battery1Mode_int == 2 &&Constant.REL_pmeter<32768&&pload_positive.equals("1")&&(Constant.BackupStateFlag==0||Constant.SelectRelayControl==2)) {
                if (Constant.InverterWorkMode != 18) {
                    Constant.InverterWorkMode = 18;
                }
            }
            else if (Constant.REL_battery1Mode_int == 2&&Constant.REL_pmeter>32768&&pload_positive.equals("1")&&Constant.BackupStateFlag!=0&&Constant.SelectRelayControl!=2) {
                if (Constant.InverterWorkMode != 19) {
                    Constant.InverterWorkMode = 19;
                }
            }
            else if (Constant.REL_battery1Mode_int == 3&&Constant.REL_pmeter>32768&&pload_positive.equals("0")&&(Constant.BackupStateFlag==0||Constant.SelectRelayControl==2)) {
                if (Constant.InverterWorkMode != 20) {
                    Constant.InverterWorkMode = 20;
                }
            }
            else if (Constant.REL_battery1Mode_int == 2&&Constant.REL_pmeter>32768&&pload_positive.equals("0")&&Constant.BackupStateFlag!=0 &&Constant.SelectRelayControl!=2) {
                if (Constant.InverterWorkMode != 21) {
                    Constant.InverterWorkMode = 21;
                }
            }
            else
            {
                if (Constant.InverterWorkMode != 0) {
                    Constant.InverterWorkMode = 0;
                }
            }

        }
        else
        {
            if (Constant.REL_battery1Mode_int == 2&&Constant.REL_pmeter<32768&&pload_positive.equals("0")&&(Constant.BackupStateFlag>0||Constant.SelectRelayControl==3)) {
                if (Constant.InverterWorkMode != 22) {
                    Constant.InverterWorkMode = 22;
                }
            }
            else if (Constant.REL_battery1Mode_int == 2&&Constant.REL_pmeter>32768&&pload_positive.equals("1")&&(Constant.BackupStateFlag>0||Constant.SelectRelayControl==3)) {
                if (Constant.InverterWorkMode != 23) {
                    Constant.InverterWorkMode = 23;
                }
            }
            else if (Constant.REL_battery1Mode_int == 3&&Constant.REL_pmeter<32768&&pload_positive.equals("0")&&(Constant.BackupStateFlag>0||Constant.SelectRelayControl==3)) {
                if (Constant.InverterWorkMode != 24) {
                    Constant.InverterWorkMode = 24;
                }
            }
            else if (Constant.REL_battery1Mode_int == 0&&Constant.BackupStateFlag>0 &&Constant.REL_vgrid!=0&&(Constant.BackupStateFlag>0||Constant.SelectRelayControl==3)) {
                if (Constant.InverterWorkMode != 25) {
                    Constant.InverterWorkMode = 25;
                }
            }
            else if (Constant.REL_battery1Mode_int == 2&&Constant.REL_pmeter>32768&&pload_positive.equals("1")&&Constant.BackupStateFlag!=0&&Constant.SelectRelayControl!=2) {
                if (Constant.InverterWorkMode != 26) {
                    Constant.InverterWorkMode = 26;
                }
            }
            else if (Constant.REL_battery1Mode_int == 3&&Constant.REL_pmeter<32768 &&pload_positive.equals("0")&&Constant.BackupStateFlag!=0&&Constant.SelectRelayControl!=2) {
                if (Constant.InverterWorkMode != 27) {
                    Constant.InverterWorkMode = 27;
                }
            }
            else if (Constant.REL_battery1Mode_int == 2&&Constant.REL_vgrid==0 &&Constant.BackupStateFlag!=0&&Constant.SelectRelayControl!=2) {
                if (Constant.InverterWorkMode != 28) {
                    Constant.InverterWorkMode = 28;
                }
            }
            else
            {
                if (Constant.InverterWorkMode != 0) {
                    Constant.InverterWorkMode = 0;
                }
            }
        }

        // For the selected mode, a new controller is built and attached only if the mode's slot is
        // empty or a different controller is current. Staying in one mode across passes therefore
        // leaves the playing GIF alone.
        switch(Constant.InverterWorkMode) {
            case 0:// 待机
                // For example, a change from mode 12 to 0 finds currentdraweeController pointing
                // at the mode-12 controller. It builds a new standby controller, attaches it and
                // records it as current; the next mode-0 pass then skips this block.
                if (draweeController0Bps == null||currentdraweeController!=draweeController0Bps) {
                    draweeController0Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode0_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController0Bps);
                    currentdraweeController = draweeController0Bps;
                }
                break;
            case 10:
                if (draweeController10Bps == null||currentdraweeController!=draweeController10Bps) {
                    draweeController10Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode10_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController10Bps);
                    currentdraweeController = draweeController10Bps;
                }
                break;
            case 11:
                if (draweeController11Bps == null||currentdraweeController!=draweeController11Bps) {
                    draweeController11Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode11_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController11Bps);
                    currentdraweeController = draweeController11Bps;
                }
                break;
            case 12:
                if (draweeController12Bps == null||currentdraweeController!=draweeController12Bps) {
                    draweeController12Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode12_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController12Bps);
                    currentdraweeController = draweeController12Bps;
                }
                break;
            case 13:
                if (draweeController13Bps == null||currentdraweeController!=draweeController13Bps) {
                    draweeController13Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode13_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController13Bps);
                    currentdraweeController = draweeController13Bps;
                }
                break;
            case 14:
                if (draweeController14Bps == null||currentdraweeController!=draweeController14Bps) {
                    draweeController14Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode14_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController14Bps);
                    currentdraweeController = draweeController14Bps;
                }
                break;
            case 15:
                if (draweeController15Bps == null||currentdraweeController!=draweeController15Bps) {
                    draweeController15Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode15_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController15Bps);
                    currentdraweeController = draweeController15Bps;
                }
                break;
            case 16:
                if (draweeController16Bps == null||currentdraweeController!=draweeController16Bps) {
                    draweeController16Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode16_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController16Bps);
                    currentdraweeController = draweeController16Bps;
                }
                break;
            case 17:
                if (draweeController17Bps == null||currentdraweeController!=draweeController17Bps) {
                    draweeController17Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode17_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController17Bps);
                    currentdraweeController = draweeController17Bps;
                }
                break;
            case 18:
                if (draweeController18Bps == null||currentdraweeController!=draweeController18Bps) {
                    draweeController18Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode18_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController18Bps);
                    currentdraweeController = draweeController18Bps;
                }
                break;
            case 19:
                if (draweeController19Bps == null||currentdraweeController!=draweeController19Bps) {
                    draweeController19Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode19_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController19Bps);
                    currentdraweeController = draweeController19Bps;
                }
                break;
            case 20:
                if (draweeController20Bps == null||currentdraweeController!=draweeController20Bps) {
                    draweeController20Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode20_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController20Bps);
                    currentdraweeController = draweeController20Bps;
                }
                break;
            case 21:
                if (draweeController21Bps == null||currentdraweeController!=draweeController21Bps) {
                    draweeController21Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode21_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController21Bps);
                    currentdraweeController = draweeController21Bps;
                }
                break;
            // Modes 22 to 28 (no meter) reuse the GIF files of metered modes 11, 12, 14, 16, 19,
            // 20 and 22, but each keeps its own controller field.
            case 22:
                if (draweeController22Bps == null||currentdraweeController!=draweeController22Bps) {
                    draweeController22Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode11_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController22Bps);
                    currentdraweeController = draweeController22Bps;
                }
                break;
            case 23:
                if (draweeController23Bps == null||currentdraweeController!=draweeController23Bps) {
                    draweeController23Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode12_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController23Bps);
                    currentdraweeController = draweeController23Bps;
                }
                break;
            case 24:
                if (draweeController24Bps == null||currentdraweeController!=draweeController24Bps) {
                    draweeController24Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode14_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController24Bps);
                    currentdraweeController = draweeController24Bps;
                }
                break;
            // This slot is the same field that initDatasEsuEmu uses for its mode 25.
            case 25:
                if (draweeController25Bps == null||currentdraweeController!=draweeController25Bps) {
                    draweeController25Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode16_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController25Bps);
                    currentdraweeController = draweeController25Bps;
                }
                break;
            case 26:
                if (draweeController26Bps == null||currentdraweeController!=draweeController26Bps) {
                    draweeController26Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode19_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController26Bps);
                    currentdraweeController = draweeController26Bps;
                }
                break;
            case 27:
                if (draweeController27Bps == null||currentdraweeController!=draweeController27Bps) {
                    draweeController27Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode20_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController27Bps);
                    currentdraweeController = draweeController27Bps;
                }
                break;
            case 28:
                if (draweeController28Bps == null||currentdraweeController!=draweeController28Bps) {
                    draweeController28Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode22_bps.gif"))
                            .build();
                    gifWorkMode.setController(draweeController28Bps);
                    currentdraweeController = draweeController28Bps;
                }
                break;
        }

        // Unlike initDatasEsuEmu, this method does not adjust powers. The BPS layout shows the raw
        // load, meter and battery figures.
        cnf.setMaximumFractionDigits(1);//设置位数
        cnf.setMinimumFractionDigits(1);//设置位数

        if (tinventerData != null) {
            Double vpv1 = (Double) tinventerData.getvpv1();
            Double vpv2 = (Double) tinventerData.getvpv2();
            Double ipv1 = (Double) tinventerData.getipv1();
            Double ipv2 = (Double) tinventerData.getipv2();

            Double dPvPower =vpv1 * ipv1 + vpv2 * ipv2;
            Double vbattery1 = (Double) tinventerData.getvbattery1();
            Double ibattery1 = (Double) tinventerData.getibattery1();

            Double dBatteryPower = vbattery1 * ibattery1;

            double dGridPower = (Double) tinventerData.getPac();
            Double dLoadPower = (Double) tinventerData.getpload();

            // Raw values above 32768 are negative 16-bit readings
            double P_REL_pload;
            // For example, a raw value of 65036 becomes -500. toPositiveNum later turns it back
            // into 500, i.e. 0.5 before formatting.
            if(Constant.REL_pload>32768)
            {
                P_REL_pload=Constant.REL_pload-65536;
            }
            else
            {
                P_REL_pload=Constant.REL_pload;
            }
            double P_REL_pmeter;
            if(Constant.REL_pmeter>32768)
            {
                P_REL_pmeter=Constant.REL_pmeter-65536;
            }
            else
            {
                P_REL_pmeter=Constant.REL_pmeter;
            }

            // Resetting the battery mode and grid flag to -1 makes the next classification fall to
            // mode 0, unless these values are reassigned before then.
            if (Constant.fristFlag) {
                Constant.REL_battery1Mode_int=-1;
                Constant.REL_gridInOutFlag_int=-1;
                txtBatteryPowerBps.setText("NA");
                txtGridPowerBps.setText("NA");
                txtLoadOnGridBps.setText("NA");
                txtLoadBackupBps.setText("NA");
                txtWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： NA");
                txtGridPowerBps.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                txtBatteryPowerBps.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                txtLoadOnGridBps.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                txtLoadBackupBps.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                if (Constant.BroadcastFailCount > 3 || Constant.CollectorFailCount >= 12) {
                    Log.d(Tag, "--NA--Broadcast ok, Collector fail count-->  " + Constant.CollectorFailCount);
                }
            } else {
                // BPS waits for 12 collector failures before showing the last saved texts; ESU/EMU
                // and BPU switch at 6.
                if (Constant.CollectorFailCount >= 12) {
                    txtBatteryPowerBps.setText(Constant.txtBatteryPowerBps_lasttime.equals("") ? "" : Constant.txtBatteryPowerBps_lasttime);
                    txtGridPowerBps.setText(Constant.txtGridPowerBps_lasttime.equals("") ? "" : Constant.txtGridPowerBps_lasttime);
                    txtLoadOnGridBps.setText(Constant.txtLoadOnGridBps_lasttime.equals("") ? "" : Constant.txtLoadOnGridBps_lasttime);
                    txtLoadBackupBps.setText(Constant.txtLoadBackupBps_lasttime.equals("") ? "" : Constant.txtLoadBackupBps_lasttime);
                    txtWorkMode.setText(Constant.txtWorkMode_lasttime.equals("") ? "" : Constant.txtWorkMode_lasttime);
                } else {
                    txtGridPowerBps.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                    txtBatteryPowerBps.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                    txtLoadOnGridBps.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                    txtLoadBackupBps.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                    if (Constant.VersionFlag == 1) {
                        // The totalPower check only gates the load-on-grid text here. In this
                        // branch the division by 1000 happens inside toPositiveNum, so any meter
                        // reading under 1000 W in magnitude gives 0.
                        if (tinventerData.gettotalPower() != null) {
                            txtLoadOnGridBps.setText(StringUtil.FormatDouble2((double) toPositiveNum(P_REL_pmeter / 1000)) + "kW");
                        }
                        txtLoadBackupBps.setText(StringUtil.FormatDouble2((double) toPositiveNum(Constant.REL_pback_up) / 1000) + "kW");
                    } else {
                        txtLoadBackupBps.setText(StringUtil.FormatDouble2((double) toPositiveNum(Constant.REL_pback_up) / 1000) + "kW");
                        if (tinventerData.gettotalPower() != null) {
                            txtLoadOnGridBps.setText(StringUtil.FormatDouble2((double) toPositiveNum(P_REL_pmeter) / 1000) + "kW");
                        }
                    }

                    // The grid label shows the decoded load register and the load-on-grid label
                    // shows the decoded meter register. For example, pload 1500 and pmeter 65236
                    // (decoded -300) give 1.5 and 0.3.
                    txtGridPowerBps.setText(StringUtil.FormatDouble2((double) toPositiveNum(P_REL_pload) / 1000) + "kW");
                    txtLoadOnGridBps.setText(StringUtil.FormatDouble2((double) toPositiveNum(P_REL_pmeter) / 1000) + "kW");
                    txtBatteryPowerBps.setText(StringUtil.FormatDouble2((double) toPositiveNum(dBatteryPower) / 1000) + "kW");
                    if (Constant.REL_strworkMode.equals("")) {
                        txtWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： NA");
                    } else {
                        txtWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： " + Constant.REL_strworkMode);
                    }

                    // Labels are blanked according to the hardware state: no battery clears the
                    // battery figure, and backup off clears the backup figure.
                    if (Constant.REL_battery1Mode_int == 0) {
                        txtBatteryPowerBps.setText("");
                    }
                    if (Constant.BackupStateFlag == 0) {
                        txtLoadBackupBps.setText("");
                    }

                    // Without a meter, load-on-grid is blank and the grid label copies the backup
                    // text, which may already have been blanked just above.
                    if (Constant.REL_Meter_Status != 1) {
                        txtLoadOnGridBps.setText("");
                        txtGridPowerBps.setText(txtLoadBackupBps.getText().toString());
                    }
                    if (Constant.InverterWorkMode == 28) {
                        txtGridPowerBps.setText("");
                    }
                    // Standby overrides every value written above with NA and forces the four
                    // views visible.
                    if (Constant.InverterWorkMode == 0) {
                        txtBatteryPowerBps.setVisibility(View.VISIBLE);
                        txtGridPowerBps.setVisibility(View.VISIBLE);
                        txtLoadOnGridBps.setVisibility(View.VISIBLE);
                        txtLoadBackupBps.setVisibility(View.VISIBLE);
                        txtBatteryPowerBps.setText("NA");
                        txtGridPowerBps.setText("NA");
                        txtLoadOnGridBps.setText("NA");
                        txtLoadBackupBps.setText("NA");
                    }

                    // Saved only on a normal pass and used by the failure branch above on later
                    // passes. txtWorkMode_lasttime is shared with the BPU and ESU/EMU methods.
                    Constant.txtBatteryPowerBps_lasttime = txtBatteryPowerBps.getText().toString();
                    Constant.txtGridPowerBps_lasttime = txtGridPowerBps.getText().toString();
                    Constant.txtLoadOnGridBps_lasttime = txtLoadOnGridBps.getText().toString();
                    Constant.txtLoadBackupBps_lasttime = txtLoadBackupBps.getText().toString();
                    Constant.txtWorkMode_lasttime = txtWorkMode.getText().toString();
                }
            }
        }
    }

    /**
     * 用以显示BPU布局参数内容
     * @param tinventerData
     * @param cnf
     */
    private void initDatasBpu(TinventerDataSource tinventerData, NumberFormat cnf){
        // BPU treats string 1 as PV input and string 2 as output, read straight from Constant. The
        // products are truncated to int, so for example 0.6 W counts as 0.
        int pvPower = (int) (Constant.REL_vpv1 * Constant.REL_ipv1);
        int outPower = (int) (Constant.REL_vpv2 * Constant.REL_ipv2);

        // For example, REL_vpv1 300 × REL_ipv1 5.2 gives pvPower 1560, and zero output current
        // gives outPower 0. With battery mode 3 this selects mode 2. A negative outPower matches
        // no branch that requires out > 0 or == 0.
        if (pvPower > 0 && Constant.REL_battery1Mode_int == 3 && outPower > 0) {
            if (Constant.InverterWorkMode != 1) {
                Constant.InverterWorkMode = 1;
            }
        } else if (pvPower > 0 && Constant.REL_battery1Mode_int == 3 && outPower == 0) {
            if (Constant.InverterWorkMode != 2) {
                Constant.InverterWorkMode = 2;
            }
        } else if (pvPower > 0 && Constant.REL_battery1Mode_int != 3 && Constant.REL_battery1Mode_int != 2 && outPower > 0) {
            if (Constant.InverterWorkMode != 3) {
                Constant.InverterWorkMode = 3;
            }
        } else if (pvPower == 0 && Constant.REL_battery1Mode_int == 2 && outPower > 0) {
            if (Constant.InverterWorkMode != 4) {
                Constant.InverterWorkMode = 4;
            }
        } else if (pvPower > 0 && Constant.REL_battery1Mode_int == 2 && outPower > 0) {
            if (Constant.InverterWorkMode != 5) {
                Constant.InverterWorkMode = 5;
            }
        } else if (pvPower > 0 && Constant.REL_battery1Mode_int == 2 && outPower == 0) {
            if (Constant.InverterWorkMode != 6) {
                Constant.InverterWorkMode = 6;
            }
        } else if (pvPower == 0 && Constant.REL_battery1Mode_int == 2 && outPower == 0) {
            if (Constant.InverterWorkMode != 12) {
                Constant.InverterWorkMode = 12;
            }
        } else {
            if (Constant.InverterWorkMode != 0) {
                Constant.InverterWorkMode = 0;
            }
        }

        // Uses the same rule as the BPS switch: rebuild and attach only when the mode's slot is
        // empty or is not the current controller.
        switch(Constant.InverterWorkMode) {
            case 0:// 待机
                if (draweeController0Bpu == null||currentdraweeController!=draweeController0Bpu) {
                    draweeController0Bpu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode0_bpu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController0Bpu);
                    currentdraweeController = draweeController0Bpu;
                }
                break;
            case 1:
                if (draweeController1Bpu == null||currentdraweeController!=draweeController1Bpu) {
                    draweeController1Bpu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode1_bpu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController1Bpu);
                    currentdraweeController = draweeController1Bpu;
                }
                break;
            case 2:
                if (draweeController2Bpu == null||currentdraweeController!=draweeController2Bpu) {
                    draweeController2Bpu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode2_bpu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController2Bpu);
                    currentdraweeController = draweeController2Bpu;
                }
                break;
            case 3:
                if (draweeController3Bpu == null||currentdraweeController!=draweeController3Bpu) {
                    draweeController3Bpu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode3_bpu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController3Bpu);
                    currentdraweeController = draweeController3Bpu;
                }
                break;
            case 4:// PV =0，battery dischare power,grid产能
                if (draweeController4Bpu == null||currentdraweeController!=draweeController4Bpu) {
                    draweeController4Bpu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode4_bpu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController4Bpu);
                    currentdraweeController = draweeController4Bpu;
                }
                break;
            case 5:// PV>0，battery dischare power,grid产能
                if (draweeController5Bpu == null||currentdraweeController!=draweeController5Bpu) {
                    draweeController5Bpu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode5_bpu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController5Bpu);
                    currentdraweeController = draweeController5Bpu;
                }
                break;
            case 6:// PV>0，battery dischare power,grid =0
                if (draweeController6Bpu == null||currentdraweeController!=draweeController6Bpu) {
                    draweeController6Bpu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode6_bpu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController6Bpu);
                    currentdraweeController = draweeController6Bpu;
                }
                break;
            case 12:
                if (draweeController12Bpu == null||currentdraweeController!=draweeController12Bpu) {
                    draweeController12Bpu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode12_bpu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController12Bpu);
                    currentdraweeController = draweeController12Bpu;
                }
                break;
        }

        cnf.setMaximumFractionDigits(1);//设置位数
        cnf.setMinimumFractionDigits(1);//设置位数
        // A null data object skips all label updates; only the classification and GIF above take
        // effect.
        if (tinventerData != null) {
            Double vpv1 = (Double) tinventerData.getvpv1();
            Double vpv2 = (Double) tinventerData.getvpv2();
            Double ipv1 = (Double) tinventerData.getipv1();
            Double ipv2 = (Double) tinventerData.getipv2();

            // Unlike ESU/EMU, the two strings are kept apart, as PV power and output power.
            Double dPvPower = vpv1 * ipv1;
            Double doutPower = vpv2 * ipv2;

            Double vbattery1 = (Double) tinventerData.getvbattery1();
            Double ibattery1 = (Double) tinventerData.getibattery1();

            Double dBatteryPower = vbattery1 * ibattery1;

            // Sets the string readings and battery mode to -1 and forces the standby GIF, even if
            // the switch above chose another mode.
            if (Constant.fristFlag) {
                Constant.REL_vpv1 = -1;
                Constant.REL_ipv1 = -1;
                Constant.REL_vpv2 = -1;
                Constant.REL_ipv2 = -1;
                Constant.REL_battery1Mode_int = -1;
                txtPvPowerBpu.setText("NA");
                txtOutPowerBpu.setText("NA");
                txtBatteryPowerBpu.setText("NA");
                txtPvPowerBpu.setTextColor(getResources().getColor(R.color.colorPrimary));
                txtOutPowerBpu.setTextColor(getResources().getColor(R.color.colorPrimary));
                txtBatteryPowerBpu.setTextColor(getResources().getColor(R.color.colorPrimary));
                txtWorkMode.setText(getResources().getString(R.string.label_work_mode) + "： NA");
                if (draweeController0Bpu == null||currentdraweeController!=draweeController0Bpu) {
                    draweeController0Bpu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode0_bpu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController0Bpu);
                    currentdraweeController = draweeController0Bpu;
                }
            } else {
                // From 6 collector failures on, the last saved texts are shown unchanged and
                // nothing is recomputed.
                if (Constant.CollectorFailCount >= 6) {
                    txtPvPowerBpu.setText(Constant.txtPvPowerBpu_lasttime);
                    txtOutPowerBpu.setText(Constant.txtOutPowerBpu_lasttime);
                    txtBatteryPowerBpu.setText(Constant.txtBatteryPowerBpu_lasttime);
                    txtWorkMode.setText(Constant.txtWorkMode_lasttime);
                } else {
                    if (Constant.REL_strworkMode.equals("")) {
                        txtWorkMode.setText(getResources().getString(R.string.label_work_mode) + "： NA");
                    } else {
                        txtWorkMode.setText(getResources().getString(R.string.label_work_mode) + "： " + Constant.REL_strworkMode);
                    }
                    txtPvPowerBpu.setTextColor(getResources().getColor(R.color.colorPrimary));
                    txtOutPowerBpu.setTextColor(getResources().getColor(R.color.colorPrimary));
                    txtBatteryPowerBpu.setTextColor(getResources().getColor(R.color.colorPrimary));

                    txtPvPowerBpu.setText(StringUtil.FormatDouble2((double) toPositiveNum(dPvPower) / 1000) + "kW");

                    if ((doutPower + dPvPower) > 0) {
                        double POut = doutPower + dPvPower;
                    } else {
                        double POut_add_negative = -(doutPower + dPvPower);
                    }

                    // Output depends on battery state: discharging adds |PV| and |out|, charging
                    // subtracts |out| from |PV|, and anything else shows |PV| alone. For example,
                    // PV 1500 and out 400 give 1.9 when discharging and 1.1 when charging.
                    if (Constant.REL_battery1Mode_int == 2) { //放电
                        txtOutPowerBpu.setText(StringUtil.FormatDouble2((double) (toPositiveNum(dPvPower) + toPositiveNum(doutPower)) / 1000) + "kW");
                        // Constant.Pout receives the formatted string without the unit. It mirrors
                        // the text written just above.
                        Constant.Pout = StringUtil.FormatDouble2(((toPositiveNum(dPvPower) + toPositiveNum(doutPower)) / 1000));
                    } else if (Constant.REL_battery1Mode_int == 3) {//充电
                        txtOutPowerBpu.setText(StringUtil.FormatDouble2((double) (toPositiveNum(dPvPower) - toPositiveNum(doutPower)) / 1000) + "kW");
                        Constant.Pout = StringUtil.FormatDouble2(((toPositiveNum(dPvPower) - toPositiveNum(doutPower))) / 1000);
                    } else {
                        txtOutPowerBpu.setText(StringUtil.FormatDouble2((double) toPositiveNum(dPvPower) / 1000) + "kW");
                        Constant.Pout = StringUtil.FormatDouble2(toPositiveNum(dPvPower) / 1000);
                    }
                    txtBatteryPowerBpu.setText(StringUtil.FormatDouble2((double) toPositiveNum(dBatteryPower) / 1000) + "kW");

                    // Standby replaces every value with NA, and the NA values are then saved as
                    // the last-time texts.
                    if (Constant.InverterWorkMode == 0) {
                        txtPvPowerBpu.setVisibility(View.VISIBLE);
                        txtOutPowerBpu.setVisibility(View.VISIBLE);
                        txtBatteryPowerBpu.setVisibility(View.VISIBLE);
                        txtPvPowerBpu.setText("NA");
                        txtOutPowerBpu.setText("NA");
                        txtBatteryPowerBpu.setText("NA");
                    }

                    Constant.txtPvPowerBpu_lasttime = txtPvPowerBpu.getText().toString();
                    Constant.txtOutPowerBpu_lasttime = txtOutPowerBpu.getText().toString();
                    Constant.txtBatteryPowerBpu_lasttime = txtBatteryPowerBpu.getText().toString();
                    Constant.txtWorkMode_lasttime = txtWorkMode.getText().toString();
                }
            }
        }
    }

    /**
     * 用以显示ESU或EMU布局参数内容
     * @param tinventerData
     * @param cnf
     */
    private void initDatasEsuEmu(TinventerDataSource tinventerData, NumberFormat cnf){
        // Uses the same decision table as the message-0 branch of handler: PV present or absent,
        // battery charging (3), discharging (2) or absent (0), and grid flag 1, 2 or 0. Only the
        // listed 14 combinations get their own mode.
        if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 3 && Constant.REL_gridInOutFlag_int == 1) {
            if (Constant.InverterWorkMode != 1) {
                Constant.InverterWorkMode = 1;
            }
        } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 3 && Constant.REL_gridInOutFlag_int == 2) {
            if (Constant.InverterWorkMode != 2) {
                Constant.InverterWorkMode = 2;
            }
        } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 3 && Constant.REL_gridInOutFlag_int == 0) {
            if (Constant.InverterWorkMode != 3) {
                Constant.InverterWorkMode = 3;
            }
        } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 2 && Constant.REL_gridInOutFlag_int == 1) {
            if (Constant.InverterWorkMode != 4) {
                Constant.InverterWorkMode = 4;
            }
        } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 2 && Constant.REL_gridInOutFlag_int == 2) {
            if (Constant.InverterWorkMode != 5) {
                Constant.InverterWorkMode = 5;
            }
        } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 2 && Constant.REL_gridInOutFlag_int == 0) {
            if (Constant.InverterWorkMode != 6) {
                Constant.InverterWorkMode = 6;
            }
        } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 0 && Constant.REL_gridInOutFlag_int == 1) {
            if (Constant.InverterWorkMode != 7) {
                Constant.InverterWorkMode = 7;
            }
        } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 0 && Constant.REL_gridInOutFlag_int == 2) {
            if (Constant.InverterWorkMode != 8) {
                Constant.InverterWorkMode = 8;
            }
        } else if (Constant.REL_PVPower_int > 0 && Constant.REL_battery1Mode_int == 0 && Constant.REL_gridInOutFlag_int == 0) {
            if (Constant.InverterWorkMode != 9) {
                Constant.InverterWorkMode = 9;
            }
        } else if (Constant.REL_PVPower_int == 0 && Constant.REL_battery1Mode_int == 2 && Constant.REL_gridInOutFlag_int == 1) {
            if (Constant.InverterWorkMode != 10) {
                Constant.InverterWorkMode = 10;
            }
        } else if (Constant.REL_PVPower_int == 0 && Constant.REL_battery1Mode_int == 2 && Constant.REL_gridInOutFlag_int == 2) {
            if (Constant.InverterWorkMode != 11) {
                Constant.InverterWorkMode = 11;
            }
        } else if (Constant.REL_PVPower_int == 0 && Constant.REL_battery1Mode_int == 2 && Constant.REL_gridInOutFlag_int == 0) {
            if (Constant.InverterWorkMode != 12) {
                Constant.InverterWorkMode = 12;
            }
        } else if (Constant.REL_PVPower_int == 0 && Constant.REL_battery1Mode_int == 3 && Constant.REL_gridInOutFlag_int == 2) {
            if (Constant.InverterWorkMode != 13) {
                Constant.InverterWorkMode = 13;
            }
        } else if (Constant.REL_PVPower_int == 0 && Constant.REL_battery1Mode_int == 0 && Constant.REL_gridInOutFlag_int == 2) {
            if (Constant.InverterWorkMode != 14) {
                Constant.InverterWorkMode = 14;
            }
        } else {
            // At this point txtWorkMode still holds the text from the previous pass, or from the
            // layout on the first one. After a pass that wrote "…： NA", an unmatched reading
            // becomes standby (0); otherwise it becomes mode 25. Any work-mode string that
            // contains "NA" also counts.
            String s = txtWorkMode.getText().toString();
            if (!(s.contains("NA"))) {
                Log.d("HomeFragment", "其他默认未连接----------25");
                if (Constant.InverterWorkMode != 25) {
                    Constant.InverterWorkMode = 25;
                }
            } else {
                Log.d("HomeFragment", "其他默认未连接----------0");
                if (Constant.InverterWorkMode != 0) {
                    Constant.InverterWorkMode = 0;
                }
            }
        }

        // Uses the same swap rule as the other two methods. Mode 25 uses the default ESU/EMU asset
        // through the shared draweeController25Bps slot.
        switch(Constant.InverterWorkMode) {
            case 0:// 待机
                Log.d("HomeFragment", "initDatasEsuEmu:------------ 0");
                if (draweeController0EsuEmu == null||currentdraweeController!=draweeController0EsuEmu) {
                    draweeController0EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode0_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController0EsuEmu);
                    currentdraweeController = draweeController0EsuEmu;
                }
                break;
            case 1:// PV>0， 电池充电，并网产能
                if (draweeController1EsuEmu == null||currentdraweeController!=draweeController1EsuEmu) {
                    draweeController1EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode1_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController1EsuEmu);
                    currentdraweeController = draweeController1EsuEmu;
                }
                break;
            case 2:// PV>0， 电池充电，并网用电
                if (draweeController2EsuEmu == null||currentdraweeController!=draweeController2EsuEmu) {
                    draweeController2EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode2_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController2EsuEmu);
                    currentdraweeController = draweeController2EsuEmu;
                }
                break;
            case 3:// PV>0， 电池充电，离网
                if (draweeController3EsuEmu == null||currentdraweeController!=draweeController3EsuEmu) {
                    draweeController3EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode3_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController3EsuEmu);
                    currentdraweeController = draweeController3EsuEmu;
                }
                break;
            case 4:// PV>0， 电池放电，并网产能
                if (draweeController4EsuEmu == null||currentdraweeController!=draweeController4EsuEmu) {
                    draweeController4EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode4_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController4EsuEmu);
                    currentdraweeController = draweeController4EsuEmu;
                }
                break;
            case 5:// PV>0， 电池放电，并网用电
                if (draweeController5EsuEmu == null||currentdraweeController!=draweeController5EsuEmu) {
                    draweeController5EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode5_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController5EsuEmu);
                    currentdraweeController = draweeController5EsuEmu;
                }
                break;
            case 6:// PV>0， 电池放电，离网
                if (draweeController6EsuEmu == null||currentdraweeController!=draweeController6EsuEmu) {
                    draweeController6EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode6_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController6EsuEmu);
                    currentdraweeController = draweeController6EsuEmu;
                }
                break;
            case 7:// PV>0， 无电池，并网产能
                if (draweeController7EsuEmu == null||currentdraweeController!=draweeController7EsuEmu) {
                    draweeController7EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode7_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController7EsuEmu);
                    currentdraweeController = draweeController7EsuEmu;
                }
                break;
            case 8:// PV>0， 无电池，并网用电
                if (draweeController8EsuEmu == null||currentdraweeController!=draweeController8EsuEmu) {
                    draweeController8EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode8_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController8EsuEmu);
                    currentdraweeController = draweeController8EsuEmu;
                }
                break;
            case 9:// PV>0， 无电池，离网
                if (draweeController9EsuEmu == null||currentdraweeController!=draweeController9EsuEmu) {
                    draweeController9EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode9_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController9EsuEmu);
                    currentdraweeController = draweeController9EsuEmu;
                }
                break;
            case 10:// PV=0， 电池放电，并网产能
                if (draweeController10EsuEmu == null||currentdraweeController!=draweeController10EsuEmu) {
                    draweeController10EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode10_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController10EsuEmu);
                    currentdraweeController = draweeController10EsuEmu;
                }
                break;
            case 11:// PV=0， 电池放电，并网用电
                if (draweeController11EsuEmu == null||currentdraweeController!=draweeController11EsuEmu) {
                    draweeController11EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode11_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController11EsuEmu);
                    currentdraweeController = draweeController11EsuEmu;
                }
                break;
            case 12:// PV=0， 电池放电，离网
                if (draweeController12EsuEmu == null||currentdraweeController!=draweeController12EsuEmu) {
                    draweeController12EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode12_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController12EsuEmu);
                    currentdraweeController = draweeController12EsuEmu;
                }
                break;
            case 13:// PV=0， 电池充电，并网用电
                if (draweeController13EsuEmu == null||currentdraweeController!=draweeController13EsuEmu) {
                    draweeController13EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode13_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController13EsuEmu);
                    currentdraweeController = draweeController13EsuEmu;
                }
                break;
            case 14:// PV=0， 无电池，并网用电
                if (draweeController14EsuEmu == null||currentdraweeController!=draweeController14EsuEmu) {
                    draweeController14EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode14_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController14EsuEmu);
                    currentdraweeController = draweeController14EsuEmu;
                }
                break;
            case 25:// OTHER
                Log.d("HomeFragment", "initDatasEsuEmu: -------------------25");
                if (draweeController25Bps == null||currentdraweeController!=draweeController25Bps) {
                    draweeController25Bps = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode_defult_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController25Bps);
                    currentdraweeController = draweeController25Bps;
                }
                break;

        }

        cnf.setMaximumFractionDigits(1);//设置位数
        cnf.setMinimumFractionDigits(1);//设置位数

        if (tinventerData != null) {
            Double vpv1 = (Double) tinventerData.getvpv1();
            Double vpv2 = (Double) tinventerData.getvpv2();
            Double ipv1 = (Double) tinventerData.getipv1();
            Double ipv2 = (Double) tinventerData.getipv2();

            Double dPvPower = vpv1 * ipv1 + vpv2 * ipv2;

            Double vbattery1 = (Double) tinventerData.getvbattery1();
            Double ibattery1 = (Double) tinventerData.getibattery1();

            Double dBatteryPower = vbattery1 * ibattery1;

            double dGridPower = (Double) tinventerData.getPac();
            Double dLoadPower = (Double) tinventerData.getpload();
            // The corrections run only for serials containing "ESU". EMU readings, and the
            // fallback path for unknown serials, are shown raw.
            if (Constant.Inverter_sn.contains("ESU")) {
                switch (Constant.InverterWorkMode) {
                    case 1://光伏大，电池处于充电状态，并网发电
                        // For example, PV 2000, battery 500, grid 1000, load 800 and backup 0 give
                        // a demand of 2300. Because 2000 < 2300, PV becomes 2300 / 0.97 ≈ 2371.1.
                        if (dPvPower < dBatteryPower + dGridPower + dLoadPower + Constant.REL_pback_up) {
                            dPvPower = (dBatteryPower + dGridPower + dLoadPower + Constant.REL_pback_up) / 0.97;
                        }
                        break;
                    case 2://光伏大，电池处于充电状态，并网用电
                        if (dPvPower + dGridPower < dBatteryPower + dLoadPower + Constant.REL_pback_up) {
                            dPvPower = (dBatteryPower + dLoadPower + Constant.REL_pback_up - dGridPower) / 0.97;
                        }
                        break;
                    case 3://光伏大，电池处于充电状态，离网
                        if (dPvPower < dBatteryPower + dGridPower + dLoadPower + Constant.REL_pback_up) {
                            dPvPower = (dBatteryPower + dGridPower + dLoadPower + Constant.REL_pback_up) / 0.97;
                        }
                        break;
                    case 4://光伏小，电池处于放电状态，并网发电
                        if (dPvPower + dBatteryPower < dLoadPower + dGridPower + Constant.REL_pback_up) {
                            dPvPower = (dLoadPower + dGridPower + Constant.REL_pback_up) / 0.97 - dBatteryPower;
                        }
                        break;
                    case 5://光伏小，电池处于放电状态，并网用电
                        if (dPvPower + dBatteryPower + dGridPower < dLoadPower + Constant.REL_pback_up) {
                            dPvPower = (dLoadPower + Constant.REL_pback_up - dGridPower) / 0.97 - dBatteryPower;
                        }
                        break;
                    case 6://光伏小，电池处于放电状态，离网
                        if (dPvPower + dBatteryPower + dGridPower < dLoadPower + Constant.REL_pback_up) {
                            dPvPower = (dLoadPower + Constant.REL_pback_up - dGridPower) / 0.97 - dBatteryPower;
                        }
                        break;
                    case 7://无电池，并网发电
                        if (dPvPower < dLoadPower + dGridPower + Constant.REL_pback_up) {
                            dPvPower = (dLoadPower + dGridPower + Constant.REL_pback_up) / 0.97;
                        }
                        break;
                    case 8://无电池，并网用电
                        if (dPvPower + dGridPower < dLoadPower + Constant.REL_pback_up) {
                            dPvPower = (dLoadPower + Constant.REL_pback_up - dGridPower) / 0.97;
                        }
                        break;
                    case 9://无电池，离网
                        if (dPvPower < dLoadPower + Constant.REL_pback_up) {
                            dPvPower = (dLoadPower + Constant.REL_pback_up) / 0.97;
                        }
                        break;
                    case 10://无光伏，电池处于放电状态，并网发电
                        // For example, battery 1800 against load 1500, grid 600 and backup 0 gives
                        // a demand of 2100, so the battery becomes 2100 / 0.93 ≈ 2258.1.
                        if (dBatteryPower < dLoadPower + dGridPower + Constant.REL_pback_up) {
                            dBatteryPower = (dLoadPower + dGridPower + Constant.REL_pback_up) / 0.93;
                        }
                        break;
                    case 11://无光伏，电池处于放电状态，并网用电
                        if (dBatteryPower + dGridPower < dLoadPower + Constant.REL_pback_up) {
                            dBatteryPower = (dLoadPower + Constant.REL_pback_up - dGridPower) / 0.93;
                            if (dBatteryPower < 0) {
                                dBatteryPower = 0.0;
                            }
                        }
                        break;
                    case 12://无光伏，电池处于放电状态，离网
                        if (dBatteryPower < dLoadPower + Constant.REL_pback_up) {
                            dBatteryPower = (dLoadPower + Constant.REL_pback_up) / 0.93;
                        }
                        break;
                    case 13://无光伏，电池处于充电状态，并网用电
                        // For example, grid 2500, load 700 and backup 300 leave 1500, so a battery
                        // reading of 1600 is cut to 1395. A grid smaller than the loads gives a
                        // negative result, which is clamped to 0.
                        if (dBatteryPower > dGridPower - dLoadPower - Constant.REL_pback_up) {
                            dBatteryPower = (dGridPower - dLoadPower - Constant.REL_pback_up) * 0.93;
                            if (dBatteryPower < 0) {
                                dBatteryPower = 0.0;
                            }
                        }
                        break;
                    default:

                        break;
                }
            }

            // Resets the three inputs to -1 and blanks the labels to NA, which makes the next
            // classification take the fallback branch. It then forces the standby GIF, overriding
            // whatever the switch above attached.
            if (Constant.fristFlag) {
                Constant.REL_PVPower_int = -1;
                Constant.REL_battery1Mode_int = -1;
                Constant.REL_gridInOutFlag_int = -1;
                txtPvPowerEsuEmu.setText("NA");
                txtGridPowerEsuEmu.setText("NA");
                txtBatteryPowerEsuEmu.setText("NA");
                txtLoadOnGridEsuEmu.setText("NA");
                txtLoadBackupEsuEmu.setText("NA");
                txtWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： NA");
                txtPvPowerEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                txtGridPowerEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                txtBatteryPowerEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                txtLoadOnGridEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                txtLoadBackupEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

                if (draweeController0EsuEmu == null||currentdraweeController!=draweeController0EsuEmu) {
                    draweeController0EsuEmu = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("asset:///gif_workmode0_esu_emu.gif"))
                            .build();
                    gifWorkMode.setController(draweeController0EsuEmu);
                    currentdraweeController = draweeController0EsuEmu;
                }
                Log.d(Tag, "--NA--Broadcast ok, Collector fail count-->  " + Constant.CollectorFailCount);
            } else {
                // From 6 collector failures on, the texts saved by the last normal pass are shown
                // again and nothing is recomputed.
                if (Constant.CollectorFailCount >= 6) {
                    txtPvPowerEsuEmu.setText(Constant.txtPvPowerEsuEmu_lasttime.equals("") ? "" : Constant.txtPvPowerEsuEmu_lasttime);
                    txtGridPowerEsuEmu.setText(Constant.txtGridPowerEsuEmu_lasttime.equals("") ? "" : Constant.txtGridPowerEsuEmu_lasttime);
                    txtBatteryPowerEsuEmu.setText(Constant.txtBatteryPowerEsuEmu_lasttime.equals("") ? "" : Constant.txtBatteryPowerEsuEmu_lasttime);
                    txtLoadOnGridEsuEmu.setText(Constant.txtLoadOnGridEsuEmu_lasttime.equals("") ? "" : Constant.txtLoadOnGridEsuEmu_lasttime);
                    txtLoadBackupEsuEmu.setText(Constant.txtLoadBackupEsuEmu_lasttime.equals("") ? "" : Constant.txtLoadBackupEsuEmu_lasttime);
                    txtWorkMode.setText(Constant.txtWorkMode_lasttime.equals("") ? "" : Constant.txtWorkMode_lasttime);
                } else {
                    {
                        txtPvPowerEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        txtGridPowerEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        txtBatteryPowerEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        txtLoadOnGridEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        txtLoadBackupEsuEmu.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        // Both branches write the same two labels with the same values.
                        if (Constant.VersionFlag == 1) {
                            txtLoadOnGridEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(dLoadPower) / 1000) + "kW");
                            txtLoadBackupEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(Constant.REL_pback_up) / 1000) + "kW");
                        } else {
                            txtLoadBackupEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(Constant.REL_pback_up) / 1000) + "kW");
                            txtLoadOnGridEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(dLoadPower) / 1000) + "kW");
                        }
                        // Signs are dropped, so import and export look alike. The direction of
                        // flow is shown only by the GIF chosen above.
                        txtPvPowerEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(dPvPower) / 1000) + "kW");
                        txtGridPowerEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(dGridPower) / 1000) + "kW");
                        txtBatteryPowerEsuEmu.setText(StringUtil.FormatDouble2((double) toPositiveNum(dBatteryPower) / 1000) + "kW");
                        if (Constant.REL_strworkMode.equals("")) {
                            txtWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： NA");
                        } else {
                            txtWorkMode.setText(getActivity().getResources().getString(R.string.label_work_mode) + "： " + Constant.REL_strworkMode);
                        }

                        // Only standby replaces values with NA; mode 25 keeps the computed
                        // figures.
                        if (Constant.InverterWorkMode == 0) {
                            txtPvPowerEsuEmu.setVisibility(View.VISIBLE);
                            txtGridPowerEsuEmu.setVisibility(View.VISIBLE);
                            txtBatteryPowerEsuEmu.setVisibility(View.VISIBLE);
                            txtLoadOnGridEsuEmu.setVisibility(View.VISIBLE);
                            txtLoadBackupEsuEmu.setVisibility(View.VISIBLE);

                            txtPvPowerEsuEmu.setText("NA");
                            txtGridPowerEsuEmu.setText("NA");
                            txtBatteryPowerEsuEmu.setText("NA");
                            txtLoadOnGridEsuEmu.setText("NA");
                            txtLoadBackupEsuEmu.setText("NA");
                        }

                        // These strings feed the failure branch above on later passes.
                        Constant.txtPvPowerEsuEmu_lasttime = txtPvPowerEsuEmu.getText().toString();
                        Constant.txtGridPowerEsuEmu_lasttime = txtGridPowerEsuEmu.getText().toString();
                        Constant.txtBatteryPowerEsuEmu_lasttime = txtBatteryPowerEsuEmu.getText().toString();
                        Constant.txtLoadOnGridEsuEmu_lasttime = txtLoadOnGridEsuEmu.getText().toString();
                        Constant.txtLoadBackupEsuEmu_lasttime = txtLoadBackupEsuEmu.getText().toString();
                        Constant.txtWorkMode_lasttime = txtWorkMode.getText().toString();
                    }
                }
            }
        }
    }

    /**
     * Builds one looping frame animation per label_pac_mode view, with 1000 ms per frame, and then
     * shows only the standby image. Modes 1, 4, 7, 10, 11, 12 and 14 alternate their own image
     * with the mode0 image, giving a blink. Modes 2, 3, 5, 6, 8, 9 and 13 alternate two images of
     * their own.
     */
    private void initAnimation() {
        animationDrawable_mode0 = new AnimationDrawable();
        BitmapDrawable bdmode0 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode0));
        animationDrawable_mode0.addFrame(bdmode0, 1000);
        animationDrawable_mode0.setOneShot(false);
        label_pac_mode0.setImageDrawable(animationDrawable_mode0);
        label_pac_mode0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode0.setAdjustViewBounds(true);
        // Starting is posted to the view's queue because an AnimationDrawable does not animate if
        // started before its view is attached to a window.
        label_pac_mode0.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode0.start();
            }
        });
        animationDrawable_mode1 = new AnimationDrawable();
        BitmapDrawable bdmode10 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode10));
        BitmapDrawable bdmode11 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode0));
        animationDrawable_mode1.addFrame(bdmode10, 1000);
        animationDrawable_mode1.addFrame(bdmode11, 1000);
        animationDrawable_mode1.setOneShot(false);
        label_pac_mode1.setImageDrawable(animationDrawable_mode1);
        label_pac_mode1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode1.setAdjustViewBounds(true);
        label_pac_mode1.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode1.start();
            }
        });
        animationDrawable_mode2 = new AnimationDrawable();
        BitmapDrawable bdmode20 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode20));
        BitmapDrawable bdmode21 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode21));
        animationDrawable_mode2.addFrame(bdmode20, 1000);
        animationDrawable_mode2.addFrame(bdmode21, 1000);
        animationDrawable_mode2.setOneShot(false);
        label_pac_mode2.setImageDrawable(animationDrawable_mode2);
        label_pac_mode2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode2.setAdjustViewBounds(true);
        label_pac_mode2.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode2.start();
            }
        });
        animationDrawable_mode3 = new AnimationDrawable();
        BitmapDrawable bdmode30 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode30));
        BitmapDrawable bdmode31 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode31));
        animationDrawable_mode3.addFrame(bdmode30, 1000);
        animationDrawable_mode3.addFrame(bdmode31, 1000);
        animationDrawable_mode3.setOneShot(false);
        label_pac_mode3.setImageDrawable(animationDrawable_mode3);
        label_pac_mode3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode3.setAdjustViewBounds(true);
        label_pac_mode3.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode3.start();
            }
        });
        animationDrawable_mode4 = new AnimationDrawable();
        BitmapDrawable bdmode40 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode40));
        BitmapDrawable bdmode41 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode0));
        animationDrawable_mode4.addFrame(bdmode40, 1000);
        animationDrawable_mode4.addFrame(bdmode41, 1000);
        animationDrawable_mode4.setOneShot(false);
        label_pac_mode4.setImageDrawable(animationDrawable_mode4);
        label_pac_mode4.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode4.setAdjustViewBounds(true);
        label_pac_mode4.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode4.start();
            }
        });
        animationDrawable_mode5 = new AnimationDrawable();
        BitmapDrawable bdmode50 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode50));
        BitmapDrawable bdmode51 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode51));
        animationDrawable_mode5.addFrame(bdmode50, 1000);
        animationDrawable_mode5.addFrame(bdmode51, 1000);
        animationDrawable_mode5.setOneShot(false);
        label_pac_mode5.setImageDrawable(animationDrawable_mode5);
        label_pac_mode5.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode5.setAdjustViewBounds(true);
        label_pac_mode5.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode5.start();
            }
        });
        animationDrawable_mode6 = new AnimationDrawable();
        BitmapDrawable bdmode60 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode60));
        BitmapDrawable bdmode61 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode61));
        animationDrawable_mode6.addFrame(bdmode60, 1000);
        animationDrawable_mode6.addFrame(bdmode61, 1000);
        animationDrawable_mode6.setOneShot(false);
        label_pac_mode6.setImageDrawable(animationDrawable_mode6);
        label_pac_mode6.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode6.setAdjustViewBounds(true);
        label_pac_mode6.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode6.start();
            }
        });
        animationDrawable_mode7 = new AnimationDrawable();
        BitmapDrawable bdmode70 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode70));
        BitmapDrawable bdmode71 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode0));
        animationDrawable_mode7.addFrame(bdmode70, 1000);
        animationDrawable_mode7.addFrame(bdmode71, 1000);
        animationDrawable_mode7.setOneShot(false);
        label_pac_mode7.setImageDrawable(animationDrawable_mode7);
        label_pac_mode7.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode7.setAdjustViewBounds(true);
        label_pac_mode7.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode7.start();
            }
        });
        animationDrawable_mode8 = new AnimationDrawable();
        BitmapDrawable bdmode80 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode80));
        BitmapDrawable bdmode81 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode81));
        animationDrawable_mode8.addFrame(bdmode80, 1000);
        animationDrawable_mode8.addFrame(bdmode81, 1000);
        animationDrawable_mode8.setOneShot(false);
        label_pac_mode8.setImageDrawable(animationDrawable_mode8);
        label_pac_mode8.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode8.setAdjustViewBounds(true);
        label_pac_mode8.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode8.start();
            }
        });
        animationDrawable_mode9 = new AnimationDrawable();
        BitmapDrawable bdmode90 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode90));
        BitmapDrawable bdmode91 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode91));
        animationDrawable_mode9.addFrame(bdmode90, 1000);
        animationDrawable_mode9.addFrame(bdmode91, 1000);
        animationDrawable_mode9.setOneShot(false);
        label_pac_mode9.setImageDrawable(animationDrawable_mode9);
        label_pac_mode9.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode9.setAdjustViewBounds(true);
        label_pac_mode9.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode9.start();
            }
        });
        animationDrawable_mode10 = new AnimationDrawable();
        BitmapDrawable bdmode100 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode100));
        BitmapDrawable bdmode101 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode0));
        animationDrawable_mode10.addFrame(bdmode100, 1000);
        animationDrawable_mode10.addFrame(bdmode101, 1000);
        animationDrawable_mode10.setOneShot(false);
        label_pac_mode10.setImageDrawable(animationDrawable_mode10);
        label_pac_mode10.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode10.setAdjustViewBounds(true);
        label_pac_mode10.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode10.start();
            }
        });
        animationDrawable_mode11 = new AnimationDrawable();
        BitmapDrawable bdmode110 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode110));
        BitmapDrawable bdmode111 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode0));
        animationDrawable_mode11.addFrame(bdmode110, 1000);
        animationDrawable_mode11.addFrame(bdmode111, 1000);
        animationDrawable_mode11.setOneShot(false);
        label_pac_mode11.setImageDrawable(animationDrawable_mode11);
        label_pac_mode11.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode11.setAdjustViewBounds(true);
        label_pac_mode11.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode11.start();
            }
        });
        animationDrawable_mode12 = new AnimationDrawable();
        BitmapDrawable bdmode120 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode120));
        BitmapDrawable bdmode121 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode0));
        animationDrawable_mode12.addFrame(bdmode120, 1000);
        animationDrawable_mode12.addFrame(bdmode121, 1000);
        animationDrawable_mode12.setOneShot(false);
        label_pac_mode12.setImageDrawable(animationDrawable_mode12);
        label_pac_mode12.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode12.setAdjustViewBounds(true);
        label_pac_mode12.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode12.start();
            }
        });
        animationDrawable_mode13 = new AnimationDrawable();
        BitmapDrawable bdmode130 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode130));
        BitmapDrawable bdmode131 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode131));
        animationDrawable_mode13.addFrame(bdmode130, 1000);
        animationDrawable_mode13.addFrame(bdmode131, 1000);
        animationDrawable_mode13.setOneShot(false);
        label_pac_mode13.setImageDrawable(animationDrawable_mode13);
        label_pac_mode13.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode13.setAdjustViewBounds(true);
        label_pac_mode13.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode13.start();
            }
        });
        animationDrawable_mode14 = new AnimationDrawable();
        BitmapDrawable bdmode140 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode140));
        BitmapDrawable bdmode141 = new BitmapDrawable(readBitMap(getActivity(), R.drawable.mode0));
        animationDrawable_mode14.addFrame(bdmode140, 1000);
        animationDrawable_mode14.addFrame(bdmode141, 1000);
        animationDrawable_mode14.setOneShot(false);
        label_pac_mode14.setImageDrawable(animationDrawable_mode14);
        label_pac_mode14.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode14.setAdjustViewBounds(true);
        label_pac_mode14.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode14.start();
            }
        });
        // Leaves the screen in standby: only image 0 is visible, which matches the mode-0 case of
        // the handler.
        label_pac_mode0.setVisibility(View.VISIBLE);
        label_pac_mode1.setVisibility(View.GONE);
        label_pac_mode2.setVisibility(View.GONE);
        label_pac_mode3.setVisibility(View.GONE);
        label_pac_mode4.setVisibility(View.GONE);
        label_pac_mode5.setVisibility(View.GONE);
        label_pac_mode6.setVisibility(View.GONE);
        label_pac_mode7.setVisibility(View.GONE);
        label_pac_mode8.setVisibility(View.GONE);
        label_pac_mode9.setVisibility(View.GONE);
        label_pac_mode10.setVisibility(View.GONE);
        label_pac_mode11.setVisibility(View.GONE);
        label_pac_mode12.setVisibility(View.GONE);
        label_pac_mode13.setVisibility(View.GONE);
        label_pac_mode14.setVisibility(View.GONE);
    }

    /**
     * 以最省内存的方式读取本地资源的图片
     *
     * @param context
     * @param resId
     * @return
     */
    private Bitmap readBitMap(Context context, int resId) {
        // Decodes with 2-byte RGB_565 pixels instead of the 4-byte default, halving bitmap memory
        // at the cost of alpha. The purgeable and shareable flags are hints to the decoder.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * 初始化刷新数据
     */
    private void initDatas(){
        // Chooses the standby GIF by serial, checking in order ESU/EMU, then BPU, then BPS, then
        // any other serial, which gets the ESU/EMU asset. It runs on every refresh pass, but each
        // branch acts only while its mode-0 slot is null, so after the first pass it does nothing
        // unless clearDraweeController empties that slot.
        if(Constant.Inverter_sn.contains("ESU") || Constant.Inverter_sn.contains("EMU")){
            if (draweeController0EsuEmu == null) {
                draweeController0EsuEmu = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse("asset:///gif_workmode0_esu_emu.gif"))
                        .build();
                gifWorkMode.setController(draweeController0EsuEmu);
                currentdraweeController = draweeController0EsuEmu;
            }
        }else if(Constant.Inverter_sn.contains("BPU")){
            if (draweeController0Bpu == null) {
                draweeController0Bpu = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse("asset:///gif_workmode0_bpu.gif"))
                        .build();
                gifWorkMode.setController(draweeController0Bpu);
                currentdraweeController = draweeController0Bpu;
            }
        }else if(Constant.Inverter_sn.contains("BPS")){
            if (draweeController0Bps == null) {
                draweeController0Bps = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse("asset:///gif_workmode0_bps.gif"))
                        .build();
                gifWorkMode.setController(draweeController0Bps);
            }
        }else{
            if (draweeController0EsuEmu == null) {
                draweeController0EsuEmu = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse("asset:///gif_workmode0_esu_emu.gif"))
                        .build();
                gifWorkMode.setController(draweeController0EsuEmu);
            }
        }
    }

    private void initViews(View view) {

        // The standby image is bound from home_imageView rather than from a label_pac_mode0 id.
        label_pac_mode0 = (ImageView) view.findViewById(R.id.home_imageView);
        label_pac_mode1 = (ImageView) view.findViewById(R.id.label_pac_mode1);
        label_pac_mode2 = (ImageView) view.findViewById(R.id.label_pac_mode2);
        label_pac_mode3 = (ImageView) view.findViewById(R.id.label_pac_mode3);
        label_pac_mode4 = (ImageView) view.findViewById(R.id.label_pac_mode4);
        label_pac_mode5 = (ImageView) view.findViewById(R.id.label_pac_mode5);
        label_pac_mode6 = (ImageView) view.findViewById(R.id.label_pac_mode6);
        label_pac_mode7 = (ImageView) view.findViewById(R.id.label_pac_mode7);
        label_pac_mode8 = (ImageView) view.findViewById(R.id.label_pac_mode8);
        label_pac_mode9 = (ImageView) view.findViewById(R.id.label_pac_mode9);
        label_pac_mode10 = (ImageView) view.findViewById(R.id.label_pac_mode10);
        label_pac_mode11 = (ImageView) view.findViewById(R.id.label_pac_mode11);
        label_pac_mode12 = (ImageView) view.findViewById(R.id.label_pac_mode12);
        label_pac_mode13 = (ImageView) view.findViewById(R.id.label_pac_mode13);
        label_pac_mode14 = (ImageView) view.findViewById(R.id.label_pac_mode14);
        txtWorkMode = (TextView) view.findViewById(R.id.txt_work_mode);

        //ESU与EMU布局参数
        layoutParamEsuEmu = (LinearLayout) view.findViewById(R.id.esu_emu_param_layout);
        txtPvPowerEsuEmu = (TextView) view.findViewById(R.id.pv_esu_emu);
        txtGridPowerEsuEmu = (TextView) view.findViewById(R.id.grid_esu_emu);
        txtBatteryPowerEsuEmu = (TextView) view.findViewById(R.id.battery_esu_emu);
        txtLoadOnGridEsuEmu = (TextView) view.findViewById(R.id.load_ongrid_esu_emu);
        txtLoadBackupEsuEmu = (TextView) view.findViewById(R.id.load_backup_esu_emu);

        //BPU布局参数
        layoutParamBpu = (LinearLayout) view.findViewById(R.id.bpu_param_layout);
        txtPvPowerBpu = (TextView) view.findViewById(R.id.pv_bpu);
        txtOutPowerBpu = (TextView) view.findViewById(R.id.out_bpu);
        txtBatteryPowerBpu = (TextView) view.findViewById(R.id.battery_bpu);

        //BPS布局参数
        layoutParamBps = (LinearLayout) view.findViewById(R.id.bps_param_layout);
        txtBatteryPowerBps = (TextView) view.findViewById(R.id.battery_bps);
        txtGridPowerBps = (TextView) view.findViewById(R.id.grid_bps);
        txtLoadOnGridBps = (TextView) view.findViewById(R.id.load_ongrid_bps);
        txtLoadBackupBps = (TextView) view.findViewById(R.id.load_backup_bps);
    }

    /**
     * Assigned in initViews and toggled by showLayoutParam on every refresh pass.
     */
    private LinearLayout layoutParamEsuEmu;
    private LinearLayout layoutParamBpu;
    private LinearLayout layoutParamBps;

    /**
     * Returns the absolute value, except that anything whose int truncation is 0 returns 0. For
     * example, -0.8 gives 0, 999.9 stays 999.9 and -1250.5 gives 1250.5. NaN also gives 0, because
     * its intValue is 0.
     */
    private double toPositiveNum(double dValue) {
        double dreturn = 0;
        int intvalue = new Double(dValue).intValue();
        if (intvalue == 0) {
            dreturn = 0;
        } else {
            dreturn = dValue < 0 ? -dValue : dValue;
        }
        return dreturn;
    }

    /**
     * One refresh pass: copy the latest Constant readings into the shared data object, show the
     * layout for the current serial, make sure a standby GIF exists, and queue a typed message for
     * handler1. The pass then schedules itself again 2000 ms later, so the label updates run after
     * this pass returns and in the same thread.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {

            int count=0;
            if (tinventerData == null) {
                // Created once and then reused, so every queued message points at the same object.
                tinventerData = new TinventerDataSource();
            }
            // Copies the raw PV, grid, load and battery readings. Only vpv1/2, ipv1/2, Pac, pload
            // and vbattery1/ibattery1 are read back by the initDatas* methods.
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
            // This reading alone goes through StringUtil.FormatDouble before it is stored.
            tinventerData.setibattery4(StringUtil.FormatDouble(Constant.REL_ibattery4));

            // The serial test order matches initDatas. The message what value (0 ESU/EMU, 1 BPU, 2
            // BPS) tells handler1 which layout method to run; unknown serials use the ESU/EMU
            // layout with code 0.
            if(Constant.Inverter_sn.contains("ESU") || Constant.Inverter_sn.contains("EMU")){
                showLayoutParam(true,false,false);
                initDatas();
                handler1.obtainMessage(0, tinventerData).sendToTarget();
            }else if(Constant.Inverter_sn.contains("BPU")){
                showLayoutParam(false,true,false);
                initDatas();
                handler1.obtainMessage(1, tinventerData).sendToTarget();
            }else if(Constant.Inverter_sn.contains("BPS")){
                showLayoutParam(false,false,true);
                initDatas();
                handler1.obtainMessage(2, tinventerData).sendToTarget();
            }else{
                showLayoutParam(true,false,false);
                initDatas();
                handler1.obtainMessage(0, tinventerData).sendToTarget();
            }

            SimpleDateFormat timeformat1 = new SimpleDateFormat("hh:mm:ss");
            String date = timeformat1.format(new Date());
            Log.d("HOME", "-------time:" + date+" count:"+count);

            // Reschedules itself through handler1 2000 ms after each pass. Every pass runs on
            // handler1's looper.
            handler1.postDelayed(refreshRunnable, 2000);
        }
    };

    /**
     * Runs on the same looper as refreshRunnable, so each message is handled after the pass that
     * queued it and before the next pass refills the shared data object.
     */
    private Handler handler1 = new Handler() {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimpleDateFormat timeformat1 = new SimpleDateFormat("hh:mm:ss");
            String date = timeformat1.format(new Date());

                TinventerDataSource tinventerData = (TinventerDataSource) msg.obj;

                // A new currency formatter for each message. Each initDatas* method sets it to
                // exactly one fraction digit, but the labels are formatted through StringUtil.
                NumberFormat cnf = NumberFormat.getCurrencyInstance();
                switch(msg.what){
                    case 0://ESU or EMU
                        initDatasEsuEmu(tinventerData,cnf);
                        break;
                    case 1://BPU
                        initDatasBpu(tinventerData,cnf);
                        break;
                    case 2://BPS
                        initDatasBps(tinventerData,cnf);
                        break;
                    // Any unknown code is treated as ESU/EMU, so an unexpected what value still
                    // updates that layout.
                    default://others
                        initDatasEsuEmu(tinventerData,cnf);
                        break;
                }
        }
    };

}
