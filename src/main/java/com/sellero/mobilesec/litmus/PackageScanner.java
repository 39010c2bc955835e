/*
 * Finds apps matched by configured rules and reports them as a Bundle of three parallel string
 * lists, keyed by StringTable entries 3, 4 and 5. Rules come from configure or from load, which
 * reads a cached file that save writes after downloading, Base64-decoding, decrypting and
 * CRC-checking the config. scan tries three sources in order: scanRules, which matches installed
 * package hashes plus required process names; scanRunningProcesses, which matches running apps'
 * archives against the AppCatalog; and a LitmusBand check. Results live in static lists that each
 * pass allocates afresh, and ScanLoop calls scan repeatedly on the worker started by startMonitor
 * until requestStop.
 */
package com.sellero.mobilesec.litmus;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.json.JSONArray;
import org.json.JSONException;

public final class PackageScanner extends ConfigUpdater
{
    /**
     * Per-pass result lists; each pass allocates new lists rather than clearing the old ones.
     */
    private static ArrayList appLabels;
    private static ArrayList packageNames;
    /**
     * Pids that recordApp records for each required name it finds; recordApp also locks on this
     * list.
     */
    private static List matchIndices;
    /**
     * ProcessInfo entries from the latest ProcessScanner.scan, matched by executable in recordApp.
     */
    private static List rules;
    private static List packageRules;
    /**
     * Trimmed executable strings of those entries, used to test whether each required name is
     * present.
     */
    private static List ruleNames;
    private static ArrayList hashes;
    private static AppCatalog catalog;
    /**
     * Shared with ScanLoop, which clears it when it starts and checks it before each round.
     */
    static boolean stopRequested;
    static Thread worker;
    
    public PackageScanner() {
        this.enabled = false;
        StringTable.init();
    }
    
    public static void configure(final List packageRules, final AppCatalog catalog) {
        PackageScanner.catalog = catalog;
        PackageScanner.packageRules = packageRules;
    }
    
    /**
     * Returns true only when package s is installed, StringTable.fileHash of its archive path
     * equals s2 exactly, and recordApp accepts the package; the hash is then added to hashes under
     * its lock. Because of short-circuiting, recordApp runs only after the hash matches, and a
     * missing package throws NameNotFoundException and yields false.
     */
    private boolean matchInstalledApp(final String s, final String s2) {
        boolean b = false;
        try {
            final ApplicationInfo applicationInfo = this.context.getPackageManager().getApplicationInfo(s, 8192);
            if (applicationInfo == null) {
                b = false;
            }
            else {
                final String a = StringTable.fileHash(applicationInfo.sourceDir);
                if (a != null && a.compareTo(s2) == 0 && recordApp(s)) {
                    final ArrayList hashes = PackageScanner.hashes;
                    synchronized (hashes) {
                        hashes.add(a);
                    }
                    b = true;
                }
            }
        }
        catch (PackageManager.NameNotFoundException ex) {}
        return b;
    }
    
    /**
     * Stores the shared context before the thread starts, because scanRules, scanRunningProcesses
     * and load all read it.
     */
    final void startMonitor(final Context c, final int n, final Handler h) {
        context = c;
        (PackageScanner.worker = new Thread(new ScanLoop(this, c, h, n))).start();
    }
    
    /**
     * Requires startMonitor to have run, since worker is otherwise null. rules and matchIndices
     * are cleared only if the worker has already ended; a running loop instead stops after its
     * current pass and leaves them set.
     */
    public static boolean requestStop() {
        PackageScanner.stopRequested = true;
        if (!PackageScanner.worker.isAlive()) {
            PackageScanner.matchIndices = null;
            PackageScanner.rules = null;
        }
        return true;
    }
    
    /**
     * Rebuilds every per-pass list, takes a fresh process snapshot and walks the rules in order,
     * stopping at the first one that matchInstalledApp accepts. The returned Bundle wraps the
     * lists filled by recordApp and matchInstalledApp, or is null when no rule matched.
     */
    private Bundle scanRules() {
        boolean b = false;
        // These lists must exist before the rule loop, because recordApp locks matchIndices and
        // appLabels and appends to them.
        PackageScanner.ruleNames = new ArrayList();
        PackageScanner.rules = new ProcessScanner().scan();
        PackageScanner.matchIndices = new ArrayList();
        PackageScanner.appLabels = new ArrayList();
        PackageScanner.packageNames = new ArrayList();
        PackageScanner.hashes = new ArrayList();
        for (final ProcessScanner.ProcessInfo processInfo : (List<ProcessScanner.ProcessInfo>) PackageScanner.rules) {
            PackageScanner.ruleNames.add(processInfo.exe.trim());
        }
        final Iterator<PackageRule> iterator2 = PackageScanner.packageRules.iterator();
        while (iterator2.hasNext()) {
            final PackageRule packageRule = iterator2.next();
            if (this.matchInstalledApp(packageRule.packageName, packageRule.apkHash)) {
                b = true;
                break;
            }
        }
        Bundle bundle;
        if (b) {
            bundle = new Bundle();
            synchronized (bundle) {
                bundle.putStringArrayList(StringTable.get(3), PackageScanner.appLabels);
                bundle.putStringArrayList(StringTable.get(4), PackageScanner.packageNames);
                bundle.putStringArrayList(StringTable.get(5), PackageScanner.hashes);
            }
        }
        else {
            bundle = null;
        }
        return bundle;
    }
    
