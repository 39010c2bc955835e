// Stand-in for Firebase Cloud Messaging: Maven Central serves firebase-messaging only as an .aar that
// needs Google Play services; this one keeps topics and a locally generated token in memory.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** A received message; its data payload is the String values of the bundle it was made from. */
public class RemoteMessage {
    private final Map<String, String> mData = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            final Object value = bundle.get(key);
            if (value instanceof String) {
                mData.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return mData;
    }
}
