/*
 * Drives the basic settings wizard under Robolectric against an inverter and a monitor server
 * started before each test. Each test clicks page buttons, pickers and popups, then checks what
 * the inverter recorded, what static Constant and PropertyUtil values hold, and what the server
 * received once the wizard is destroyed. The helpers page, next and pick carry the shared steps:
 * page finds the visible fragment, next presses the right-hand button and drains the main looper,
 * and pick completes a picker the page started for a result. Static Constant fields that a test
 * depends on are set before the wizard is built.
 */
package com.selsalio.help;

import static com.selsalio.TestSupport.Inverters.IP;
import static com.selsalio.TestSupport.running;
import static com.selsalio.TestSupport.shownPopup;
import static com.selsalio.TestSupport.waitFor;
import static com.selsalio.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selsalio.EzManage.R;
import com.selsalio.TestSupport;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import standin.device.InverterStandIn;
import standin.server.MonitorServer;

/** The basic settings wizard (BasicSetting1Activity, its pages and pickers) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BasicWizardTest {
    /**
     * Serial the inverter answers with in most tests; the upload checks look it up in
     * server.uploads.
     */
    private static final String SN = "12345ESU00000001";
    private InverterStandIn inverter;
    private MonitorServer server;

    /**
     * Annotated as both a class rule and a method rule, so JUnit applies it around the whole class
     * and around each test.
     */
    @ClassRule
    @Rule
    public static final TestSupport.Inverters INVERTERS = new TestSupport.Inverters();

    /**
     * GetIDInfo must succeed against the inverter at IP before any wizard is built, which is why
     * the address is set first.
     */
    @Before
    public void connect() throws Exception {
        server = MonitorServer.start();
        inverter = InverterStandIn.start(SN, IP);
        Constant.TCP_SERVER_IP = IP;
        assertTrue(DataCollectUtil.GetIDInfo());
        // Reset here so that every wizard starts from the same value.
        Constant.Float_set_battery_model_back = 0;
    }

    /**
     * Only the server is stopped here; the inverter field is replaced by the next test's start.
     */
    @After
    public void stop() {
        server.stop();
    }

    /** The view of the wizard page now shown. */
    private static View page(BasicSetting1Activity wizard) {
        // The wizard hides pages rather than removing them, so the first fragment that is not
        // hidden is the page in view.
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f.getView();
            }
        }
        // Reached when every fragment is hidden or none has been added yet.
        throw new AssertionError("no page shown");
    }

    /**
     * The right-hand button is Next on most pages and OK on the last one.
     */
    private static void next(BasicSetting1Activity wizard) {
        wizard.findViewById(R.id.right).performClick();
        // Idling the main looper runs the pending fragment transaction, so a following page() call
        // sees the new page and not the old one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        // Casts to TextView, so id must name a TextView (or a subclass such as EditText or Button)
        // under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }


    /** Starts the picker the page asked for, taps the row, and hands its result back to the page. */
    private static <T extends Activity> T pick(Activity host, Class<T> picker, int list, int row) {
        // Fails with a null pointer if the page has not yet started an activity for a result, so
        // the page's button must be clicked first.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
        // Building from the intent the page sent keeps its extras, so the picker opens as the page
        // asked.
        T screen = Robolectric.buildActivity(picker, asked.intent).setup().get();
        ((ListView) screen.findViewById(list)).performItemClick(null, row, row);
        // The picker finishes on its own after the tap, possibly after talking to the inverter,
        // hence the wait rather than an immediate check.
        waitFor(picker.getSimpleName() + " to close", screen::isFinishing);
        // Hands the picker's result code and intent to the host as onActivityResult would, which
        // lets the page update its labels.
        shadowOf(host).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }


    @Test
    public void presetWizardSendsEachPageAndUploadsOnClose() {
        ActivityController<BasicSetting1Activity> controller = Robolectric.buildActivity(BasicSetting1Activity.class).setup();
        BasicSetting1Activity wizard = controller.get();

        // page 1: safety country, power factor, overload clearance
        page(wizard).findViewById(R.id.btn_setcountry).performClick();
        // Row 2 is expected to set country 2, shown as Germany.
        pick(wizard, CountryList3Activity.class, R.id.common_main_listview, 2);
        assertEquals(2, inverter.setting("country"));
        assertEquals("Germany", text(page(wizard), R.id.tv_country));
        ((EditText) page(wizard).findViewById(R.id.edittext_pf)).setText("0.9");
        // With the inverter not answering, the power-factor set fails, the fail toast appears and
        // ES_pf_set_result becomes 2.
        inverter.setAnswering(false);
        page(wizard).findViewById(R.id.btn_pf).performClick();
        waitForToast(R.string.str_SetFail);
        assertEquals(2, Constant.ES_pf_set_result);
        inverter.setAnswering(true);
        page(wizard).findViewById(R.id.btn_overload_clearance_time).performClick();
        waitForToast(R.string.str_SetSuccess);
        // The inverter is expected to have received exactly one 0x035E command.
        assertEquals(1, inverter.received(0x035E));
        // the overload clearance leaves the power factor's result as it was
        assertEquals(2, Constant.ES_pf_set_result);
        page(wizard).findViewById(R.id.btn_pf).performClick();
        waitForToast(R.string.str_SetSuccess);
        // The text 0.9 reaches the inverter as 90, the factor times 100.
        assertEquals(90, inverter.setting("pf"));
        // A successful power-factor set turns the result from 2 to 1.
        assertEquals(1, Constant.ES_pf_set_result);

        // page 2: peak-load shifting with its charge window and power limit
        next(wizard);
        page(wizard).findViewById(R.id.ibtn_peak_load_shifting_mode_esu_emu).performClick();
        ((TimePicker) shownPopup().findViewById(R.id.timepicker_charge_start)).setCurrentHour(7);
        ((TimePicker) shownPopup().findViewById(R.id.timepicker_charge_start)).setCurrentMinute(0);
        ((EditText) shownPopup().findViewById(R.id.et_charge_limit_power)).setText("80");
        // The popup has to stay open while its pickers and field are filled, since each call looks
        // it up again through shownPopup.
        shownPopup().findViewById(R.id.btn_setting).performClick();
        waitForToast(R.string.str_SetSuccess);
        assertEquals(3, inverter.setting("workMode"));
        // The time 7:00 arrives as 7 << 8 = 1792, the hour shifted above the low byte.
        assertEquals(7 << 8, inverter.setting("chargeBegin"));
        assertEquals(80, inverter.setting("chargePower"));
        // kept for the next start
        assertEquals("07:00", PropertyUtil.GetValue(wizard, "Time_begin_charge"));
        assertEquals("80", PropertyUtil.GetValue(wizard, "ChargePowerLimitValue"));

        // page 3: a preset battery from the list sends its values
        next(wizard);
        page(wizard).findViewById(R.id.btn_battery_mode).performClick();
        // Row 3 of the battery list is a preset, so its values go to the inverter straight from
        // the picker without a custom page.
        pick(wizard, BatteryListActivity.class, R.id.batterylist, 3);
        assertEquals(200, inverter.setting("capacity"));
        assertEquals(564, inverter.setting("chargeV"));
        assertEquals(3, inverter.setting("floatModel"));
        assertEquals("Lead-acid AGM 48V 200Ah", text(page(wizard), R.id.txt_battery_mode));
        // With a preset battery the right-hand button reads OK, which makes this the last page;
        // with Self-Define it reads Next.
        assertEquals(wizard.getString(R.string.str_ok), text(wizard.getWindow().getDecorView(), R.id.right));

        // OK ends the wizard with the offer to reset the inverter
        next(wizard);
        // The popup shown after OK offers the reset; its set button sends one 0x031D and closes
        // the wizard.
        shownPopup().findViewById(R.id.reset_set).performClick();
        waitFor("the wizard to close", wizard::isFinishing);
        assertEquals(1, inverter.received(0x031D));
        // The upload starts only once the wizard is torn down, so pause, stop and destroy run
        // before the server is checked.
        controller.pause().stop().destroy();
        // Waits for both the stored upload and the end of PostConfigParamForES, so the map read
        // next is complete.
        waitFor("the settings upload", () -> server.uploads.containsKey(SN) && !running("PostConfigParamForES"));
        Map<String, String> sent = server.uploads.get(SN);
        assertEquals("2", sent.get("Country"));
        // Battery type 3 matches the list row picked on page 3.
        assertEquals("3", sent.get("BatteryType"));
        // The key is spelt BatteryCapicity, as the server receives it.
        assertEquals("200", sent.get("BatteryCapicity"));
        assertEquals("07:00", sent.get("ChargeTimeFrom"));
        assertEquals("80", sent.get("ChargePowerLimit"));
    }

    @Test
    public void customBatteryValuesAndSocProtectionAreSentFromPage5() {
        // Set before the wizard is built so the page starts with protection on; clicking the
        // switch then turns it off.
        Constant.SOC_PROTECT = 1;
        ActivityController<BasicSetting1Activity> controller = Robolectric.buildActivity(BasicSetting1Activity.class).setup();
        BasicSetting1Activity wizard = controller.get();
        // Two presses of Next reach the battery page.
        next(wizard);
        next(wizard);
        page(wizard).findViewById(R.id.btn_battery_mode).performClick();
        // Row 0 is Self-Define, which leads to a page of custom fields instead of sending preset
        // values.
        pick(wizard, BatteryListActivity.class, R.id.batterylist, 0);
        assertEquals("Self-Define", text(page(wizard), R.id.txt_battery_mode));
        assertEquals(wizard.getString(R.string.str_next), text(wizard.getWindow().getDecorView(), R.id.right));
        next(wizard);
        View custom = page(wizard);
        ((EditText) custom.findViewById(R.id.et_battery_capacity)).setText("150");
        ((EditText) custom.findViewById(R.id.et_charge_v)).setText("54.0");
        ((EditText) custom.findViewById(R.id.et_charge_a)).setText("30");
        custom.findViewById(R.id.btn_setting).performClick();
        waitForToast(R.string.str_SetSuccess);
        assertEquals(150, inverter.setting("capacity"));
        // Both 54.0 V and 30 A are sent in tenths: 540 and 300.
        assertEquals(540, inverter.setting("chargeV"));
        assertEquals(300, inverter.setting("chargeI"));
        // A custom battery is sent with float model 0.
        assertEquals(0, inverter.setting("floatModel"));

        custom.findViewById(R.id.switch_socprotect).performClick();
        waitForToast(R.string.str_SetSuccess);
        assertEquals(0, inverter.setting("socProtect"));
        // The switch updates both the inverter and the static flag.
        assertEquals(0, Constant.SOC_PROTECT);
        // with the protection on, the depth field is sent; the inverter keeps 100 - depth
        ((EditText) custom.findViewById(R.id.et_discharge_depth)).setText("65");
        custom.findViewById(R.id.btn_setting).performClick();
        waitForToast(R.string.str_SetSuccess);
        // 100 - 65 = 35 is what the inverter holds.
        assertEquals(35, inverter.setting("depth100"));
        // the upload on close gives the depth that was set
        controller.pause().stop().destroy();
        waitFor("the settings upload", () -> server.uploads.containsKey(SN) && !running("PostConfigParamForES"));
        assertEquals("65", server.uploads.get(SN).get("DischargeDepth"));
    }

    @Test
    public void valuesFailingThePageChecksAreNotSent() {
        // The wizard is built without an inverter answer being forced, and only page checks and
        // counts are asserted before the final send.
        BasicSetting1Activity wizard = Robolectric.buildActivity(BasicSetting1Activity.class).setup().get();
        // page 1 offers Set only for a power factor of 0.80 to 1.00 or -0.99 to -0.80
        EditText pf = (EditText) page(wizard).findViewById(R.id.edittext_pf);
        pf.setText("0.5");
        // Invisible rather than gone, so the page layout keeps the button's space.
        assertEquals(View.INVISIBLE, page(wizard).findViewById(R.id.btn_pf).getVisibility());
        pf.setText("-0.85");
        assertEquals(View.VISIBLE, page(wizard).findViewById(R.id.btn_pf).getVisibility());

        // page 5: a charge current above 0.5 C of the capacity is refused, above 0.25 C asked for
        next(wizard);
        next(wizard);
        page(wizard).findViewById(R.id.btn_battery_mode).performClick();
        pick(wizard, BatteryListActivity.class, R.id.batterylist, 0);
        // Self-Define turned the right-hand button into Next, so this press opens the custom page.
        next(wizard);
        View custom = page(wizard);
        ((EditText) custom.findViewById(R.id.et_battery_capacity)).setText("100");
        ((EditText) custom.findViewById(R.id.et_charge_a)).setText("60");
        // Capacity 100 at 0.5 C allows 50 A, so 60 A is refused with hint_05c.
        custom.findViewById(R.id.btn_setting).performClick();
        assertEquals(wizard.getString(R.string.hint_05c), text(shownPopup(), R.id.message));
        // With the cancel button gone, the refusal can only be acknowledged and nothing is sent.
        assertEquals(View.GONE, shownPopup().findViewById(R.id.reset_cancel).getVisibility());
        shownPopup().findViewById(R.id.reset_set).performClick();
        ((EditText) custom.findViewById(R.id.et_charge_a)).setText("30");
        // 30 A lies above 0.25 C (25 A) but within 0.5 C (50 A), so the page asks with hint_025c
        // before sending.
        custom.findViewById(R.id.btn_setting).performClick();
        assertEquals(wizard.getString(R.string.hint_025c), text(shownPopup(), R.id.message));
        // Nothing is sent until the question is confirmed; the count stays 0 through both popups.
        assertEquals(0, inverter.received(0x0350));
        shownPopup().findViewById(R.id.reset_set).performClick();
        waitForToast(R.string.str_SetSuccess);
        assertEquals(100, inverter.setting("capacity"));
        // 30 A confirmed reaches the inverter as 300 tenths.
        assertEquals(300, inverter.setting("chargeI"));
    }

    @Test
    public void batteryCommandFollowsTheFirmware() {
        // ESU firmware 4 sends capacity, charge and discharge; 5 adds float charge; 6 adds equalizing
        int[][] firmwareAndCounts = {{4, 1, 0, 0}, {5, 2, 1, 0}, {6, 3, 2, 1}};
        for (int[] f : firmwareAndCounts) {
            // Read by the battery list when it sends, so it is set before the list is built.
            Constant.Inverter_fireware_version_code = f[0];
            BatteryListActivity list = Robolectric.buildActivity(BatteryListActivity.class).setup().get();
            ((ListView) list.findViewById(R.id.batterylist)).performItemClick(null, 1, 1);
            waitFor("firmware " + f[0] + " battery set", list::isFinishing);
            assertEquals("firmware " + f[0], f[1], inverter.received(0x0352));
            assertEquals("firmware " + f[0], f[2], inverter.received(0x0356));
            assertEquals("firmware " + f[0], f[3], inverter.received(0x0357));
        }
    }

    @Test
    public void bpsPicksItsWorkModeFromItsOwnThreeButtons() throws Exception {
        // Stops the ESU inverter from connect() so that only the BPS serial answers at IP.
        InverterStandIn.stopAll();
        inverter = InverterStandIn.start("12345BPS00000001", IP);
        // Read again so the app takes the new serial before the wizard is built.
        assertTrue(DataCollectUtil.GetIDInfo());
        ActivityController<BasicSetting1Activity> controller = Robolectric.buildActivity(BasicSetting1Activity.class).setup();
        BasicSetting1Activity wizard = controller.get();
        next(wizard);
        // The ESU/EMU work-mode buttons are hidden for a BPS serial.
        assertEquals(View.GONE, page(wizard).findViewById(R.id.workmode_esu_emu_layout).getVisibility());
        page(wizard).findViewById(R.id.ibtn_backup_mode_bps).performClick();
        shownPopup().findViewById(R.id.btn_setting).performClick();
        waitForToast(R.string.str_SetSuccess);
        assertEquals(2, inverter.setting("workMode"));

        // the upload on close tells the back-up mode's window and limit
        controller.pause().stop().destroy();
        waitFor("the settings upload", () -> server.uploads.containsKey("12345BPS00000001") && !running("PostConfigParamForES"));
        // The upload gives the back-up mode's window end of 23:59 and limit of 10.
        assertEquals("23:59", server.uploads.get("12345BPS00000001").get("ChargeTimeTo"));
        assertEquals("10", server.uploads.get("12345BPS00000001").get("ChargePowerLimit"));
    }
}
