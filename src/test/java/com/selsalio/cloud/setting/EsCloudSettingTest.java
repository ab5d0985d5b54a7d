/*
 * Tests remote settings of the EMU at row 1 of station 2's device list against a MonitorServer
 * started for each test. Page 1 fills in the read values 100 ms after asking, so openFromStation
 * waits until Constant.LastModifyDate holds the read date, then runs 100 ms of main-looper time.
 * save goes to page 2, checks its discharge current, runs the caller's edits, presses OK and waits
 * for PostConfigParamForRemoteV2's success toast, then returns the posted form. The tests cover a
 * country from CountryActivity, work-mode popups, power limits taken as percentages, and a range
 * check on a typed limit.
 */
package com.selsalio.cloud.setting;

import static com.selsalio.TestSupport.shownPopup;
import static com.selsalio.TestSupport.tapDeviceOfStation;
import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.server.MonitorServer;

/** Remote settings of an EMU from the devices of its station. */
@RunWith(RobolectricTestRunner.class)
public class EsCloudSettingTest {
    private static final String SN = "65000EMU24300003";
    /**
     * The LastModifyDate the server's read returns; seeing it in Constant marks the read as
     * handled.
     */
    private static final String READ_AT = "2025-01-10 08:30:00";
    private MonitorServer server;

