// Stand-in for Firebase Cloud Messaging: Maven Central serves firebase-messaging only as an .aar that
// needs Google Play services; this one keeps topics and a locally generated token in memory.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Topic subscriptions are kept in a plain in-memory set and the token is made up once per process.
 * The real methods return Tasks; here they finish at once (getToken returns the token itself).
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> mTopics = new LinkedHashSet<>();
    private final String mToken = "local-" + UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        mTopics.remove(topic);
    }

    /** The registration token of this app instance. */
    public String getToken() {
        return mToken;
    }

    /** Stand-in only (not in the real API): the topics subscribed to now, for tests and logs. */
    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(mTopics));
    }
}
