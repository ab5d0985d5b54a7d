package com.selsalio.common;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Blocking HTTP GET (call it off the main thread) with an OkHttp client made with its defaults,
 * so the JVM's proxy settings apply.
 */
public class HttpUtil {

    /**
     * @return the response body
     * @throws IOException on a network failure or a non-2xx status
     */
    public static String getJsonStringByHttp(String url) throws IOException {
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        String body = response.body().string();
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return body;
    }
}
