package com.selsalio.EzManage;

import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selsalio.TestSupport;
import com.selsalio.common.Constant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Home tab's rules, from the readings in Constant as the data service leaves them: the work
 * mode and its picture per series, the signed 16-bit meter and load power, the texts after failed
 * collections.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    private View home;

    @Rule
    public final TestSupport.FreshApp app = new TestSupport.FreshApp();

    @Before
    public void homeTab() {
        Constant.fristFlag = false;
        Constant.CollectorFailCount = 0;
        Constant.REL_Meter_Status = 1;
        Constant.REL_vgrid = 230;
        Constant.REL_strworkMode = "On-grid";
        Constant.REL_vbattery1 = 50;
        Constant.REL_ibattery1 = 10;
        Constant.REL_pgrid = 800;
        Constant.REL_pload = 1200;
        Constant.REL_pmeter = 800;
        Constant.REL_pback_up = 300;
        SeriesActivity series = TestSupport.startSeries(new Intent(RuntimeEnvironment.getApplication(), SeriesActivity.class));
        home = series.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** A series screen that is closed takes its Home refresh with it: no later pass finds the activity gone. */
    @Test
    public void aClosedSeriesScreenStopsItsHomeRefresh() {
        Robolectric.buildActivity(SeriesActivity.class, new Intent(RuntimeEnvironment.getApplication(), SeriesActivity.class))
                .setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** One reading: PV power (one string), battery mode, grid flag (ES) and channel 2 power (BPU). */
    private static void reading(String sn, double pv, int battery, int gridFlag, double channel2) {
        Constant.Inverter_sn = sn;
        Constant.REL_vpv1 = pv;
        Constant.REL_ipv1 = 1;
        Constant.REL_PVPower_int = (int) pv;
        Constant.REL_vpv2 = channel2;
        Constant.REL_ipv2 = 1;
        Constant.REL_battery1Mode_int = battery;
        Constant.REL_gridInOutFlag_int = gridFlag;
    }

    private String picture() {
        Matcher m = Pattern.compile("uri=asset:///gif_workmode([^,]+)\\.gif").matcher(
                String.valueOf(((SimpleDraweeView) home.findViewById(R.id.gif_workmode)).getController()));
        return m.find() ? m.group(1) : null;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static void twoRefreshes() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private void showsPicture(String picture) {
        waitFor("picture " + picture, () -> picture.equals(picture()));
    }

    @Test
    public void workModePicturePerSeries() {
        // SN, PV (W), battery mode (2 discharging, 3 charging, 0 none), ES grid flag (1 export, 2 import),
        // BPU channel 2 (W), BPS meter status, load (W); the picture it shows
        Object[][] readings = {
            {"12345ESU00000001", 2000, 2, 1, 0, 1, 1200, "4_esu_emu"},
            {"12345EMU00000001", 0, 3, 2, 0, 1, 1200, "13_esu_emu"},
            {"12345EMU00000001", 0, 0, 2, 0, 1, 1200, "14_esu_emu"},
            // no other rule fits: the general picture, as the work mode shows no NA
            {"12345EMU00000001", 0, 0, 1, 0, 1, 1200, "_defult_esu_emu"},
            {"12345BPU00000001", 0, 2, 0, 500, 1, 1200, "4_bpu"},
            {"12345BPU00000001", 0, 2, 0, 0, 1, 1200, "12_bpu"},
            {"12345BPU00000001", 1000, 2, 0, 0, 1, 1200, "6_bpu"},
            {"12345BPU00000001", 1000, 1, 0, 500, 1, 1200, "3_bpu"},
            // no meter: battery idle with back-up on and the grid there
            {"12345BPS00000001", 0, 0, 0, 0, 0, 1200, "16_bps"},
            // a meter, charging while the load reads under 100 W
            {"12345BPS00000001", 0, 3, 0, 0, 1, 50, "14_bps"},
        };
        for (Object[] r : readings) {
            Constant.REL_Meter_Status = (Integer) r[5];
            Constant.REL_pload = (Integer) r[6];
            reading((String) r[0], (Integer) r[1], (Integer) r[2], (Integer) r[3], (Integer) r[4]);
            showsPicture((String) r[7]);
        }
    }

    @Test
    public void bpsMeterAndLoadAbove32768AreNegative() {
        reading("12345BPS00000001", 0, 2, 0, 0);
        showsPicture("10_bps");
        // 64536 is -1000 W: the meter feeds in
        Constant.REL_pmeter = 64536;
        showsPicture("12_bps");
        assertEquals("1.00kW", text(R.id.load_ongrid_bps));
        // 65036 is -500 W
        Constant.REL_pload = 65036;
        showsPicture("13_bps");
        assertEquals("0.50kW", text(R.id.grid_bps));
        // 32768 itself counts as neither sign: no rule fits, standby
        Constant.REL_pmeter = 32768;
        showsPicture("0_bps");
        assertEquals("NA", text(R.id.load_ongrid_bps));
    }

    @Test
    public void afterSixFailedCollectionsTheLastTextsStayAndAReconnectShowsNa() {
        reading("12345EMU00000001", 2000, 2, 1, 0);
        waitFor("the PV power", () -> text(R.id.pv_esu_emu).equals("2.00kW"));
        Constant.CollectorFailCount = 5;
        Constant.REL_vpv1 = 3000;
        waitFor("the PV power while under six failures", () -> text(R.id.pv_esu_emu).equals("3.00kW"));
        Constant.CollectorFailCount = 6;
        Constant.REL_vpv1 = 4000;
        Constant.REL_strworkMode = "Off-grid";
        // two refreshes later the texts are still the last ones shown
        twoRefreshes();
        assertEquals("3.00kW", text(R.id.pv_esu_emu));
        assertEquals("Work mode： On-grid", text(R.id.txt_work_mode));
        // a reconnect that has no data yet
        Constant.fristFlag = true;
        waitFor("NA", () -> text(R.id.pv_esu_emu).equals("NA") && text(R.id.txt_work_mode).equals("Work mode： NA"));

        // BPS keeps computing until twelve failures
        Constant.fristFlag = false;
        reading("12345BPS00000001", 0, 2, 0, 0);
        Constant.CollectorFailCount = 11;
        waitFor("the BPS load power", () -> text(R.id.grid_bps).equals("1.20kW"));
        Constant.CollectorFailCount = 12;
        Constant.REL_pload = 2400;
        twoRefreshes();
        assertEquals("1.20kW", text(R.id.grid_bps));
    }
}
