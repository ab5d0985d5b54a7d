/*
 * Every overload ends in show, which gets the context from MainApplication.getContext(). show
 * either makes the toast at once or posts it to the main looper.
 */
package com.selsalio.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selsalio.EzManage.MainApplication;

/**
 * Toasts shown with the application context, so callers need no Context. A call made off the
 * main thread is posted to it.
 */
public class ToastUtils {

    public static void showShort(int resId) {
        show(MainApplication.getContext().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        show(MainApplication.getContext().getText(resId), Toast.LENGTH_LONG);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        // Comparing the calling thread's looper with the main looper tells whether the call is
        // already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MainApplication.getContext(), text, duration).show();
        } else {
            // Off the main thread, the toast is posted to the main looper and appears only after
            // this method has returned; a new Handler is made for each such call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainApplication.getContext(), text, duration).show();
                }
            });
        }
    }
}