    /**
     * Checks each running process's packages against the catalog's source-directory index through
     * TamperDetector.matchZipDigest, checking each archive path only once. The first match adds
     * one entry to each result list and ends the scan. Returns null when there is no catalog or no
     * match.
     */
    private static Bundle scanRunningProcesses() {
        final ArrayList<String> list = new ArrayList<String>();
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        final PackageManager packageManager = context.getPackageManager();
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (PackageScanner.catalog == null) {
            return null;
        }
        Bundle bundle = null;
        PackageScanner.appLabels = new ArrayList();
        PackageScanner.packageNames = new ArrayList();
        PackageScanner.hashes = new ArrayList();
        final ArrayList entries = PackageScanner.catalog.entries;
        final HashMap indexBySourceDir = PackageScanner.catalog.indexBySourceDir;
        boolean b = false;
    processLoop:
        for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            final String[] pkgList = runningAppProcessInfo.pkgList;
            // pkgList may be null; such processes are skipped.
            if (pkgList == null) {
                continue;
            }
            int i = 0;
            final int length = pkgList.length;
            while (i < length) {
                final String s = pkgList[i];
                try {
                    final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(s, 0);
                    if (applicationInfo == null) {
                        ++i;
                    }
                    else {
                        final String s2 = applicationInfo.sourceDir;
                        // Several processes can share a package, so each archive path is checked
                        // only once per pass.
                        if (s2 == null || list.contains(s2)) {
                            ++i;
                        }
                        else {
                            list.add(s2);
                            final Integer zipDigest = TamperDetector.matchZipDigest(s2, indexBySourceDir);
                            if (zipDigest == null) {
                                ++i;
                            }
                            else {
                                // The digest result is an index into catalog.entries; the entry's
                                // name fills both the label and package lists, and the hash list
                                // gets a fixed string of 32 'F' characters.
                                final AppEntry appEntry = (AppEntry)entries.get(zipDigest);
                                b = true;
                                PackageScanner.appLabels.add(appEntry.getName());
                                PackageScanner.packageNames.add(appEntry.getName());
                                PackageScanner.hashes.add("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                                b = true;
                            }
                        }
                    }
                }
                catch (PackageManager.NameNotFoundException ex) {
                    ++i;
                    continue;
                }
                // b is set only on a match, so the first match leaves both loops; the catch path
                // continues before it reaches this test.
                if (b) {
                    break processLoop;
                }
            }
        }
        if (b) {
            bundle = new Bundle();
            bundle.putStringArrayList(StringTable.get(3), PackageScanner.appLabels);
            bundle.putStringArrayList(StringTable.get(4), PackageScanner.packageNames);
            bundle.putStringArrayList(StringTable.get(5), PackageScanner.hashes);
        }
        return bundle;
    }
    
