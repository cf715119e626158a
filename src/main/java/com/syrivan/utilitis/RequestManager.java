package com.syrivan.utilitis;

import android.content.Context;

/**
 * Process-wide singleton. Only the context from the first getInstance call is ever used.
 */
public final class RequestManager {
    private static RequestManager instance;
    private static Context appContext;
    private com.a.a.o requestQueue;

    public static synchronized RequestManager getInstance(Context pContext) {
        if (instance == null)
            instance = new RequestManager(pContext);

        return instance;
    }

    private RequestManager(Context appContext) {
        // The context is stored statically and lives as long as the process.
        this.appContext = appContext;
        requestQueue = getRequestQueue();
    }

    public final com.a.a.o getRequestQueue() {
        if (requestQueue == null) {
            // 20971520 is 20 × 1024 × 1024, passed together with the app cache directory.
            com.a.a.a.c_2 cache = new com.a.a.a.c_2(appContext.getCacheDir(),
                    20971520);
            com.a.a.a.a_2 network = new com.a.a.a.a_2(
                    new com.a.a.a.g());
            requestQueue = new com.a.a.o(cache, network, (byte)0);
            requestQueue.a();
        }
        return requestQueue;
    }
}