    @Before
    public void setUp() throws Exception {
        server = MonitorServer.start();
        Constant.stationId = "2";
        Constant.stationName = "Workshop";
        Constant.BatteryType = 0;
        Constant.isSetCloudBattery = false;
        // Cleared so openFromStation's wait cannot be met by a value left by an earlier test.
        Constant.LastModifyDate = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the EMU of station 2 from its device list; returns the screen once page 1 shows the server's values. */
    private EsCloudSettingActivity openFromStation() {
        Intent intent = tapDeviceOfStation(2, 1);
        EsCloudSettingActivity screen = Robolectric.buildActivity(EsCloudSettingActivity.class, intent).setup().get();
        // page 1 shows the settings 100 ms after it asked for them: the clock stands until the server has answered
        waitFor("settings read", Duration.ZERO, () -> READ_AT.equals(Constant.LastModifyDate));
        // These 100 ms run the delayed task that fills page 1.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return screen;
    }

    @Test
    public void settingsThatComeAfterThePageIsDrawnAreShownAndTaken() {
        Constant.SaftyCountryName = "";
        // Both are cleared so the checks below see only what this late read sets.
        Constant.ChargePowerLimitSet = 0;
        Intent intent = tapDeviceOfStation(2, 1);
        EsCloudSettingActivity screen;
        // Under the lock, page 1's delayed fill runs before the server answers; once the lock is
        // released, the reply must still show the country and copy ChargePowerLimit into
        // ChargePowerLimitSet.
        synchronized (server) {
            screen = Robolectric.buildActivity(EsCloudSettingActivity.class, intent).setup().get();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        TextView country = screen.findViewById(R.id.tv_country);
        waitFor("the settings shown", () -> "Germany".equals(country.getText().toString()));
        assertEquals(Constant.ChargePowerLimit, Constant.ChargePowerLimitSet);
    }

    /** Next, then OK: page 2 shows what was read, the save posts and the screen closes on the server's answer. */
    private Map<String, String> save(EsCloudSettingActivity screen, Runnable onPage2) {
        screen.findViewById(R.id.right).performClick();
        // Page 2 also fills its values from the read after a 100 ms delay.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("50.0", ((EditText) screen.findViewById(R.id.et_discharge_a)).getText().toString());
        onPage2.run();
        screen.findViewById(R.id.right).performClick();
        waitFor("post answered", () -> server.last("PostConfigParamForRemoteV2") != null
                && screen.getString(R.string.cloud_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The screen closes itself on the success answer.
        assertEquals(true, screen.isFinishing());
        return server.last("PostConfigParamForRemoteV2").form;
    }

    @Test
    public void savePostsWhatBothPagesHoldAndTheServerKeepsIt() {
        EsCloudSettingActivity screen = openFromStation();
        assertEquals("Germany", ((TextView) screen.findViewById(R.id.tv_country)).getText().toString());
        // The read begin time shows as hour:minute without padding; after the backup popup below,
        // the form posts a 00:00 to 23:59 charge window instead.
        assertEquals("1:0", ((TextView) screen.findViewById(R.id.tv_charge_begintime)).getText().toString());

        screen.findViewById(R.id.btn_setcountry).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, request).setup().get();
        ((ListView) countries.findViewById(R.id.common_main_listview)).performItemClick(null, 3, 3);
        shadowOf(screen).receiveResult(request, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("Spain", ((TextView) screen.findViewById(R.id.tv_country)).getText().toString());

        screen.findViewById(R.id.ibtn_backup_mode_esu_emu).performClick();
        shownPopup().findViewById(R.id.btn_setting).performClick();
        // The popup sets WorkModeSet off the click's own call, so it is awaited.
        waitFor("work mode chosen", () -> Constant.WorkModeSet == 2);
        ((EditText) screen.findViewById(R.id.et_battery_capacity)).setText("200");

        Map<String, String> form = save(screen, () -> {
            // These two switch taps post ShadowScan=1 and ActivateBattery=15.
            screen.findViewById(R.id.switch_shadowscan).performClick();
            screen.findViewById(R.id.switch_battery_activated).performClick();
        });
        assertEquals("{InverterSN=" + SN + ", SaftyCountry=3, SaftyCountryName=Spain, BatteryType=0, BatteryCapacity=200,"
                + " WorkMode=2, ChargeBeginHour=00, ChargeBeginMinute=00, ChargeEndHour=23, ChargeEndMinute=59,"
                + " ChargePowerLimit=10, DischargeBeginHour=00, DischargeBeginMinute=00, DischargeEndHour=00,"
                + " DischargeEndMinute=00, DischargePowerLimit=0, FeedingToGrid=1, GridPowerLimit=5000, ShadowScan=1,"
                + " BackUpFunction=0, OffGridOutput=0, ActivateBattery=15, ChargeVoltage=56.5, ChargeCurrent=50.0,"
                + " DischargeVoltage=47.0, DischargeCurrent=50.0, DischargeDepth=80, SOCProtect=1, FloatingVoltage=54.0,"
                + " FloatingCurrent=2.0, FloatingTime=60, AverageVoltage=56.0, AverageTime=120, LastModifyDate=" + READ_AT + "}",
                form.toString());
        JsonObject held = server.devices.get(SN).config;
        assertEquals(3, held.get("SaftyCountry1").getAsInt());
        assertEquals(2, held.get("WorkMode1").getAsInt());
        assertEquals(200, held.get("BatteryCapacity1").getAsInt());
        assertEquals(1, held.get("ShadowScan1").getAsInt());
        assertEquals(15, held.get("ActivateBattery1").getAsInt());
        // both pages read the device's settings from the server
        for (MonitorServer.Received r : server.received) {
            // Every GetConfigParamForRemoteV2 request, one from each page, went to the same host.
            if (r.path.endsWith("GetConfigParamForRemoteV2")) {
                assertEquals("203.0.113.10", r.host);
            }
        }
    }

    @Test
    public void whatIsLeftAsReadIsPostedAsRead() {
        server.devices.get(SN).config.addProperty("WorkMode1", 3);
        // The server holds work mode 3 while Constant still holds 2, so the form shows which of
        // them is posted.
        Constant.WorkModeSet = 2; // chosen on an earlier device's screen
        EsCloudSettingActivity screen = openFromStation();
        // the power limits as the page takes them: percentages
        assertEquals("50", ((EditText) screen.findViewById(R.id.tv_charge_power_limit)).getText().toString());
        // The read limits appear as percentages, 50 and 70, and are posted unchanged.
        assertEquals("70", ((EditText) screen.findViewById(R.id.tv_discharge_power_limit)).getText().toString());
        Map<String, String> form = save(screen, () -> { });
        assertEquals("3", form.get("WorkMode"));
        assertEquals("1", form.get("ChargeBeginHour"));
        assertEquals("100", form.get("BatteryCapacity"));
        assertEquals("50", form.get("ChargePowerLimit"));
        assertEquals("70", form.get("DischargePowerLimit"));
    }

    @Test
    public void aTypedPowerLimitIsPostedAndOneOutOfRangeShownRedAndNotTaken() {
        EsCloudSettingActivity screen = openFromStation();
        EditText discharge = screen.findViewById(R.id.tv_discharge_power_limit);
        ((EditText) screen.findViewById(R.id.tv_charge_power_limit)).setText("45");
        // 120 is out of range: the field turns red, and the form keeps the read 70 while the typed
        // 45 is posted.
        discharge.setText("120");
        assertEquals(Color.RED, discharge.getCurrentTextColor());
        Map<String, String> form = save(screen, () -> { });
        assertEquals("45", form.get("ChargePowerLimit"));
        assertEquals("70", form.get("DischargePowerLimit"));
    }

    @Test
    public void theEconomyPopupRefusesAnEmptiedLimitAndTakesATypedOne() {
        EsCloudSettingActivity screen = openFromStation();
        screen.findViewById(R.id.ibtn_peak_load_shifting_mode_esu_emu).performClick();
        View popup = shownPopup();
        EditText charge = popup.findViewById(R.id.et_charge_limit_power);
        charge.setText("");
        popup.findViewById(R.id.btn_setting).performClick();
        // An emptied limit is refused with the SetFail toast, and the popup stays open for the
        // next try.
        assertEquals(screen.getString(R.string.str_SetFail), ShadowToast.getTextOfLatestToast());

        charge.setText("30");
        popup.findViewById(R.id.btn_setting).performClick();
        waitFor("economy mode chosen", () -> Constant.WorkModeSet == 3);
        // A typed 30 is accepted: the economy mode (3) is chosen and its charge limit becomes 30.
        assertEquals(30, Constant.ChargePowerLimitSet);
    }
}
