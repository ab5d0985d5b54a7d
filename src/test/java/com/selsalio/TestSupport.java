package com.selsalio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.selsalio.EzManage.R;
import com.selsalio.cloud.activity.StationDevicesActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Shared by the tests: a bounded wait that keeps the main looper running while it polls, and steps shared by jobs. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the device list of station Constant.stationId, taps a row once all are shown; returns the intent it starts. */
    public static Intent tapDeviceOfStation(int rows, int row) {
        StationDevicesActivity devices = Robolectric.setupActivity(StationDevicesActivity.class);
        ListView list = devices.findViewById(R.id.station_devices_list);
        waitFor("device list", () -> list.getAdapter().getCount() == rows);
        list.performItemClick(null, row, row);
        return shadowOf(devices).getNextStartedActivity();
    }
}
