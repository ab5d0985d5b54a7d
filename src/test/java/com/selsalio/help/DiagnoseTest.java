/*
 * Shows that the diagnosis screen lists one row per diagnosis state the data service has read from
 * the inverter, for serials of three series. Each pass starts an inverter, sets its live diagnosis
 * value, runs one collection pass directly and builds the screen, then changes the value to show
 * that the screen catches up only at its own refresh.
 */
package com.selsalio.help;

import static com.selsalio.TestSupport.Inverters.IP;
import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.TestSupport;
import com.selsalio.common.Constant;
import com.selsalio.common.DataCollectUtil;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.device.InverterStandIn;

/** The diagnosis screen shows the inverter's diagnosis state as the data service reads it. */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseTest {
    @ClassRule
    @Rule
    public static final TestSupport.Inverters INVERTERS = new TestSupport.Inverters();

    private static String text(DiagnoseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ListView list(DiagnoseActivity screen) {
        return (ListView) screen.findViewById(R.id.diagnose_msg);
    }

    /** One pass of the data service's 3-second poll. */
    private static void poll() {
        // Calling dataCollect directly runs one pass without waiting for the service's timer.
        DataCollectUtil.dataCollect(RuntimeEnvironment.getApplication());
    }

    @Test
    public void diagnosisShowsTheStateOfEachSeries() throws Exception {
        // Set once, since every inverter in the loop starts at the same address.
        Constant.TCP_SERVER_IP = IP;
        for (String sn : new String[] {"12345ESU00000001", "12345EMU00000001", "12345BPS00000001"}) {
            InverterStandIn inverter = InverterStandIn.start(sn, IP);
            // 0b100001 is 33 with two bits set, which gives the code 33 and two rows.
            inverter.setLive("diagStatus", 0b100001);
            // Read again for each serial so the app takes the series just started.
            assertTrue(DataCollectUtil.GetIDInfo());
            poll();
            DiagnoseActivity screen = Robolectric.buildActivity(DiagnoseActivity.class).setup().get();
            assertEquals(sn, 2, list(screen).getAdapter().getCount());
            assertEquals(sn, "Meter not connected", ((Map<?, ?>) list(screen).getAdapter().getItem(1)).get("diagstatus_msg"));
            assertEquals(sn, "33", text(screen, R.id.txt_diagstatus_code));
            // a new state shows at the screen's next 2-second refresh; until then the list binds the rows it has
            inverter.setLive("diagStatus", 0b1000000);
            poll();
            // Bound from the adapter right after the poll, the row still carries the earlier
            // state's text.
            View row = list(screen).getAdapter().getView(1, null, list(screen));
            assertEquals(sn, "Meter not connected", ((TextView) row.findViewById(R.id.txt_diagstatus_msg_info)).getText().toString());
            waitFor(sn + " new state", () -> text(screen, R.id.txt_diagstatus_code).equals("64"));
            assertEquals(1, list(screen).getAdapter().getCount());
            // Stopped so the next serial can start at the same address.
            inverter.stop();
        }
    }
}
