/*
 * Exercises the BP screens against inverters at the shared test addresses. The BPU inverter
 * answers at IP and is made the current inverter before each test, and a test adds a BPS inverter
 * at the second address when the drawer needs two rows. Data reaches the screens through
 * DataCollectUtil.dataCollect, which fills Constant's static values, or through values the test
 * writes into Constant directly. The screens then update them on the main looper, and the tests
 * wait on that with bounded waits. The host screen and the parameter menu run loops that outlive a
 * test, so the after-method unregisters the host and stops those threads.
 */
package com.selsalio.bp;

import static com.selsalio.TestSupport.Inverters.IP;
import static com.selsalio.TestSupport.stopThreadsOf;
import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalio.EzManage.HostSandboxFlag;
import com.selsalio.EzManage.MainApplication;
import com.selsalio.EzManage.R;
import com.selsalio.TestSupport;
import com.selsalio.bp.help.BPAdvancedSettingActivity;
import com.selsalio.bp.help.BpAdvLoginActivity;
import com.selsalio.bp.param.BPBatteryParamActivity;
import com.selsalio.bp.param.BPInverterParamActivity;
import com.selsalio.bp.param.BPPowerParamActivity;
import com.selsalio.bp.param.BPPvParamActivity;
import com.selsalio.cloud.ContactActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.entity.BatterySocActivity;
import com.selsalio.entity.SolaryieldActivity;
import com.selsalio.help.DiagnoseActivity;
import com.selsalio.help.VersionActivity;
import com.selsalio.main.CloudLoginActivity;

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
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.device.InverterStandIn;

/** The BP host, home, parameters, help and energy menus, installer login, and the BP work-mode choice. */
@RunWith(RobolectricTestRunner.class)
public class BPHostTest {
    /**
     * The serial of the BPU inverter at IP, which the drawer must list first and the inverter page
     * must show.
     */
    private static final String SN = "12345BPU00000002";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can make this inverter stop answering.
     */
    private InverterStandIn bpu;
    /**
     * Kept so the after-method can take it off EventBus, because the host registers itself and is
     * not always destroyed.
     */
    private BPTestActivity host;

    /**
     * As the class rule, it sets the device IP property before the class runs. As the rule, it
     * stops every inverter after each test.
     */
    @ClassRule
    @Rule
    public static final TestSupport.Inverters INVERTERS = new TestSupport.Inverters();

    @Before
    public void startInverter() throws Exception {
        // Every test starts with this inverter at IP and marked current. The BP login flag is
        // cleared so the login test starts logged out.
        bpu = InverterStandIn.start(SN, IP);
        Constant.TCP_SERVER_IP = IP;
        Constant.Inverter_sn = SN;
        Constant.BP_PasswordofLogin = false;
    }

    @After
    public void stopInverterAndLoops() {
        // host is set only by the drawer test. The other tests leave it null and skip the
        // unregister.
        if (host != null) {
            EventBus.getDefault().unregister(host);
        }
        // Stops the threads whose stacks run code of these two classes, so their loops don't carry
        // into the next test.
        stopThreadsOf(BPTestActivity.class);
        stopThreadsOf(BPParamActivity.class);
    }

