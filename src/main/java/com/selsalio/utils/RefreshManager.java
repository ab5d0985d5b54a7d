package com.selsalio.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls back on the main thread every period milliseconds, the first time one period after
 * start(), until stop().
 */
public class RefreshManager {

    public interface refreshCallback {
        void onRefresh();
    }

    private final int period;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public RefreshManager(int period) {
        this.period = period;
    }

    public void start(final refreshCallback callback) {
        stop();
        tick = new Runnable() {
            @Override
            public void run() {
                callback.onRefresh();
                handler.postDelayed(this, period);
            }
        };
        handler.postDelayed(tick, period);
    }

    public void stop() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
