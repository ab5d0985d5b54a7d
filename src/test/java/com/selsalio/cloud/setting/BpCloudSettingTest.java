/*
 * Tests remote settings of one BPU device on station 2 against a MonitorServer started for each
 * test. tapDeviceOfStation gives the intent from the station's device list, which builds
 * BpCloudSettingActivity, and page 1 counts as ready once its capacity field shows the server's
 * value. The right button leads to page 2, where it reads OK and posts both pages with
 * PostConfigParamForRemoteBPV2; the tests then check the posted form and the config the server
 * keeps. Other tests pick a battery model, let the read reply race the screen's start or its end,
 * and send the work mode to an InverterStandIn on a local address.
 */
package com.selsalio.cloud.setting;

import static com.selsalio.TestSupport.shownPopup;
import static com.selsalio.TestSupport.tapDeviceOfStation;
import static com.selsalio.TestSupport.waitFor;
import static com.selsalio.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.common.UdpBroadcast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.device.InverterStandIn;
import standin.server.MonitorServer;

/** Remote settings of a BPU from the devices of its station. */
@RunWith(RobolectricTestRunner.class)
public class BpCloudSettingTest {
    /**
     * The device at row 0 of station 2's device list.
     */
    private static final String SN = "35000BPU24200002";
    private MonitorServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server each test; tearDown stops it so the next test can start its own.
        server = MonitorServer.start();
        Constant.stationId = "2";
        Constant.stationName = "Workshop";
        // The local inverter's SN is given a different value so the test can show the cloud screen
        // leaves it as it was.
        Constant.Inverter_sn = "12345ESU00000001";
        Constant.BatteryType = 0;
        Constant.isSetCloudBattery = false;
        Constant.SOCProtectSet = 0; // the BP pages post it as they find it
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the BPU of station 2 from its device list; returns the screen once page 1 shows the server's capacity. */
    private BpCloudSettingActivity openFromStation(String capacityHeld) {
        Intent intent = tapDeviceOfStation(2, 0);
        // Row 0 must route to the BP screen, or the rest of the test would drive the wrong
        // activity.
        assertEquals(BpCloudSettingActivity.class.getName(), intent.getComponent().getClassName());
        BpCloudSettingActivity screen = Robolectric.buildActivity(BpCloudSettingActivity.class, intent).setup().get();
        EditText capacity = screen.findViewById(R.id.et_battery_capacity);
        // No edit is made before this point, so no edit comes before the read settings reach the
        // page.
        waitFor("settings read", () -> capacity.getText().toString().equals(capacityHeld));
        return screen;
    }

    /** Picks the list's first battery model (Lithium 48V 50Ah) from page 1. */
    private static void pickTheFirstModel(BpCloudSettingActivity screen) {
        screen.findViewById(R.id.btn_battery_mode).performClick();
        // The model list is started for a result; its screen is built from that same intent.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        CloudBatteryListActivity models = Robolectric.buildActivity(CloudBatteryListActivity.class, request).setup().get();
        ((ListView) models.findViewById(R.id.batterylist)).performItemClick(null, 1, 0);
        // The list's result code and intent are handed back through receiveResult, as Android does
        // when the list finishes.
        shadowOf(screen).receiveResult(request, shadowOf(models).getResultCode(), shadowOf(models).getResultIntent());
    }

