package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * What Android does for getBroadcast with FLAG_CANCEL_CURRENT | FLAG_NO_CREATE, where Robolectric
 * returns the current pending intent untouched: the current one is cancelled, and with it the alarm
 * that holds it, and none is made. Every other call is Robolectric's own. The tests and the start use
 * it (robolectric.properties).
 */
@Implements(PendingIntent.class)
public class CancellingPendingIntent extends ShadowPendingIntent {
    private static final int CANCEL_ONLY = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_NO_CREATE;

    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        // Both flags must be set. Either one alone goes to Robolectric unchanged.
        if ((flags & CANCEL_ONLY) != CANCEL_ONLY) return ShadowPendingIntent.getBroadcast(context, requestCode, intent, flags);
        // Without FLAG_CANCEL_CURRENT this only looks up the current one. FLAG_NO_CREATE stays, so
        // the lookup gives null rather than making one when none exists.
        PendingIntent current = ShadowPendingIntent.getBroadcast(context, requestCode, intent, flags & ~PendingIntent.FLAG_CANCEL_CURRENT);
        if (current != null) current.cancel();
        // Always null, even after a cancel, because nothing is made.
        return null;
    }
}
