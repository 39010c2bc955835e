// Stand-in for the AppLovin SDK's core object (obfuscated name; not served by any registry): holds the
// settings handed to it, a persistent store, the activity tracker, the test-mode manager, a task queue
// and the logger.
package com.applovin.b.e;

import android.content.Context;
import android.content.SharedPreferences;

import com.applovin.impl.sdk.ActivityLifecycleTracker;
import com.applovin.internal.core.CoreSdk;

import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class w extends CoreSdk {
    private final Context context;
    private final JSONObject settings;
    private final SharedPreferences store;
    private final ad logger = new ad();
    private final ActivityLifecycleTracker tracker;
    private final com.applovin.b.d.e.c.c.c testMode;
    private final TaskManager tasks = new TaskManager();
    private final String userId;
    private final String compassToken = UUID.randomUUID().toString();
    private final String randomToken = UUID.randomUUID().toString();
    private final Device device = new Device();

    /** An SDK instance for the app's context, with the settings its server sent (the keys of b). */
    public w(Context context, String userId, JSONObject settings) {
        this.context = context.getApplicationContext();
        this.userId = userId;
        this.settings = settings;
        this.store = this.context.getSharedPreferences("com.applovin.sdk.shared", Context.MODE_PRIVATE);
        this.tracker = new ActivityLifecycleTracker(context);
        this.testMode = new com.applovin.b.d.e.c.c.c(this);
    }

    public ad u() {
        return logger;
    }

    /** Whether this instance is disabled (it never is here). */
    public boolean e() {
        return false;
    }

    public Context E() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <T> T a(com.applovin.b.e.c.b<T> key) {
        Object value = settings.opt(key.name);
        return value != null ? (T) value : key.defaultValue;
    }

    public <T> void a(com.applovin.b.e.c.d<T> key, T value) {
        SharedPreferences.Editor e = store.edit();
        if (value instanceof Boolean) e.putBoolean(key.name, (Boolean) value);
        else e.putString(key.name, String.valueOf(value));
        e.apply();
    }

    @SuppressWarnings("unchecked")
    public <T> T b(com.applovin.b.e.c.d<T> key, T defaultValue) {
        if (!store.contains(key.name)) return defaultValue;
        return (T) store.getAll().get(key.name);
    }

    public void b(com.applovin.b.e.c.d<?> key) {
        store.edit().remove(key.name).apply();
    }

    /** The publisher's user id. */
    public String i() {
        return userId;
    }

    public String j() {
        return compassToken;
    }

    public String k() {
        return randomToken;
    }

    public TaskManager L() {
        return tasks;
    }

    public Device O() {
        return device;
    }

    public ActivityLifecycleTracker Z() {
        return tracker;
    }

    public com.applovin.b.d.e.c.c.c C() {
        return testMode;
    }

    /** Runs the SDK's tasks, one after another, off the main thread. */
    public static class TaskManager {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void a(Runnable task) {
            executor.execute(task);
        }
    }

    /** What the SDK knows of the device: the advertising id and the two test-device flags. */
    public class Device {
        public App a() {
            return new App();
        }

        public Build c() {
            return new Build();
        }

        public Ids d() {
            return new Ids();
        }

        public class App {
            /** The app is debuggable. */
            public final boolean A = (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        public class Build {
            /** The device is an emulator. */
            public final boolean h = android.os.Build.FINGERPRINT.contains("generic");
        }

        public class Ids {
            /** The advertising id. */
            public final String b = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }
    }
}
