/*
 * Tests the BP battery settings screens under Robolectric against an InverterStandIn and a
 * MonitorServer: the multi-page basic wizard, the battery model list it opens for a result, the
 * advanced screen and the single-page basic screen. Each test drives the UI, then waits until the
 * inverter holds the sent values and the screen has shown its toast. When a screen is destroyed,
 * the tests read the PostConfigParamForBP form it uploads. The screens share values through static
 * Constant fields and PropertyUtil properties, so tests set those before building an activity.
 * Volts and amps shown on screen go to the inverter in tenths, so 57.6 V is sent as 576.
 */
package com.selsalio.bp.help;

import static com.selsalio.TestSupport.Inverters.IP;
import static com.selsalio.TestSupport.running;
import static com.selsalio.TestSupport.shownPopup;
import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.EzManage.WelcomeActivity;
import com.selsalio.TestSupport;
import com.selsalio.common.Constant;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.device.InverterStandIn;
import standin.server.MonitorServer;

/** The BP basic wizard, advanced and single-page settings, and the scaling and charge-rate rules of the battery values. */
@RunWith(RobolectricTestRunner.class)
public class BPSettingsTest {
    private static final String SN = "12345BPU00000002";
    /**
     * Used with bpu.received to count how many reset commands reached the inverter; the tests
     * expect exactly one after a confirmed reset prompt.
     */
    private static final int RESET = 0x031D;
    private final Context app = RuntimeEnvironment.getApplication();
    private InverterStandIn bpu;
    private MonitorServer server;

    @ClassRule
    @Rule
    public static final TestSupport.Inverters INVERTERS = new TestSupport.Inverters();

    @Before
    public void startInverterAndServer() throws Exception {
        bpu = InverterStandIn.start(SN, IP);
        server = MonitorServer.start();
        Constant.TCP_SERVER_IP = IP;
        // Uploads carry Constant.Inverter_sn, and upload asserts that the form's SN equals this
        // value.
        Constant.Inverter_sn = SN;
    }

    @After
    public void stopInverterAndServer() {
        server.stop();
    }

