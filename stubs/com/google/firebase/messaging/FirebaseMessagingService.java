// Stand-in for Firebase Cloud Messaging: Maven Central serves firebase-messaging only as an .aar that
// needs Google Play services; this one keeps topics and a locally generated token in memory.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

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
}
