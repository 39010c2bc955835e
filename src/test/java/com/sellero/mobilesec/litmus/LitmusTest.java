/*
 * Tests the Litmus security checks in two ways: through the full app, by playing init and login in
 * a Session and then looking at the saved config and any alert dialog, and directly, by calling
 * PackageScanner, TamperDetector and ProcessScanner. LitmusConfigServer supplies the config and
 * accepts extra rules; the cheat-app test adds one before login so the check run at login sees it.
 * Packages are put in place through Robolectric's shadow PackageManager, and test files are
 * written under the app's cache directory.
 */
package com.sellero.mobilesec.litmus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Session;
import standin.LitmusConfigServer;

/** The security checks, reached from Band login as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class LitmusTest {
    /** Plays the game's init and login from a fresh start and waits for the login's answer (polled, as Session.next does). */
    private static void loginPlayed() throws Exception {
        // A new Session each call, so init and login run from a fresh start.
        Session session = new Session();
        session.play("call init [\"matgo\",\"matgo-secret\",\"READ_MY_PROFILE\"]", "call login []");
        session.next("UnitySendMessage BandSDK.BandManager didLogin");
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginUpdatesTheConfigAndACleanDevicePasses() throws Exception {
        loginPlayed();
        // The config is saved in the files directory under the package name with a .litmus suffix.
        File config = new File(app().getFilesDir(), app().getPackageName() + ".litmus");
        assertTrue(config.isFile());
        byte[] header = new byte[10];
        try (FileInputStream in = new FileInputStream(config)) {
            // Only the first 10 bytes are read; trimmed, they must equal the text after '#' in the
            // URL LitmusConfigServer serves.
            in.read(header);
        }
        String url = LitmusConfigServer.get().configUrl();
        assertEquals(url.substring(url.indexOf('#') + 1), new String(header).trim());
        // A device with nothing listed gets no alert dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aListedCheatAppGetsTheBlockDialogNamingIt() throws Exception {
        // The file's bytes only need to exist so the rule can carry their hash.
        File apk = new File(app().getCacheDir(), "speedhack.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("speed hack apk".getBytes());
        }
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.example.speedhack";
        cheat.applicationInfo = new ApplicationInfo();
        cheat.applicationInfo.packageName = cheat.packageName;
        // sourceDir points at that file, so the scanner hashes the same bytes the rule lists; the
        // label is what the block dialog names.
        cheat.applicationInfo.sourceDir = apk.getPath();
        cheat.applicationInfo.nonLocalizedLabel = "Speed Hack";
        shadowOf(app().getPackageManager()).installPackage(cheat);
        // The rule pairs the package name with StringTable.fileHash of the file, and is added
        // before login runs the check.
        LitmusConfigServer.get().addRule(cheat.packageName, StringTable.fileHash(apk.getPath()));

        loginPlayed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("through 'Speed Hack' application"));
    }

    @Test
    public void aConfigWithAWrongChecksumIsRefused() {
        PackageScanner scanner = new PackageScanner();
        // A config is a checksum list followed by the rule list, and it passes when the checksum
        // is the CRC32 of the rule list's text, here "[]"; the template has a single '0', which
        // replace swaps for that value.
        assertTrue(scanner.verify("[[\"0\"],[]]".replace("0", Long.toString(crc("[]")))));
        // A checksum that does not match the rules is refused.
        assertFalse(scanner.verify("[[\"12345\"],[[\"com.example.speedhack\",\"00\",[]]]]"));
        // Text that is not JSON yields false rather than an exception.
        assertFalse(scanner.verify("not json"));
    }

    private static long crc(String s) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(s.getBytes());
        // getValue is the unsigned 32-bit CRC held in a long, so its decimal string never has a
        // minus sign.
        return crc.getValue();
    }

    @Test
    public void zipDigestsMatchFromTheManifestOrTheEntryItself() throws Exception {
        // The manifest lists a SHA1-Digest for classes.dex, and the catalog maps that digest to 4,
        // the value expected back.
        File signed = zip("signed.apk", "Manifest-Version: 1.0\n\nName: classes.dex\nSHA1-Digest: c2lnbmVk\n", "dex");
        HashMap<String, HashMap<String, Integer>> catalog = new HashMap<>();
        catalog.put("classes.dex", new HashMap<>());
        catalog.get("classes.dex").put("c2lnbmVk", 4);
        assertEquals(Integer.valueOf(4), TamperDetector.matchZipDigest(signed.getPath(), catalog));

        // With no digest for the entry in the manifest, the digest comes from the entry's bytes:
        // SHA-1 of "dex", Base64 encoded by Base642, mapped to 7.
        File unsigned = zip("unsigned.apk", "Manifest-Version: 1.0\n", "dex");
        String entryDigest = new String(Base642.encode(java.security.MessageDigest.getInstance("SHA-1").digest("dex".getBytes())));
        catalog.get("classes.dex").put(entryDigest, 7);
        assertEquals(Integer.valueOf(7), TamperDetector.matchZipDigest(unsigned.getPath(), catalog));
        // A path where no file exists gives null.
        assertNull(TamperDetector.matchZipDigest(new File(app().getCacheDir(), "none.apk").getPath(), catalog));
    }

    private static File zip(String name, String manifest, String dex) throws Exception {
        File f = new File(app().getCacheDir(), name);
        // Closing the stream writes the zip's central directory, without which the file could not
        // be read back.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            z.write(manifest.getBytes());
            z.putNextEntry(new ZipEntry("classes.dex"));
            z.write(dex.getBytes());
        }
        return f;
    }

    @Test
    public void hookCheckPassesHereAndFiresForABlockedPackage() {
        PackageLists lists = new PackageLists();
        // With empty lists the hook monitor reports nothing.
        assertFalse(TamperDetector.checkHookMonitor(app(), lists));
        PackageInfo tool = new PackageInfo();
        tool.packageName = "com.example.hooktool";
        shadowOf(app().getPackageManager()).installPackage(tool);
        // getBlocked returns the live list, so adding to it changes what checkHookMonitor looks
        // for.
        lists.getBlocked().add(tool.packageName);
        assertTrue(TamperDetector.checkHookMonitor(app(), lists));
    }

    @Test
    public void processScanSeesThisProcessWithItsUid() {
        ProcessScanner scanner = new ProcessScanner();
        // scan fills processes and pidLog from the running system.
        scanner.scan();
        int pid = (int) ProcessHandle.current().pid();
        boolean found = false;
        for (Object o : scanner.processes) {
            ProcessScanner.ProcessInfo info = (ProcessScanner.ProcessInfo) o;
            // The test's own process must appear with its pid, a name made only of digits and a
            // known executable.
            found |= info.pid == pid && info.name.matches("\\d+") && info.exe != null;
        }
        assertTrue(found);
        // Bars on both sides make the pid match whole, not as part of a longer number.
        assertTrue(scanner.pidLog.toString().contains("|" + pid + "|"));
    }
}
