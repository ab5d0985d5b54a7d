/*
 * Tests TestActivity, which hosts its tabs as child activities in a ViewPager through a
 * LocalActivityManager. Before each test two inverters start and a data collection runs, so
 * discovery can find both; after it the host's threads are stopped, it leaves EventBus, and the
 * inverters and the static item list are cleared. The single test walks the pages, waits for both
 * inverters in the drawer, picks the BPU and checks the delayed switch to BPTestActivity, then
 * destroys the host and checks that its home tab went with it.
 */
package com.selsalio.EzManage;

import static com.selsalio.TestSupport.freshProcess;
import static com.selsalio.TestSupport.stopThreadsOf;
import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalio.bp.BPTestActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;
import com.selsalio.main.CloudLoginActivity;
import com.selsalio.main.HelpActivity;
import com.selsalio.main.HomeActivity;
import com.selsalio.main.ParamActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import standin.device.InverterStandIn;

/** TestActivity, the old tab host, with its four pages and its drawer of inverters. */
@RunWith(RobolectricTestRunner.class)
public class OldTabHostTest {
    private static final String ESU = "12345ESU00000001", BPU = "12345BPU00000002";
    private TestActivity host;

    @Before
    public void startInverters() throws Exception {
        // Resets process-wide state before the inverters start.
        freshProcess();
        InverterStandIn.start(ESU, InverterStandIn.address(0));
        InverterStandIn.start(BPU, InverterStandIn.address(1));
        // the data service's discovery finds both modules
        DataCollectUtil.dataCollect(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopHost() {
        // TestActivity's poll loops end, and it leaves EventBus, only when it is destroyed
        stopThreadsOf(TestActivity.class);
        // Removes the host from the default EventBus so no later test's events reach it.
        EventBus.getDefault().unregister(host);
        InverterStandIn.stopAll();
        // Empties the static list of received items so the next test's wait for two items starts
        // from none.
        Constant.mReceiveInverterItems.clear();
    }

    /** The activities whose windows the pager holds now (the shown page and its neighbours). */
    private Set<Class<?>> pagesShown(ViewPager pager) {
        Set<Class<?>> shown = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child wraps a tab activity's window; the context of its first child is
            // that activity, and its class is collected.
            shown.add(((ViewGroup) pager.getChildAt(i)).getChildAt(0).getContext().getClass());
        }
        return shown;
    }

    @Test
    public void fourPagesAndTheDrawerOfInvertersFound() throws Exception {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        host = controller.get();
        Field pages = TestActivity.class.getDeclaredField("activityManager");
        pages.setAccessible(true);
        // The LocalActivityManager is a private field, so reflection reaches the "homeActivity"
        // page, which the end of the test checks is destroyed with the host.
        Activity home = ((LocalActivityManager) pages.get(host)).getActivity("homeActivity");
        ViewPager pager = host.findViewById(R.id.viewPager1);
        assertEquals(4, pager.getAdapter().getCount());
        // On page 0 the pager holds only Home and its neighbour Param.
        assertEquals(Set.of(HomeActivity.class, ParamActivity.class), pagesShown(pager));
        host.findViewById(R.id.tab_help_layout).performClick();
        ShadowLooper.idleMainLooper();
        // The Help tab is page 3, titled from R.string.solar_setting.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(host.getString(R.string.solar_setting), host.getTitle().toString());
        // Checks only that Cloud and Help are held, not which other pages remain.
        assertTrue(pagesShown(pager).containsAll(Set.of(CloudLoginActivity.class, HelpActivity.class)));

        // the drawer lists both modules, each with the SN it answered
        ListView drawerList = host.findViewById(R.id.module_listView);
        // Waits for two items with the BPU second, the order the drawer rows are checked in.
        waitFor("both SNs", () -> Constant.mReceiveInverterItems.size() == 2
                && Constant.mReceiveInverterItems.get(1).getSn().contains("BPU"));
        ((DrawerLayout) host.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        ShadowLooper.idleMainLooper();
        // The list has a laid-out row for each module once the drawer is open and the looper has
        // run.
        assertEquals(2, drawerList.getChildCount());
        assertEquals(ESU, ((TextView) drawerList.getChildAt(0).findViewById(R.id.textView_module_sn)).getText().toString());
        assertEquals("IP: " + InverterStandIn.address(1),
                ((TextView) drawerList.getChildAt(1).findViewById(R.id.textView_module_name)).getText().toString());

        // picking the BPU makes it current and, a second later and without holding the UI thread, opens the BP host
        shadowOf(drawerList).performItemClick(1);
        // Right after the tap nothing has been started and the host keeps running.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(host.isFinishing());
        // Advancing the main looper by one second runs the delayed switch.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BPTestActivity.class.getName(), next.getComponent().getClassName());
        // The picked module's SN and IP become the current target in the static Constant fields.
        assertEquals(BPU, Constant.Inverter_sn);
        assertEquals(InverterStandIn.address(1), Constant.TCP_SERVER_IP);
        assertTrue(host.isFinishing());
        // the host ends its tab activities with it
        controller.destroy();
        // Destroying the host through its controller must also destroy the home tab activity read
        // by reflection.
        assertTrue(home.isDestroyed());
    }
}