    private static void pick(Activity activity, int spinnerId, int position) {
        Spinner spinner = activity.findViewById(spinnerId);
        // The touch-down comes before setSelection so the change is handled as a user's pick;
        // BPBasicSettingActivity's model spinner is also set without it and still sends.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.setSelection(position);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The wizard's Next: its pages are fragments, shown once the main looper runs. */
    private static void next(Activity wizard) {
        wizard.findViewById(R.id.right).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the inverter has what was sent and the screen reported it (a toast), then forgets the toasts shown. */
    private void waitForReport(String what, BooleanSupplier sent, int message) {
        // Both conditions sit in one wait because the register write and the toast can land in
        // either order.
        waitFor(what, () -> sent.getAsBoolean() && ShadowToast.showedToast(app.getString(message)));
        // Several steps expect the same str_SetSuccess text, so old toasts are cleared to keep a
        // later wait from matching an earlier step's toast.
        ShadowToast.reset();
    }

    /** Presses a button of the popup shown and returns its message. */
    private static String popup(int button) {
        View window = shownPopup();
        String message = ((TextView) window.findViewById(R.id.message)).getText().toString();
        window.findViewById(button).performClick();
        return message;
    }

    private Map<String, String> upload(ActivityController<?> screen) {
        // The screens upload when they close, so the controller is driven to destroy first.
        screen.pause().stop().destroy();
        // server.last returns the newest matching request, and the thread-name checks let the
        // reply handling finish; a second upload in one test needs server.received cleared first,
        // or this wait would pass on the old request.
        waitFor("the settings upload and its reply", () -> server.last("PostConfigParamForBP") != null
                && !running("postConfigParamForBP") && !running("PostConfigParamForBP"));
        Map<String, String> form = server.last("PostConfigParamForBP").form;
        assertEquals(SN, form.get("SN"));
        return form;
    }

    @Test
    public void basicWizardSendsCountryDischargeModeAndBatteryModelResetsAndUploads() {
        // a preset battery: pages 1 to 3, then the reset prompt
        Constant.Float_set_battery_model_back_bp = 1;
        // With a preset model (1), the wizard has three pages and then the reset prompt, with no
        // custom values page.
        ActivityController<BPBasicSetting1Activity> controller = Robolectric.buildActivity(BPBasicSetting1Activity.class).setup();
        BPBasicSetting1Activity wizard = controller.get();
        ShadowLooper.idleMainLooper();
        // Country position 1 is written as register value 0, uploaded as "0", and later named
        // "ITALY" by the advanced screen.
        pick(wizard, R.id.spinner_safety_country, 1);
        waitForReport("the country set", () -> bpu.setting("country") == 0, R.string.str_SetSuccess);

        next(wizard);
        // Discharge mode position 1 is written as 2.
        pick(wizard, R.id.spinner_battery_diacharge_mode, 1);
        waitForReport("the discharge mode set", () -> bpu.setting("bpPvDischarge") == 2, R.string.str_SetSuccess);

        next(wizard);
        wizard.findViewById(R.id.btn_battery_mode).performClick();
        ShadowActivity.IntentForResult request = shadowOf(wizard).getNextStartedActivityForResult();
        BPBatteryListActivity list = Robolectric.buildActivity(BPBatteryListActivity.class, request.intent).setup().get();
        // List item 3 is the AGM model: capacity 100 Ah, charge 564 (56.4 V), charge current 200
        // (20.0 A), depth value 50 and float 540 (uploaded as "54.0").
        shadowOf((ListView) list.findViewById(R.id.batterylist)).performItemClick(3);
        // the list saves the model at once, and closes 5 s later
        waitFor("the AGM model's values and their save", () -> bpu.setting("floatModel") == 3
                && "3".equals(PropertyUtil.GetValue(app, "battery_type_index_back_bp")));
        int[] sent = {bpu.setting("capacity"), bpu.setting("chargeV"), bpu.setting("chargeI"), bpu.setting("depth100"), bpu.setting("floatV")};
        assertEquals("[100, 564, 200, 50, 540]", Arrays.toString(sent));
        // The list closes itself 5 s after the pick, so the clock is advanced by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(list.isFinishing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.str_SetSuccess)));
        // Robolectric does not pass the list's result back on its own, so it is handed to the
        // wizard by hand.
        shadowOf(wizard).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("Lead-acid AGM 48V 100Ah", text(wizard, R.id.txt_battery_mode));
        // On the last page the right button reads str_ok, and pressing it opens the reset popup.
        assertEquals(app.getString(R.string.str_ok), text(wizard, R.id.right));

        wizard.findViewById(R.id.right).performClick();
        popup(R.id.reset_set);
        waitFor("the reset", wizard::isFinishing);
        assertEquals(1, bpu.received(RESET));
        Map<String, String> form = upload(controller);
        assertEquals("0", form.get("SaftyCountry"));
        assertEquals("2", form.get("DiachargeMode"));
        assertEquals("3", form.get("BatteryType"));
        assertEquals("50", form.get("DischargeDepth"));
        assertEquals("54.0", form.get("FloatingChargeVoltage"));
        // the advanced screen's upload tells the country the wizard set
        server.received.clear();
        assertEquals("ITALY", upload(Robolectric.buildActivity(BPAdvancedSettingActivity.class).setup()).get("SaftyCountry"));
    }

    @Test
    public void customBatteryValuesShowInVoltsGoOutInTenthsAndKeepToTheChargeRate() {
        // a preset battery, then Self-Define from the list: the custom values page follows page 3
        Constant.Float_set_battery_model_back_bp = 1;
        Constant.Charge_V_Value_back_bp = 564;
        Constant.Float_set_current_back_bp = 20;
        // The depth is stored inverted: 20 is shown as 80 (100 − 20).
        Constant.Depth_Discharge_Value_back_bp = 20;
        ActivityController<BPBasicSetting1Activity> controller = Robolectric.buildActivity(BPBasicSetting1Activity.class).setup();
        BPBasicSetting1Activity wizard = controller.get();
        next(wizard);
        next(wizard);
        wizard.findViewById(R.id.btn_battery_mode).performClick();
        ShadowActivity.IntentForResult request = shadowOf(wizard).getNextStartedActivityForResult();
        BPBatteryListActivity list = Robolectric.buildActivity(BPBatteryListActivity.class, request.intent).setup().get();
        // Item 0 is Self-Define, which adds a fourth page with the custom values.
        shadowOf((ListView) list.findViewById(R.id.batterylist)).performItemClick(0);
        shadowOf(wizard).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        next(wizard);
        assertEquals("56.4", text(wizard, R.id.et_charge_v));
        assertEquals("2.0", text(wizard, R.id.et_floatcharge_a));
        assertEquals("80", text(wizard, R.id.et_discharge_depth));

        // a value out of its range (shown red) is refused, not sent
        type(wizard, R.id.et_charge_a, "60");
        wizard.findViewById(R.id.btn_setting).performClick();
        assertEquals(app.getString(R.string.str_SetFail), ShadowToast.getTextOfLatestToast());

        type(wizard, R.id.et_battery_capacity, "50");
        // 30 A on 50 Ah is 0.6 C, which brings up the hint_05c popup; 500 ms after its button,
        // nothing has arrived at register 0x0351.
        type(wizard, R.id.et_charge_a, "30");
        wizard.findViewById(R.id.btn_setting).performClick();
        assertEquals(app.getString(R.string.hint_05c), popup(R.id.reset_set));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, bpu.received(0x0351));

        type(wizard, R.id.et_battery_capacity, "100");
        type(wizard, R.id.et_charge_v, "57.6");
        // 30 A on 100 Ah (0.3 C) brings up hint_025c instead, and the values are sent after the
        // button.
        type(wizard, R.id.et_charge_a, "30");
        type(wizard, R.id.et_discharge_a, "25");
        type(wizard, R.id.et_discharge_depth, "70");
        type(wizard, R.id.et_floatcharge_v, "55.2");
        type(wizard, R.id.et_floatcharge_a, "2.5");
        type(wizard, R.id.et_floatcharge_time, "90");
        wizard.findViewById(R.id.btn_setting).performClick();
        assertEquals(app.getString(R.string.hint_025c), popup(R.id.reset_set));
        waitForReport("the battery values set", () -> bpu.setting("floatTime") == 90, R.string.str_SetSuccess);
        String[] names = {"capacity", "chargeV", "chargeI", "dischargeI", "depth100", "floatModel", "floatV", "floatI", "floatTime"};
        // Traced from the typed values: 57.6→576, 30→300, 25→250, depth 70→30 (100 − 70), model 0
        // (Self-Define), 55.2→552 and 2.5→25; 100 and 90 go unscaled.
        int[] expected = {100, 576, 300, 250, 30, 0, 552, 25, 90};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], expected[i], bpu.setting(names[i]));
        }

        // the upload on close and the advanced screen tell the custom values set
        Map<String, String> form = upload(controller);
        assertEquals("57.6", form.get("ChargeVoltage"));
        assertEquals("70", form.get("DischargeDepth"));
        assertEquals("30.0", form.get("ChargeCurrent"));
        BPAdvancedSettingActivity advanced = Robolectric.buildActivity(BPAdvancedSettingActivity.class).setup().get();
        // The setting row is visible because the model is custom (0), and the screen fills its
        // fields from the values just set.
        assertEquals(View.VISIBLE, advanced.findViewById(R.id.btn_setting_layout).getVisibility());
        assertEquals("57.6", text(advanced, R.id.et_charge_v));
        assertEquals("25.0", text(advanced, R.id.et_discharge_a));
    }

    @Test
    public void advancedSettingsSendActivationAndBatteryValuesReportFailureResetAndUpload() {
        // custom values are editable; the capacity row is hidden here, its value is the one set before
        Constant.Float_set_battery_model_back_bp = 0;
        Constant.CapacityValue_set = 100;
        Constant.Charge_V_Value_back_bp = 575;
        ActivityController<BPAdvancedSettingActivity> controller = Robolectric.buildActivity(BPAdvancedSettingActivity.class).setup();
        BPAdvancedSettingActivity advanced = controller.get();
        View activated = advanced.findViewById(R.id.switch_bp_battery_activated);
        activated.performClick();
        waitForReport("the activation set", () -> bpu.setting("batteryActivated") == 15, R.string.str_SetSuccess);
        // With the inverter silent, the next toggle reports SetFail and the register keeps 15; the
        // ()->true waits for the toast only.
        bpu.setAnswering(false);
        activated.performClick();
        waitForReport("the failed activation", () -> true, R.string.str_SetFail);
        assertEquals(15, bpu.setting("batteryActivated"));
        bpu.setAnswering(true);

        type(advanced, R.id.et_charge_v, "56.4");
        type(advanced, R.id.et_charge_a, "20");
        type(advanced, R.id.et_discharge_a, "30");
        type(advanced, R.id.et_discharge_depth, "80");
        advanced.findViewById(R.id.btn_setting).performClick();
        // Depth 80 is written as 20, and the other values in tenths: 564, 200, 300.
        waitFor("the battery values", () -> bpu.setting("depth100") == 20);
        assertEquals(564, bpu.setting("chargeV"));
        assertEquals(200, bpu.setting("chargeI"));
        assertEquals(300, bpu.setting("dischargeI"));
        waitFor("the saved discharge current", () -> "300.0".equals(PropertyUtil.GetValue(app, "LeadDischargeIBp")));
        assertEquals(app.getString(R.string.reset_es_msg), popup(R.id.reset_set));
        waitFor("the reset", advanced::isFinishing);
        assertEquals(1, bpu.received(RESET));
        Map<String, String> form = upload(controller);
        assertEquals("56.4", form.get("ChargeVoltage"));
        assertEquals("15", form.get("BatteryActivity"));

        // the next start: a new process's values, then what the launcher restores
        Constant.BP_BATTERY_ACTIVATED = 0;
        Constant.Discharge_I_Value_back_bp = 50;
        TestSupport.nextActivity(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        BPAdvancedSettingActivity again = Robolectric.buildActivity(BPAdvancedSettingActivity.class).setup().get();
        assertTrue(((Checkable) again.findViewById(R.id.switch_bp_battery_activated)).isChecked());
        assertEquals("30.0", text(again, R.id.et_discharge_a));
    }

    @Test
    public void singlePageSettingsSendCapacityThePickedModelAndDischargeMode() {
        // Model 0 here is Constant.Float_set_battery_model_set, the value this single-page screen
        // reads.
        Constant.Float_set_battery_model_set = 0;
        BPBasicSettingActivity page = Robolectric.buildActivity(BPBasicSettingActivity.class).setup().get();
        // the page refills the capacity field 3 s after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        type(page, R.id.et_battery_capacity, "200");
        page.findViewById(R.id.btn_setting).performClick();
        waitForReport("the capacity set", () -> bpu.setting("capacity") == 200, R.string.str_SetSuccess);

        ((Spinner) page.findViewById(R.id.spinner_battery_mode)).setSelection(3);
        waitForReport("the model's values set", () -> bpu.setting("floatModel") == 3, R.string.str_SetSuccess);
        assertEquals(100, bpu.setting("capacity"));
        assertEquals(564, bpu.setting("chargeV"));

        pick(page, R.id.spinner_battery_diacharge_mode, 1);
        waitForReport("the discharge mode set", () -> bpu.setting("bpPvDischarge") == 2, R.string.str_SetSuccess);
    }

    @Test
    public void theSavedModelIsShownNotSentWhenThePageOpens() throws Exception {
        PropertyUtil.SetValue(app, "SAVEDSN", SN);
        // The saved SN matches, so the page shows the saved index 3 on open.
        PropertyUtil.SetValue(app, "BATTERYINDEX", "3");
        BPBasicSettingActivity page = Robolectric.buildActivity(BPBasicSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((Spinner) page.findViewById(R.id.spinner_battery_mode)).getSelectedItemPosition());
        // The sleep gives any background send time to run; floatModel staying 0 shows the restored
        // selection was not sent.
        Thread.sleep(1000);
        assertEquals(0, bpu.setting("floatModel"));

        ((Spinner) page.findViewById(R.id.spinner_battery_mode)).setSelection(2);
        waitForReport("the picked model's values set", () -> bpu.setting("floatModel") == 2, R.string.str_SetSuccess);
    }
}
