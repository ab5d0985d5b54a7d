/*
 * Exercises the station screen's chart page against the server. Each period (day, month, year,
 * total) and the previous arrow change the date and queryType sent to GetPacLineChart or
 * GetPowerBarChart, the date picker sends the picked day, and the energy label follows each
 * answer. click notes the server's request count, clicks, then waits until the latest request to
 * the endpoint sits at or beyond that count, so the query it returns belongs to that click. Both
 * tests hold the server's lock at chosen moments to fix the order of replies against main-thread
 * work.
 */
package com.selsalio.cloud.fragment;

import static com.selsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.selsalio.EzManage.R;
import com.selsalio.TestSupport;
import com.selsalio.cloud.activity.CloudStationActivity;
import com.selsalio.common.Constant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;

/** The chart page's query for each period, its arrows and date picker, and its effect on the sibling pages. */
@RunWith(RobolectricTestRunner.class)
public class StationChartFragmentTest {
    @Rule
    public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private CloudStationActivity station;

    @Before
    public void station() {
        // The station screen reads its station from Constant, so this is set before any test
        // builds the activity.
        Constant.stationId = "1";
        Constant.stationName = "Home Roof";
    }

    /** Clicks the view and gives the query of the request to the endpoint that the click makes. */
    private Map<String, String> click(View view, String endpoint) {
        int before = cloud.server.received.size();
        view.performClick();
        // While no request to the endpoint exists, last gives null, whose index is -1; an earlier
        // request of the same kind sits below before. Only a request that arrives after the click
        // passes.
        waitFor(endpoint, () -> cloud.server.received.indexOf(cloud.server.last(endpoint)) >= before);
        return cloud.server.last(endpoint).query;
    }

    private Map<String, String> click(int id, String endpoint) {
        return click(station.findViewById(id), endpoint);
    }

    private TextView text(int id) {
        return station.findViewById(id);
    }

    @Test
    public void eachPeriodAsksForItsOwnTypeAndDate() throws InterruptedException {
        station = Robolectric.setupActivity(CloudStationActivity.class);
        LocalDate today = LocalDate.now();
        // Opening the chart tab asks for today's day line chart, dated as yyyy-MM-dd.
        assertEquals(today.toString(), click(R.id.layout_tabchart, "GetPacLineChart").get("date"));
        waitFor("day energy", () -> text(R.id.textView_power_value).getText().toString().endsWith("kWh"));
        assertEquals(today.toString(), cloud.server.last("GetEDayForMobile").query.get("date"));

        assertEquals(today.minusDays(1).toString(), click(R.id.imageView_chart_prv, "GetPacLineChart").get("date"));
        // The server's day energy is formatted to two decimals, then parsed back as a float for
        // the label, so 3.10 is expected as "3.1kWh".
        String eday = String.format(Locale.US, "%.2f", cloud.server.stationDay(cloud.server.stations.get("1"), today.minusDays(1)));
        waitFor("yesterday's energy", () -> text(R.id.textView_power_value).getText().toString()
                .equals(Float.parseFloat(eday) + "kWh"));

        // Tapping the date opens an AlertDialog picker; find walks its views for the clickable day
        // "3".
        text(R.id.textView_chart_date).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup picker = (ViewGroup) dialog.getWindow().getDecorView();
        find(picker, "3").performClick();
        // the main thread waits without running its queue: the picked day's reply comes in, not handed to the page
        String picked = today.getYear() + "-" + today.getMonthValue() + "-3";
        // Plain sleeps, up to 600 × 50 ms, so the main looper is not run here as it is in waitFor.
        for (int i = 0; i < 600 && !picked.equals(cloud.server.last("GetPacLineChart").query.get("date")); i++) {
            Thread.sleep(50);
        }
        assertEquals(picked, cloud.server.last("GetPacLineChart").query.get("date"));
        // Gives the picked day's reply time to arrive before the lock is taken.
        Thread.sleep(500);
        synchronized (cloud.server) {
            // the picked day's reply is handed to the page while the month is still asked: the month is not dropped
            station.findViewById(R.id.radioButton_month).performClick();
            // idle runs every queued main-thread task, including the handling of the day reply,
            // while the server cannot yet answer the month.
            shadowOf(Looper.getMainLooper()).idle();
        }
        RelativeLayout chart = station.findViewById(R.id.chart_layout_view);
        waitFor("month chart", () -> chart.getChildAt(0) instanceof BarChart);
        Map<String, String> month = cloud.server.last("GetPowerBarChart").query;
        // queryType is 2 for a month, 1 for a year and 0 for the total; a month's date is the
        // yyyy-MM prefix of today's date.
        assertEquals("2", month.get("queryType"));
        assertEquals(today.toString().substring(0, 7), month.get("date"));
        assertEquals(today.minusMonths(1).toString().substring(0, 7),
                click(R.id.imageView_chart_prv, "GetPowerBarChart").get("date"));

        Map<String, String> year = click(R.id.radioButton_year, "GetPowerBarChart");
        assertEquals("1", year.get("queryType"));
        // A year is asked by the date of its January.
        assertEquals(today.getYear() + "-01", year.get("date"));
        assertEquals((today.getYear() - 1) + "-01", click(R.id.imageView_chart_prv, "GetPowerBarChart").get("date"));

        waitFor("last year's energy", () -> text(R.id.textView_power_value).getText().toString().endsWith("Wh"));
        // The label is saved so the total's answer can be seen to replace it.
        String lastYear = text(R.id.textView_power_value).getText().toString();
        Map<String, String> total = click(R.id.radioButton_summary, "GetPowerBarChart");
        assertEquals("0", total.get("queryType"));
        assertEquals(today.toString(), total.get("date"));
        assertEquals(200, cloud.server.last("GetPowerBarChart").status);
        // The total has no later period, so the next arrow is hidden.
        assertEquals(View.INVISIBLE, station.findViewById(R.id.imageView_chart_next).getVisibility());
        waitFor("total energy", () -> !text(R.id.textView_power_value).getText().toString().equals(lastYear));
    }

    private static View find(View v, String label) {
        // Only a TextView with exactly this text and a click listener matches, so labels that
        // merely show "3" are skipped.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label) && v.hasOnClickListeners()) {
            return v;
        }
        // Depth-first through the children; the first match wins, and null comes back when none is
        // found.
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
        synchronized (cloud.server) {
            // With the lock held, the home page's load and the chart's request both wait on the
            // server; once the lock is released the home page must still fill in its power and
            // status.
            station = Robolectric.setupActivity(CloudStationActivity.class);
            station.findViewById(R.id.layout_tabchart).performClick();
        }
        waitFor("station home", () -> text(R.id.textView_mystation_power).getText().toString().endsWith("kW"));
        assertTrue(text(R.id.textView_mystation_status).getText().toString().endsWith("Normal"));
    }
}
