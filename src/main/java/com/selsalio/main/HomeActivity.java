/*
 * Renders a live power-flow screen for an inverter: it reads values held in static Constant
 * fields, picks one of fifteen work modes, shows that mode's looping image, and prints PV, grid,
 * battery and load power in kW. refreshRunnable drives the screen. Its first run happens on a
 * thread started in onCreate. Each run copies the Constant readings into one shared
 * TinventerDataSource, sends it to handler as message 0, and posts itself on handler two seconds
 * later, so later runs happen on the main thread. handler does all view work on the main thread,
 * writes the chosen mode to Constant.InverterWorkMode, and balances the power figures for that
 * mode before display. onCreate must bind views through initNew and initAnimation before the
 * refresh starts, and onDestroy removes the pending refresh and drops the animation drawables.
 */
package com.selsalio.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.StringUtil;
import com.selsalio.common.TinventerDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds per-screen view references and animations, while the readings and the chosen work mode
 * live in static fields of Constant, outside any one instance; a change to the mode numbering must
 * be made in the mode table, both label switches, the label fields and initAnimation together.
 */
public class HomeActivity extends AppCompatActivity
{
    private int screenHeight, screenWidth;
    private float screenDensity;
    private float widthFactor;

    private int riseValue = 200;

    /**
     * Single reusable data holder: refreshRunnable creates it on its first run and then overwrites
     * its values every tick, so every message sent to handler carries this same object rather than
     * a snapshot. handleMessage declares a local of the same name from msg.obj, which shadows this
     * field inside that method.
     */
    private TinventerDataSource tinventerData = null;

    /**
     * Log tag used for the collector-failure message written in the NA branch of handleMessage.
     */
    protected String Tag = "Home";

    /**
     * One looping animation per work mode, index N matching label_pac_modeN; initAnimation builds
     * each from one or two 1000 ms frames and attaches it to its view.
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

    private Timer timer;
    private TimerTask ttimer;

    /**
     * One image view per work mode 0 to 14; handleMessage keeps one of them visible and the rest
     * GONE. label_pac_mode0 is bound to R.id.home_imageView, while the others use ids named after
     * their mode.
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
     * Power readouts filled by handleMessage, either with a kW figure or with NA while data is
     * missing or the link has failed too often.
     */
    private TextView pv_power;
    private TextView grid_power;
    private TextView battery_power;
    private TextView load_ongrid_text;
    private TextView load_backup_text;
    private ImageView load_ongrid_image;
    /**
     * initNew makes load_backup_image INVISIBLE and nothing else in this class changes it;
     * load_ongrid_image is only looked up.
     */
    private ImageView load_backup_image;

    /**
     * Shows the work-mode label followed by Constant.REL_strworkMode, or NA when that string is
     * empty.
     */
    private TextView txtWorkMode;

