// Stand-in for the Unity engine's player view (the host engine is not rebuilt here).
// It keeps the members that the project calls: the current activity, UnitySendMessage
// (logged under the tag "Unity", where the host runner and the tests read it) and quit().
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /**
     * Only logs; Unity would call that GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
    }

    public void quit() {
    }
}
