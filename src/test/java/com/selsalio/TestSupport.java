package com.selsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.maps2d.MapsInitializer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.selsalio.EzManage.HostSandboxFlag;
import com.selsalio.EzManage.MainApplication;
import com.selsalio.EzManage.R;
import com.selsalio.EzManage.SeriesActivity;
import com.selsalio.EzManage.WelcomeActivity;
import com.selsalio.cloud.activity.CloudMainActivity;
import com.selsalio.cloud.activity.ScanerActivity;
import com.selsalio.cloud.activity.StationDevicesActivity;
import com.selsalio.cloud.sacnner.ZXingScannerView;
import com.selsalio.common.Constant;
import com.selsalio.common.PropertyUtil;
import com.selsalio.common.UdpBroadcast;
import com.selsalio.main.CloudLoginActivity;
import com.selsalio.service.impl.DataCollectionService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import standin.device.InverterStandIn;
import standin.server.MonitorServer;

/** Shared by the tests: a bounded wait that lets the main looper run while the app's threads work, and steps shared by jobs. */
public final class TestSupport {
    // as the app starts: read before any test's drawer tap sets it
    private static final boolean STOP_SEND_AT_START = Constant.isStopSend;
    private static SeriesActivity series;
    private static ActivityController<SeriesActivity> seriesController;
    private static DataCollectionService dataService;

    private TestSupport() {
    }

    /** The monitoring server stand-in for one test, AMap's own network off; closeApp after. */
    public static class Cloud extends ExternalResource {
        public MonitorServer server;

        @Override
        protected void before() throws Exception {
            MapsInitializer.setNetworkEnable(false);
            server = MonitorServer.start();
        }

        @Override
        protected void after() {
            closeAppOrFail();
            server.stop();
        }
    }

    /** freshProcess before each test, closeApp after it. */
    public static class FreshApp extends ExternalResource {
        @Override
        protected void before() {
            freshProcess();
        }

        @Override
        protected void after() {
            closeAppOrFail();
        }
    }

    /**
     * The inverter stand-ins at IP, for tests that do not take freshProcess. Put it on one static field as both
     * ClassRule and Rule: it sets the device address before the app starts or Constant is read, and stops the
     * stand-ins after each test.
     */
    public static class Inverters extends ExternalResource {
        public static final String IP = InverterStandIn.address(0);

        @Override
        protected void before() {
            System.setProperty(UdpBroadcast.DEVICE_IP_PROPERTY, IP);
        }

        @Override
        protected void after() {
            InverterStandIn.stopAll();
        }
    }

    /** Runs the main looper (its clock moving 20 ms a round) until the condition holds; fails after 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, Duration.ofMillis(20), condition);
    }

    /** Runs the main looper, its clock moving tick a round (zero: the clock stands), until the condition holds; fails after 30 s. */
    public static void waitFor(String what, Duration tick, BooleanSupplier condition) {
        waitFor(what, tick, 30, condition);
    }

    /** The same with the clock moving 20 ms a round, failing after the given seconds. */
    public static void waitFor(String what, int seconds, BooleanSupplier condition) {
        waitFor(what, Duration.ofMillis(20), seconds, condition);
    }

