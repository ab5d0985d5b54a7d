// Stand-in of the host's part for the README's start command (not app code, not a test): runs the
// device and server stand-ins beside the app, launches the manifest's LAUNCHER activity under
// Robolectric, lets the app's threads and main looper run for -Dezmanage.seconds (default 20) and
// prints each screen that opens. Its name keeps it out of `mvn test`.
package com.selsalio.EzManage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.device.InverterStandIn;
import standin.server.MonitorServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("ezmanage.seconds", 20);
        String sn = System.getProperty("ezmanage.sn", "12345ESU00000001");
        ShadowLog.setCaptureLogsEnabled(false); // the app's poll loops log on every pass
        HostSandboxFlag.off();
        MonitorServer server = MonitorServer.start();
        InverterStandIn device = InverterStandIn.start(sn, System.getProperty("ezmanage.device.ip"));
        System.out.println("inverter stand-in " + device.sn() + " at " + device.ip()
                + ", server stand-in at 127.0.0.1:" + server.port() + "; running " + seconds + " s");
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        try {
            ActivityController<? extends Activity> screen = open(RuntimeEnvironment.getApplication()
                    .getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
            long start = System.currentTimeMillis();
            long clock = SystemClock.uptimeMillis();
            while (System.currentTimeMillis() - start < seconds * 1000) {
                Thread.sleep(20);
                long now = clock + System.currentTimeMillis() - start;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - SystemClock.uptimeMillis())));
                // Each started service intent gets a new service instance, taken through onCreate
                // and then onStartCommand with start id 1, and none is ever stopped or destroyed.
                // Android instead reuses a service that is already running, calls only
                // onStartCommand again and gives each start a new, higher start id.
                for (Intent s; (s = system.getNextStartedService()) != null; ) {
                    Class<? extends Service> c = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(c, s).create().startCommand(0, 1);
                }
                Intent next = system.getNextStartedActivity();
                if (next != null) {
                    ActivityController<? extends Activity> previous = screen;
                    screen = open(next);
                    // An intent that no activity of the app resolves leaves the previous screen
                    // showing. Android would instead start a matching activity of another app, or
                    // startActivity would throw ActivityNotFoundException.
                    if (screen == null) {
                        screen = previous;
                    } else if (previous.get().isFinishing()) {
                        previous.pause().stop().destroy();
                    } else {
                        previous.pause().stop();
                    }
                }
            }
            System.out.println("after " + seconds + " s:");
            print(screen.get());
        } finally {
            InverterStandIn.stopAll();
            server.stop();
        }
    }

    /** Starts the activity an intent names, as the system would, and prints it; null if the app has none. */
    private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (r == null) {
                System.out.println("== (no activity of the app for " + intent + ")");
                return null;
            }
            intent.setClassName(r.activityInfo.packageName, r.activityInfo.name);
        }
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        print(controller.get());
        return controller;
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getName());
        System.out.println("   " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
