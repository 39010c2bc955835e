/*
 * Looks up Android resource identifiers by name in the calling app's own package, one helper per
 * resource type: id, layout, drawable, string, color and style. Each delegates to
 * Resources.getIdentifier, which returns 0 when no resource of that name and type exists.
 */
package com.fendabex.adiscope.util;

import android.content.Context;

public class ResId {
    public static int getId(Context context, String resName) {
        // Callers must check for 0 before using the result, since 0 is never a valid resource
        // identifier.
        return context.getResources().getIdentifier(resName, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "layout", context.getPackageName());
    }

    public static int getDrawableId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    public static int getStringId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }

    public static int getColorId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "color", context.getPackageName());
    }

    public static int getStyleId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "style", context.getPackageName());
    }
}
