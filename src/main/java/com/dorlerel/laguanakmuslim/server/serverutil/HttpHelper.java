/*
 * Sends a blocking POST with OkHttp and returns the response body as text, or "" on any exception.
 * On Android it must run off the main thread.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;

public class HttpHelper {

    public static String post(String url, RequestBody requestBody){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // A new client is built on every call, with 25-second connect and read timeouts.
        builder.connectTimeout(25000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(25000L, TimeUnit.MILLISECONDS);

        OkHttpClient client = builder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(requestBody);

        Request httpRequest = requestBuilder.build();

        try {
            // Error statuses still return their body; only exceptions, including a timeout,
            // produce "".
            return client.newCall(httpRequest).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