    @Test
    public void hostShowsFourPagesAndItsDrawerMakesThePickedInverterCurrent() throws Exception {
        // Turned off before the host is built, as TestSupport.openCloudTab also does before a
        // cloud tab is shown.
        HostSandboxFlag.off();
        // A second inverter at the next address, so the drawer should list two rows.
        InverterStandIn.start("12345BPS00000003", InverterStandIn.address(1));
        // Clears the inverters found by earlier tests, so the collection below finds exactly these
        // two.
        MainApplication.mModules = null;
        Constant.mReceiveInverterItems.clear();
        DataCollectUtil.dataCollect(app);
        ActivityController<BPTestActivity> controller = Robolectric.buildActivity(BPTestActivity.class).setup();
        host = controller.get();

        // Reads the host's private page manager to check which activity backs each tab.
        Field field = BPTestActivity.class.getDeclaredField("activityManager");
        field.setAccessible(true);
        LocalActivityManager pages = (LocalActivityManager) field.get(host);
        assertTrue(pages.getActivity("homeActivity") instanceof BPHomeActivity);
        assertTrue(pages.getActivity("ParamActivity") instanceof BPParamActivity);
        assertTrue(pages.getActivity("EnergyActivity") instanceof CloudLoginActivity);
        assertTrue(pages.getActivity("HelpActivity") instanceof BPHelpActivity);
        ViewPager pager = host.findViewById(R.id.viewPager1);
        assertEquals(4, pager.getAdapter().getCount());
        host.findViewById(R.id.tab_help_layout).performClick();
        // The help tab is the fourth page, index 3, and its title is Settings.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Settings", host.getTitle().toString());

        ListView drawer = host.findViewById(R.id.module_listView);
        // Waits for both rows, with the BPU row first, before the test relies on the list order.
        waitFor("the drawer's rows and the first one's SN", () -> drawer.getAdapter().getCount() == 2
                && SN.equals(Constant.mReceiveInverterItems.get(0).getSn()));
        assertEquals(IP, Constant.mReceiveInverterItems.get(0).getIp());
        assertEquals(InverterStandIn.address(1), Constant.mReceiveInverterItems.get(1).getIp());
        // Both values are blanked, so the assertions after the tap show that the tap itself set
        // them.
        Constant.Inverter_sn = " ";
        Constant.TCP_SERVER_IP = "";
        // the tap doesn't hold the UI thread for the second it waits before a switch
        long tapped = System.nanoTime();
        shadowOf(drawer).performItemClick(0);
        // The click must return in under 900 ms, so the one-second wait runs off the UI thread.
        assertTrue(System.nanoTime() - tapped < Duration.ofMillis(900).toNanos());
        assertEquals(SN, Constant.Inverter_sn);
        assertEquals(IP, Constant.TCP_SERVER_IP);
        assertFalse(host.isFinishing());

        // closed, the host ends its tab activities with it
        Activity home = pages.getActivity("homeActivity");
        // Destroying the host must also destroy the tab activities it created, here checked on the
        // home page.
        host.finish();
        controller.destroy();
        assertTrue(home.isDestroyed());
    }

    @Test
    public void homeShowsPowerAndModePictureThenNaWhenTheInverterStopsAnswering() {
        DataCollectUtil.dataCollect(app);
        BPHomeActivity home = Robolectric.buildActivity(BPHomeActivity.class).setup().get();
        TextView pv = home.findViewById(R.id.bp_pv1);
        // Waits for 1.98 kW of PV power from the collected data, then checks the other values
        // shown with it.
        waitFor("the PV power", () -> "1.98kW".equals(pv.getText().toString()));
        // charging (battery mode 3): output is PV less the second string, 1980 W - 1428 W
        assertEquals("0.55kW", ((TextView) home.findViewById(R.id.bp_out)).getText().toString());
        assertEquals("0.53kW", ((TextView) home.findViewById(R.id.bp_battery)).getText().toString());
        // Picture 1 of the BP modes is shown, and the plain picture is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.label_pac_bpmode1).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.bphome_imageView).getVisibility());

        bpu.setAnswering(false);
        // Two collections run after the inverter stops answering. The screen must then show NA and
        // the plain picture instead of a mode picture.
        DataCollectUtil.dataCollect(app);
        DataCollectUtil.dataCollect(app);
        waitFor("NA", () -> "NA".equals(pv.getText().toString()));
        assertEquals("NA", ((TextView) home.findViewById(R.id.bp_out)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bphome_imageView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.label_pac_bpmode1).getVisibility());
    }

    @Test
    public void workModeFollowsPvBatteryStateAndSecondStringPower() {
        // These statics outlive a test. Setting them here keeps the mode result from depending on
        // what ran earlier.
        Constant.fristFlag = false;
        Constant.BroadcastFailCount = 0;
        Constant.CollectorFailCount = 0;
        BPHomeActivity home = Robolectric.buildActivity(BPHomeActivity.class).setup().get();
        int[] pictures = {R.id.bphome_imageView, R.id.label_pac_bpmode1, R.id.label_pac_bpmode2, R.id.label_pac_bpmode3,
            R.id.label_pac_bpmode4, R.id.label_pac_bpmode5, R.id.label_pac_bpmode6};
        // PV V, PV A, second string V and A, battery mode (2 discharging, 3 charging), work mode
        double[][] cases = {{400, 5, 300, 2, 3, 1}, {400, 5, 0, 0, 3, 2}, {400, 5, 300, 2, 1, 3},
            {0, 0, 300, 2, 2, 4}, {400, 5, 300, 2, 2, 5}, {400, 5, 0, 0, 2, 6}, {0, 0, 0, 0, 3, 0}};
        // Case 1 traced: PV 400 V × 5 A, second string 300 V × 2 A, battery mode 3 (charging)
        // gives work mode 1, so only label_pac_bpmode1 is visible.
        for (double[] c : cases) {
            Constant.REL_vpv1 = c[0];
            Constant.REL_ipv1 = c[1];
            Constant.REL_vpv2 = c[2];
            Constant.REL_ipv2 = c[3];
            Constant.REL_battery1Mode_int = (int) c[4];
            // Advances the main looper's clock by 2.1 s so the home screen's posted work can run
            // and recompute Constant.InverterWorkMode from the values just set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            int mode = (int) c[5];
            assertEquals(mode, Constant.InverterWorkMode);
            // Mode 0, the case with no power and no discharge, only checks the mode value. Which
            // picture shows is not checked there.
            if (mode > 0) {
                for (int i = 0; i < pictures.length; i++) {
                    assertEquals(i == mode ? View.VISIBLE : View.GONE, home.findViewById(pictures[i]).getVisibility());
                }
            }
        }
    }

