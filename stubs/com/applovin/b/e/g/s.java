// Stand-in for the AppLovin SDK's dialog helper (obfuscated name; not served by any registry).
package com.applovin.b.e.g;

import android.app.AlertDialog;
import android.content.Context;

public class s {
    /** Shows a dialog with the title, the message and an OK button. */
    public static void a(String title, String message, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
