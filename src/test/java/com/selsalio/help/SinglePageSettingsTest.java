/*
 * Drives the single-page basic settings screen against an inverter from InverterStandIn at IP and
 * checks that each change reaches the device's settings block. The device is started and its ID
 * info read before the screen is built. Country is picked in CountryList2Activity, capacity is
 * typed and sent, a spinner pick sends a whole battery model, and the "other" mode sends the
 * charge window and power limits and stores them through PropertyUtil. Each step waits for the
 * list to finish or the success toast before checking the device.
 */
package com.selsalio.help;

import static com.selsalio.TestSupport.Inverters.IP;
import static com.selsalio.TestSupport.waitFor;
import static com.selsalio.TestSupport.waitForToast;
import static com.selsalio.TestSupport.shownPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selsalio.EzManage.R;
import com.selsalio.TestSupport;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.common.PropertyUtil;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.device.InverterStandIn;

/** The single-page basic settings (help.BasicSettingActivity), started as the host starts a declared activity. */
@RunWith(RobolectricTestRunner.class)
public class SinglePageSettingsTest {
    /**
     * The same static rule is applied once around the whole class and again around each test.
     */
    @ClassRule
    @Rule
    public static final TestSupport.Inverters INVERTERS = new TestSupport.Inverters();

    private static String text(BasicSettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void countryCapacityBatteryAndWindowsReachTheInverter() throws Exception {
        InverterStandIn inverter = InverterStandIn.start("12345ESU00000001", IP);
        Constant.TCP_SERVER_IP = IP;
        // The ID info read against the device at IP must succeed before the screen is built; a
        // false result fails the test here.
        assertTrue(DataCollectUtil.GetIDInfo());
        // Static state the screen reads is set to zero before setup so every run starts from the
        // same value.
        Constant.Float_set_battery_model_set = 0;
        BasicSettingActivity screen = Robolectric.buildActivity(BasicSettingActivity.class).setup().get();

        screen.findViewById(R.id.btn_setcountry).performClick();
        // Robolectric only records the started intent, so the country list is built from it by
        // hand.
        Intent list = shadowOf(screen).getNextStartedActivity();
        CountryList2Activity countries = Robolectric.buildActivity(CountryList2Activity.class, list).setup().get();
        ((ListView) countries.findViewById(R.id.common_main_listview)).performItemClick(null, 20, 20);
        // The list finishes once it has handled the pick, so its finishing marks the country write
        // as done.
        waitFor("the country set", countries::isFinishing);
        // Row 20 of the list is written as country code 20, and the screen's country label then
        // reads Holland.
        assertEquals(20, inverter.setting("country"));
        assertEquals("Holland", text(screen, R.id.tv_country));

        ShadowToast.reset(); // the country's own toast is not the capacity's
        ((EditText) screen.findViewById(R.id.et_battery_capacity)).setText("150");
        screen.findViewById(R.id.btn_setting).performClick();
        // The capacity is checked only after the success toast, so the write has been
        // acknowledged.
        waitForToast(R.string.str_SetSuccess);
        assertEquals(150, inverter.setting("capacity"));

        // a battery model from the list sends its values at once
        // (Robolectric's setSelection(int) calls the listener itself besides the layout's call)
        ((Spinner) screen.findViewById(R.id.spinner_battery_mode)).setSelection(2, false);
        // Idling the main looper runs the work the selection posted before the toast is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        waitForToast(R.string.str_SetSuccess);
        // A count of exactly 1 shows that the extra listener call does not send the model twice.
        assertEquals(1, inverter.received(0x0357));
        // The model at position 2 fills the capacity field with 200 and writes capacity 200,
        // charge voltage 535 and float model 2, the same number as the spinner position.
        assertEquals("200", text(screen, R.id.et_battery_capacity));
        // Lithium 48V 200Ah, in tenths as the wizard's list sends it
        assertEquals(200, inverter.setting("capacity"));
        assertEquals(535, inverter.setting("chargeV"));
        assertEquals(2, inverter.setting("floatModel"));

        // mode "other": the charge window and power limits
        screen.findViewById(R.id.rbtn_other_mode).performClick();
        // Picking the other mode shows the layout that holds the window buttons and the power
        // limits.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_battery_charge_discharge).getVisibility());
        screen.findViewById(R.id.btn_charge_begintime).performClick();
        // The time picker lives in the popup that shownPopup returns; its select button writes the
        // chosen time to the screen's label.
        TimePicker picker = (TimePicker) shownPopup().findViewById(R.id.mytimePicker);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(30);
        shownPopup().findViewById(R.id.btn_selectTime).performClick();
        assertEquals("06:30", text(screen, R.id.tv_charge_begintime));
        ((EditText) screen.findViewById(R.id.tv_charge_power_limit)).setText("50");
        ((EditText) screen.findViewById(R.id.tv_discharge_power_limit)).setText("40");
        screen.findViewById(R.id.btn_charge_discharge_setting).performClick();
        waitForToast(R.string.str_SetSuccess);
        // The begin time is one word with the hour in the high byte and the minute in the low one:
        // 6 << 8 | 30 = 1536 + 30 = 1566.
        assertEquals(6 << 8 | 30, inverter.setting("chargeBegin"));
        assertEquals(50, inverter.setting("chargePower"));
        assertEquals(40, inverter.setting("dischargePower"));
        // what was set is saved for the next start
        assertEquals("06:30", PropertyUtil.GetValue(screen, "Time_begin_charge"));
        assertEquals("50", PropertyUtil.GetValue(screen, "ChargePowerLimitValue"));
    }
}
