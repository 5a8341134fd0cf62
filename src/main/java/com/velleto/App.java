/*
 * Application class that runs startup in a fixed order. onCreate logs, calls
 * DexBridge.appClassOnCreateBefore, then runs performOnCreate. performOnCreate runs the framework
 * onCreate through superOnCreate, sets the default Calligraphy font, sets the static instance and
 * asks for a remote config fetch. On Android N and later it also installs CrashHandler, which
 * sends each uncaught exception to handleCrash.
 */
package com.velleto;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import android.support.multidex.MultiDexApplication;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.velleto.accessibility.AccessibilityAutomation;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends MultiDexApplication {

    private static final String logTag = App.class.getSimpleName();

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static void performOnCreate(App app) {
        app.superOnCreate();
        CalligraphyConfig.initDefault(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/brandon.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build());
        Log.d(logTag, "onCreate Finished");
        // instance stays null until this line runs, so getInstance returns null during the earlier
        // startup steps.
        instance = app;
        RemoteConfigHelper.fetchRemoteConfigIfNeeded(app);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here so that secondary dex classes can load before onCreate uses
        // them.
        MultiDex.install(this);
    }

    public void handleCrash(Thread thread, Throwable throwable) {
        throwable.printStackTrace();
        try {
            AccessibilityAutomation.getInstance().disableSelf();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The process exits with status 1 even if disabling the accessibility service fails; that
        // failure is only printed.
        System.exit(1);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/velleto/App;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        performOnCreate(this);
    }

    private void superOnCreate() {
        super.onCreate();
    }
}
