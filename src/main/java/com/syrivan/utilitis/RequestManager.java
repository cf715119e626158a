/*
 * Holds one process-wide Volley RequestQueue. It is built on the first getInstance call with a
 * 20971520-byte disk cache (20 × 1024 × 1024) in the context's cache directory and HurlStack
 * networking, and it is started immediately. Later getInstance calls ignore their context and
 * return the same object.
 */
package com.syrivan.utilitis;

import android.content.Context;

public final class RequestManager {
    private static RequestManager instance;
    private static Context appContext;
    private com.android.volley.RequestQueue requestQueue;

    /**
     * synchronized so that two threads calling at the same time cannot both see null and build two
     * queues.
     */
    public static synchronized RequestManager getInstance(Context pContext) {
        if (instance == null)
            instance = new RequestManager(pContext);

        return instance;
    }

    private RequestManager(Context appContext) {
        this.appContext = appContext;
        requestQueue = getRequestQueue();
    }

    public final com.android.volley.RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            com.android.volley.toolbox.DiskBasedCache cache = new com.android.volley.toolbox.DiskBasedCache(appContext.getCacheDir(),
                    20971520);
            com.android.volley.toolbox.BasicNetwork network = new com.android.volley.toolbox.BasicNetwork(
                    new com.android.volley.toolbox.HurlStack());
            requestQueue = new com.android.volley.RequestQueue(cache, network);
            requestQueue.start();
        }
        return requestQueue;
    }
}
