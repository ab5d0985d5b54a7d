/*
 * Tests local monitoring against simulated inverters: the app is launched, waits until its drawer
 * lists the inverters that answer, and a tap on a row makes that inverter current. Values arrive
 * in the background, so every check polls with waitFor, whose bound ends in an AssertionError. The
 * Home-tab checks share one path through pickTheOnlyInverter, homeShows and homeOfTheOnlyInverter,
 * and they end by silencing the inverter and expecting NA. The parameter tests open each page of
 * the Param menu as its own activity, then change live readings and wait for every open page to
 * follow. Expected values are traced from the inverter's readings, e.g. power as volts times amps.
 */
package com.selsalio.EzManage;

import static com.selsalio.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selsalio.TestSupport;
import com.selsalio.entity.InverterItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.device.InverterStandIn;

/** The drawer of inverters found, the Home tab's live power flow and the parameter pages, per series. */
@RunWith(RobolectricTestRunner.class)
public class LocalMonitorTest {
    /**
     * Inverter addresses 0 and 1; drawer rows show them as "IP: " plus the address.
     */
    private static final String IP0 = InverterStandIn.address(0);
    private static final String IP1 = InverterStandIn.address(1);

    /**
     * The ES Home-tab views in the order homeShows compares them: PV, grid, battery, on-grid load,
     * backup load, work mode.
     */
    private static final int[] ES_VIEWS = {R.id.pv_esu_emu, R.id.grid_esu_emu, R.id.battery_esu_emu,
        R.id.load_ongrid_esu_emu, R.id.load_backup_esu_emu, R.id.txt_work_mode};

    /**
     * Set by TestSupport.launch in each test before any helper below reads it.
     */
    private SeriesActivity series;

    @Rule
    public final TestSupport.FreshApp app = new TestSupport.FreshApp();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** SN, IP and online state of one drawer row, as the row shows them. */
    private List<String> row(int position) {
        ListView rows = series.findViewById(R.id.module_listView);
        // Asks the adapter for a new row with no view to reuse, so the texts are what the adapter
        // renders for that position even if the list has not laid the row out.
        View row = rows.getAdapter().getView(position, null, rows);
        return Arrays.asList(text(row, R.id.textView_module_sn), text(row, R.id.textView_module_name),
                text(row, R.id.textView_module_status));
    }

    private static boolean kept(ListView rows, int position) {
        InverterItem item = (InverterItem) rows.getAdapter().getItem(position);
        // A row counts as kept only when its item holds both the reading and the ID info; the
        // drawer test waits for this on both rows before tapping.
        return item.getData() != null && item.getInfoData() != null;
    }

    private void tapRow(int position) {
        ListView rows = series.findViewById(R.id.module_listView);
        // Sends a newly built row as the clicked view and the position as the id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    private View home() {
        // Takes the first fragment the manager holds as the Home tab, so Home must be added before
        // any other fragment.
        return series.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** The work-mode picture's asset on the Home tab. */
    private String picture() {
        Matcher m = Pattern.compile("uri=([^,]+)").matcher(
                String.valueOf(((SimpleDraweeView) home().findViewById(R.id.gif_workmode)).getController()));
        return m.find() ? m.group(1) : null;
    }

    private List<String> texts(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            // Looks the Home view up again for each id rather than holding one view.
            texts.add(text(home(), id));
        }
        return texts;
    }

    /** Waits (bounded) until the Home tab shows these texts in these views, then checks the picture. */
    private void homeShows(String picture, int[] ids, String... expected) {
        try {
            // Polls with a bound of 40 until both the texts and the picture match, since the
            // values reach the view in the background.
            waitFor("the Home tab's values", 40, () -> texts(ids).equals(Arrays.asList(expected)) && picture.equals(picture()));
        } catch (AssertionError timedOut) {
            // On time-out both checks run again as assertEquals, so the failure reports expected
            // against actual texts and picture instead of only the wait's message.
            assertEquals(Arrays.asList(expected), texts(ids));
            assertEquals(picture, picture());
        }
    }

    /** The app from its launcher, the only inverter in the drawer, a tap on it. */
    private void pickTheOnlyInverter() {
        series = TestSupport.launch();
        // Waits for a count of exactly one; with a second answering inverter the count would stay
        // at two and the wait would time out.
        waitFor("the inverter in the drawer", 40, () -> ((ListView) series.findViewById(R.id.module_listView)).getAdapter().getCount() == 1);
        tapRow(0);
    }

