package com.selsalio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selsalio.EzManage.R;
import com.selsalio.cloud.activity.StationDevicesActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the tests: a bounded wait that lets the main looper run while the app's threads work, and steps shared by jobs. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper (its clock moving 20 ms a round) until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, Duration.ofMillis(20), condition);
    }

    /** Runs the main looper, its clock moving tick a round (zero: the clock stands), until the condition holds; fails after 10 s. */
    public static void waitFor(String what, Duration tick, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(tick);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a thread of the process is inside a method of this name (an upload still running, say). */
    public static boolean running(String method) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getMethodName().equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits for the toast with this text, then forgets the toasts shown so far. */
    public static void waitForToast(int stringId) {
        String want = RuntimeEnvironment.getApplication().getString(stringId);
        waitFor("toast " + want, () -> want.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The content of the popup window shown last; fails when it is not showing. */
    public static View shownPopup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p == null || !p.isShowing()) {
            fail("no popup window showing");
        }
        return p.getContentView();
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