    /**
     * Created while the activity is constructed on the main thread, so the no-argument constructor
     * binds it to the main looper; all view updates go through here, and refreshRunnable also uses
     * it to schedule itself.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss");
            String time = dateFormat.format(new Date());

            // Only message code 0, sent by refreshRunnable, is handled; any other code is ignored.
            switch (msg.what)
            {
                // Runs every two seconds: classify the mode, switch the visible animation, then
                // compute and print the power figures from msg.obj.
                case 0:

                    // Derive the work mode from PV power, battery mode and grid flow direction
                    if ((Constant.REL_PVPower_int > 0) && (Constant.REL_battery1Mode_int == 3) && (Constant.REL_gridInOutFlag_int == 1))
                    {
                        // The inner check assigns only when the value differs, so each branch ends
                        // with the same value an unconditional assignment would give; the result
                        // lands in the shared static Constant.InverterWorkMode, which both
                        // switches below read. Branches are tested top to bottom and the first
                        // match wins. PV above zero with battery mode 3 selects mode 1, 2 or 3 for
                        // grid flag 1, 2 or 0.
                        if (Constant.InverterWorkMode != 1)
                        {
                            Constant.InverterWorkMode = 1;
                        }
                    }
                    else if ((Constant.REL_PVPower_int > 0) && (Constant.REL_battery1Mode_int == 3) && (Constant.REL_gridInOutFlag_int == 2))
                    {
                        // Same PV and battery test as mode 1; only grid flag 2 separates mode 2
                        // from it.
                        if (Constant.InverterWorkMode != 2)
                        {
                            Constant.InverterWorkMode = 2;
                        }
                    }
                    else if ((Constant.REL_PVPower_int > 0) && (Constant.REL_battery1Mode_int == 3) && (Constant.REL_gridInOutFlag_int == 0))
                    {
                        if (Constant.InverterWorkMode != 3)
                        {
                            Constant.InverterWorkMode = 3;
                        }
                    }
                    else if ((Constant.REL_PVPower_int > 0) && (Constant.REL_battery1Mode_int == 2) && (Constant.REL_gridInOutFlag_int == 1))
                    {
                        // PV above zero with battery mode 2 gives modes 4, 5 and 6, again for grid
                        // flags 1, 2 and 0 in that order.
                        if (Constant.InverterWorkMode != 4)
                        {
                            Constant.InverterWorkMode = 4;
                        }
                    }
                    else if ((Constant.REL_PVPower_int > 0) && (Constant.REL_battery1Mode_int == 2) && (Constant.REL_gridInOutFlag_int == 2))
                    {
                        if (Constant.InverterWorkMode != 5)
                        {
                            Constant.InverterWorkMode = 5;
                        }
                    }
                    else if ((Constant.REL_PVPower_int > 0) && (Constant.REL_battery1Mode_int == 2) && (Constant.REL_gridInOutFlag_int == 0))
                    {
                        if (Constant.InverterWorkMode != 6)
                        {
                            Constant.InverterWorkMode = 6;
                        }
                    }
                    else if ((Constant.REL_PVPower_int > 0) && (Constant.REL_battery1Mode_int == 0) && (Constant.REL_gridInOutFlag_int == 1))
                    {
                        // PV above zero with battery mode 0 gives modes 7, 8 and 9 for grid flags
                        // 1, 2 and 0.
                        if (Constant.InverterWorkMode != 7)
                        {
                            Constant.InverterWorkMode = 7;
                        }
                    }
                    else if ((Constant.REL_PVPower_int > 0) && (Constant.REL_battery1Mode_int == 0) && (Constant.REL_gridInOutFlag_int == 2))
                    {
                        if (Constant.InverterWorkMode != 8)
                        {
                            Constant.InverterWorkMode = 8;
                        }
                    }
                    else if ((Constant.REL_PVPower_int > 0) && (Constant.REL_battery1Mode_int == 0) && (Constant.REL_gridInOutFlag_int == 0))
                    {
                        if (Constant.InverterWorkMode != 9)
                        {
                            Constant.InverterWorkMode = 9;
                        }
                    }
                    else if ((Constant.REL_PVPower_int == 0) && (Constant.REL_battery1Mode_int == 2) && (Constant.REL_gridInOutFlag_int == 1))
                    {
                        // From here PV must be exactly zero; battery mode 2 gives modes 10, 11 and
                        // 12 for grid flags 1, 2 and 0.
                        if (Constant.InverterWorkMode != 10)
                        {
                            Constant.InverterWorkMode = 10;
                        }
                    }
                    else if ((Constant.REL_PVPower_int == 0) && (Constant.REL_battery1Mode_int == 2) && (Constant.REL_gridInOutFlag_int == 2))
                    {
                        if (Constant.InverterWorkMode != 11)
                        {
                            Constant.InverterWorkMode = 11;
                        }
                    }
                    else if ((Constant.REL_PVPower_int == 0) && (Constant.REL_battery1Mode_int == 2) && (Constant.REL_gridInOutFlag_int == 0))
                    {
                        if (Constant.InverterWorkMode != 12)
                        {
                            Constant.InverterWorkMode = 12;
                        }
                    }
                    else if ((Constant.REL_PVPower_int == 0) && (Constant.REL_battery1Mode_int == 3) && (Constant.REL_gridInOutFlag_int == 2))
                    {
                        // With zero PV, battery mode 3 maps only grid flag 2, to mode 13; flags 1
                        // and 0 with battery mode 3 drop to the fallback.
                        if (Constant.InverterWorkMode != 13)
                        {
                            Constant.InverterWorkMode = 13;
                        }
                    }
                    else if ((Constant.REL_PVPower_int == 0) && (Constant.REL_battery1Mode_int == 0) && (Constant.REL_gridInOutFlag_int == 2))
                    {
                        // Zero PV, battery mode 0 and grid flag 2 gives mode 14; no other zero-PV
                        // combination with battery mode 0 has a mode of its own.
                        if (Constant.InverterWorkMode != 14)
                        {
                            Constant.InverterWorkMode = 14;
                        }
                    }
                    else
                    {
                        // Fallback mode 0 catches negative PV, any battery mode besides 0, 2 and
                        // 3, any grid flag besides 0, 1 and 2, and the unlisted zero-PV pairs.
                        // Example: PV 0, battery mode 3, grid flag 1 matches none of the fourteen
                        // tests and ends here.
                        if (Constant.InverterWorkMode != 0)
                        {
                            Constant.InverterWorkMode = 0;
                        }
                    }

                    // Exactly one label is made visible for each mode. Mode 0 falls to default,
                    // which shows label 0. The NA branch below also shows label 0.
                    switch (Constant.InverterWorkMode)
                    {
                        // Each case lists all fifteen labels so no view is left visible from the
                        // previous tick; adding a mode means a new label field and view, a new
                        // case here, and an extra GONE line in every other case, including default
                        // and the NA branch further down.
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
                        // Cases 10 to 14 are the zero-PV modes selected above.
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
                        // Covers mode 0 and any value of Constant.InverterWorkMode outside 1 to
                        // 14, showing the idle animation on label_pac_mode0.
                        default:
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
                            break;
                    }


                    // Same object as the field refreshed by refreshRunnable, read back from the
                    // message.
                    TinventerDataSource tinventerData = (TinventerDataSource) msg.obj;
                    NumberFormat cnf = NumberFormat.getCurrencyInstance();
                    cnf.setMaximumFractionDigits(1);
                    cnf.setMinimumFractionDigits(1);

                    // With a null payload the labels have still been switched above, but every
                    // text view keeps whatever it showed on the previous tick.
                    if (null != tinventerData)
                    {
                        // The vpv and ipv pairs come from Constant.REL_vpv1, REL_vpv2, REL_ipv1
                        // and REL_ipv2, copied in by refreshRunnable.
                        Double vpv1 = tinventerData.getvpv1();
                        Double vpv2 = tinventerData.getvpv2();

                        Double ipv1 = tinventerData.getipv1();
                        Double ipv2 = tinventerData.getipv2();

                        // PV power is volts times amps summed over the two inputs. Example: 300 V
                        // at 5 A plus 250 V at 4 A gives 1500 + 1000 = 2500, printed as 2500 /
                        // 1000 through FormatDouble2 with a kW suffix.
                        Double dPvPower = vpv1 * ipv1 + vpv2 * ipv2;

                        Double vbattery1 = tinventerData.getvbattery1();

                        Double ibattery1 = tinventerData.getibattery1();

                        // Battery power uses only battery 1's voltage and current, so its sign
                        // follows the sign of ibattery1; the battery 2 to 4 values set by
                        // refreshRunnable are not read here.
                        Double dBatteryPower = vbattery1*ibattery1;

                        // Grid power is Pac, which refreshRunnable fills from Constant.REL_pgrid.
                        double dGridPower = tinventerData.getPac();

                        // Load power is pload, filled from Constant.REL_pload; the backup load
                        // Constant.REL_pback_up is read straight from Constant below.
                        Double dLoadPower = tinventerData.getpload();

                        // Balance the displayed power values against conversion efficiency per work mode
                        switch (Constant.InverterWorkMode)
                        {
                            // Each case checks whether the supply terms are smaller than the
                            // demand terms for that mode and, if so, raises one supply figure by
                            // dividing the shortfall side by an efficiency factor. Mode 1 example:
                            // PV 1000, battery 500, grid 300, load 200, backup 100 gives demand
                            // 1100 > 1000, so PV becomes 1100 / 0.97 ≈ 1134.0.
                            case 1:
                                if (dPvPower < dBatteryPower + dGridPower + dLoadPower + Constant.REL_pback_up)
                                {
                                    dPvPower = (dBatteryPower + dGridPower + dLoadPower + Constant.REL_pback_up) / 0.97;
                                }
                                break;
                            // In mode 2 the grid sits on the supply side with PV. Example: PV 800,
                            // grid 200, battery 600, load 400, backup 100: 1000 < 1100, so PV
                            // becomes (1100 − 200) / 0.97 ≈ 927.8.
                            case 2:
                                if (dPvPower + dGridPower < dBatteryPower + dLoadPower + Constant.REL_pback_up)
                                {
                                    dPvPower = (dBatteryPower + dLoadPower + Constant.REL_pback_up - dGridPower) / 0.97;
                                }
                                break;
                            // Mode 3 uses the same balance and formula as mode 1.
                            case 3:
                                if (dPvPower < dBatteryPower + dGridPower + dLoadPower + Constant.REL_pback_up)
                                {
                                    dPvPower = (dBatteryPower + dGridPower + dLoadPower + Constant.REL_pback_up) / 0.97;
                                }
                                break;
                            // In mode 4 the battery joins PV as supply, and its value is
                            // subtracted after the division, so only the PV share carries the 0.97
                            // factor. Example: PV 1000, battery 300, load 1300, grid 0, backup
                            // 100: 1300 < 1400, so PV becomes 1400 / 0.97 − 300 ≈ 1143.3.
                            case 4:
                                if (dPvPower + dBatteryPower < dLoadPower + dGridPower + Constant.REL_pback_up)
                                {
                                    dPvPower = (dLoadPower + dGridPower + Constant.REL_pback_up) / 0.97 - dBatteryPower;
                                }
                                break;
                            // Modes 5 and 6 share one formula: PV, battery and grid together must
                            // cover load plus backup. Example: PV 200, battery 300, grid 100, load
                            // 800, backup 0: 600 < 800, so PV becomes (800 − 100) / 0.97 − 300 ≈
                            // 421.6.
                            case 5:
                                if (dPvPower + dBatteryPower + dGridPower < dLoadPower + Constant.REL_pback_up)
                                {
                                    dPvPower = (dLoadPower + Constant.REL_pback_up - dGridPower) / 0.97 - dBatteryPower;
                                }
                                break;
                            case 6:
                                if (dPvPower + dBatteryPower + dGridPower < dLoadPower + Constant.REL_pback_up)
                                {
                                    dPvPower = (dLoadPower + Constant.REL_pback_up - dGridPower) / 0.97 - dBatteryPower;
                                }
                                break;
                            // Modes 7 to 9 have no battery term; they differ only in whether grid
                            // power counts as demand (7), supply (8) or is left out (9).
                            case 7:
                                if (dPvPower < dLoadPower + dGridPower + Constant.REL_pback_up)
                                {
                                    dPvPower = (dLoadPower + dGridPower + Constant.REL_pback_up) / 0.97;
                                }
                                break;
                            // Mode 8 example: PV 300, grid 100, load 500, backup 0: 400 < 500, so
                            // PV becomes (500 − 100) / 0.97 ≈ 412.4.
                            case 8:
                                if (dPvPower + dGridPower < dLoadPower + Constant.REL_pback_up)
                                {
                                    dPvPower = (dLoadPower + Constant.REL_pback_up - dGridPower) / 0.97;
                                }
                                break;
                            // Mode 9 example: PV 400, load 450, backup 50: 400 < 500, so PV
                            // becomes 500 / 0.97 ≈ 515.5.
                            case 9:
                                if (dPvPower < dLoadPower + Constant.REL_pback_up)
                                {
                                    dPvPower = (dLoadPower + Constant.REL_pback_up) / 0.97;
                                }
                                break;
                            // In the zero-PV modes the battery is the figure raised, with a factor
                            // of 0.93. Example: battery 500, load 400, grid 200, backup 0: 500 <
                            // 600, so battery becomes 600 / 0.93 ≈ 645.2.
                            case 10:
                                if (dBatteryPower < dLoadPower + dGridPower + Constant.REL_pback_up)
                                {
                                    dBatteryPower = (dLoadPower + dGridPower + Constant.REL_pback_up) / 0.93;
                                }
                                break;
                            // Mode 11 treats the grid as supply beside the battery; when the grid
                            // alone exceeds load plus backup the formula turns negative and is
                            // clamped to zero. Example: battery −500, grid 400, load 200, backup
                            // 0: −100 < 200, and (200 − 400) / 0.93 ≈ −215.1 is replaced by 0.
                            case 11:
                                if (dBatteryPower + dGridPower < dLoadPower + Constant.REL_pback_up)
                                {
                                    dBatteryPower = (dLoadPower + Constant.REL_pback_up - dGridPower) / 0.93;
                                    if (dBatteryPower < 0)
                                    {
                                        dBatteryPower = 0.0;
                                    }
                                }
                                break;
                            // Mode 12 example: battery 200, load 300, backup 100: 200 < 400, so
                            // battery becomes 400 / 0.93 ≈ 430.1.
                            case 12:
                                if (dBatteryPower < dLoadPower + Constant.REL_pback_up)
                                {
                                    dBatteryPower = (dLoadPower + Constant.REL_pback_up) / 0.93;
                                }
                                break;
                            // Mode 13 works the other way: the battery figure is capped from above
                            // at 0.93 times what the grid has left after load and backup, using
                            // multiplication, then clamped at zero. Example: grid 2000, load 500,
                            // backup 100, battery 1500: 1500 > 1400, so battery becomes 1400 ×
                            // 0.93 = 1302.
                            case 13:
                                if (dBatteryPower > dGridPower - dLoadPower - Constant.REL_pback_up)
                                {
                                    dBatteryPower = (dGridPower - dLoadPower - Constant.REL_pback_up) * 0.93;
                                    if (dBatteryPower < 0)
                                    {
                                        dBatteryPower = 0.0;
                                    }
                                }
                                break;
                            // Modes 0 and 14 leave the computed figures unchanged.
                            default:
                                break;
                        }

                        // Figures are replaced by NA while Constant.fristFlag is set, after two or
                        // more broadcast failures, or after ten or more collector failures.
                        // Example: BroadcastFailCount 1 with CollectorFailCount 9 still shows
                        // numbers; either count reaching its threshold switches to NA on the next
                        // tick.
                        if (Constant.fristFlag || (Constant.BroadcastFailCount >= 2) || (Constant.CollectorFailCount >= 10))
                        {
                            // All five readouts are overwritten so no figure from the last good
                            // tick stays on screen.
                            pv_power.setText("NA");
                            grid_power.setText("NA");
                            battery_power.setText("NA");
                            load_ongrid_text.setText("NA");
                            load_backup_text.setText("NA");

                            // The work-mode text is still shown in the NA state, since it comes
                            // from Constant.REL_strworkMode rather than from the power figures.
                            if(Constant.REL_strworkMode.equals(""))
                            {
                                txtWorkMode.setText(getResources().getString(R.string.label_work_mode) + "： NA");
                            }
                            else
                            {
                                txtWorkMode.setText(getResources().getString(R.string.label_work_mode) + "： " + Constant.REL_strworkMode);
                            }

                            pv_power.setTextColor(getResources().getColor(R.color.colorPrimary));
                            grid_power.setTextColor(getResources().getColor(R.color.colorPrimary));
                            battery_power.setTextColor(getResources().getColor(R.color.colorPrimary));
                            load_ongrid_text.setTextColor(getResources().getColor(R.color.colorPrimary));
                            load_backup_text.setTextColor(getResources().getColor(R.color.colorPrimary));

                            // Forces the idle animation on label_pac_mode0 whatever the mode the
                            // switch above selected; Constant.InverterWorkMode keeps the computed
                            // mode, so the shared field and the visible image can disagree while
                            // NA is shown.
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

                            // The toast needs stricter counts than the NA state: more than three
                            // broadcast failures or twelve or more collector failures. So a
                            // BroadcastFailCount of 2 or 3, or a CollectorFailCount of 10 or 11,
                            // shows NA without it. Since this runs every tick, the toast repeats
                            // every two seconds while the condition holds.
                            if ((Constant.BroadcastFailCount > 3) || (Constant.CollectorFailCount >= 12))
                            {
                                Log.d(Tag, "--NA--Broadcast ok, Collector fail count-->  " + Constant.CollectorFailCount);
                                // Uses the application context and centres the toast on screen.
                                Toast toast = Toast.makeText(getApplication(), getResources().getString(R.string.WiFiError), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                        else
                        {
                            // Colours are set here as in the NA branch, so both states use
                            // colorPrimary.
                            pv_power.setTextColor(getResources().getColor(R.color.colorPrimary));
                            grid_power.setTextColor(getResources().getColor(R.color.colorPrimary));
                            battery_power.setTextColor(getResources().getColor(R.color.colorPrimary));
                            load_ongrid_text.setTextColor(getResources().getColor(R.color.colorPrimary));
                            load_backup_text.setTextColor(getResources().getColor(R.color.colorPrimary));

                            // Both branches set the same two texts to the same values, differing
                            // only in order, so Constant.VersionFlag does not change what is
                            // shown.
                            if(Constant.VersionFlag == 1)
                            {
                                // Dividing by 1000.0 keeps the result floating point whatever
                                // numeric type REL_pback_up has.
                                load_ongrid_text.setText(StringUtil.FormatDouble2(dLoadPower / 1000) + "kW");
                                load_backup_text.setText(StringUtil.FormatDouble2(Constant.REL_pback_up / 1000.0) + "kW");
                            }
                            else
                            {
                                load_backup_text.setText(StringUtil.FormatDouble2(Constant.REL_pback_up / 1000.0) + "kW");
                                load_ongrid_text.setText(StringUtil.FormatDouble2(dLoadPower / 1000) + "kW");
                            }

                            // These use the adjusted figures from the switch above, not the raw
                            // products; in the mode 1 example the PV text is 1134.0 / 1000
                            // formatted by FormatDouble2.
                            pv_power.setText(StringUtil.FormatDouble2(dPvPower / 1000) + "kW");
                            grid_power.setText(StringUtil.FormatDouble2(dGridPower / 1000) + "kW");
                            battery_power.setText(StringUtil.FormatDouble2(dBatteryPower / 1000) +"kW");

                            // Same work-mode text as in the NA branch.
                            if(Constant.REL_strworkMode.equals(""))
                            {
                                txtWorkMode.setText(getResources().getString(R.string.label_work_mode) + "： NA");
                            }
                            else
                            {
                                txtWorkMode.setText(getResources().getString(R.string.label_work_mode) + "： " + Constant.REL_strworkMode);
                            }
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Order matters: the layout must be inflated before initNew and initAnimation look up views,
     * and both must finish before the refresh starts, because handleMessage touches every label
     * and text view without null checks. Messages queued by the thread are handled on the main
     * thread only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        initNew();
        initAnimation();

        // refreshThread is an instance field, so a recreated activity starts its own thread and
        // its own refresh loop.
        if (refreshThread == null)
        {
            // This thread performs only the first run of refreshRunnable and then ends; every
            // later run is posted on handler and so executes on the main thread.
            refreshThread = new Thread(refreshRunnable);
            refreshThread.start();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes the pending self-posted refresh so the two-second loop stops with the activity;
        // without it the runnable would keep rescheduling itself.
        handler.removeCallbacks(refreshRunnable);
        // Clearing each view's drawable detaches the AnimationDrawables, and the bitmaps their
        // frames hold, from the views.
        label_pac_mode0.setImageDrawable(null);
        label_pac_mode1.setImageDrawable(null);
        label_pac_mode2.setImageDrawable(null);
        label_pac_mode3.setImageDrawable(null);
        label_pac_mode4.setImageDrawable(null);
        label_pac_mode5.setImageDrawable(null);
        label_pac_mode6.setImageDrawable(null);
        label_pac_mode7.setImageDrawable(null);
        label_pac_mode8.setImageDrawable(null);
        label_pac_mode9.setImageDrawable(null);
        label_pac_mode10.setImageDrawable(null);
        label_pac_mode11.setImageDrawable(null);
        label_pac_mode12.setImageDrawable(null);
        label_pac_mode13.setImageDrawable(null);
        label_pac_mode14.setImageDrawable(null);
        // Only a request to the garbage collector; the runtime may ignore it.
        System.gc();
    }

    private void initInverterData()
    {
    }

    /**
     * Builds the fifteen looping animations and starts them, then leaves only the mode 0 view
     * visible. It repeats the label lookups from initNew, so it works whether or not initNew ran
     * first.
     */
    private void initAnimation()
    {
        label_pac_mode0 = (ImageView) findViewById(R.id.home_imageView);
        label_pac_mode1 = (ImageView) findViewById(R.id.label_pac_mode1);
        label_pac_mode2 = (ImageView) findViewById(R.id.label_pac_mode2);
        label_pac_mode3 = (ImageView) findViewById(R.id.label_pac_mode3);
        label_pac_mode4 = (ImageView) findViewById(R.id.label_pac_mode4);
        label_pac_mode5 = (ImageView) findViewById(R.id.label_pac_mode5);
        label_pac_mode6 = (ImageView) findViewById(R.id.label_pac_mode6);
        label_pac_mode7 = (ImageView) findViewById(R.id.label_pac_mode7);
        label_pac_mode8 = (ImageView) findViewById(R.id.label_pac_mode8);
        label_pac_mode9 = (ImageView) findViewById(R.id.label_pac_mode9);
        label_pac_mode10 = (ImageView) findViewById(R.id.label_pac_mode10);
        label_pac_mode11 = (ImageView) findViewById(R.id.label_pac_mode11);
        label_pac_mode12 = (ImageView) findViewById(R.id.label_pac_mode12);
        label_pac_mode13 = (ImageView) findViewById(R.id.label_pac_mode13);
        label_pac_mode14 = (ImageView) findViewById(R.id.label_pac_mode14);

        // Mode 0 has a single 1000 ms frame, so it shows a still image even though it loops.
        animationDrawable_mode0 = new AnimationDrawable();
        BitmapDrawable bdmode0 = new BitmapDrawable(readBitMap(this, R.drawable.mode0));
        animationDrawable_mode0.addFrame(bdmode0, 1000);
        animationDrawable_mode0.setOneShot(false);
        label_pac_mode0.setImageDrawable(animationDrawable_mode0);
        label_pac_mode0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        label_pac_mode0.setAdjustViewBounds(true);
        // start is posted instead of called directly so it runs once the view is attached, rather
        // than during onCreate.
        label_pac_mode0.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable_mode0.start();
            }
        });

        // Modes 1, 4, 7, 10, 11, 12 and 14 alternate their own frame with the mode0 image, giving
        // a one-second blink on a two-second cycle. The mode0 resource is decoded again for each
        // such animation, so each holds its own bitmap.
        animationDrawable_mode1 = new AnimationDrawable();
        BitmapDrawable bdmode10 = new BitmapDrawable(readBitMap(this, R.drawable.mode10));
        BitmapDrawable bdmode11 = new BitmapDrawable(readBitMap(this, R.drawable.mode0));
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

        // Modes 2, 3, 5, 6, 8, 9 and 13 alternate two frames of their own, each shown for 1000 ms.
        animationDrawable_mode2 = new AnimationDrawable();
        BitmapDrawable bdmode20 = new BitmapDrawable(readBitMap(this, R.drawable.mode20));
        BitmapDrawable bdmode21 = new BitmapDrawable(readBitMap(this, R.drawable.mode21));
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
        BitmapDrawable bdmode30 = new BitmapDrawable(readBitMap(this, R.drawable.mode30));
        BitmapDrawable bdmode31 = new BitmapDrawable(readBitMap(this, R.drawable.mode31));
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
        BitmapDrawable bdmode40 = new BitmapDrawable(readBitMap(this, R.drawable.mode40));
        BitmapDrawable bdmode41 = new BitmapDrawable(readBitMap(this, R.drawable.mode0));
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
        BitmapDrawable bdmode50 = new BitmapDrawable(readBitMap(this, R.drawable.mode50));
        BitmapDrawable bdmode51 = new BitmapDrawable(readBitMap(this, R.drawable.mode51));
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
        BitmapDrawable bdmode60 = new BitmapDrawable(readBitMap(this, R.drawable.mode60));
        BitmapDrawable bdmode61 = new BitmapDrawable(readBitMap(this, R.drawable.mode61));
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
        BitmapDrawable bdmode70 = new BitmapDrawable(readBitMap(this, R.drawable.mode70));
        BitmapDrawable bdmode71 = new BitmapDrawable(readBitMap(this, R.drawable.mode0));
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
        BitmapDrawable bdmode80 = new BitmapDrawable(readBitMap(this, R.drawable.mode80));
        BitmapDrawable bdmode81 = new BitmapDrawable(readBitMap(this, R.drawable.mode81));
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
        BitmapDrawable bdmode90 = new BitmapDrawable(readBitMap(this, R.drawable.mode90));
        BitmapDrawable bdmode91 = new BitmapDrawable(readBitMap(this, R.drawable.mode91));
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
        BitmapDrawable bdmode100 = new BitmapDrawable(readBitMap(this, R.drawable.mode100));
        BitmapDrawable bdmode101 = new BitmapDrawable(readBitMap(this, R.drawable.mode0));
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
        BitmapDrawable bdmode110 = new BitmapDrawable(readBitMap(this, R.drawable.mode110));
        BitmapDrawable bdmode111 = new BitmapDrawable(readBitMap(this, R.drawable.mode0));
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
        BitmapDrawable bdmode120 = new BitmapDrawable(readBitMap(this, R.drawable.mode120));
        BitmapDrawable bdmode121 = new BitmapDrawable(readBitMap(this, R.drawable.mode0));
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
        BitmapDrawable bdmode130 = new BitmapDrawable(readBitMap(this, R.drawable.mode130));
        BitmapDrawable bdmode131 = new BitmapDrawable(readBitMap(this, R.drawable.mode131));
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
        BitmapDrawable bdmode140 = new BitmapDrawable(readBitMap(this, R.drawable.mode140));
        BitmapDrawable bdmode141 = new BitmapDrawable(readBitMap(this, R.drawable.mode0));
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

        // Until the first message arrives only the mode 0 animation is visible, matching what
        // handleMessage shows for mode 0.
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

    private void init()
    {
    }

    /**
     * Looks up every view handleMessage writes to; these must be bound before the first message is
     * handled.
     */
    private void initNew()
    {
        label_pac_mode0 = (ImageView) findViewById(R.id.home_imageView);
        label_pac_mode1 = (ImageView) findViewById(R.id.label_pac_mode1);
        label_pac_mode2 = (ImageView) findViewById(R.id.label_pac_mode2);
        label_pac_mode3 = (ImageView) findViewById(R.id.label_pac_mode3);
        label_pac_mode4 = (ImageView) findViewById(R.id.label_pac_mode4);
        label_pac_mode5 = (ImageView) findViewById(R.id.label_pac_mode5);
        label_pac_mode6 = (ImageView) findViewById(R.id.label_pac_mode6);
        label_pac_mode7 = (ImageView) findViewById(R.id.label_pac_mode7);
        label_pac_mode8 = (ImageView) findViewById(R.id.label_pac_mode8);
        label_pac_mode9 = (ImageView) findViewById(R.id.label_pac_mode9);
        label_pac_mode10 = (ImageView) findViewById(R.id.label_pac_mode10);
        label_pac_mode11 = (ImageView) findViewById(R.id.label_pac_mode11);
        label_pac_mode12 = (ImageView) findViewById(R.id.label_pac_mode12);
        label_pac_mode13 = (ImageView) findViewById(R.id.label_pac_mode13);
        label_pac_mode14 = (ImageView) findViewById(R.id.label_pac_mode14);

        // Text views for the PV, grid, battery, on-grid load and backup load figures.
        pv_power = (TextView) findViewById(R.id.pv1);
        grid_power = (TextView) findViewById(R.id.grid);
        battery_power = (TextView) findViewById(R.id.battery);
        load_ongrid_text = (TextView) findViewById(R.id.load_ongrid);
        load_backup_text = (TextView) findViewById(R.id.load_backup);

        load_ongrid_image = (ImageView) findViewById(R.id.load_ongrid_image);
        load_backup_image = (ImageView) findViewById(R.id.load_backup_image);

        // Hidden from the start, while the backup load text beside it is still updated each tick.
        load_backup_image.setVisibility(View.INVISIBLE);

        txtWorkMode = (TextView) findViewById(R.id.txt_work_mode);
    }

    /**
     * Decodes one drawable resource into a Bitmap; initAnimation calls it for every frame, so a
     * resource used in several animations is decoded once per use.
     */
    public static Bitmap readBitMap(Context context, int resId)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha channel, half the memory of ARGB_8888;
        // a 400 × 300 frame takes 240,000 bytes instead of 480,000, at the cost of any
        // transparency in the source image.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try
        {
            // decodeStream returns null when the data cannot be decoded, and that null goes
            // straight into the BitmapDrawable built by the caller.
            return BitmapFactory.decodeStream(is, null, opt);
        }
        finally
        {
            // Closing in finally releases the stream whether decoding returns or throws; an
            // IOException from close is swallowed so it cannot replace the decoded result.
            try
            {
                is.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Started once per activity instance in onCreate.
     */
    private Thread refreshThread;

    private boolean IsServiceRunning = false;

    private boolean IsRunning = false;

    /**
     * Runs once on refreshThread and then every two seconds on the main thread through
     * handler.postDelayed; handler.removeCallbacks in onDestroy ends the loop.
     */
    Runnable refreshRunnable = new Runnable()
    {
        int count = 0;

        @Override
        public void run()
        {
            // Created on the first run only; later runs refill the same object.
            if (null == tinventerData)
            {
                tinventerData = new TinventerDataSource();
            }

            // Copies the current readings from Constant; handleMessage reads only the two PV
            // pairs, grid, load, and battery 1 values.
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
            // The fourth battery current is passed through StringUtil.FormatDouble before storing,
            // unlike the other values.
            tinventerData.setibattery4(StringUtil.FormatDouble(Constant.REL_ibattery4));

            // Message code 0 selects the only case handleMessage implements; sendToTarget queues
            // it on the main looper, so the view updates happen there even on the first run from
            // refreshThread.
            handler.obtainMessage(0, tinventerData).sendToTarget();

            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss");
            String time = dateFormat.format(new Date());

            // Logs the local time of each run with count, which makes the two-second cadence
            // visible in the log.
            Log.d("HOME", "-------time:" + time + " count:" + count);
            // Reschedule the refresh on the main thread every two seconds
            handler.postDelayed(refreshRunnable, 2000);
        }
    };
}
