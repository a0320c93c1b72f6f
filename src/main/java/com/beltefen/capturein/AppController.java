/*
 * Application subclass that builds the dependency component once at startup, starts crash
 * reporting, and keeps a static reference to itself for getInstance. It also owns one HTTP request
 * queue that is created on the first enqueue from the application context and reused afterwards.
 * Both enqueue methods call prepare on the request, tag it, ensure the queue exists and add the
 * request to it.
 */
package com.beltefen.capturein;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ApiRequest;
import unnamed.AppComponent;
import unnamed.AppComponentImpl;
import unnamed.AppHelper;
import unnamed.AppModule;
import unnamed.CrashReporting;
import unnamed.HttpRequestQueue;
import unnamed.RequestQueueFactory;

public class AppController extends MultiDexApplication {

    private static final Logger LOG = LoggerFactory.getLogger(AppController.class);

    public AppComponent component;
    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getInstance returns this object from the start of onCreate; before that
        // it returns null.
        instance = this;
        AppComponentImpl.Builder builder = AppComponentImpl.builder();
        builder.appModule = new AppModule(this);
        if (builder.appModule == null) {
            throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
        }
        // The built component is kept in a public field, so other classes reach it through
        // getInstance().component.
        component = new AppComponentImpl(builder, (byte) 0);
        CrashReporting.start(this, new Crashlytics());
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public HttpRequestQueue queue;

    public final void enqueue(ApiRequest req) {
        req.prepare();
        // Every request queued here gets the class simple name as its tag.
        req.setTag(TAG);
        if (queue == null) {
            queue = RequestQueueFactory.newRequestQueue(getApplicationContext());
        }
        queue.add(req);
    }

    public final void enqueueTagged(ApiRequest req, String tag) {
        req.prepare();
        // A null or empty tag falls back to TAG. For example, enqueueTagged(req, "") tags the
        // request "AppController".
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        if (queue == null) {
            queue = RequestQueueFactory.newRequestQueue(getApplicationContext());
        }
        queue.add(req);
    }

    /**
     * Simple class name used as the default request tag.
     */
    public static final String TAG = AppController.class.getSimpleName();

    public AppHelper helper;
}