    /**
     * A new user's way to one inverter's Home tab: the app from its launcher, the inverter in the
     * drawer, a tap on it; then the Home tab shows its values. When the inverter stops answering
     * and is picked again, the Home tab shows NA.
     */
    private void homeOfTheOnlyInverter(InverterStandIn inverter, int layout, String picture, int[] ids, String... expected) {
        pickTheOnlyInverter();
        homeShows(picture, ids, expected);
        // Of the three series layouts only the given one may be VISIBLE, e.g. for a BPU only
        // bpu_param_layout.
        for (int other : new int[] {R.id.esu_emu_param_layout, R.id.bpu_param_layout, R.id.bps_param_layout}) {
            assertEquals(other == layout, home().findViewById(other).getVisibility() == View.VISIBLE);
        }

        // From here the inverter no longer replies, and a second tap on the same row makes the app
        // fetch it again.
        inverter.setAnswering(false);
        tapRow(0);
        String[] na = new String[expected.length];
        Arrays.fill(na, "NA");
        // Every value becomes "NA"; the last view is the work-mode line, built from the label
        // resource plus "： NA".
        na[na.length - 1] = series.getString(R.string.label_work_mode) + "： NA";
        // The picture falls back to work mode 0 of the same series: "gif_workmode10_bps" becomes
        // "gif_workmode0_bps".
        homeShows(picture.replaceAll("workmode\\d+", "workmode0"), ids, na);
    }

    @Test
    public void drawerListsTheInvertersThatAnswerAndATapMakesOneCurrent() throws Exception {
        InverterStandIn.start("12345ESU00000001", IP0);
        // The BPU at address 1 reads PV 400 V x 5 A = 2000 W, expected below on the Home tab as
        // "2.00kW".
        InverterStandIn bpu = InverterStandIn.start("12345BPU00000002", IP1);
        bpu.setLive("vpv1", 400);
        bpu.setLive("ipv1", 5);
        series = TestSupport.launch();
        ListView rows = series.findViewById(R.id.module_listView);
        // each row keeps the inverter's last ID info and reading, which a tap loads
        waitFor("two inverters in the drawer with their readings", 40, () -> rows.getAdapter().getCount() == 2 && kept(rows, 0) && kept(rows, 1));
        String online = series.getString(R.string.online);
        // The BPU is row 0 and the ESU row 1, although the ESU was started first.
        assertEquals(Arrays.asList("12345BPU00000002", "IP: " + IP1, online), row(0));
        assertEquals(Arrays.asList("12345ESU00000001", "IP: " + IP0, online), row(1));

        tapRow(0);
        TextView title = series.findViewById(R.id.txt_title_sn);
        waitFor("the BPU's SN in the title and its values on the Home tab", 40, () -> title.getText().toString().equals("12345BPU00000002")
                && home().findViewById(R.id.bpu_param_layout).getVisibility() == View.VISIBLE && text(home(), R.id.pv_bpu).equals("2.00kW"));
        // A drawer tap leaves the pager on the Home tab, page 0.
        assertEquals(0, ((ViewPager) series.findViewById(R.id.viewPager1)).getCurrentItem());
        assertTrue(bpu.received(0x0106) > 0);
    }

    /** An ES inverter with 200 W of PV, less than its battery, grid, load and backup take. */
    private static InverterStandIn esWithLittlePv(String sn) throws Exception {
        // PV1 is 100 V x 2 A = 200 W and PV2's voltage is 0, so PV2 adds nothing; the other
        // readings stay as the inverter has them.
        InverterStandIn es = InverterStandIn.start(sn, IP0);
        es.setLive("vpv1", 100);
        es.setLive("ipv1", 2);
        es.setLive("vpv2", 0);
        return es;
    }

    @Test
    public void esuHomeShowsItsPowerFlowWithThePvBalancedAndNaWhenItStopsAnswering() throws Exception {
        // the ESU shows PV as what the others take / 0.97
        homeOfTheOnlyInverter(esWithLittlePv("12345ESU00000001"), R.id.esu_emu_param_layout, "asset:///gif_workmode1_esu_emu.gif",
                ES_VIEWS, "2.92kW", "0.80kW", "0.53kW", "1.20kW", "0.30kW", "Work mode： On-grid");
    }

    @Test
    public void emuHomeShowsItsPowerFlowAsMeasured() throws Exception {
        // The EMU shows the 200 W of PV as "0.20kW", with the same other flows as the ESU.
        homeOfTheOnlyInverter(esWithLittlePv("12345EMU00000001"), R.id.esu_emu_param_layout, "asset:///gif_workmode1_esu_emu.gif",
                ES_VIEWS, "0.20kW", "0.80kW", "0.53kW", "1.20kW", "0.30kW", "Work mode： On-grid");
    }

    @Test
    public void bpuHomeShowsPvOutputAndBattery() throws Exception {
        // charging: the output is PV less channel 2, 1980 W - 1428 W
        homeOfTheOnlyInverter(InverterStandIn.start("12345BPU00000001", IP0), R.id.bpu_param_layout,
                "asset:///gif_workmode1_bpu.gif", new int[] {R.id.pv_bpu, R.id.out_bpu, R.id.battery_bpu, R.id.txt_work_mode},
                "1.98kW", "0.55kW", "0.53kW", "Work mode： On-grid");
    }