    private static void waitFor(String what, Duration tick, int seconds, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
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

    /** Ends the threads running code of this class (and its inner classes): the app's loops that run until their screen is destroyed. */
    @SuppressWarnings("deprecation")
    public static void stopThreadsOf(Class<?> owner) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(owner.getName())) {
                    thread.stop();
                    break;
                }
            }
        }
    }

    /**
     * The app's state as a new process has it (the app keeps it in statics, which outlive a test),
     * with the inverter address of this test process, InverterStandIn.address(0).
     */
    public static void freshProcess() {
        // SeriesActivity's poll loops log on every pass; keeping those logs would fill the heap
        ShadowLog.setCaptureLogsEnabled(false);
        String ip = InverterStandIn.address(0);
        System.setProperty(UdpBroadcast.DEVICE_IP_PROPERTY, ip);
        Constant.TCP_SERVER_IP = ip;
        Constant.FIRST_TCP_SERVER_IP = ip;
        MainApplication.mModules = null;
        Constant.mReceiveInverterItems.clear();
        Constant.mSlideInverterItems.clear();
        Constant.isStopSend = STOP_SEND_AT_START;
        Constant.isManual = false;
        Constant.isFristCollectSusscess = false;
        Constant.isStartGetDatas = true;
        Constant.reconnectionFlag = true;
        Constant.fristFlag = false;
        Constant.CollectorFailCount = 4;
        Constant.BroadcastFailCount = 0;
        Constant.searchFailCount = 0;
        Constant.BackupStateFlag = 2;
        Constant.Inverter_sn = " ";
        Constant.Inverter_fireware_version = " ";
        Constant.search_SN = "";
        Constant.GuideEnable = true;
    }

    /** The launcher activity's next screen: waits (bounded) for the activity it starts. */
    public static Intent nextActivity(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("the next screen of " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the service the app asked for last, as Android would; it must be DataCollectionService. */
    public static void startDataService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(DataCollectionService.class.getName(), intent.getComponent().getClassName());
        dataService = Robolectric.buildService(DataCollectionService.class, intent).create().startCommand(0, 1).get();
    }

    /** SeriesActivity from this intent, closed again by closeApp. */
    public static SeriesActivity startSeries(Intent intent) {
        seriesController = Robolectric.buildActivity(SeriesActivity.class, intent).setup();
        series = seriesController.get();
        return series;
    }

    /** Back in SeriesActivity from a screen it opened: paused and resumed again, as Android does. */
    public static void backToSeries() {
        seriesController.pause().resume();
    }

    /** SeriesActivity started with its cloud tab open: the login screen that the tab shows. */
    public static CloudLoginActivity openCloudTab() {
        // SeriesActivity's poll loops log on every pass; keeping those logs would fill the heap
        ShadowLog.setCaptureLogsEnabled(false);
        HostSandboxFlag.off();
        startSeries(null).findViewById(R.id.tab_energy_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = series.findViewById(R.id.viewPager1);
        return (CloudLoginActivity) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView()
                .findViewById(R.id.login_btn).getContext();
    }

    /** Logs in on the cloud tab; gives the cloud main screen that the login opens. */
    public static CloudMainActivity logIn(String name, String password) {
        CloudLoginActivity login = openCloudTab();
        ((EditText) login.findViewById(R.id.editText_username)).setText(name);
        ((EditText) login.findViewById(R.id.editText_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return Robolectric.buildActivity(CloudMainActivity.class, nextActivity(series)).setup().get();
    }

    public static SeriesActivity series() {
        return series;
    }

    /** Runs the action with System.exit refused; tells whether the action called it. */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return e.getMessage().startsWith("exit ");
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** The app from its launcher as a returning user starts it (the guide done): WelcomeActivity, its data service, then SeriesActivity. */
    public static SeriesActivity launch() {
        PropertyUtil.SetValue(RuntimeEnvironment.getApplication(), "GuideEnable", "2");
        Intent next = nextActivity(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        startDataService();
        return startSeries(next);
    }

    /**
     * Ends what launch started, the inverter stand-ins and the inverters found: SeriesActivity
     * leaves EventBus and ends its poll threads, and the service its timer, only when destroyed,
     * which the tests do not do; later tests must not meet them.
     */
    public static void closeApp() throws Exception {
        if (series != null) {
            stopThreadsOf(SeriesActivity.class);
            EventBus.getDefault().unregister(series);
            series = null;
        }
        if (dataService != null) {
            Timer timer = (Timer) field("timer").get(dataService);
            if (timer != null) {
                timer.cancel();
            }
            waitFor("the last data collection", () -> !(Boolean) get("IsRunning"));
            field("IsServiceRunning").set(null, false);
            dataService = null;
        }
        InverterStandIn.stopAll();
        MainApplication.mModules = null;
        Constant.mReceiveInverterItems.clear();
        Constant.mSlideInverterItems.clear();
    }

    private static void closeAppOrFail() {
        try {
            closeApp();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = DataCollectionService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String staticField) {
        try {
            return field(staticField).get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The caller has started the barcode scanner for a result: its camera sees one preview frame (NV21) holding a
     * Code 128 label with the text; the scanner's result goes back to the caller.
     */
    public static void scanLabel(Activity caller, String text) {
        scan(caller, text, BarcodeFormat.CODE_128);
    }

    /** As scanLabel, the text in a code of the given format (a QR code, say). */
    public static void scan(Activity caller, String text, BarcodeFormat format) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        ScanerActivity scanner = Robolectric.buildActivity(ScanerActivity.class, request.intent).setup().get();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.release();
        BitMatrix label;
        try {
            label = new MultiFormatWriter().encode(text, format, size.width * 3 / 4, size.height / 2);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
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
