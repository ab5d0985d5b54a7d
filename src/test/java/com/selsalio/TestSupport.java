package com.selsalio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.selsalio.EzManage.HostSandboxFlag;
import com.selsalio.EzManage.R;
import com.selsalio.EzManage.SeriesActivity;
import com.selsalio.cloud.activity.CloudMainActivity;
import com.selsalio.main.CloudLoginActivity;

import com.amap.api.maps2d.MapsInitializer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.simple.eventbus.EventBus;

import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.MonitorServer;

/** Shared by the tests: a bounded wait that lets the main looper run while the app's threads work; SeriesActivity's cloud tab. */
public final class TestSupport {
    private static SeriesActivity series;

    /** The monitoring server stand-in for one test, AMap's own network off; ends SeriesActivity after. */
    public static class Cloud extends ExternalResource {
        public MonitorServer server;

        @Override
        protected void before() throws IOException {
            MapsInitializer.setNetworkEnable(false);
            server = MonitorServer.start();
        }

        @Override
        protected void after() {
            closeSeries();
            server.stop();
        }
    }
    private TestSupport() {
    }

    /** Runs the main looper (its clock moving 20 ms a round) until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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

    /** Starts SeriesActivity, opens its cloud tab and gives the login screen that the tab shows. */
    public static CloudLoginActivity openCloudTab() {
        // SeriesActivity's poll loops log on every pass; keeping those logs would fill the heap
        ShadowLog.setCaptureLogsEnabled(false);
        HostSandboxFlag.off();
        series = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        series.findViewById(R.id.tab_energy_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = series.findViewById(R.id.viewPager1);
        return (CloudLoginActivity) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView()
                .findViewById(R.id.login_btn).getContext();
    }

    /** Logs in on the cloud tab and gives the cloud main screen that the login opens. */
    public static CloudMainActivity logIn(String name, String password) {
        CloudLoginActivity login = openCloudTab();
        ((EditText) login.findViewById(R.id.editText_username)).setText(name);
        ((EditText) login.findViewById(R.id.editText_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        waitFor("login", () -> shadowOf(series).peekNextStartedActivity() != null);
        Intent main = shadowOf(series).getNextStartedActivity();
        return Robolectric.buildActivity(CloudMainActivity.class, main).setup().get();
    }

    public static SeriesActivity series() {
        return series;
    }

    /** SeriesActivity never unregisters nor ends its poll threads: later tests must not meet them. */
    public static void closeSeries() {
        if (series == null) {
            return;
        }
        EventBus.getDefault().unregister(series);
        series = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(SeriesActivity.class.getName() + "$")) {
                    thread.stop();
                    break;
                }
            }
        }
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
}
