// Stand-in for Firebase Cloud Messaging: Maven Central serves firebase-messaging only as an .aar that
// needs Google Play services; this one keeps topics and a locally generated token in memory.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.Iterator;

/** Base of the app's messaging service: override the two callbacks. */
public class FirebaseMessagingService extends Service {

    /** Called for each data message that reaches the app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the registration token changes. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Delivers a data message (a JSON object of string values) to the app's messaging service, the
     * one its manifest registers for com.google.firebase.MESSAGING_EVENT, as the push service would.
     */
    public static void deliver(Context context, String jsonData) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentServices(event, 0).get(0);
        FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name).newInstance();
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        Bundle data = new Bundle();
        JSONObject json = new JSONObject(jsonData);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.putString(key, json.getString(key));
        }
        service.onMessageReceived(new RemoteMessage(data));
        service.onDestroy();
    }
}