    @Test
    public void paramRowsOpenTheFourPagesWithTheInvertersValues() {
        DataCollectUtil.dataCollect(app);
        // Blanked so the wait shows that the parameter menu's own read set the SN.
        Constant.Inverter_sn = " ";
        BPParamActivity param = Robolectric.buildActivity(BPParamActivity.class).setup().get();
        waitFor("the SN read by the menu", () -> SN.equals(Constant.Inverter_sn));
        ListView rows = param.findViewById(R.id.common_main_listview);
        Class<?>[] pages = {BPPvParamActivity.class, BPInverterParamActivity.class, BPBatteryParamActivity.class, BPPowerParamActivity.class};
        int[] ids = {R.id.label_vpv1_Value, R.id.label_sn_Value, R.id.label_vbattery1_Value, R.id.label_pout_Value};
        // The first-row value expected on each page, in the same order as pages and ids. "0.55" is
        // the output power the home screen shows as 0.55kW.
        String[] values = {"360.0", SN, "52.3", "0.55"};
        for (int i = 0; i < pages.length; i++) {
            shadowOf(rows).performItemClick(i);
            Intent next = shadowOf(param).getNextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
            Activity page = Robolectric.buildActivity(pages[i].asSubclass(Activity.class), next).setup().get();
            ListView list = page.findViewById(R.id.common_main_listview);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(values[i], ((TextView) row.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void helpAndEnergyRowsOpenTheirScreens() {
        Intent[] help = rowsOpen(BPHelpActivity.class, BpAdvLoginActivity.class, BpAdvLoginActivity.class,
                DiagnoseActivity.class, ContactActivity.class, VersionActivity.class);
        // The first two help rows open the same login screen. The mode extra, 0 or 1, tells them
        // apart.
        assertEquals(0, help[0].getIntExtra("mode", -1));
        assertEquals(1, help[1].getIntExtra("mode", -1));
        rowsOpen(BPEnergyActivity.class, SolaryieldActivity.class, BatterySocActivity.class);
    }

    /**
     * Builds the menu, requires its row count to equal the number of expected screens, and clicks
     * each row in order. It returns the started intents in row order so callers can check their
     * extras.
     */
    private static Intent[] rowsOpen(Class<? extends Activity> menu, Class<?>... screens) {
        Activity activity = Robolectric.buildActivity(menu).setup().get();
        ListView rows = activity.findViewById(R.id.common_main_listview);
        assertEquals(screens.length, rows.getAdapter().getCount());
        Intent[] opened = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            shadowOf(rows).performItemClick(i);
            opened[i] = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        return opened;
    }

    @Test
    public void installerLoginRefusesAWrongPasswordAndOpensTheAdvancedSettings() {
        // Mode 1 is the extra that the second help row sends.
        Intent intent = new Intent(app, BpAdvLoginActivity.class).putExtra("mode", 1);
        BpAdvLoginActivity login = Robolectric.buildActivity(BpAdvLoginActivity.class, intent).setup().get();
        EditText password = login.findViewById(R.id.login_password);
        password.setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // A rejected password shows Password_Error, starts nothing and leaves the login flag
        // false, as the before-method set it.
        assertEquals(login.getString(R.string.Password_Error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Constant.BP_PasswordofLogin);

        // The accepted password opens the advanced settings, finishes the login screen and sets
        // the flag that other screens read.
        password.setText("LOGIN_PASSWORD_PLACEHOLDER");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(BPAdvancedSettingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(Constant.BP_PasswordofLogin);
    }
}
