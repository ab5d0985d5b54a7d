package com.selsalio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.selsalio.EzManage.R;
import com.selsalio.cloud.activity.ScanerActivity;
import com.selsalio.cloud.activity.StationDevicesActivity;
import com.selsalio.cloud.sacnner.ZXingScannerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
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

    /**
     * The caller has started the barcode scanner for a result: its camera sees one preview frame (NV21) holding a
     * Code 128 label with the text; the scanner's result goes back to the caller.
     */
    public static void scanLabel(Activity caller, String text) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        ScanerActivity scanner = Robolectric.buildActivity(ScanerActivity.class, request.intent).setup().get();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.release();
        BitMatrix label = new Code128Writer().encode(text, BarcodeFormat.CODE_128, size.width * 3 / 4, size.height / 2);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < label.getHeight(); y++) {
            for (int x = 0; x < label.getWidth(); x++) {
                if (label.get(x, y)) {
                    frame[(y + size.height / 4) * size.width + x + size.width / 8] = 0;
                }
            }
        }
        ((ZXingScannerView) scanner.findViewById(R.id.zxingview)).onPreviewFrame(frame, null);
        waitFor("scan result", scanner::isFinishing);
        shadowOf(caller).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }
}
