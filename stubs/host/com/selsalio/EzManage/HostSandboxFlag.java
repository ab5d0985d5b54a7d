package com.selsalio.EzManage;

import java.lang.reflect.Proxy;

/**
 * Stand-in of the host's part (not app code): lets LocalActivityManager start the embedded
 * activities (SeriesActivity's cloud tab, TestActivity's pages, the setup guides) under
 * Robolectric. On SDK 35, with the SDK-sandbox activity flag on, ActivityThread asks the package
 * manager whether each started intent belongs to the SDK sandbox, which Robolectric's package
 * manager cannot answer. off() turns that flag off, as on a device without an SDK sandbox.
 */
public final class HostSandboxFlag {
    private HostSandboxFlag() {
    }

    public static void off() {
        try {
            Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
            Object allOff = Proxy.newProxyInstance(featureFlags.getClassLoader(), new Class<?>[]{featureFlags},
                    (proxy, method, args) -> Boolean.FALSE);
            java.lang.reflect.Field field = Class.forName("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
            field.setAccessible(true);
            field.set(null, allOff);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