    private void waitForPost(String toast) {
        // String.valueOf turns a missing toast into "null", so the check stays false instead of
        // throwing.
        waitFor("post answered", () -> server.last("PostConfigParamForRemoteBPV2") != null
                && toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void editsOfBothPagesArePostedAndKeptByTheServer() {
        BpCloudSettingActivity screen = openFromStation("100");
        assertEquals(SN, Constant.Inverter_sn_cloud);
        ((Spinner) screen.findViewById(R.id.spinner_safety_country)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.spinner_battery_diacharge_mode)).setSelection(1);
        ((EditText) screen.findViewById(R.id.et_battery_capacity)).setText("200");
        // Spinner positions are not the values sent: country position 1 becomes index 0 (Italy in
        // the form), and discharge position 1 becomes mode 2.
        waitFor("page 1 edits", () -> Constant.BatteryDischargeModeSet == 2 && Constant.SaftyCountrySet_Index == 0);

        screen.findViewById(R.id.right).performClick();
        // Page 2 is in place once its activation switch exists.
        waitFor("page 2", () -> screen.findViewById(R.id.switch_bp_battery_activated) != null);
        EditText chargeV = screen.findViewById(R.id.et_charge_v);
        assertEquals("56.5", chargeV.getText().toString());
        // After this tap, the form carries ActivateBattery=15.
        screen.findViewById(R.id.switch_bp_battery_activated).performClick();
        chargeV.setText("55.5");
        // On page 2 the right button reads OK, so the next click posts instead of turning the
        // page.
        assertEquals(screen.getString(R.string.str_ok), ((TextView) screen.findViewById(R.id.right)).getText().toString());

        screen.findViewById(R.id.right).performClick();
        waitForPost(screen.getString(R.string.cloud_success));
        Map<String, String> form = server.last("PostConfigParamForRemoteBPV2").form;
        // The form's fields and their order are fixed here; untouched values are posted as read,
        // and LastModifyDate is the one the read returned.
        assertEquals("{InverterSN=" + SN + ", SaftyCountry=0, SaftyCountryName=Italy, BatteryType=0, BatteryCapacity=200, DischargeMode=2,"
                + " ActivateBattery=15, ChargeVoltage=55.5, ChargeCurrent=50.0, DischargeVoltage=47.0, DischargeCurrent=50.0,"
                + " DischargeDepth=80, SOCProtect=0, FloatingVoltage=54.0, FloatingCurrent=2.0, FloatingTime=60,"
                + " LastModifyDate=2025-01-10 08:30:00}", form.toString());
        // The server keeps each posted field under its name with a "1" suffix.
        JsonObject held = server.devices.get(SN).config;
        assertEquals(0, held.get("SaftyCountry1").getAsInt());
        assertEquals(200, held.get("BatteryCapacity1").getAsInt());
        assertEquals(2, held.get("DischargeMode1").getAsInt());
        assertEquals(15, held.get("ActivateBattery1").getAsInt());
        // A delta of 0 demands the exact value that was typed.
        assertEquals(55.5, held.get("ChargeVoltage1").getAsDouble(), 0);
        // the cloud device's SN stays apart from the local inverter's
        assertEquals("12345ESU00000001", Constant.Inverter_sn);

        // opened again, page 1 shows the country saved
        Spinner country = openFromStation("200").findViewById(R.id.spinner_safety_country);
        assertEquals("Italy", country.getSelectedItem().toString());
    }

    @Test
    public void aBatteryModelFromTheListBringsItsCapacityAndValues() {
        BpCloudSettingActivity screen = openFromStation("100");
        pickTheFirstModel(screen);
        assertEquals("Lithium 48V 50Ah", ((TextView) screen.findViewById(R.id.txt_battery_mode)).getText().toString());
        assertEquals("50", ((EditText) screen.findViewById(R.id.et_battery_capacity)).getText().toString());

        screen.findViewById(R.id.right).performClick();
        waitFor("page 2", () -> screen.findViewById(R.id.et_charge_v) != null);
        // With a model picked, the floating charge fields are hidden, and page 2 takes the model's
        // voltages.
        assertEquals(View.GONE, screen.findViewById(R.id.floatcharge_param_layout).getVisibility());
        assertEquals("53.5", ((EditText) screen.findViewById(R.id.et_charge_v)).getText().toString());
        assertEquals("46.0", ((EditText) screen.findViewById(R.id.et_discharge_v)).getText().toString());
        screen.findViewById(R.id.right).performClick();
        waitForPost(screen.getString(R.string.cloud_success));
        Map<String, String> form = server.last("PostConfigParamForRemoteBPV2").form;
        // A model from the list posts BatteryType 1, where the read settings gave 0.
        assertEquals("1", form.get("BatteryType"));
        assertEquals("50", form.get("BatteryCapacity"));
        assertEquals("53.5", form.get("ChargeVoltage"));
        assertEquals("25.0", form.get("ChargeCurrent"));
        assertEquals("46.0", form.get("DischargeVoltage"));
        assertEquals(1, server.devices.get(SN).config.get("BatteryType1").getAsInt());
    }

    @Test
    public void aModelPickedBeforeTheSettingsArriveBringsItsCapacity() {
        Intent intent = tapDeviceOfStation(2, 0);
        // While the lock is held, the read cannot be answered, so the model is picked before any
        // settings arrive and its capacity must already show.
        synchronized (server) {
            BpCloudSettingActivity screen = Robolectric.buildActivity(BpCloudSettingActivity.class, intent).setup().get();
            pickTheFirstModel(screen);
            assertEquals("50", ((EditText) screen.findViewById(R.id.et_battery_capacity)).getText().toString());
        }
    }

    @Test
    public void settingsThatComeAfterTheScreenIsLeftAreTakenQuietly() {
        // Cleared so the wait below is met only by this read's value.
        Constant.LastModifyDate = "";
        Intent intent = tapDeviceOfStation(2, 0);
        synchronized (server) {
            // The screen is destroyed while the server is held, so the reply reaches an activity
            // that is already gone.
            Robolectric.buildActivity(BpCloudSettingActivity.class, intent).setup().pause().stop().destroy();
        }
        // Handling the late reply must still store the read date in Constant.
        waitFor("the settings read", () -> "2025-01-10 08:30:00".equals(Constant.LastModifyDate));
    }

    @Test
    public void theWorkModeGoesToTheInverterBesideThePhone() throws Exception {
        String ip = InverterStandIn.address(0);
        // The system property tells UdpBroadcast where the device is, and TCP_SERVER_IP points the
        // connection at the same address.
        System.setProperty(UdpBroadcast.DEVICE_IP_PROPERTY, ip);
        Constant.TCP_SERVER_IP = ip;
        InverterStandIn inverter = InverterStandIn.start(SN, ip);
        try {
            BpCloudSettingActivity screen = openFromStation("100");
            screen.findViewById(R.id.ibtn_backup_mode_bps).performClick();
            shownPopup().findViewById(R.id.btn_setting).performClick();
            waitForToast(R.string.str_SetSuccess);
            // The inverter receives work mode 2 while the server's WorkMode1 stays 0: the mode
            // goes to the device on the local network, not to the cloud.
            assertEquals(2, inverter.setting("workMode"));
            assertEquals(0, server.devices.get(SN).config.get("WorkMode1").getAsInt());
        } finally {
            // In finally, so a failed assertion leaves no inverter running into later tests.
            InverterStandIn.stopAll();
        }
    }
}