    /**
     * Accepts package s when some rule with that package name has every required name in
     * ruleNames. For each present name it records the pid of the last process whose executable
     * equals it, or carries over the previous pid (0 at first). On acceptance the app label, cut
     * to about 60 bytes, and the package name, cut to about 100 bytes, are appended under their
     * list locks.
     */
    private static boolean recordApp(String s) {
        boolean b;
        synchronized (PackageScanner.matchIndices) {
            b = false;
            int pid = 0;
            for (final PackageRule packageRule : (List<PackageRule>) PackageScanner.packageRules) {
                // Rules for the same package are tried in order until one passes; a failing rule
                // leaves b false, and the next rule with that name sets it true again before
                // checking.
                if (packageRule.packageName.equals(s)) {
                    b = true;
                    for (final String string : (List<String>) packageRule.requiredNames) {
                        if (PackageScanner.ruleNames.contains(string)) {
                            for (final ProcessScanner.ProcessInfo processInfo : (List<ProcessScanner.ProcessInfo>) PackageScanner.rules) {
                                if (processInfo.exe.equals(string)) {
                                    pid = processInfo.pid;
                                }
                            }
                            PackageScanner.matchIndices.add(Integer.valueOf(pid));
                            continue;
                        }
                        b = false;
                    }
                    if (b) {
                        break;
                    }
                }
            }
        }
        if (b) {
            synchronized (PackageScanner.appLabels) {
                try {
                    final ApplicationInfo applicationInfo = PackageScanner.context.getPackageManager().getApplicationInfo(s, 0);
                    String s3 = PackageScanner.context.getPackageManager().getApplicationLabel(applicationInfo).toString();
                    final byte[] bytes = s3.getBytes();
                    if (s3.getBytes().length > 60) {
                        // Cut to 60 bytes, taking a byte with the high bit set together with the next one
                        final StringBuilder sb = new StringBuilder();
                        for (int n = 0; n < 60; ++n) {
                            // For a 70-byte ASCII label the result is its first 60 characters; a
                            // two-byte character starting at byte 59 is kept whole, giving 61
                            // bytes.
                            if ((bytes[n] & 0x80) == 0x80) {
                                sb.append(new String(new byte[] { bytes[n], bytes[++n] }));
                            }
                            else {
                                sb.append((char)bytes[n]);
                            }
                        }
                        s3 = sb.toString();
                    }
                    PackageScanner.appLabels.add(s3);
                }
                catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
            synchronized (PackageScanner.packageNames) {
                final byte[] bytes3 = s.getBytes();
                // The package name gets the same cut at 100 bytes before it is stored.
                if (s.getBytes().length > 100) {
                    final StringBuilder sb2 = new StringBuilder();
                    for (int n2 = 0; n2 < 100; ++n2) {
                        if ((bytes3[n2] & 0x80) == 0x80) {
                            sb2.append(new String(new byte[] { bytes3[n2], bytes3[++n2] }));
                        }
                        else {
                            sb2.append((char)bytes3[n2]);
                        }
                    }
                    s = sb2.toString();
                }
                PackageScanner.packageNames.add(s);
            }
        }
        return b;
    }
    
    /**
     * Reads the cached config. The first 10 bytes are the version header that save writes, and
     * they are skipped; the rest must pass verify, and element 1 of the top-level array is read as
     * a list of [packageName, apkHash, [requiredNames]] rules. Returns 0 when the file is absent,
     * 1 when it is empty, unreadable or fails verify, and 2 after parsing, including after a JSON
     * error.
     */
    @Override
    protected final int load(final Context context) {
        // Rules are replaced rather than merged, so any list set by configure is discarded even
        // when loading then fails.
        PackageScanner.packageRules = new ArrayList();
        final StringBuilder sb = new StringBuilder();
        // save and checkHeader build the same path from StringTable entries 1 and 2 around the
        // package name, so all three must stay in step.
        final File file = new File(new String(new StringBuilder(String.valueOf(StringTable.get(1))).append(this.context.getPackageName()).append(StringTable.get(2)).toString()));
        try {
            final FileInputStream fileInputStream = new FileInputStream(file);
            final byte[] array = new byte[10];
            if (fileInputStream.read(array, 0, 10) == -1) {
                return 1;
            }
            sb.append(StringTable.readFully(fileInputStream));
            fileInputStream.close();
        }
        catch (FileNotFoundException ex2) {
            return 0;
        }
        catch (IOException ex) {
            return 1;
        }
        if (!this.verify(sb.toString())) {
            return 1;
        }
        try {
            final JSONArray jsonArray = new JSONArray(sb.toString()).getJSONArray(1);
            for (int length = jsonArray.length(), i = 0; i < length; ++i) {
                final JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                final PackageRule packageRule = new PackageRule();
                packageRule.packageName = jsonArray2.getString(0);
                packageRule.apkHash = jsonArray2.getString(1);
                final JSONArray jsonArray3 = (JSONArray)jsonArray2.get(2);
                for (int length2 = jsonArray3.length(), j = 0; j < length2; ++j) {
                    packageRule.requiredNames.add(jsonArray3.getString(j));
                }
                PackageScanner.packageRules.add(packageRule);
            }
        }
        catch (JSONException ex3) {
            ex3.printStackTrace();
            return 2;
        }
        return 2;
    }
    
    @Override
    protected final boolean save() {
        // Caches the config only if the download is non-null, neither value is "none", the text is
        // valid Base64, and the decrypted text passes verify. Returns true once verification
        // passes, even if writing the file afterwards fails.
        final String download = this.download(this.configUrl);
        if (download == null) {
            return false;
        }
        // Element 1 of the URL split on StringTable entry 0 is the version string, which is
        // written as the header that checkHeader later compares.
        final String s = this.configUrl.split(StringTable.get(0))[1];
        if (s == null) {
            return false;
        }
        if (download.equals("none") || s.equals("none")) {
            return false;
        }
        final byte[] bytes = download.trim().getBytes();
        if (!Base642.isValid(bytes)) {
            return false;
        }
        final byte[] decode = Base642.decode(bytes);
        final String b = StringTable.decrypt(new String(decode));
        if (!this.verify(b)) {
            return false;
        }
        final File file = new File(new String(new StringBuilder(String.valueOf(StringTable.get(1))).append(this.context.getPackageName()).append(StringTable.get(2)).toString()));
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(file);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(b.getBytes());
            // For version "12", two bytes are written followed by eight zero bytes; checkHeader's
            // trim removes the zeros before comparing.
            final byte[] bytes2 = s.getBytes();
            fileOutputStream.write(bytes2, 0, bytes2.length);
            // Pad the version header to 10 bytes
            final byte[] bytes3 = new byte[10 - bytes2.length];
            fileOutputStream.write(bytes3, 0, bytes3.length);
            // The decrypted, verified JSON follows the header, which is why load skips exactly 10
            // bytes.
            StringTable.copy(byteArrayInputStream, fileOutputStream);
            byteArrayInputStream.close();
            fileOutputStream.close();
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        return true;
    }
    
    /**
     * Expects a JSON array whose element 0 is an array with a decimal CRC32 value as its first
     * string, and whose element 1 is the payload array. The payload's text is checksummed and
     * compared with that value; malformed JSON or a missing element returns false.
     */
    @Override
    protected final boolean verify(final String s) {
        final Checksum checksum = new CRC32();
        try {
            final JSONArray jsonArray = new JSONArray(s);
            final JSONArray jsonArray2 = jsonArray.getJSONArray(0);
            final JSONArray jsonArray3 = jsonArray.getJSONArray(1);
            final String string = jsonArray2.getString(0);
            // Every backslash is removed from the re-serialised payload before hashing, so escape
            // characters inserted by toString do not count toward the checksum.
            final byte[] bytes = jsonArray3.toString().replaceAll("\\\\", "").getBytes();
            checksum.update(bytes, 0, bytes.length);
            return checksum.getValue() == Long.parseLong(string);
        }
        catch (JSONException ex) {
            return false;
        }
    }
    
    /**
     * Tries scanRules, then scanRunningProcesses, then the LitmusBand check, stopping at the first
     * that yields a Bundle; the LitmusBand path reports one fixed label and the all-'F' hash. Any
     * non-null result is logged with the current static lists before it is returned; null means
     * nothing matched.
     */
    public final Bundle scan(final Context context) {
        Bundle bundle;
        if ((bundle = this.scanRules()) == null) {
            bundle = scanRunningProcesses();
            if (bundle == null) {
                PackageScanner.appLabels = new ArrayList();
                PackageScanner.packageNames = new ArrayList();
                PackageScanner.hashes = new ArrayList();
                if (LitmusBand.aiobevneuvhwuweueu7abedvcafbayhke(context) == 0) {
                    PackageScanner.appLabels.add("Xposed");
                    PackageScanner.packageNames.add("Xposed");
                    PackageScanner.hashes.add("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                    bundle = new Bundle();
                    bundle.putStringArrayList(StringTable.get(3), PackageScanner.appLabels);
                    bundle.putStringArrayList(StringTable.get(4), PackageScanner.packageNames);
                    bundle.putStringArrayList(StringTable.get(5), PackageScanner.hashes);
                }
                else {
                    bundle = null;
                }
                if (bundle == null) {
                    return null;
                }
            }
        }
        Logger.Logging(context, 2, PackageScanner.appLabels, PackageScanner.packageNames, PackageScanner.hashes);
        return bundle;
    }
    
    @Override
    protected final boolean checkHeader(final String s) {
        // A null version returns true without touching the file; a missing, empty or unreadable
        // file returns false.
        if (s == null) {
            return true;
        }
        final File file = new File(new String(new StringBuilder(String.valueOf(StringTable.get(1))).append(this.context.getPackageName()).append(StringTable.get(2)).toString()));
        try {
            final FileInputStream fileInputStream = new FileInputStream(file);
            final byte[] array = new byte[10];
            if (fileInputStream.read(array, 0, 10) == -1) {
                return false;
            }
            // The header is trimmed before comparing, which strips the zero padding that save adds
            // after shorter versions.
            final String trim = new String(array, 0, 10).trim();
            fileInputStream.close();
            return trim.equals(s);
        }
        catch (Exception ex) {
            return false;
        }
    }
}
