/*
 * Opens stations from the logged-in station list and checks what each page shows, using the server
 * from the TestSupport.Cloud rule. The open helper taps a row, waits until an intent is recorded,
 * checks which screen it targets and builds that screen from it. Row 2 opens a
 * CloudStationActivity whose home, chart, device and map tabs are checked in turn; row 1 opens a
 * StationDevicesActivity, whose device rows open the storage settings screen.
 */
package com.selsalio.cloud.activity;

import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.selsalio.EzManage.R;
import com.selsalio.TestSupport;
import com.selsalio.cloud.setting.BpCloudSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A station opened from the list (home, chart, devices, map), and a station of storage devices. */
@RunWith(RobolectricTestRunner.class)
public class CloudStationActivityTest {
    @Rule
    public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    /** Taps the station's row and builds the screen it opens. */
    private static <T extends Activity> T open(Activity from, ListView list, int row, Class<T> screen) {
        // The click is given the row's view built by the adapter, since the list is not laid out
        // under the test.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // peek leaves the intent in the queue, so the get below can still take it to build the
        // screen.
        waitFor("next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(screen.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity screen, ViewGroup row, int id) {
        // With a null row the text is read from the screen itself; otherwise it is read from the
        // row view.
        return ((TextView) (row == null ? screen.findViewById(id) : row.findViewById(id))).getText().toString();
    }

    @Test
    public void stationPagesAndStorageDevices() {
        CloudMainActivity main = TestSupport.logIn("demo", "123456");
        ListView stations = main.findViewById(R.id.listview);
        waitFor("station list", () -> stations.getAdapter().getCount() == 3);

        CloudStationActivity station = open(main, stations, 2, CloudStationActivity.class);
        assertEquals("Shop Front", station.getTitle().toString());
        // The home tab fills in its texts once its data arrives; the power reading of 6.40kW marks
        // that.
        waitFor("station home", () -> text(station, null, R.id.textView_mystation_power).endsWith("6.40kW"));
        assertEquals("Status: Fault", text(station, null, R.id.textView_mystation_status));
        // the gauge: current power over the rated power of the station's devices (10 kW)
        assertEquals("64.0%", ((PieChart) station.findViewById(R.id.pie_chart)).getCenterText().toString());

        station.findViewById(R.id.layout_tabchart).performClick();
        ViewGroup chart = station.findViewById(R.id.chart_layout_view);
        // The chart tab adds exactly one child to its layout, and it is a LineChart.
        waitFor("day chart", () -> chart.getChildCount() == 1 && chart.getChildAt(0) instanceof LineChart);

        station.findViewById(R.id.layout_tabdevice).performClick();
        ListView devices = station.findViewById(R.id.station_devices_list);
        waitFor("devices", () -> devices.getAdapter().getCount() == 1);
        ViewGroup device = (ViewGroup) devices.getAdapter().getView(0, null, devices);
        assertEquals("D010KDTN25010004", text(station, device, R.id.textView_inverter_sn));
        // The one device row shows the SN and an error message about grid over voltage.
        assertTrue(text(station, device, R.id.textView_inverter_error_msg).contains("Grid over voltage"));

        station.findViewById(R.id.layout_tabmap).performClick();
        MapView map = station.findViewById(R.id.map);
        waitFor("station marker", () -> map.getMap().getMapScreenMarkers().size() == 1);
        assertEquals("Shop Front", map.getMap().getMapScreenMarkers().get(0).getTitle());
        // The map request asks for station "3", the id of the station in row 2.
        assertEquals("3", cloud.server.last("GetMapDataByStationId").query.get("stationId"));

        // Row 1's station holds storage devices, so it opens the devices screen instead of the
        // station screen.
        StationDevicesActivity storage = open(main, stations, 1, StationDevicesActivity.class);
        ListView list = storage.findViewById(R.id.station_devices_list);
        waitFor("storage devices", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Tapping a storage device opens the storage settings screen.
        assertEquals(BpCloudSettingActivity.class.getName(), shadowOf(storage).getNextStartedActivity().getComponent().getClassName());
    }
}
