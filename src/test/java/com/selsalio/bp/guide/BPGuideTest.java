/*
 * Drives the BP setup guide under Robolectric against an InverterStandIn that listens on IP, and
 * checks two paths. In the first, picking the second user entry goes straight to BPTestActivity.
 * In the second, logging in as the first user relaunches the guide, whose pager then runs from the
 * connect-status page through the battery, advanced and overview pages to the host. The activities
 * read and write static Constant fields and the GuideEnable property, so @Before resets them for
 * each test. @After stops the background loops of the connect-status and overview pages so they
 * don't outlive the test.
 */
package com.selsalio.bp.guide;

import static com.selsalio.TestSupport.Inverters.IP;
import static com.selsalio.TestSupport.stopThreadsOf;
import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsalio.EzManage.HostSandboxFlag;
import com.selsalio.EzManage.R;
import com.selsalio.TestSupport;
import com.selsalio.bp.BPTestActivity;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.device.InverterStandIn;

/** The BP setup guide's pages in order, then the BP host; or skipping it. */
@RunWith(RobolectricTestRunner.class)
public class BPGuideTest {
    private static final String SN = "12345BPU00000002";
    private final Context app = RuntimeEnvironment.getApplication();
    private InverterStandIn bpu;

    /**
     * A single static instance carries both annotations, so JUnit applies it around the whole
     * class and again around each test.
     */
    @ClassRule
    @Rule
    public static final TestSupport.Inverters INVERTERS = new TestSupport.Inverters();

    @Before
    public void startInverter() throws Exception {
        HostSandboxFlag.off();
        bpu = InverterStandIn.start(SN, IP);
        // The guide's screens connect to Constant.TCP_SERVER_IP, so it is pointed at the address
        // the inverter was started on.
        Constant.TCP_SERVER_IP = IP;
        // a first start: nothing has read the SN yet
        Constant.Inverter_sn = " ";
        // Counters, the guide position and the read flag are static and survive between tests, so
        // each test starts them from known values.
        Constant.BroadcastFailCount = 0;
        Constant.CollectorFailCount = 0;
        Constant.guideItem = 0;
        // The long test polls until this flag turns false and treats that as the connect-status
        // page having read the settings; starting it true keeps a previous test's false from
        // ending that wait early.
        BPConnectStatusActivity.BPgetDataFlag = true;
        // Cleared so that the "2" both tests expect can only have been written by the screen under
        // test.
        PropertyUtil.SetValue(app, "GuideEnable", "");
    }

    @After
    public void stopInverterAndLoops() {
        // Cleared before the threads are stopped; the long test also expects the finished guide to
        // have left it false.
        BPConnectStatusActivity.BPrefreshThreadFlag = false;
        stopThreadsOf(BPConnectStatusActivity.class);
        stopThreadsOf(BPSetOverviewActivity.class);
    }

