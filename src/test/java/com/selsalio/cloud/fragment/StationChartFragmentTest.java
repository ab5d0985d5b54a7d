package com.selsalio.cloud.fragment;

import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.MapsInitializer;
import com.selsalio.EzManage.R;
import com.selsalio.cloud.activity.CloudStationActivity;
import com.selsalio.common.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;

import standin.server.MonitorServer;

/** The chart page's query for each period, its arrows and date picker, and its effect on the sibling pages. */
@RunWith(RobolectricTestRunner.class)
public class StationChartFragmentTest {
    private MonitorServer server;
    private CloudStationActivity station;

    @Before
    public void openStation() throws Exception {
        MapsInitializer.setNetworkEnable(false);
        server = MonitorServer.start();
        Constant.stationId = "1";
        Constant.stationName = "Home Roof";
    }

    @After
    public void stopServer() {
        station.finish();
        server.stop();
    }

    /** Clicks the view and waits for the chart request it makes; gives that request's query. */
    private Map<String, String> click(int id, String endpoint) {
        int before = server.received.size();
        station.findViewById(id).performClick();
        waitFor(endpoint, () -> server.received.size() > before && server.last(endpoint) != null
                && server.received.indexOf(server.last(endpoint)) >= before);
        return server.last(endpoint).query;
    }

    private TextView text(int id) {
        return station.findViewById(id);
    }

    @Test
    public void eachPeriodAsksForItsOwnTypeAndDate() {
        station = Robolectric.setupActivity(CloudStationActivity.class);
        LocalDate today = LocalDate.now();
        assertEquals(today.toString(), click(R.id.layout_tabchart, "GetPacLineChart").get("date"));
        waitFor("day energy", () -> text(R.id.textView_power_value).getText().toString().endsWith("kWh"));
        assertEquals(today.toString(), server.last("GetEDayForMobile").query.get("date"));

        assertEquals(today.minusDays(1).toString(), click(R.id.imageView_chart_prv, "GetPacLineChart").get("date"));
        String eday = String.format(Locale.US, "%.2f", server.stationDay(server.stations.get("1"), today.minusDays(1)));
        waitFor("yesterday's energy", () -> text(R.id.textView_power_value).getText().toString()
                .equals(Float.parseFloat(eday) + "kWh"));

        text(R.id.textView_chart_date).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup picker = (ViewGroup) dialog.getWindow().getDecorView();
        assertEquals(today.getYear() + "-" + today.getMonthValue() + "-3",
                click(picker, "3", "GetPacLineChart").get("date"));

        Map<String, String> month = click(R.id.radioButton_month, "GetPowerBarChart");
        assertEquals("2", month.get("queryType"));
        assertEquals(today.toString().substring(0, 7), month.get("date"));
        assertEquals(today.minusMonths(1).toString().substring(0, 7),
                click(R.id.imageView_chart_prv, "GetPowerBarChart").get("date"));

        Map<String, String> year = click(R.id.radioButton_year, "GetPowerBarChart");
        assertEquals("1", year.get("queryType"));
        assertEquals(today.getYear() + "-01", year.get("date"));
        assertEquals((today.getYear() - 1) + "-01", click(R.id.imageView_chart_prv, "GetPowerBarChart").get("date"));

        waitFor("last year's energy", () -> text(R.id.textView_power_value).getText().toString().endsWith("Wh"));
        String lastYear = text(R.id.textView_power_value).getText().toString();
        Map<String, String> total = click(R.id.radioButton_summary, "GetPowerBarChart");
        assertEquals("0", total.get("queryType"));
        assertEquals(today.toString(), total.get("date"));
        assertEquals(200, server.last("GetPowerBarChart").status);
        assertEquals(View.INVISIBLE, station.findViewById(R.id.imageView_chart_next).getVisibility());
        waitFor("total energy", () -> !text(R.id.textView_power_value).getText().toString().equals(lastYear));
    }

    private Map<String, String> click(ViewGroup root, String label, String endpoint) {
        View day = find(root, label);
        int before = server.received.size();
        day.performClick();
        waitFor(endpoint, () -> server.received.size() > before && server.received.indexOf(server.last(endpoint)) >= before);
        return server.last(endpoint).query;
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label) && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void chartOpenedAtOnceLeavesTheHomePageLoading() {
        // the stand-in answers under its own lock: holding it keeps the home page's load running
        synchronized (server) {
            station = Robolectric.setupActivity(CloudStationActivity.class);
            station.findViewById(R.id.layout_tabchart).performClick();
        }
        waitFor("station home", () -> text(R.id.textView_mystation_power).getText().toString().endsWith("kW"));
        assertTrue(text(R.id.textView_mystation_status).getText().toString().endsWith("Normal"));
    }
}
