package com.brareno.unity;

import android.app.Activity;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.lang.reflect.Field;

/**
 * Reads the Unity engine's current activity by reflection, so the SDK does not link against the
 * Unity player classes directly.
 */
public class PPUnityReflection {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPUnityReflection.class);

    private static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";
    private static final String FIELD_CURRENT_ACTIVITY = "currentActivity";

    /**
     * Returns UnityPlayer.currentActivity, or null when the Unity player is not loaded or has no
     * activity yet.
     */
    public static Activity getUnityActivity() {
        try {
            // Fails with ClassNotFoundException when the Unity player is not in the app, and null
            // is returned.
            Class<?> unityPlayer = Class.forName(UNITY_PLAYER_CLASS);
            // getField finds only public fields, and currentActivity is a public static field.
            Field field = unityPlayer.getField(FIELD_CURRENT_ACTIVITY);
            // Static field, so there is no instance to pass. A null field value gives null without
            // an exception.
            return (Activity) field.get(null);
        } catch (Exception e) {
            // Logged at error level even when the app is simply not a Unity app.
            logger.e("UnityPlayer.currentActivity cannot be read", e);
        }
        return null;
    }
}
