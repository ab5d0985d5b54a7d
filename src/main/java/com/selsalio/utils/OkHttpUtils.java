package com.selsalio.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Asynchronous GET requests over one shared OkHttp client made with its defaults (so the JVM's
 * proxy settings apply). The result is handed to the callback on the main thread: the body text
 * to onResponse, a network failure or a non-2xx status to onError. cancelAll() drops every request
 * still running; a cancelled request calls back nothing.
 */
public class OkHttpUtils {

    private static final Object TAG = OkHttpUtils.class;
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static abstract class ResultCallback {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(Object response);
    }

    public static void get(String url, final ResultCallback callback) {
        final Request request = new Request.Builder().url(url).tag(TAG).build();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                deliverError(call, request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    final String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!call.isCanceled()) {
                                callback.onResponse(body);
                            }
                        }
                    });
                } catch (IOException e) {
                    deliverError(call, request, e, callback);
                }
            }
        });
    }

    private static void deliverError(final Call call, final Request request, final Exception e, final ResultCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onError(request, e);
                }
            }
        });
    }

    public static void cancelAll() {
        client.cancel(TAG);
    }
}
