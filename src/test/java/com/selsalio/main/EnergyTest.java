/*
 * Opens the yield and SOC charts through EnergyActivity's list against a MonitorServer, with
 * station 1 and one serial made current in Constant. Each test taps a row, builds the screen from
 * the started intent, waits for a chart in the screen's layout, and then checks both the last
 * request the server got and the chart's series. Switching period or date replaces the chart, and
 * nextChart waits for that new child before it is read.
 */
package com.selsalio.main;

import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.entity.BatterySocActivity;
import com.selsalio.entity.SolaryieldActivity;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.server.MonitorServer;

/** EnergyActivity's yield bars and SOC curve, from the server for the current station. */
@RunWith(RobolectricTestRunner.class)
public class EnergyTest {
    /**
     * Expected values are looked up in server.devices by this serial.
     */
    private static final String SN = "55000ESU24100001";
    private MonitorServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, stopped again in stopServer.
        server = MonitorServer.start();
        // the station and inverter the cloud screens made current (station 1 holds this ESU)
        Constant.stationId = "1";
        Constant.Inverter_sn = SN;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds EnergyActivity, taps the given row, checks which screen the tap started and builds
     * that screen from the same intent so its extras reach it.
     */
    private Activity open(int row, Class<? extends Activity> screen) {
        Activity energy = Robolectric.buildActivity(EnergyActivity.class).setup().get();
        shadowOf((ListView) energy.findViewById(R.id.common_main_listview)).performItemClick(row);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Waits until the chart area shows a chart other than the one given, and returns it. */
    private GraphicalView nextChart(Activity screen, int area, View before) {
        LinearLayout layout = screen.findViewById(area);
        // It needs exactly one child that is not the previous chart, so a null before takes the
        // first chart and a later call skips the old chart until it is replaced.
        waitFor("chart", () -> layout.getChildCount() == 1 && layout.getChildAt(0) != before);
        return (GraphicalView) layout.getChildAt(0);
    }

    /**
     * Checks the last call of this name: the station from Constant.stationId, the given period
     * type and an HTTP 200 answer.
     */
    private void assertAsked(String call, String queryType) {
        MonitorServer.Received asked = server.last(call);
        assertEquals("1", asked.query.get("stationId"));
        assertEquals(queryType, asked.query.get("queryType"));
        assertEquals(200, asked.status);
    }

    @Test
    public void yieldBarsByDayMonthAndYear() {
        Activity yield = open(0, SolaryieldActivity.class);
        GraphicalView days = nextChart(yield, R.id.solar_curvechart_layout, null);
        // The period types go from "2" for day bars through "1" for month bars to "0" for year
        // bars.
        assertAsked("GetPowerBarChartForES", "2");
        XYSeries generation = days.getDataset().getSeriesAt(0);
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // The first bar must match, within 0.006, the energy the server computes for this device
        // on the first of the month.
        assertEquals(MonitorServer.dayEnergy(server.devices.get(SN), first), generation.getY(0), 0.006);
        // The day chart carries two series; only the first one's values are checked.
        assertEquals(2, days.getDataset().getSeriesCount());

        yield.findViewById(R.id.btn_querymonth).performClick();
        GraphicalView months = nextChart(yield, R.id.solar_curvechart_layout, days);
        assertAsked("GetPowerBarChartForES", "1");
        // The month axis runs to 12, but bars exist only up to the current month, for example 3
        // bars in March.
        assertEquals(12, months.getRenderer().getXAxisMax(), 0);
        assertEquals(LocalDate.now().getMonthValue(), months.getDataset().getSeriesAt(0).getItemCount());

        yield.findViewById(R.id.btn_queryyear).performClick();
        GraphicalView years = nextChart(yield, R.id.solar_curvechart_layout, months);
        assertAsked("GetPowerBarChartForES", "0");
        XYSeries perYear = years.getDataset().getSeriesAt(0);
        // One bar per year from 2024 on, so a run in year Y expects Y - 2023 bars, the first at x
        // 2024.
        assertEquals(LocalDate.now().getYear() - 2024 + 1, perYear.getItemCount());
        assertEquals(2024, perYear.getX(0), 0);
    }

    @Test
    public void socCurveOfTheDay() {
        Activity soc = open(1, BatterySocActivity.class);
        GraphicalView curve = nextChart(soc, R.id.soc_layout, null);
        MonitorServer.Received asked = server.last("GetSOCLineChart");
        assertEquals("1", asked.query.get("stationId"));
        assertEquals(200, asked.status);
        XYSeries points = curve.getDataset().getSeriesAt(0);
        // one point every ten minutes; the night starts at 30 %
        assertEquals(144, points.getItemCount());
        // x is the point's index, so the last of 144 points (24 hours at six an hour) sits at 143.
        assertEquals(143, points.getX(143), 0.001);
        assertEquals(30, points.getY(0), 0);

        // the day before has its own curve, from that day's yield
        soc.findViewById(R.id.btn_prev_date).performClick();
        XYSeries before = nextChart(soc, R.id.soc_layout, curve).getDataset().getSeriesAt(0);
        // The previous-day button asks again with yesterday's date in ISO form.
        assertEquals(LocalDate.now().minusDays(1).toString(), server.last("GetSOCLineChart").query.get("date"));
        assertEquals(144, before.getItemCount());
        // The two days must not have identical curves.
        assertNotEquals(values(points), values(before));
    }

    /**
     * Copies the y values into a list so two series compare by content.
     */
    private static List<Double> values(XYSeries series) {
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < series.getItemCount(); i++) {
            values.add(series.getY(i));
        }
        return values;
    }
}
