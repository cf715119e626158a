/*
 * Sets up the process-wide application object. It installs MultiDex, then in onCreate it starts
 * analytics, crash reporting and Intercom, applies the locale, syncs the Firebase push token into
 * the session and Intercom, and builds the Retrofit clients that the static getters hand out.
 * Static state such as the instance, the Retrofit objects and the loggers is set only in onCreate,
 * so getters called earlier return null. A lazily created Volley queue serves addToRequestQueue,
 * and logoutAndGoToWelcome clears stored data before it starts the welcome screen.
 */
package com.syrivan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.peacesoft.syrivan.R;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.WelcomeActivity;
import com.syrivan.config.AppConstants;
import com.syrivan.receiver.ConnectivityReceiver;
import com.syrivan.utilitis.PreferenceStore;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppController extends MultiDexApplication {
    // LogCat tag
    public static final String logTag = AppController.class.getSimpleName();

    private static AppController instance;
    private RequestQueue requestQueue;

    private static Retrofit apiRetrofit;
    private static Retrofit secondaryRetrofit;
    private static Retrofit statsRetrofit;
    private static Retrofit mapsRetrofit;
    private static Retrofit paymentGatewayRetrofit;

    public UserSession sessionStore;

    private static AppEventsLogger facebookLogger;
    private static FirebaseAnalytics firebaseAnalytics;
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Set by callers through setInForeground and setInBackground; the shown code does not change
     * it on its own.
     */
    private static boolean inForeground = false;
    public android.support.v7.app.AppCompatActivity activeDialog = null;

    private final IntercomPushClient intercomPushClient = new IntercomPushClient();
    static {
        // Runs once, when the class loads, before any activity inflates vector drawables, so
        // vector resources can be used through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static synchronized AppController getInstance() {
        // Returns null until onCreate has assigned the instance.
        return instance;
    }

    public static synchronized Retrofit getRetrofit() {
        // Null if the server URL was empty at startup, because the client is then never built.
        return apiRetrofit;
    }

    public static synchronized Retrofit getSecondaryRetrofit() {
        return secondaryRetrofit;
    }

    public static synchronized Retrofit getStatsRetrofit() {
        return statsRetrofit;
    }

    public static synchronized Retrofit getMapsRetrofit() {
        return mapsRetrofit;
    }

    public static synchronized AppEventsLogger getFacebookLogger() {
        return facebookLogger;
    }

    private static synchronized PreferenceStore getLocalStorage() {
        return PreferenceStore.getInstance(instance);
    }

    public static synchronized boolean isInForeground() {
        return inForeground;
    }

    public static synchronized void setInForeground() {
        inForeground = true;
    }

    public static synchronized void setInBackground() {
        inForeground = false;
    }

    public static String getSessionToken() {
        // The returned instance is discarded; the token comes from UserSession's static accessor.
        getInstance();
        return UserSession.getAccessToken();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can be loaded when
        // onCreate first uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, because the SDK setup and token code below reach the application through
        // getInstance and the static field.
        instance = this;

        // Logging Facebook analytics
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        AppController.facebookLogger = AppEventsLogger.newLogger(getApplicationContext(),
                getString(R.string.facebook_app_id), AccessToken.getCurrentAccessToken());

        Intercom.initialize(AppController.instance, AppConstants.getSdkVersion(), AppConstants.getApiKey());
        Fabric.with(AppController.instance, new Crashlytics());

        LocaleHelper.applyLocale(this, null);

        //Firebase notification.
        sessionStore = new UserSession(getApplicationContext());

        // The stored string is the saved push token. If none is saved, the current token is
        // fetched, which can be null before Firebase has issued one; nothing is saved or sent
        // then, and the next start tries again.
        if (UserSession.getSharedString(AppController.getInstance()).isEmpty()) {
            String firebaseToken = FirebaseInstanceId.getInstance().getToken();
            if (firebaseToken != null) {
                UserSession.setFirebaseToken(firebaseToken);
                UserSession.saveSharedString(AppController.getInstance(), firebaseToken);
                intercomPushClient.sendTokenToIntercom(AppController.getInstance(), firebaseToken);
            }
        } else if (!UserSession.getSharedString(AppController.getInstance()).isEmpty()
                && UserSession.getFirebaseToken().isEmpty()) {
            UserSession.setFirebaseToken(UserSession.getSharedString(AppController.getInstance()));
            intercomPushClient.sendTokenToIntercom(AppController.getInstance(), UserSession.getSharedString(AppController.getInstance()));
        }

        // Builds a TLS 1.2 connection spec; it is not applied to the clients below
        ConnectionSpec.Builder builder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2);
        builder.allEnabledCipherSuites();
        builder.build();

        // 60-second read and connect timeouts. This client is shared by every Retrofit instance
        // except stats, which gets its own client with the same settings.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        OkHttpClient statsOkClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient parsing lets Gson accept slightly malformed JSON from the servers rather than
        // fail.
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();

        // config retrofit with our base uri
        if (!TextUtils.isEmpty(AppConstants.getServerUrl())) {
            apiRetrofit = new Retrofit.Builder()
                    .baseUrl(AppConstants.getServerUrl())
                    .client(okClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }

        // Same rule as above for the secondary API URL, so getSecondaryRetrofit can also return
        // null.
        if (!TextUtils.isEmpty(AppConstants.getApiUrl())) {
            secondaryRetrofit = new Retrofit.Builder()
                    .baseUrl(AppConstants.getApiUrl())
                    .client(okClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }

        // Fixed base URLs (the syrivan.server.url setting replaces the stats and maps hosts), so this
        // instance and the ones below are always built.
        statsRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("syrivan.server.url", "https://s.parcel-service.example/"))
                .client(statsOkClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        paymentGatewayRetrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.PAYMENT_GATEWAY_URL)
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        mapsRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("syrivan.server.url", "https://maps.googleapis.com/"))
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        // Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(AppController.this);

        // Register the connectivity receiver
        connectivityReceiver = new ConnectivityReceiver();
        // Besides connectivity changes, airplane-mode toggles are also delivered to the receiver.
        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    private RequestQueue getRequestQueue() {
        // Created on first use with the application context, so the queue outlives any single
        // activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public final <T> void addToRequestQueue(Request<T> req, String tag) {
        // Set tag on the request
        req.setTag(TextUtils.isEmpty(tag) ? logTag : tag);

        // Add request to queue.
        getRequestQueue().add(req);
    }

    public final <T> void addToRequestQueue(Request<T> req) {
        // Set default tag
        req.setTag(logTag);

        // Add request to queue.
        getRequestQueue().add(req);
    }

    /**
     * Clears the local storage and the user session, then opens the welcome screen in a new task.
     */
    public final void logoutAndGoToWelcome(final Context context) {
        // Storage and session are cleared synchronously, before the welcome screen is queued, so
        // it never sees the old session.
        getLocalStorage().clearAll();
        UserSession.clearSession();
        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, WelcomeActivity.class);
                // NEW_TASK is required because startActivity is called on the application context,
                // not on an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }
}
