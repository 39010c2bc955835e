/*
 * Detects, on demand or on a timer, whether any package from a supplied blocked list is installed,
 * or whether the process table matches patterns defined by StringTable entries. The static
 * PackageLists must be set through setPackageSource before detect can report anything; until then
 * detect returns false. detect first asks PackageManager about each blocked name, then scans
 * processes through ProcessScanner, then falls back to a LitmusBand check, and logs any positive
 * result through Logger. startMonitoring runs detect in a loop on a worker thread until stop sets
 * the shared flag, posting message 11001 to the handler on each hit.
 */
package com.sellero.mobilesec.litmus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.List;

public final class BackgroundChecker
{
    /**
     * Blocked-name source shared by all instances; detect reports nothing while it is null.
     */
    private static PackageLists packageSource;
    private static boolean stopRequested;
    private static Thread worker;
    
    public BackgroundChecker() {
        StringTable.init();
    }
    
    /**
     * Returns the name of the process whose pid equals n, or "-1" when no entry in the list
     * matches; detect treats the returned name as a number, parsing it or comparing it with "0".
     */
    private static String lookupRuleValue(final int n, final List list) {
        for (final ProcessScanner.ProcessInfo processInfo : (List<ProcessScanner.ProcessInfo>) list) {
            if (processInfo.pid == n) {
                return processInfo.name;
            }
        }
        return "-1";
    }
    
    public static void setPackageSource(final PackageLists packageSource) {
        BackgroundChecker.packageSource = packageSource;
    }
    
    /**
     * Only sets the flag, and always returns true; the worker sees it after finishing its current
     * detect and sleep, so monitoring ends up to one interval later.
     */
    public static boolean stop() {
        BackgroundChecker.stopRequested = true;
        return true;
    }
    
    /**
     * Returns true at the first blocked name PackageManager resolves; a NameNotFoundException
     * leaves applicationInfo null and moves on to the next name. Assumes packageSource is
     * non-null, which detect checks first.
     */
    private static boolean hasInstalledPackage(final Context context) {
        final Iterator iterator = BackgroundChecker.packageSource.getBlocked().iterator();
        while (iterator.hasNext()) {
            final String s = (String) iterator.next();
            final PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(s, 8192);
            }
            catch (PackageManager.NameNotFoundException ex) {}
            if (applicationInfo != null) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean detect(final Context context) {
        if (BackgroundChecker.packageSource == null) {
            return false;
        }
        boolean b = hasInstalledPackage(context);
        if (!b) {
            final ProcessScanner processScanner = new ProcessScanner();
            processScanner.scan();
            // A labeled block lets any rule that fires set b and skip every remaining process
            // check with a single break.
            search: {
                final Iterator iterator = processScanner.processes.iterator();
                while (iterator.hasNext()) {
                    final ProcessScanner.ProcessInfo processInfo = (ProcessScanner.ProcessInfo) iterator.next();
                    // Only processes whose name field is "0" are examined, and among those any
                    // whose executable equals StringTable entry 17 is skipped.
                    if (!processInfo.name.equals("0") || processInfo.exe.equals(StringTable.get(17))) {
                        continue;
                    }
                    // An executable that begins with any of StringTable entries 18 to 21 is a hit.
                    if (processInfo.exe.startsWith(StringTable.get(18))
                            || processInfo.exe.startsWith(StringTable.get(19))
                            || processInfo.exe.startsWith(StringTable.get(20))
                            || processInfo.exe.startsWith(StringTable.get(21))) {
                        b = true;
                        break search;
                    }
                    // A process whose parent is the scanner's selected process is a hit.
                    if (processInfo.ppid == processScanner.selected.pid) {
                        b = true;
                        break search;
                    }
                    // When the parent pid is above the selected one, the parent's name is parsed
                    // and a value of 10000 or more is a hit; a parent missing from the list yields
                    // "-1", which fails that test.
                    if (processInfo.ppid > processScanner.selected.pid) {
                        final String lookupRuleValue = lookupRuleValue(processInfo.ppid, processScanner.processes);
                        if (lookupRuleValue != null && Integer.parseInt(lookupRuleValue) >= 10000) {
                            b = true;
                            break search;
                        }
                    }
                    // A child of a listed process counts unless its executable is one of the allowed ones
                    final Iterator iterator2 = processScanner.pidMatches.iterator();
                    while (iterator2.hasNext()) {
                        final ProcessScanner.ProcessInfo processInfo2 = (ProcessScanner.ProcessInfo) iterator2.next();
                        if (processInfo.ppid == processInfo2.pid
                                && !processInfo.exe.endsWith(StringTable.get(22))
                                && !processInfo.exe.equals(StringTable.get(23))
                                && !processInfo.exe.endsWith(StringTable.get(24))
                                && !processInfo.exe.equals(StringTable.get(25))) {
                            b = true;
                            break search;
                        }
                    }
                }
                // Reached only if the first loop found nothing. An entry named "0" is a hit when
                // its parent is not pid 1, "|ppid|" is absent from pidLog, and the parent's name
                // is not "0". For example, ppid 345 is a hit when "|345|" is not in pidLog and the
                // parent is named "1000"; a parent missing from the list also counts, since "-1"
                // is not "0".
                final Iterator iterator3 = processScanner.otherMatches.iterator();
                while (iterator3.hasNext()) {
                    final ProcessScanner.ProcessInfo processInfo3 = (ProcessScanner.ProcessInfo) iterator3.next();
                    if (processInfo3.name.equals("0")) {
                        if (processInfo3.ppid != 1) {
                            if (!processScanner.pidLog.toString().contains("|" + Integer.toString(processInfo3.ppid) + "|")) {
                                if (!lookupRuleValue(processInfo3.ppid, processScanner.processes).equals("0")) {
                                    b = true;
                                    break search;
                                }
                            }
                        }
                    }
                }
            }
            // This is the last fallback, reached only when every earlier check is negative; a
            // LitmusBand result of 0 counts as a detection.
            if (!b && LitmusBand.eueu7abedsssfee32vcafbvneuvhayhkeaiobewuw() == 0) {
                b = true;
            }
        }
        // Logging happens inside detect, so each hit in the monitor loop is both logged and
        // posted.
        if (b) {
            Logger.Logging(context, 1);
        }
        return b;
    }
    
    public final boolean startMonitoring(final Context context, final int n, final Handler handler) {
        BackgroundChecker.stopRequested = false;
        (BackgroundChecker.worker = new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    while (!BackgroundChecker.stopRequested) {
                        if (BackgroundChecker.this.detect(context)) {
                            final Bundle data = new Bundle();
                            final Message message = new Message();
                            data.putBoolean(LitmusBand.LITMUS_KEY, true);
                            message.what = 11001;
                            message.setData(data);
                            handler.sendMessage(message);
                        }
                        // n is in seconds and the product is int milliseconds; an interrupt during
                        // the sleep ends the loop through the catch below.
                        Thread.sleep(n * 1000);
                    }
                }
                catch (InterruptedException ex) {}
            }
        })).start();
        return true;
    }
}
