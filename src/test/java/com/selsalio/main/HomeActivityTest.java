/*
 * Checks HomeActivity's live power flow from an inverter on this process's first device address.
 * Each step runs one collection pass through DataCollectUtil and then advances the main looper two
 * seconds so the page redraws from what was collected. Changing the device's live values changes
 * the labels, and once the device stops answering, two passes leave the page at NA.
 */
package com.selsalio.main;

import static com.selsalio.TestSupport.freshProcess;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.common.DataCollectUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.device.InverterStandIn;

/** HomeActivity (TestActivity's first page) shows the inverter's live power flow. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private InverterStandIn inverter;
    private ActivityController<HomeActivity> home;

    @Before
    public void startInverter() throws Exception {
        freshProcess();
        inverter = InverterStandIn.start("12345ESU00000001", InverterStandIn.address(0));
    }

    @After
    public void stop() {
        // Takes the page through pause, stop and destroy, then stops every running device.
        home.pause().stop().destroy();
        InverterStandIn.stopAll();
    }

    /** One pass of the data service's 3 s poll, then the page's 2 s refresh. */
    private void pollAndRefresh() {
        // A direct call with the application stands for one tick of the service's poll without
        // running the service.
        DataCollectUtil.dataCollect(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private String text(int id) {
        return ((TextView) home.get().findViewById(id)).getText().toString();
    }

    @Test
    public void livePowerFlowThenNaWhenTheInverterStopsAnswering() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        pollAndRefresh();
        // PV 360 V x 5.5 A + 340 V x 4.2 A, grid 800 W, on-grid load 1200 W, backup 300 W
        assertEquals("3.41kW", text(R.id.pv1));
        assertEquals("0.80kW", text(R.id.grid));
        assertEquals("1.20kW", text(R.id.load_ongrid));
        assertEquals("0.30kW", text(R.id.load_backup));
        assertEquals(home.get().getString(R.string.label_work_mode) + "： On-grid", text(R.id.txt_work_mode));

        // 400 V on PV1 gives 2200 + 1428 = 3628 W, so 3.63kW; work mode 2 then reads Off-grid
        // where 1 read On-grid.
        inverter.setLive("vpv1", 400);
        inverter.setLive("workMode", 2);
        pollAndRefresh();
        assertEquals("3.63kW", text(R.id.pv1));
        assertEquals(home.get().getString(R.string.label_work_mode) + "： Off-grid", text(R.id.txt_work_mode));

        // two discovery broadcasts without an answer
        inverter.setAnswering(false);
        pollAndRefresh();
        pollAndRefresh();
        // The live labels fall back to NA once the inverter is no longer found.
        assertEquals("NA", text(R.id.pv1));
        assertEquals("NA", text(R.id.battery));
    }
}
