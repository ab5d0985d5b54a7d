package com.selsalio.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Asynchronous GET requests over one shared OkHttp client made with its defaults (so the JVM's
 * proxy settings apply). The result is handed to the callback on the main thread: the body text
 * to onResponse, a network failure or a non-2xx status to onError. cancel(tag) drops the requests
 * not yet handed on that were made with that tag, cancelAll() every one; a cancelled request calls
 * back nothing, even when its reply has come in and waits for the main thread.
 */
public class OkHttpUtils {

    private static final Object TAG = OkHttpUtils.class;
    private static final Map<Call, Object> calls = Collections.synchronizedMap(new HashMap<Call, Object>());
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static abstract class ResultCallback {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(Object response);
    }

    public static void get(String url, final ResultCallback callback) {
        get(url, TAG, callback);
    }

    public static void get(String url, Object tag, final ResultCallback callback) {
        final Request request = new Request.Builder().url(url).build();
        final Call call = client.newCall(request);
        calls.put(call, tag);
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
                            calls.remove(call);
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
                calls.remove(call);
                if (!call.isCanceled()) {
                    callback.onError(request, e);
                }
            }
        });
    }

    public static void cancel(Object tag) {
        synchronized (calls) {
            for (Map.Entry<Call, Object> entry : calls.entrySet()) {
                if (entry.getValue().equals(tag)) {
                    entry.getKey().cancel();
                }
            }
        }
    }

    public static void cancelAll() {
        synchronized (calls) {
            for (Call call : calls.keySet()) {
                call.cancel();
            }
        }
    }
}
