/*
 * Sets up the SDK base once per process. initialize resolves the Application, starts the shared
 * data cache and the image utility, then registers this object for activity lifecycle callbacks.
 * After that, the resumed and paused callbacks keep a foreground flag that isAppForeground
 * reports, and getAppContext hands out the stored Application. initialize must run before these
 * getters return useful values.
 */
package com.brareno.base.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.brareno.base.PPBase;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPImageUtil;

public class PPBaseImpl implements PPBase, Application.ActivityLifecycleCallbacks {

    private Application.ActivityLifecycleCallbacks activityCallback;
    private volatile Application application;
    private boolean appForeground;

    @Override
    public synchronized void initialize(Context context) {
        // The context must resolve to an Application, either through getApplicationContext or by
        // being one itself, or the cast throws ClassCastException.
        application = (Application) getApplicationContext(context);

        PPDataCacheManager.initialize(context);
        PPImageUtil.initialize(context);

        setActivityCallback();
    }

    // Registers this instance for lifecycle callbacks only once
    private void setActivityCallback() {
        // A repeat initialize leaves here, so the Application holds one registration and each
        // lifecycle event reaches this object once.
        if (activityCallback != null) {
            return;
        }
        Application application = this.application;
        activityCallback = this;
        application.registerActivityLifecycleCallbacks(this);
    }

    private Context getApplicationContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        return (applicationContext != null) ? applicationContext : context;
    }

    @Override
    public Context getAppContext() {
        return application;
    }

    @Override
    public boolean isAppForeground() {
        return appForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }


    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        appForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        appForeground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public String getSdkVersion() {
        return "1.9 211007";
    }
}
