/*
 * Creates a station from the main screen's create tab, then adds a device to a station from its
 * add tab, each through RegisterActivity with a typed SN and check code. The test checks the
 * server's stations and devices directly, then passes each register screen's result back to the
 * screen that started it, since Robolectric records a result instead of delivering it. The success
 * toast and the station screen's page show that the result was handled.
 */
package com.selsalio.cloud.activity;

import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.selsalio.EzManage.R;
import com.selsalio.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.MonitorServer;

/** A new station from the create tab, then a device added to a station, both with typed codes. */
@RunWith(RobolectricTestRunner.class)
public class CreateStationAndAddDeviceTest {
    @Rule
    public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    /** Types the SN and check code into the register screen that the intent opens and submits them. */
    private RegisterActivity submit(Intent intent, String sn, String checkCode) {
        // The register screen is built from the intent that the create or add tab recorded, so it
        // knows which of the two it is doing.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.editText_register_sn)).setText(sn);
        ((EditText) register.findViewById(R.id.editText_register_checkcode)).setText(checkCode);
        register.findViewById(R.id.button_register_submit).performClick();
        // The register screen finishes once the server has answered, so its result is set by the
        // time this returns.
        waitFor("cloud.server's answer", register::isFinishing);
        return register;
    }

    private List<String> devicesOf(String stationId) {
        List<String> sns = new ArrayList<>();
        for (MonitorServer.Device d : cloud.server.devicesOf(stationId)) {
            sns.add(d.sn);
        }
        return sns;
    }

    @Test
    public void createStationThenAddDevice() {
        CloudMainActivity main = TestSupport.logIn("demo", "123456");
        ListView list = main.findViewById(R.id.listview);
        waitFor("station list", () -> list.getAdapter().getCount() == 3);
        main.findViewById(R.id.layout_tabcreate).performClick();
        // The create tab starts the register screen for a result, which is passed back by hand
        // further down.
        Intent create = shadowOf(main).getNextStartedActivityForResult().intent;
        RegisterActivity register = submit(create, "55000ESU24100007", "R4T5Y6");
        assertEquals("1", cloud.server.last("CreatePowerStation").query.get("UserId"));
        // demo already had three stations, so the new one is at index 3, named after its SN and
        // holding just that device.
        MonitorServer.Station created = cloud.server.stationsOf("1").get(3);
        assertEquals("55000ESU24100007", created.name);
        assertEquals(List.of("55000ESU24100007"), devicesOf(created.id));
        // The register screen's result code and intent are delivered to the main screen, which
        // then shows the create-success toast.
        shadowOf(main).receiveResult(create, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(main.getString(R.string.toast_create_station_success), ShadowToast.getTextOfLatestToast());

        // Row 2 opens the station with id "3", whose devices are checked below.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        waitFor("station screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        CloudStationActivity station = Robolectric.buildActivity(CloudStationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        station.findViewById(R.id.layout_tabadd).performClick();
        Intent add = shadowOf(station).getNextStartedActivityForResult().intent;
        register = submit(add, "35000BPU24100008", "K8L9M0");
        // The added SN comes after the station's existing device.
        assertEquals(List.of("D010KDTN25010004", "35000BPU24100008"), devicesOf("3"));
        shadowOf(station).receiveResult(add, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(main.getString(R.string.toast_add_success), ShadowToast.getTextOfLatestToast());
        // Once the add result is handled, the station screen shows the add-success toast and its
        // pager is on page 2.
        assertEquals(2, ((ViewPager) station.findViewById(R.id.viewpager_station)).getCurrentItem());
    }
}
