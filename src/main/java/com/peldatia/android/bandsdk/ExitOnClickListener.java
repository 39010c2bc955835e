/*
 * Dialog button handler that ends the app by killing its own process when pressed.
 */
package com.peldatia.android.bandsdk;

import android.content.DialogInterface;
import android.os.Process;

final class ExitOnClickListener implements DialogInterface.OnClickListener {
    ExitOnClickListener(IntegrityChecker manager) {
    }

    public final void onClick(DialogInterface dialog, int which) {
        int pid = Process.myPid();
        Process.killProcess(pid);
    }
}
