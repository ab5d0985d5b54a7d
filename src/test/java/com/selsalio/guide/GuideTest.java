/*
 * Tests the user choice screen and the ES setup guide page by page against an InverterStandIn at
 * address(0). Most guide tests open the guide at a page by clicking the right button from page 1.
 * Page views are found through the ViewPager's children, because each page is hosted as its own
 * activity window. Settings are made through the page controls and checked on the unit, waiting on
 * Constant result fields that these tests treat as 0 pending, 1 success and 2 failure. stopGuide
 * tears down the guide and stops the polling threads of ConnectStatusActivity and
 * SetOverviewActivity, so they do not run into the next test.
 */
package com.selsalio.guide;

import static com.selsalio.TestSupport.freshProcess;
import static com.selsalio.TestSupport.stopThreadsOf;
import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selsalio.EzManage.R;
import com.selsalio.EzManage.TestActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.PropertyUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import standin.device.InverterStandIn;

/** SelectUserActivity, then the ES setup guide's pages in order, then TestActivity. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private InverterStandIn inverter;
    /**
     * Kept in a field so stopGuide can destroy whichever guide a test built, including the one
     * loginAsSupervisor builds last.
     */
    private ActivityController<GuideActivity> guide;

    @Before
    public void startInverter() throws Exception {
        freshProcess();
        inverter = InverterStandIn.start("12345ESU00000001", InverterStandIn.address(0));
        // Copies the unit's serial into Constant so the static agrees with the running unit.
        Constant.Inverter_sn = inverter.sn();
        // Set true because connectStatusReadsTheSettingsTheBatteryPageShows waits for the connect
        // loop to clear it after its read.
        ConnectStatusActivity.getDataFlag = true;
        // Both result fields start at 0, so a wait for 1 or 2 ends only on a result produced in
        // this test.
        Constant.ES_pf_set_result = Constant.ES_batteryCapacity_set_result = 0;
    }

    @After
    public void stopGuide() {
        // Null when a test never opened the guide, as in the SelectUserActivity tests.
        if (guide != null) {
            guide.pause().stop().destroy();
        }
        // Cleared before the threads are stopped, so their loop condition is already false.
        ConnectStatusActivity.refreshThreadFlag = false;
        // the connect-status and overview loops run while the next test's guide sets their flag again
        stopThreadsOf(ConnectStatusActivity.class);
        stopThreadsOf(SetOverviewActivity.class);
        InverterStandIn.stopAll();
    }

    private Intent nextStarted() {
        // Each call takes the next intent off the shadow application's queue, so successive calls
        // return successive starts, and null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void installerRowSkipsTheGuide() {
        Activity select = Robolectric.buildActivity(SelectUserActivity.class).setup().get();
        ListView rows = select.findViewById(R.id.common_listview);
        // Row 1 is the installer: no guide, GuideEnable stored as 2, and TestActivity started at
        // once.
        shadowOf(rows).performItemClick(1);
        assertEquals(TestActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("2", PropertyUtil.GetValue(select, "GuideEnable"));
        assertFalse(Constant.GuideEnable);
        assertTrue(select.isFinishing());
    }

    @Test
    public void supervisorRowAsksThePassword() {
        Activity select = Robolectric.buildActivity(SelectUserActivity.class).setup().get();
        ListView rows = select.findViewById(R.id.common_listview);
        // Row 0 is the supervisor; its click expands a login panel inside the row, and idling the
        // looper lets the list lay it out before the panel is read.
        shadowOf(rows).performItemClick(0);
        ShadowLooper.idleMainLooper();
        View panel = rows.getChildAt(0);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.loginLayout).getVisibility());
        // An empty and a wrong password both give the error toast; null from nextStarted shows
        // that nothing was started.
        for (String wrong : new String[]{"", "secret"}) {
            ((EditText) panel.findViewById(R.id.login_password)).setText(wrong);
            panel.findViewById(R.id.btn_login).performClick();
            assertEquals(select.getString(R.string.Password_Error), ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());
        }
        ((EditText) panel.findViewById(R.id.login_password)).setText("PASSWORD_PLACEHOLDER");
        // With the accepted password the guide starts, with Constant.guideItem set to 1 for its
        // first page.
        panel.findViewById(R.id.btn_login).performClick();
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, Constant.guideItem);
        assertTrue(select.isFinishing());
    }

    /** Opens the guide as the supervisor login leaves it (page 1) and steps right to the page. */
    private GuideActivity openGuideAt(int page) {
        // Set so that setup() opens the pager on page 1 without the login page.
        Constant.guideItem = 1;
        guide = Robolectric.buildActivity(GuideActivity.class).setup();
        // page - 1 clicks from page 1; openGuideAt(4) clicks three times.
        for (int i = 1; i < page; i++) {
            guide.get().findViewById(R.id.rightButton).performClick();
        }
        // Lets the pager finish its page changes before the current item is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(page, ((ViewPager) guide.get().findViewById(R.id.contentPager)).getCurrentItem());
        return guide.get();
    }

    /**
     * A first start's guide and the supervisor login on its page 0, as Android runs it: the page's
     * finish() finishes its host, which is destroyed after the restarted guide (page 1) has resumed.
     */
    private void loginAsSupervisor() {
        // guideItem 0 makes the guide start on its login page.
        Constant.guideItem = 0;
        // first keeps the original controller after guide is reassigned to the restarted one.
        ActivityController<GuideActivity> first = guide = Robolectric.buildActivity(GuideActivity.class).setup();
        ListView rows = view(R.id.common_listview);
        shadowOf(rows).performItemClick(0);
        ShadowLooper.idleMainLooper();
        ((EditText) rows.getChildAt(0).findViewById(R.id.login_password)).setText("PASSWORD_PLACEHOLDER");
        rows.getChildAt(0).findViewById(R.id.btn_login).performClick();
        // The list's context is the login page's own activity, which finishFromChild takes as the
        // child.
        first.get().finishFromChild((Activity) rows.getContext());
        // Built from the intent the login queued, so the restarted guide gets whatever that intent
        // carries.
        guide = Robolectric.buildActivity(GuideActivity.class, nextStarted()).setup();
        first.pause().stop().destroy();
    }

    /** A view of the shown pages (each page is the window of its own activity, which findViewById does not enter). */
    private <T extends View> T view(int id) {
        ViewPager pager = guide.get().findViewById(R.id.contentPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            T v = pager.getChildAt(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        // Null when no shown page has the id; text() and the casts on it then throw a
        // NullPointerException.
        return null;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void pagesInOrderThenTestActivityAndTheConnectLoopStops() {
        GuideActivity g = openGuideAt(1);
        // One view per page, 1 to 6, each found only on its own page.
        int[] pageViews = {R.id.connect_status_text, R.id.btn_setCountry, R.id.spinner2, R.id.btn_charge_power_limit,
                R.id.backflow_switch, R.id.overview_value_pf};
        TextView right = g.findViewById(R.id.rightButton);
        for (int page = 1; page <= 6; page++) {
            assertNotNull("page " + page, view(pageViews[page - 1]));
            // The right button reads Next on pages 1 to 5 and OK on page 6.
            assertEquals(page == 6 ? g.getString(R.string.str_ok) : g.getString(R.string.str_next), right.getText().toString());
            right.performClick();
            ShadowLooper.idleMainLooper();
        }
        // OK on page 6 ends the guide: TestActivity starts, the connect loop's flag is cleared,
        // GuideEnable is stored as 2 and guideItem returns to 0.
        assertEquals(TestActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(ConnectStatusActivity.refreshThreadFlag);
        assertEquals("2", PropertyUtil.GetValue(g, "GuideEnable"));
        assertEquals(0, Constant.guideItem);
        assertTrue(g.isFinishing());
    }

    @Test
    public void connectStatusReadsTheSettingsTheBatteryPageShows() {
        // Values are in the unit's own scale: chargeV 552 is shown on the battery page as 55.2.
        inverter.setSetting("capacity", 150);
        inverter.setSetting("chargeV", 552);
        openGuideAt(1);
        // the loop reads the settings 2 s after the page opened; the looper's clock stands meanwhile
        waitFor("settings read", Duration.ZERO, () -> !ConnectStatusActivity.getDataFlag);
        // The count for 0x0109 shows that the unit was actually queried, not only that the flag
        // changed.
        assertTrue(inverter.received(0x0109) >= 1);
        assertEquals(guide.get().getString(R.string.str_connect_ok), text(R.id.connect_status_text));
        // the battery page refills its fields from what was read, 3 s after it opened
        guide.get().findViewById(R.id.rightButton).performClick();
        guide.get().findViewById(R.id.rightButton).performClick();
        // Moves the main looper's clock 3 s ahead so the battery page's delayed refill runs.
        shadowOf(guide.get().getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("150", text(R.id.labelValue));
        assertEquals("55.2", text(R.id.chargeV_Value));
    }

    @Test
    public void countryClockAndPowerFactorReachTheInverter() {
        openGuideAt(2);
        // The button only queues an intent, so the test builds CountryListActivity itself from it.
        view(R.id.btn_setCountry).performClick();
        Intent countries = nextStarted();
        assertEquals(CountryListActivity.class.getName(), countries.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(CountryListActivity.class, countries).setup().get();
        // Row 2 is Germany, written as country 2; the list finishes itself once the write has been
        // made.
        shadowOf((ListView) list.findViewById(R.id.common_main_listview)).performItemClick(2);
        waitFor("country set", list::isFinishing);
        assertEquals(2, inverter.setting("country"));
        assertEquals("Germany", text(R.id.tv_country));

        view(R.id.btn_setTime).performClick();
        // clock()[0] holds the two-digit year and stays 0 until the clock is written; it is
        // compared with the current year modulo 100.
        waitFor("clock set", () -> inverter.clock()[0] != 0);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) % 100, inverter.clock()[0]);

        ((EditText) view(R.id.edittext_pf)).setText("-0.85");
        view(R.id.btn_setPf).performClick();
        waitFor("power factor set", () -> Constant.ES_pf_set_result == 1);
        // A negative factor -0.xx is written as 100 - xx: -0.85 gives 15.
        assertEquals(15, inverter.setting("pf"));
    }

    /**
     * Clicks a set button, waits for its result to leave 0, then requires 1, so a 2 fails with the
     * given name.
     */
    private void clickAndWait(int button, String what, java.util.function.IntSupplier result) {
        view(button).performClick();
        waitFor(what, () -> result.getAsInt() != 0);
        assertEquals(what, 1, result.getAsInt());
    }

    @Test
    public void batteryPresetValuesReachTheInverter() {
        openGuideAt(3);
        // Waits out the page's 3 s refill first so it does not overwrite the preset chosen next.
        shadowOf(guide.get().getMainLooper()).idleFor(Duration.ofSeconds(3));
        // preset 3, "Lead-acid AGM 48V 200Ah" of the ESU battery list, fills the fields
        ((Spinner) view(R.id.spinner2)).setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals("200", text(R.id.labelValue));
        // The other three results are reset here; the capacity result was reset in startInverter.
        Constant.ES_batteryCharge_set_result = Constant.ES_batteryDisCharge_set_result = Constant.ES_batteryFloat_set_result = 0;
        // one at a time, each waited for with its own result
        clickAndWait(R.id.setButton, "capacity", () -> Constant.ES_batteryCapacity_set_result);
        clickAndWait(R.id.setChargeButton, "charge", () -> Constant.ES_batteryCharge_set_result);
        clickAndWait(R.id.setDischargeButton, "discharge", () -> Constant.ES_batteryDisCharge_set_result);
        clickAndWait(R.id.setFloatButton, "float", () -> Constant.ES_batteryFloat_set_result);
        // The unit keeps tenths: chargeV 564 is 56.4 and chargeI 400 is 40.0.
        assertEquals(200, inverter.setting("capacity"));
        assertEquals(564, inverter.setting("chargeV"));
        assertEquals(400, inverter.setting("chargeI"));
        assertEquals(400, inverter.setting("dischargeV"));
        assertEquals(500, inverter.setting("dischargeI"));
        assertEquals(50, inverter.setting("depth100"));
        assertEquals(3, inverter.setting("floatModel"));
        assertEquals(540, inverter.setting("floatV"));
        assertEquals(60, inverter.setting("floatTime"));

        // an emptied field is refused at Set, not parsed
        ((EditText) view(R.id.chargeV_Value)).setText("");
        view(R.id.setChargeButton).performClick();
        // Still 564 from the earlier write, so nothing was sent.
        assertEquals(564, inverter.setting("chargeV"));
    }

    private void pickTime(int button, int hour, int minute) {
        view(button).performClick();
        // The time button opens a popup, and the latest popup window is the picker it just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TimePicker picker = popup.getContentView().findViewById(R.id.mytimePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        // The select button confirms the choice; hour 1 and minute 30 show as 01:30.
        popup.getContentView().findViewById(R.id.btn_selectTime).performClick();
    }

    @Test
    public void chargeAndDischargeWindowsAndLimitsReachTheInverter() {
        openGuideAt(4);
        Constant.ES_charge_set_result = Constant.ES_discharge_set_result = 0;
        pickTime(R.id.btn_charge_begintime, 1, 30);
        pickTime(R.id.btn_charge_endtime, 5, 0);
        assertEquals("01:30", text(R.id.tv_charge_begintime));
        ((EditText) view(R.id.tv_charge_power_limit)).setText("80");
        clickAndWait(R.id.btn_charge_power_limit, "charge window", () -> Constant.ES_charge_set_result);
        pickTime(R.id.btn_discharge_begintime, 18, 0);
        pickTime(R.id.btn_discharge_endtime, 23, 45);
        ((EditText) view(R.id.tv_discharge_power_limit)).setText("60");
        clickAndWait(R.id.btn_discharge_power_limit, "discharge window", () -> Constant.ES_discharge_set_result);
        // Times are packed as hour << 8 | minute: 01:30 is 256 + 30 = 286, and 23:45 is 5888 + 45
        // = 5933.
        assertEquals(1 << 8 | 30, inverter.setting("chargeBegin"));
        assertEquals(5 << 8, inverter.setting("chargeEnd"));
        assertEquals(80, inverter.setting("chargePower"));
        assertEquals(18 << 8, inverter.setting("dischargeBegin"));
        assertEquals(23 << 8 | 45, inverter.setting("dischargeEnd"));
        assertEquals(60, inverter.setting("dischargePower"));
    }

    /** Slides a switch: released on its right half it is on, on its left edge off. */
    private void slide(int id, boolean on) {
        View slip = view(id);
        // The down event is at x 0; the up event at x 10000 lies far to the right of the switch,
        // and at x 0 on its left edge.
        slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, on ? 10000 : 0, 0, 0));
    }

    @Test
    public void advancedSwitchesReachTheInverter() {
        openGuideAt(5);
        Constant.ES_advExportPower_set_result = Constant.ES_advShadowScan_set_result = Constant.ES_advOffGridCharge_set_result = 0;
        Constant.ES_advBackup_set_result = Constant.ES_advExportPowerLimit_set_result = 0;
        // the export switch is on while prevention is off
        slide(R.id.backflow_switch, false);
        waitFor("export prevention", () -> Constant.ES_advExportPower_set_result == 1);
        slide(R.id.shadowscan_switch, true);
        waitFor("shadow scan", () -> Constant.ES_advShadowScan_set_result == 1);
        slide(R.id.off_charge_switch, true);
        waitFor("off-grid charge", () -> Constant.ES_advOffGridCharge_set_result == 1);
        slide(R.id.backup_switch, true);
        waitFor("backup", () -> Constant.ES_advBackup_set_result == 1);
        ((EditText) view(R.id.editText_backflowlimit)).setText("3000");
        clickAndWait(R.id.button_backflowlimit_set, "export limit", () -> Constant.ES_advExportPowerLimit_set_result);
        // backflow 1 is export prevention, set by sliding the export switch off.
        assertEquals(1, inverter.setting("backflow"));
        assertEquals(1, inverter.setting("shadowScan"));
        assertEquals(1, inverter.setting("offgridCharge"));
        // Backup on is written as 3.
        assertEquals(3, inverter.setting("backup"));
        assertEquals(3000, inverter.setting("exportLimit"));
    }

    @Test
    public void overviewShowsWhatWasSetAndMarksWhatFailed() {
        inverter.setSetting("pf", 14);  // -0.86 kept from before
        loginAsSupervisor();
        // One click from page 1 to page 2, where the power factor is set.
        guide.get().findViewById(R.id.rightButton).performClick();
        // the power factor goes out while the inverter does not answer; the capacity afterwards
        inverter.setAnswering(false);
        ((EditText) view(R.id.edittext_pf)).setText("0.9");
        view(R.id.btn_setPf).performClick();
        // 2 is the failure result; the unit keeps its earlier 14.
        waitFor("power factor failed", () -> Constant.ES_pf_set_result == 2);
        inverter.setAnswering(true);
        // Page 3, the battery page; the 3 s idle lets its refill run before the capacity is typed.
        guide.get().findViewById(R.id.rightButton).performClick();
        shadowOf(guide.get().getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((EditText) view(R.id.labelValue)).setText("120");
        clickAndWait(R.id.setButton, "capacity", () -> Constant.ES_batteryCapacity_set_result);
        // Three clicks take the guide from page 3 to page 6, the overview.
        for (int i = 3; i < 6; i++) {
            guide.get().findViewById(R.id.rightButton).performClick();
        }
        ShadowLooper.idleMainLooper();
        // the overview reads the settings again every 3 s
        waitFor("overview refreshed", () -> text(R.id.overview_value_capacity).equals("120Ah"));
        // The overview shows the unit's kept -0.86, not the failed 0.9, and marks the power factor
        // label with a left drawable; the capacity and country labels have none.
        assertEquals("-0.86", text(R.id.overview_value_pf));
        assertNotNull(((TextView) view(R.id.pfLabel)).getCompoundDrawables()[0]);
        assertNull(((TextView) view(R.id.overview_capacity)).getCompoundDrawables()[0]);
        assertNull(((TextView) view(R.id.countryLabel)).getCompoundDrawables()[0]);
    }
}
