/*
 * Keeps a static reference to the running Application so that code without a Context can reach it
 * through getInstance or getAppContext.
 */
package com.talretix.diamonds.utils;

import android.app.Application;
import android.content.Context;

public class FireDiamondsApplication extends Application {
    private static final String TAG = FireDiamondsApplication.class.getName();
    private static FireDiamondsApplication singleton;


    /**
     * Setting the reference here as well as in onCreate makes getInstance non-null as soon as
     * Android constructs the object.
     */
    public FireDiamondsApplication() {
        singleton = this;
    }

    public void onCreate() {
        super.onCreate();
        singleton = this;

    }

    public static FireDiamondsApplication getInstance() {
        return singleton;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static Context getAppContext() {

        if (singleton == null) {
            singleton = new FireDiamondsApplication();
        }
        return singleton;
    }


}
