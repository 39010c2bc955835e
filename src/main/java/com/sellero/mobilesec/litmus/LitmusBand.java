package com.sellero.mobilesec.litmus;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class LitmusBand
{
    public static final String LITMUS_KEY = "LITMUS";
    private static final String XPOSED = "Xposed";
    private PackageScanner scanner;

    public LitmusBand() {
        // StringTable must be set up before any StringTable.get call below.
        StringTable.init();
    }

    // Runs the config update and returns load's code: 0 no config file, 1 bad file, 2 loaded.
    public int LitmusUpdate(final Context context) {
        // The static context is set first, and requireContext refuses to run the checks until this
        // has happened.
        ConfigUpdater.context = context;
        this.scanner = new PackageScanner();
        // The setting goes to the scanner and is also split here.
        final String url = this.scanner.configUrl = configUrlSetting(context);
        // split treats StringTable.get(0) as a regular expression.
        final String[] parts = url == null ? null : url.split(StringTable.get(0));
        // The version is the second part only when it is at most 10 bytes in the default charset;
        // otherwise checkHeader gets null.
        final String version = parts != null && parts.length > 1 && parts[1].getBytes().length <= 10 ? parts[1] : null;
        // save runs only when checkHeader rejects the version.
        if (!this.scanner.checkHeader(version)) {
            try {
                // Only RuntimeException is caught. The boolean result of save is ignored.
                this.scanner.save();
            } catch (RuntimeException e) {
                // A failed update keeps the old file; the checks still run.
            }
        }
        // load always runs, even after save failed or was skipped.
        return this.scanner.load(context);
    }

    // The config URL is not in this source: it is the device setting "configUrl" of
    // litmus.properties in the app's own files, as "<url>#<version>"; null when there is none.
    private static String configUrlSetting(final Context context) {
        final Properties properties = new Properties();
        try {
            // An absent file throws FileNotFoundException, which is an IOException, so the result
            // is null.
            final FileInputStream in = new FileInputStream(new File(context.getFilesDir(), "litmus.properties"));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        // The result is null when the key is absent.
        return properties.getProperty("configUrl");
    }

    public static void setFuncLogOpt(final long options) {
        // This mask is applied per code by Logger. For example, 0x20 enables code 5 only.
        Logger.options = options;
    }

    public void CheckIntegrity() throws IntegrityCheckError {
        // The checks run in this order and stop at the first hit, each with its own message.
        final Context c = requireContext();
        if (propertiesOrRootFile(c)) {
            throw new IntegrityCheckError("system properties or files modified");
        }
        if (referenceTelephony(c)) {
            throw new IntegrityCheckError("emulator detected");
        }
        if (TamperDetector.checkStatusFlags(c)) {
            throw new IntegrityCheckError("root process started by this app");
        }
        if (TamperDetector.checkHookMonitor(c, new PackageLists())) {
            throw new IntegrityCheckError("root process or hook detected");
        }
    }

    public Bundle CheckGameCheat() {
        requireContext();
        // The scan uses the context stored by LitmusUpdate, not one passed here.
        return this.scanner.scan(ConfigUpdater.context);
    }

    // 0 when the hook marker is found in its file (TamperDetector.fileContainsMarker), else 1.
    static int eueu7abedsssfee32vcafbvneuvhayhkeaiobewuw() {
        return TamperDetector.fileContainsMarker() ? 0 : 1;
    }

    // 0 when a frame of any thread belongs to an Xposed class (its loader runs under the main thread), else 1.
    static int aiobevneuvhwuweueu7abedvcafbayhke(final Context context) {
        // This is a snapshot of the live threads, so a thread started later is not seen.
        for (final StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (final StackTraceElement element : stack) {
                if (element.getClassName().contains(XPOSED)) {
                    return 0;
                }
            }
        }
        return 1;
    }

    private Context requireContext() {
        // scanner belongs to this instance, but the context is static. Another instance can set
        // the context, yet this instance still needs its own LitmusUpdate.
        if (this.scanner == null || ConfigUpdater.context == null) {
            throw new IllegalStateException("LitmusUpdate must run first");
        }
        return ConfigUpdater.context;
    }

    // propertyValuesMatch() reports a missing property file as a match, so that part only counts
    // when the file exists; the other file check always runs. Same log code as isCompromised().
    private static boolean propertiesOrRootFile(final Context c) {
        // checkPackageSignatures is called with null as its second argument.
        if (new File(StringTable.get(92)).isFile() && TamperDetector.checkPackageSignatures(c, null)) {
            Logger.Logging(c, 5);
            return true;
        }
        if (TamperDetector.hasMatchingFileLine()) {
            Logger.Logging(c, 5);
            return true;
        }
        return false;
    }

    // An unreadable device id (no permission) cannot match the reference values.
    private static boolean referenceTelephony(final Context c) {
        try {
            return TamperDetector.matchesReferenceTelephony(c);
        } catch (SecurityException e) {
            return false;
        }
    }
}
