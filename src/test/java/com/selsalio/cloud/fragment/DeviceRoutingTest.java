/*
 * Checks which screen opens when a station row is tapped, decided by the SNs and firmware versions
 * of the devices linked to that station on the server. Each tap first rewrites the server's
 * device-to-station links and firmware, then clicks row 0 of the station list. It reports either
 * the started activity's class name or the latest toast text. The second test goes one level
 * deeper: three devices open the device list, and each of its rows is tapped in turn.
 */
package com.selsalio.cloud.fragment;

import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.selsalio.EzManage.R;
import com.selsalio.TestSupport;
import com.selsalio.cloud.activity.CloudMainActivity;
import com.selsalio.cloud.activity.CloudStationActivity;
import com.selsalio.cloud.activity.StationDevicesActivity;
import com.selsalio.cloud.setting.BpCloudSettingActivity;
import com.selsalio.cloud.setting.EsCloudSettingActivity;
import com.selsalio.common.Constant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.MonitorServer;

/** Which screen a station's devices open, from their SNs and firmware versions. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRoutingTest {
    /**
     * The toast shown when a device gets no remote settings screen for its SN and firmware.
     */
    private static final String NOT_SUPPORTED = "This device does not support remote setting";
    @Rule
    public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private CloudMainActivity main;
    private ListView stations;

    @Before
    public void logIn() throws Exception {
        // Login state is set straight into Constant, bypassing the login screen; the list for user
        // "1" is ready once its adapter holds three stations.
        Constant.loginName = "demo";
        Constant.userId = "1";
        main = Robolectric.setupActivity(CloudMainActivity.class);
        stations = main.findViewById(R.id.listview);
        waitFor("station list", () -> stations.getAdapter().getCount() == 3);
    }

    /** Puts the devices (SN, firmware) on the first station, taps it; gives the screen opened, else the toast. */
    private String tap(String... devices) {
        // Every device now linked to station 1 is unlinked first, so each call starts from only
        // the devices it is given.
        for (MonitorServer.Device d : cloud.server.devicesOf("1")) {
            d.station = null;
        }
        // Arguments come in (SN, firmware) pairs: tap(a, "12", b, null) links two devices, and the
        // second gets no firmware version.
        for (int i = 0; i < devices.length; i += 2) {
            cloud.server.devices.get(devices[i]).station = "1";
            cloud.server.devices.get(devices[i]).firmware = devices[i + 1];
        }
        // Cleared so that a toast from an earlier tap is not read as this tap's answer.
        ShadowToast.reset();
        // The request count before the tap lets opened wait for the device query this tap sends,
        // not one sent earlier.
        int asked = cloud.server.received.size();
        stations.performItemClick(stations.getAdapter().getView(0, null, stations), 0, 0);
        return opened(main, () -> cloud.server.received.size() > asked);
    }

    private static String opened(Activity from, java.util.function.BooleanSupplier answered) {
        // Waits until answered holds and either an activity was started or a toast shown; peek
        // leaves the intent in place for the next line.
        waitFor("device list", () -> answered.getAsBoolean()
                && (shadowOf(from).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null));
        // getNextStartedActivity consumes the intent, so the next call sees only what its own tap
        // starts; a started activity wins over any toast.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next.getComponent().getClassName() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void oneDeviceOpensItsSettingsByItsSnAndFirmware() {
        assertEquals(EsCloudSettingActivity.class.getName(), tap("55000ESU24100001", "12"));
        // Opening a settings screen also records the device's SN in Constant.Inverter_sn_cloud.
        assertEquals("55000ESU24100001", Constant.Inverter_sn_cloud);
        // The same SN on firmware 9.5, or with no firmware, gets the toast instead of settings.
        assertEquals(NOT_SUPPORTED, tap("55000ESU24100001", "9.5"));
        assertEquals(NOT_SUPPORTED, tap("55000ESU24100001", null));
        assertEquals(BpCloudSettingActivity.class.getName(), tap("35000BPU24200002", "1.5"));
        assertEquals(NOT_SUPPORTED, tap("35000BPU24200002", "0.5"));
        assertEquals(EsCloudSettingActivity.class.getName(), tap("65000EMU24300003", null));
        assertEquals(EsCloudSettingActivity.class.getName(), tap("35000BPS24100006", "2"));
        assertEquals(CloudStationActivity.class.getName(), tap("D010KDTN25010004", null));
        // Adding this second device sends the tap to the station screen, although the first device
        // alone would open its settings.
        assertEquals(CloudStationActivity.class.getName(), tap("55000ESU24100001", "12", "D010KDTN25010004", null));
    }

    @Test
    public void storageDevicesOpenTheirListAndEachItsSettings() {
        String list = tap("55000ESU24100007", "8", "65000EMU24300003", "3", "35000BPU24200002", "0.5");
        assertEquals(StationDevicesActivity.class.getName(), list);
        // Built with no intent; the list still shows the three devices linked above.
        StationDevicesActivity screen = Robolectric.buildActivity(StationDevicesActivity.class).setup().get();
        ListView devices = screen.findViewById(R.id.station_devices_list);
        waitFor("devices", () -> devices.getAdapter().getCount() == 3);
        // Rows are expected in the order the devices were linked: firmware 8 and 0.5 give the
        // toast, and the second device opens its settings.
        String[] expected = {NOT_SUPPORTED, EsCloudSettingActivity.class.getName(), NOT_SUPPORTED};
        for (int row = 0; row < 3; row++) {
            ShadowToast.reset();
            devices.performItemClick(devices.getAdapter().getView(row, null, devices), row, row);
            // No server request is awaited here, only a started activity or a toast.
            assertEquals(expected[row], opened(screen, () -> true));
        }
    }
}
