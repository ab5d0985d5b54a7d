package com.selsalio.EzManage;

import com.facebook.soloader.SoLoader;

/**
 * Stand-in of the host's part (not app code): the application Robolectric starts, set in
 * src/test/resources/robolectric.properties. It is the app's MainApplication, with Fresco's
 * SoLoader put in test mode first: Robolectric gives an app no native library directory, so the
 * SoLoader.init inside Fresco.initialize would fail; in test mode SoLoader loads nothing native.
 * The SDK-sandbox activity flag goes off too (HostSandboxFlag), so embedded activities start.
 */
public class HostApp extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        HostSandboxFlag.off();
        super.onCreate();
    }
}
