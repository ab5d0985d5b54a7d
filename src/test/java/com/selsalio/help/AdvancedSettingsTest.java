/*
 * Tests AdvancedSettingActivity for ESU, EMU and BPS units, and the settings upload it sends to a
 * MonitorServer started for each test. connect starts the unit, points Constant.TCP_SERVER_IP at
 * it and reads its identity. This comes before the screen is built, because the rows shown depend
 * on the family and firmware just read. Switches are tapped with touch, each result is awaited
 * through its success or failure toast, and then read back from the unit's settings. Closing the
 * screen leads to the upload, checked in the server's uploads map by serial. The last test also
 * goes through WelcomeActivity to see which values come back.
 */
package com.selsalio.help;

import static com.selsalio.TestSupport.Inverters.IP;
import static com.selsalio.TestSupport.running;
import static com.selsalio.TestSupport.shownPopup;
import static com.selsalio.TestSupport.waitFor;
import static com.selsalio.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import com.selsalio.EzManage.R;
import com.selsalio.EzManage.WelcomeActivity;
import com.selsalio.TestSupport;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;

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

import java.util.Map;

import standin.device.InverterStandIn;
import standin.server.MonitorServer;

/** Advanced settings (AdvancedSettingActivity) for an ESU, an EMU and a BPS inverter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {
    private InverterStandIn inverter;
    /**
     * Records uploads by serial; started before and stopped after every test.
     */
    private MonitorServer server;

    @ClassRule
    @Rule
    public static final TestSupport.Inverters INVERTERS = new TestSupport.Inverters();

    @Before
    public void startServer() throws Exception {
        server = MonitorServer.start();
        // switches off, as a new installation has them
        Constant.BackflowStateFlag = 0;
        Constant.ShadowscanStateFlag = 0;
        Constant.BackupStateFlag = 0;
        Constant.SelectRelayControl = 2;
        Constant.BATTERY_ACTIVATED = 0;
        Constant.SOC_PROTECT = 1;
        Constant.GridQualityCheckStateFlag = 0;
        Constant.LowSensitivityStateFlag = 2;
    }

    @After
    public void stop() {
        server.stop();
    }

    private void connect(String sn) throws Exception {
        inverter = InverterStandIn.start(sn, IP);
        Constant.TCP_SERVER_IP = IP;
        // The screen is built only after this succeeds, so a failed identity read ends the test
        // here.
        assertTrue(DataCollectUtil.GetIDInfo());
    }

    private ActivityController<AdvancedSettingActivity> open(String sn) throws Exception {
        connect(sn);
        return Robolectric.buildActivity(AdvancedSettingActivity.class).setup();
    }

    /** A tap on the switch, as a finger gives it (the screen acts on pressed switches only). */
    private static void touch(Activity screen, int id) {
        SwitchCompat s = (SwitchCompat) screen.findViewById(id);
        s.setPressed(true);
        s.performClick();
        s.setPressed(false);
    }

    private static boolean checked(Activity screen, int id) {
        return ((SwitchCompat) screen.findViewById(id)).isChecked();
    }

    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }



    @Test
    public void esuSwitchesAndValuesReachTheInverterThenResetAndUpload() throws Exception {
        ActivityController<AdvancedSettingActivity> controller = open("12345ESU00000001");
        AdvancedSettingActivity screen = controller.get();
        // firmware 6: no grid-quality rows and no overload clearance (ESU from 12)
        assertEquals(View.GONE, shown(screen, R.id.switch_grid_qualitity_check_layout));
        assertEquals(View.GONE, shown(screen, R.id.rl_overload_clearance_time));
        assertEquals(View.VISIBLE, shown(screen, R.id.switch_battery_activated_layout));

        ((EditText) screen.findViewById(R.id.et_backflow_limit)).setText("3000");
        // The limit is written before the switch, so exportLimit is already 3000 when prevention
        // is turned on.
        screen.findViewById(R.id.btn_backflow_limit).performClick();
        waitForToast(R.string.str_SetSuccess);
        assertEquals(3000, inverter.setting("exportLimit"));
        // Turning the switch on writes backflow 1 and hides the limit row.
        touch(screen, R.id.switch_backflow_limit);
        waitForToast(R.string.str_SetSuccess);
        assertEquals(1, inverter.setting("backflow"));
        assertEquals(View.GONE, shown(screen, R.id.backflow_limit_layout));

        inverter.setAnswering(false);
        // With no reply the tap fails and the switch stays off; the second tap, with replies back
        // on, succeeds.
        touch(screen, R.id.switch_shadowscan);
        waitForToast(R.string.str_SetFail);
        assertFalse(checked(screen, R.id.switch_shadowscan));
        inverter.setAnswering(true);
        touch(screen, R.id.switch_shadowscan);
        waitForToast(R.string.str_SetSuccess);
        assertTrue(checked(screen, R.id.switch_shadowscan));
        assertEquals(1, inverter.setting("shadowScan"));

        touch(screen, R.id.switch_backup);
        waitForToast(R.string.str_SetSuccess);
        // Backup on is written as 3, battery activation as 15, and turning SOC protection on as 0
        // after starting from 1.
        assertEquals(3, inverter.setting("backup"));
        touch(screen, R.id.switch_battery_activated);
        waitForToast(R.string.str_SetSuccess);
        assertEquals(15, inverter.setting("batteryActivated"));
        touch(screen, R.id.switch_socprotect);
        waitForToast(R.string.str_SetSuccess);
        assertEquals(0, inverter.setting("socProtect"));
        ((EditText) screen.findViewById(R.id.edittext_pf)).setText("0.95");
        screen.findViewById(R.id.btn_pf).performClick();
        waitForToast(R.string.str_SetSuccess);
        // 0.95 is written as 95.
        assertEquals(95, inverter.setting("pf"));

        // a value out of its range (shown red) is not sent
        EditText chargeV = screen.findViewById(R.id.et_charge_v);
        String shownChargeV = chargeV.getText().toString();
        // 65 is out of range, so Set fails and the unit keeps the shown value times 10, rounded.
        chargeV.setText("65");
        screen.findViewById(R.id.btn_setting).performClick();
        waitForToast(R.string.str_SetFail);
        assertEquals(Math.round(Double.parseDouble(shownChargeV) * 10), inverter.setting("chargeV"));
        // Put back so the next Set sends a valid voltage along with the custom values.
        chargeV.setText(shownChargeV);

        // custom battery values (0.2 C of the capacity), then the offered reset
        ((EditText) screen.findViewById(R.id.et_charge_a)).setText("20");
        ((EditText) screen.findViewById(R.id.et_discharge_depth)).setText("70");
        // 20 A is written as 200 in tenths, and a depth of 70 as 30, that is 100 - 70.
        screen.findViewById(R.id.btn_setting).performClick();
        // Both checks are needed because there is no popup at all during the first rounds of the
        // wait.
        waitFor("the reset offer", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(200, inverter.setting("chargeI"));
        assertEquals(30, inverter.setting("depth100"));
        // Choosing reset closes the screen and sends 0x031D exactly once.
        shownPopup().findViewById(R.id.reset_set).performClick();
        waitFor("the screen to close", screen::isFinishing);
        assertEquals(1, inverter.received(0x031D));

        // Destroying the screen leads to the upload; the wait also needs the PostConfigParamForES
        // thread to have ended, so that the map is complete.
        controller.pause().stop().destroy();
        waitFor("the settings upload", () -> server.uploads.containsKey("12345ESU00000001") && !running("PostConfigParamForES"));
        Map<String, String> sent = server.uploads.get("12345ESU00000001");
        assertEquals("0", sent.get("switchFeedingToGrid"));  // export prevented
        assertEquals("3000", sent.get("GridPowerLimit"));
        assertEquals("1", sent.get("switchShadowScan"));
        assertEquals("1", sent.get("switchBackupFunction"));
        assertEquals("1", sent.get("BatteryActivity"));
        // The upload carries the typed amps as 20.0, not the unit's 200.
        assertEquals("20.0", sent.get("ChargeCurrent"));
        assertEquals("70", sent.get("DischargeDepth"));
        assertEquals("0", sent.get("SOCPretect"));  // protection on
    }

    @Test
    public void emuShowsGridQualityLowSensitivityAndOverloadClearance() throws Exception {
        AdvancedSettingActivity screen = open("12345EMU00000001").get();
        assertEquals(View.VISIBLE, shown(screen, R.id.rl_overload_clearance_time));
        assertEquals(View.VISIBLE, shown(screen, R.id.switch_backflow_limit_layout));
        // Low sensitivity on writes 1; the grid-quality check on writes 2 and hides the
        // low-sensitivity row.
        touch(screen, R.id.switch_low_sensitivity_check);
        waitForToast(R.string.str_SetSuccess);
        assertEquals(1, inverter.setting("lowSensitivity"));
        touch(screen, R.id.switch_grid_qualitity_check);
        waitForToast(R.string.str_SetSuccess);
        assertEquals(2, inverter.setting("gridQualityCheck"));
        assertEquals(View.GONE, shown(screen, R.id.switch_low_sensitivity_check_layout));
        screen.findViewById(R.id.btn_overload_clearance_time).performClick();
        waitForToast(R.string.str_SetSuccess);
        // The overload clearance button sends 0x035E exactly once.
        assertEquals(1, inverter.received(0x035E));
    }

    @Test
    public void bpsHasNoExportOrShadowRows() throws Exception {
        AdvancedSettingActivity screen = open("12345BPS00000001").get();
        // With BPS the export and shadow-scan rows are hidden, while backup is still written as 3.
        assertEquals(View.GONE, shown(screen, R.id.switch_backflow_limit_layout));
        assertEquals(View.GONE, shown(screen, R.id.switch_shadowscan_layout));
        touch(screen, R.id.switch_backup);
        waitForToast(R.string.str_SetSuccess);
        assertEquals(3, inverter.setting("backup"));
    }

    @Test
    public void batteryActivationAndOffGridOutputAreRestoredAtTheNextStart() throws Exception {
        connect("12345EMU00000001");
        // the grid lost and the back-up output on, as the data service reads it: the off-grid switch shows
        Constant.BackupStateFlag = 2;
        inverter.setLive("vgrid", 0);
        inverter.setLive("effectiveWorkMode", 1);
        // The poll fills the statics the screen reads at setup, so it runs before the screen is
        // built.
        DataCollectUtil.dataCollect(RuntimeEnvironment.getApplication());
        ActivityController<AdvancedSettingActivity> controller = Robolectric.buildActivity(AdvancedSettingActivity.class).setup();
        AdvancedSettingActivity screen = controller.get();
        touch(screen, R.id.switch_battery_activated);
        waitForToast(R.string.str_SetSuccess);
        touch(screen, R.id.switch_off_grid_out);
        waitForToast(R.string.str_SetSuccess);
        // storeEnergyMode 3 is what the unit holds after the off-grid output switch is tapped.
        assertEquals(3, inverter.setting("storeEnergyMode"));
        ((EditText) screen.findViewById(R.id.edittext_pf)).setText("-0.86");
        screen.findViewById(R.id.btn_pf).performClick();
        waitForToast(R.string.str_SetSuccess);
        // -0.86 is written as 14, that is 100 - 86.
        assertEquals(14, inverter.setting("pf"));

        // closed, then the data service's next read: the screen opened again shows the output off and uploads it
        controller.pause().stop().destroy();
        waitFor("the first upload", () -> server.uploads.containsKey("12345EMU00000001") && !running("PostConfigParamForES"));
        // After this poll, the screen opened again shows the off-grid switch unchecked.
        DataCollectUtil.dataCollect(RuntimeEnvironment.getApplication());
        ActivityController<AdvancedSettingActivity> again = Robolectric.buildActivity(AdvancedSettingActivity.class).setup();
        assertFalse(checked(again.get(), R.id.switch_off_grid_out));
        again.pause().stop().destroy();
        waitFor("the upload of the output off", () -> "0".equals(server.uploads.get("12345EMU00000001").get("switchOffGridOutput")));

        // the next start: a new process's values, then what the launcher restores
        Constant.BATTERY_ACTIVATED = 0;
        Constant.OffgridOutFlag = 2;
        Constant.Power_Factor = 90;
        // After the welcome screen, OffgridOutFlag is back to 0, and battery activation and power
        // factor show the values set earlier, not the ones assigned just above.
        TestSupport.nextActivity(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertEquals(0, Constant.OffgridOutFlag);
        AdvancedSettingActivity next = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get();
        assertTrue(checked(next, R.id.switch_battery_activated));
        // -0.86 comes back rather than the 90 assigned to Power_Factor.
        assertEquals("-0.86", ((EditText) next.findViewById(R.id.edittext_pf)).getText().toString());
    }
}
