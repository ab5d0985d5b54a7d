/*
 * Drives the PV auto test screen against a simulated inverter at the shared test address and
 * checks the screen's status text and value list through a high run, a low run and a lost
 * connection. The inverter's ID info is read first, and the screen is built only after that read
 * succeeds. Each step waits with a bounded main-looper wait, because the screen updates from the
 * app's own threads.
 */
package com.selsalio.EzManage;

import static com.selsalio.TestSupport.Inverters.IP;
import static com.selsalio.TestSupport.waitFor;
import static com.selsalio.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.selsalio.TestSupport;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.device.InverterStandIn;

/** The PV auto test starts the high or low test on the inverter and shows what it reads back. */
@RunWith(RobolectricTestRunner.class)
public class PVAutoTestTest {
    /**
     * Put on one static field as both rules: the class rule sets the device address before
     * anything is read, and the per-test rule stops every inverter after the test.
     */
    @ClassRule
    @Rule
    public static final TestSupport.Inverters INVERTERS = new TestSupport.Inverters();

    @Test
    public void highAndLowTestsRunOnTheInverterAndTheirValuesShow() throws Exception {
        // The handle kept here counts the frames the inverter receives and can later stop it
        // answering.
        InverterStandIn inverter = InverterStandIn.start("12345ESU00000001", IP);
        Constant.TCP_SERVER_IP = IP;
        // The screen's reads go to Constant.TCP_SERVER_IP, so this must succeed before the
        // activity is built.
        assertTrue(DataCollectUtil.GetIDInfo());
        ActivityController<PVAutoTestActivity> controller = Robolectric.buildActivity(PVAutoTestActivity.class).setup();
        PVAutoTestActivity screen = controller.get();
        TextView status = (TextView) screen.findViewById(R.id.txt_test_status);
        ListView values = (ListView) screen.findViewById(R.id.common_main_listview);
        // The idle text appears only after the first read, so the button clicks below act on a
        // screen that is connected.
        waitFor("the first read", () -> status.getText().toString().equals(screen.getString(R.string.pv_auto_test_idle)));

        // high test: the first step's over-voltage trip is 1.15 of the grid's 230.1 V
        screen.findViewById(R.id.btn_test_high).performClick();
        waitForToast(R.string.str_SetSuccess);
        // Exactly one frame with this code, so one click sends the command once.
        assertEquals(1, inverter.received(0x0343));
        // Row 7 holds the trip value, and the list must first grow past eight rows: 230.1 × 1.15 =
        // 264.615, shown starting "264.6".
        waitFor("the high test's first step", () -> values.getCount() > 7 && values.getAdapter().getItem(7).toString().startsWith("264.6"));
        assertTrue(status.getText().toString().startsWith("Testing, step"));
        // low test: 1.10
        screen.findViewById(R.id.btn_test_low).performClick();
        waitForToast(R.string.str_SetSuccess);
        // 230.1 × 1.10 = 253.11, shown starting "253.1".
        waitFor("the low test's first step", () -> values.getAdapter().getItem(7).toString().startsWith("253.1"));

        // Once replies stop, the status must fall back to the not-connected text.
        inverter.setAnswering(false);
        waitFor("not connected", () -> status.getText().toString().equals(screen.getString(R.string.not_connect)));
        controller.pause();
    }
}