    @Test
    public void bpsHomeShowsBatteryGridMeterAndBackup() throws Exception {
        InverterStandIn bps = InverterStandIn.start("12345BPS00000001", IP0);
        // discharging, meter power 800 W and load 1200 W both positive, back-up on: mode 10
        bps.setLive("batteryMode", 2);
        homeOfTheOnlyInverter(bps, R.id.bps_param_layout, "asset:///gif_workmode10_bps.gif",
                new int[] {R.id.battery_bps, R.id.grid_bps, R.id.load_ongrid_bps, R.id.load_backup_bps, R.id.txt_work_mode},
                "0.53kW", "1.20kW", "0.80kW", "0.30kW", "Work mode： On-grid");
    }

    /** The Param tab's menu once it shows the menu of this series (with or without the grid page). */
    private View paramMenu(boolean withGrid) {
        // Switches to the Param tab first; its fragment is then taken as the second one the
        // manager holds.
        series.findViewById(R.id.tab_param_layout).performClick();
        ListView menu = series.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.common_main_listview);
        // Waits until the menu's first row fits the series: it has a grid entry for ES and none
        // for BP; this wait uses waitFor's default bound.
        waitFor("the Param tab's menu", () -> (menu.getAdapter().getView(0, null, menu).findViewById(R.id.layout_grid) != null) == withGrid);
        // Returns a newly built row, not the one on screen; open clicks its page views directly.
        return menu.getAdapter().getView(0, null, menu);
    }

    /** Taps these pages in the Param tab's menu and starts the pages they ask for. */
    private List<Activity> open(View menu, int... pages) throws Exception {
        List<Activity> opened = new ArrayList<>();
        for (int page : pages) {
            // Each tap must start exactly one activity; a tap that starts none leaves the intent
            // null and the loop fails.
            menu.findViewById(page).performClick();
            Intent intent = shadowOf(series).getNextStartedActivity();
            // Builds the asked-for class with that same intent and sets it up, so the returned
            // list follows the order of the pages passed in.
            opened.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get());
        }
        return opened;
    }

    /** What a parameter page's row shows in these views. */
    private static List<String> shows(Activity page, int... ids) {
        // Reads only the first row the page's list has laid out; with no row yet the entries are
        // null, which lets waitFor poll without throwing.
        View row = ((ListView) page.findViewById(R.id.common_main_listview)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(row == null ? null : text(row, id));
        }
        return texts;
    }

    @Test
    public void esParameterPagesShowTheInvertersValuesAndFollowAChange() throws Exception {
        InverterStandIn esu = InverterStandIn.start("12345ESU00000001", IP0);
        pickTheOnlyInverter();
        List<Activity> pages = open(paramMenu(true), R.id.layout_pv, R.id.layout_grid, R.id.layout_inverter, R.id.layout_battery,
                R.id.layout_load);
        Activity pv = pages.get(0);
        Activity grid = pages.get(1);
        Activity inverter = pages.get(2);
        Activity battery = pages.get(3);
        Activity load = pages.get(4);
        // Waits for the PV page's first value, then reads all pages at once.
        waitFor("the pages' values", () -> shows(pv, R.id.label_vpv1_Value).equals(Arrays.asList("360.0")));
        // PV power is volts times amps: 360.0 x 5.5 = 1980 W ("1.98") and 340.0 x 4.2 = 1428 W
        // ("1.43").
        assertEquals(Arrays.asList("360.0", "5.5", "1.98", "Producing", "340.0", "4.2", "1.43", "Producing"), shows(pv,
                R.id.label_vpv1_Value, R.id.label_ipv1_Value, R.id.label_ppv1_Value, R.id.label_pv1_mode_Value, R.id.label_vpv2_Value,
                R.id.label_ipv2_Value, R.id.label_ppv2_Value, R.id.label_pv2_mode_Value));
        // the grid page's power is the meter's, its load power the load's
        assertEquals(Arrays.asList("230.1", "0.80", "50.0", "1.20", series.getString(R.string.meter_status_ok)), shows(grid,
                R.id.label_vac_Value, R.id.label_pac_Value, R.id.label_fac_Value, R.id.label_pmeter_Value, R.id.label_ezmeter_Value));
        // Large totals carry a thousands separator, e.g. "12,345.6".
        assertEquals(Arrays.asList("On-grid", "41.5", "No error", "12.3", "12,345.6", "8,760.0"), shows(inverter,
                R.id.label_work_mode_Value, R.id.label_temperature_Value, R.id.label_error_message_Value, R.id.label_eday_Value,
                R.id.label_etotal_Value, R.id.label_htotal_Value));
        // Battery power "0.53" agrees with 52.3 V x 10.2 A ≈ 533 W.
        assertEquals(Arrays.asList("52.3", "10.2", "0.53", "76.0", "Charging", "Normal", "25.5", "98.0"), shows(battery,
                R.id.label_vbattery1_Value, R.id.label_ibattery1_Value, R.id.label_pbattery1_Value, R.id.label_cbattery1_Value,
                R.id.label_battery1_mode_Value, R.id.label_battery1_BMS_Status_Value, R.id.label_battery1_temp_Value,
                R.id.label_battery1_soh_value));
        assertEquals(Arrays.asList("229.8", "5.2", "1.20", "50.0", "Back-up on", "0.30", "4.5", "2,345.6"), shows(load,
                R.id.label_vload_Value, R.id.label_iload_Value, R.id.label_pload_Value, R.id.label_fload_Value,
                R.id.label_load_mode_Value, R.id.label_pback_up_Value, R.id.label_eload_day_Value, R.id.label_eload_total_Value));

        // These changes must reach the pages already open, without opening them again.
        esu.setLive("vpv1", 380);
        esu.setLive("pmeter", 64536);
        esu.setLive("workMode", 2);
        esu.setLive("soc", 80);
        esu.setLive("pload", 65036);
        esu.setLive("errorCodes", 0x201);
        // Expected after the changes: PV1 380.0, grid power "1.00", work mode 2 shown as
        // "Off-grid", SOC 80.0 and load "-0.50"; error code 0x201 has two bits set and shows two
        // messages joined by "|".
        waitFor("the pages following the inverter", 40, () -> shows(pv, R.id.label_vpv1_Value).equals(Arrays.asList("380.0"))
                && shows(grid, R.id.label_pac_Value).equals(Arrays.asList("1.00"))
                && shows(inverter, R.id.label_work_mode_Value, R.id.label_error_message_Value).equals(Arrays.asList("Off-grid", "Grid lost|Fan fault"))
                && shows(battery, R.id.label_cbattery1_Value).equals(Arrays.asList("80.0"))
                && shows(load, R.id.label_pload_Value).equals(Arrays.asList("-0.50")));
    }

    @Test
    public void bpParameterPagesShowTheInvertersValuesAndFollowAChange() throws Exception {
        InverterStandIn bpu = InverterStandIn.start("12345BPU00000001", IP0);
        pickTheOnlyInverter();
        List<Activity> pages = open(paramMenu(false), R.id.layout_pv, R.id.layout_inverter, R.id.layout_battery, R.id.layout_load);
        Activity pv = pages.get(0);
        Activity inverter = pages.get(1);
        Activity battery = pages.get(2);
        Activity power = pages.get(3);
        // Waits for the PV page's first value, then reads all pages at once.
        waitFor("the pages' values", () -> shows(pv, R.id.label_vpv1_Value).equals(Arrays.asList("360.0")));
        assertEquals(Arrays.asList("360.0", "5.5", "1.98", "Producing"), shows(pv, R.id.label_vpv1_Value, R.id.label_ipv1_Value,
                R.id.label_ppv1_Value, R.id.label_pv1_mode_Value));
        // SN and firmware come from the ID info the drawer kept for the tapped inverter
        assertEquals(Arrays.asList("12345BPU00000001", "02.05", "On-grid", "41.5", "No error"), shows(inverter, R.id.label_sn_Value,
                R.id.label_firmware_version_Value, R.id.label_work_mode_Value, R.id.label_temperature_Value, R.id.label_error_message_Value));
        assertEquals(Arrays.asList("52.3", "76.0"), shows(battery, R.id.label_vbattery1_Value, R.id.label_cbattery1_Value));
        // charging: the output is PV less channel 2
        assertEquals(Arrays.asList("340.0", "4.2", "0.55"), shows(power, R.id.label_vpv2_Value, R.id.label_ipv2_Value, R.id.label_pout_Value));

        bpu.setLive("vpv1", 380);
        bpu.setLive("workMode", 2);
        bpu.setLive("soc", 80);
        bpu.setLive("batteryMode", 2);
        // With batteryMode 2, discharging, channel 2 is added instead: 380 V x 5.5 A = 2090 W plus
        // 1428 W = 3518 W, shown as "3.52".
        waitFor("the pages following the inverter", 40, () -> shows(pv, R.id.label_vpv1_Value).equals(Arrays.asList("380.0"))
                && shows(inverter, R.id.label_work_mode_Value).equals(Arrays.asList("Off-grid"))
                && shows(battery, R.id.label_cbattery1_Value).equals(Arrays.asList("80.0"))
                && shows(power, R.id.label_pout_Value).equals(Arrays.asList("3.52")));
    }
}
