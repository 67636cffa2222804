package com.evretor.dini.feedback.SuperClass;

import android.app.Application;
import android.text.TextUtils;

import com.a.a.a.k;
import com.a.a.l;
import com.a.a.m;

/**
 * Base class that maintains the network singletons of the app.
 */
public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static AppController instance;
    private m requestQueue;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(l<T> req) {
        // Set the default tag on all requests
        req.a((Object) TAG);
        getRequestQueue().a(req);
    }

    public <T> void addToRequestQueue(l<T> req, String tag) {
        // Set the tag on the request
        req.a((Object) (TextUtils.isEmpty(tag) ? TAG : tag));
        getRequestQueue().a(req);
    }

    /**
     * Created lazily on first use from the application context, so the queue holds no activity.
     */
    public m getRequestQueue() {
        if (requestQueue == null)
            requestQueue = k.a(getApplicationContext());
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
