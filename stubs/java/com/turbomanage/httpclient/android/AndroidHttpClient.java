// Stand-in for the Android part of basic-http-client (not served here; its plain-Java part is on the class path):
// an AsyncHttpClient whose requests run on a background thread (with the client's retries) and whose
// callbacks are delivered on the main Looper.
package com.turbomanage.httpclient.android;

import android.os.Handler;
import android.os.Looper;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.AsyncRequestExecutorFactory;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpResponse;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AndroidHttpClient extends AsyncHttpClient {
    /**
     * Each request runs on this cached pool of daemon threads, so several requests can run at the
     * same time. The library's AndroidHttpClient runs each request through an AsyncTask instead.
     * In both, the callback is delivered on the main thread.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AndroidHttpClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final AsyncRequestExecutorFactory EXECUTORS = new AsyncRequestExecutorFactory() {
        @Override
        public AsyncRequestExecutor getAsyncRequestExecutor(AsyncHttpClient client, AsyncCallback callback) {
            return new BackgroundExecutor(client, callback);
        }
    };

    public AndroidHttpClient(String baseUrl) {
        super(EXECUTORS, baseUrl);
    }

    /** Runs one request off the main thread and reports its outcome on the main thread. */
    private static final class BackgroundExecutor implements AsyncRequestExecutor {
        private final AsyncHttpClient client;
        private final AsyncCallback callback;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        BackgroundExecutor(AsyncHttpClient client, AsyncCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public void execute(final HttpRequest request) {
            BACKGROUND.execute(new Runnable() {
                @Override
                public void run() {
                    HttpResponse response = null;
                    Exception error = null;
                    try {
                        response = client.tryMany(request);
                        if (response == null) {
                            error = new IOException("No response from " + request.getPath());
                        }
                    } catch (Exception e) {
                        error = e;
                    }
                    final HttpResponse result = response;
                    final Exception failure = error;
                    if (callback == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (failure != null) {
                                callback.onError(failure);
                            } else {
                                callback.onComplete(result);
                            }
                        }
                    });
                }
            });
        }
    }
}
