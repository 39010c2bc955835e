/*
 * Keeps track of the activity most recently resumed and of whether one is resumed right now, and
 * forwards every activity lifecycle callback to registered listeners. The constructor seeds both
 * references from the given context when it is an activity. It then registers the tracker with the
 * application so the platform calls it for each activity. Activities are held through weak
 * references, so both getters may return null.
 */
package com.applovin.impl.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.applovin.impl.sdk.utils.ActivityLifecycleAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ActivityLifecycleTracker
    implements android.app.Application.ActivityLifecycleCallbacks
{

    /**
     * Set on every resume and never cleared on pause, so it can still name an activity after the
     * resumed reference has been emptied.
     */
    private WeakReference<Activity> lastActivity;
    // Dispatched over a copy so listeners may be added or removed from within a callback.
    private final List<ActivityLifecycleAdapter> listeners;
    /**
     * Non-empty only between a resume and the next pause of any activity.
     */
    private WeakReference<Activity> resumedActivity;

    public ActivityLifecycleTracker(Context context)
    {
        listeners = Collections.synchronizedList(new ArrayList<>());
        lastActivity = new WeakReference<>(null);
        resumedActivity = new WeakReference<>(null);
        // Any context that is not an activity leaves both references empty until the first resume
        // callback.
        if (context instanceof Activity)
        {
            Activity activity = (Activity)context;
            lastActivity = new WeakReference<>(activity);
            // Window focus stands in for the resumed state at construction, since no resume
            // callback has arrived yet.
            if (activity.hasWindowFocus())
            {
                resumedActivity = lastActivity;
            }
        }
        ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public Activity getLastActivity()
    {
        // Null if no activity has been seen or the last one was garbage collected.
        return lastActivity.get();
    }

    public void addListener(ActivityLifecycleAdapter listener)
    {
        listeners.add(listener);
    }

    public Activity getResumedActivity()
    {
        return resumedActivity.get();
    }

    public void removeListener(ActivityLifecycleAdapter listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
        // A fresh copy is made on each dispatch, so each callback costs one list copy per event.
        for (Iterator iterator = (new ArrayList<>(listeners)).iterator(); iterator.hasNext(); ((ActivityLifecycleAdapter)iterator.next()).onActivityCreated(activity, bundle)) { }
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        for (Iterator iterator = (new ArrayList<>(listeners)).iterator(); iterator.hasNext(); ((ActivityLifecycleAdapter)iterator.next()).onActivityDestroyed(activity)) { }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // Cleared whichever activity paused, and before listeners run, so a listener calling the
        // getter during pause gets null.
        resumedActivity = new WeakReference<>(null);
        for (Iterator iterator = (new ArrayList<>(listeners)).iterator(); iterator.hasNext(); ((ActivityLifecycleAdapter)iterator.next()).onActivityPaused(activity)) { }
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // Updated before dispatch so listeners reading the getters inside their resume callback
        // see this activity.
        lastActivity = new WeakReference<>(activity);
        resumedActivity = lastActivity;
        for (Iterator iterator = (new ArrayList<>(listeners)).iterator(); iterator.hasNext(); ((ActivityLifecycleAdapter)iterator.next()).onActivityResumed(activity)) { }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
        for (Iterator iterator = (new ArrayList<>(listeners)).iterator(); iterator.hasNext(); ((ActivityLifecycleAdapter)iterator.next()).onActivitySaveInstanceState(activity, bundle)) { }
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        for (Iterator iterator = (new ArrayList<>(listeners)).iterator(); iterator.hasNext(); ((ActivityLifecycleAdapter)iterator.next()).onActivityStarted(activity)) { }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        for (Iterator iterator = (new ArrayList<>(listeners)).iterator(); iterator.hasNext(); ((ActivityLifecycleAdapter)iterator.next()).onActivityStopped(activity)) { }
    }
}