    /**
     * Reads the guide's private activityManager by reflection and looks up an embedded page by its
     * id string; a renamed field fails the test with NoSuchFieldException.
     */
    private static Activity page(Activity guide, String id) throws Exception {
        Field field = BPGuideActivity.class.getDeclaredField("activityManager");
        field.setAccessible(true);
        return ((LocalActivityManager) field.get(guide)).getActivity(id);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void next(Activity guide) {
        guide.findViewById(R.id.rightButton).performClick();
        // Runs the main looper's pending tasks so the pager has moved before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    /** The host opened, GuideEnable stored as "2" and the screen that did it closed. */
    private void assertOpensHostWithGuideDone(Activity closing) {
        assertEquals("2", PropertyUtil.GetValue(app, "GuideEnable"));
        assertEquals(BPTestActivity.class.getName(), shadowOf(closing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(closing.isFinishing());
    }

    @Test
    public void skippingStoresGuideEnableAndOpensTheHost() throws Exception {
        BPGuideActivity guide = Robolectric.buildActivity(BPGuideActivity.class).setup().get();
        Activity selectUser = page(guide, "SelectUserActivity");
        // Item 1 of the user list is the skip path; item 0 is the login path used in the other
        // test.
        shadowOf((ListView) selectUser.findViewById(R.id.common_listview)).performItemClick(1);
        assertOpensHostWithGuideDone(selectUser);
    }

    @Test
    public void pagesInOrderReadAndSendTheSettingsThenOpenTheHost() throws Exception {
        bpu.setSetting("chargeV", 560);
        bpu.setSetting("chargeI", 20);
        // what the app restored at start: the BP battery values, and an ES inverter's
        Constant.Charge_V_Value_back_bp = 552;
        Constant.Charge_V_Value_back = 575;
        BPGuideActivity first = Robolectric.buildActivity(BPGuideActivity.class).setup().get();
        Activity selectUser = page(first, "SelectUserActivity");
        ListView users = selectUser.findViewById(R.id.common_listview);
        shadowOf(users).performItemClick(0);
        // A fresh row view is inflated after the click so the test can check that the clicked
        // entry now shows its login layout.
        View login = users.getAdapter().getView(0, null, users);
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
        ((EditText) login.findViewById(R.id.login_password)).setText("PLACEHOLDER_PASSWORD");
        login.findViewById(R.id.btn_login).performClick();
        // The login restarts BPGuideActivity with an intent instead of moving the current pager;
        // that intent builds the second guide below.
        Intent installer = shadowOf(first).getNextStartedActivity();
        assertEquals(BPGuideActivity.class.getName(), installer.getComponent().getClassName());
        // the page closes, and with it (on a device) the guide that hosts it
        assertTrue(selectUser.isFinishing());

        BPGuideActivity guide = Robolectric.buildActivity(BPGuideActivity.class, installer).setup().get();
        ViewPager pager = guide.findViewById(R.id.contentPager);
        // The relaunched guide opens on pager item 1, the connect-status page, not on user
        // selection.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(app.getString(R.string.str_connect_ok), text(page(guide, "ConnectStatusActivity"), R.id.connect_status_text));
        Activity battery = page(guide, "BatterySetActivity");
        assertEquals("55.2", text(battery, R.id.chargeV_Value));
        // the connect-status page reads the settings; the battery page shows them 3 s after it opened
        for (int i = 0; i < 1500 && BPConnectStatusActivity.BPgetDataFlag; i++) {
            Thread.sleep(20);
        }
        // Moves the main looper's clock 3 s ahead so the battery page's delayed refresh runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("56.0", text(battery, R.id.chargeV_Value));

        next(guide);
        assertEquals(2, pager.getCurrentItem());
        ((EditText) battery.findViewById(R.id.chargeV_Value)).setText("56.8");
        battery.findViewById(R.id.setChargeButton).performClick();
        waitFor("the charge voltage set", () -> bpu.setting("chargeV") == 568);
        assertEquals(20, bpu.setting("chargeI"));

        next(guide);
        assertEquals(3, pager.getCurrentItem());
        Spinner bms = page(guide, "AdvancedSetActivity").findViewById(R.id.spinner1);
        // The touch-down is dispatched before setSelection, as the test does wherever it expects a
        // spinner pick to be sent.
        bms.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        bms.setSelection(1);
        waitFor("the BMS protocol set", () -> bpu.setting("bpBms") == 1);

        next(guide);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(app.getString(R.string.str_ok), text(guide, R.id.rightButton));
        // The overview does its own read, which shows when the static battery voltage changes from
        // the restored 552 to the 568 just set.
        waitFor("the overview's read of the settings", () -> Constant.Charge_V_Value_back_bp == 568);
        ListView overview = page(guide, "SetOverviewActivity").findViewById(R.id.common_listview);
        View summary = overview.getAdapter().getView(0, null, overview);
        assertEquals("56.8V", ((TextView) summary.findViewById(R.id.overview_value_chargeV)).getText().toString());
        // The inverter's 20 for the charge current is shown in tenths of an amp as "2.0A"; BMS
        // index 1 from the advanced page shows as "LG".
        assertEquals("2.0A", ((TextView) summary.findViewById(R.id.overview_value_chargeI)).getText().toString());
        assertEquals("5.0A", ((TextView) summary.findViewById(R.id.overview_value_dischargeI)).getText().toString());
        assertEquals("LG", ((TextView) summary.findViewById(R.id.overview_value_bms)).getText().toString());

        next(guide);
        assertOpensHostWithGuideDone(guide);
        // Completing the guide must also leave the connect-status refresh flag off.
        assertFalse(BPConnectStatusActivity.BPrefreshThreadFlag);
    }
}
