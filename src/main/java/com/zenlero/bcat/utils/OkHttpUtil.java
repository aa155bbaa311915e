/*
 * Lazily created singleton with one OkHttpClient. get queues a GET and routes the outcome to a
 * listener, posting failures to the main thread through a Handler.
 */
package com.zenlero.bcat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests in the background. success gets the open response on the request's thread, so the
 * body can be read there; fail is called on the main thread.
 */
public class OkHttpUtil {
    private static OkHttpUtil instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so that two threads calling first at the same time still get one instance.
     */
    public static synchronized OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    public void get(Context context, String url, OkHttpRequestListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on its own thread, so the failure is moved to the main thread
                // for UI use.
                mainHandler.post(() -> listener.fail(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only 2xx codes reach success; the listener then owns the response and must close
                // it, for example by reading its body fully.
                if (response.isSuccessful()) {
                    listener.success(response);
                } else {
                    // Closed before posting so the connection is released; the failure carries the
                    // status code, for example HTTP 404.
                    response.close();
                    mainHandler.post(() -> listener.fail(new IOException("HTTP " + response.code())));
                }
            }
        });
    }

    public interface OkHttpRequestListener {
        void success(Response response);

        void fail(Exception exception);
    }
}
