/*
 * Runs once per process. onCreate stores the instance, so getInstance and getContext return null
 * until it has run. It then sets up the request and UmengHelper helpers.
 */
package com.talrivex.magnifier;

import android.app.Application;
import android.content.Context;

import unnamed.AppCrashHandler;
import unnamed.RequestHelper;
import unnamed.UmengHelper;

/**
 * The application: keeps the instance for static access and starts what nothing else starts.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RequestHelper.init(this);
        UmengHelper.init(this);
        UmengHelper.initPush(this);
        UmengHelper.initShare(this);
        // The crash handler gets its context before it is installed as the default handler for
        // uncaught exceptions on every thread, so it already has one when it is first called.
        AppCrashHandler.getInstance().setContext(this);
        Thread.setDefaultUncaughtExceptionHandler(AppCrashHandler.getInstance());
    }
}
