/*
 * Launches a Host whose output lines go into a byte buffer, plays the launcher's example.calls
 * file through it, and then checks that each expected fragment appears somewhere in that output.
 * Before each test the app process is restarted, so no earlier test's state leaks in. Because the
 * check is by substring, the order between fragments is not checked. A fragment with an embedded
 * newline, however, needs those lines to come out next to each other.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * The restart has to run before the Host is built and launched, so that this launch starts
     * from a fresh process.
     */
    @Before
    public void freshProcess() throws Exception {
        AppProcess.restart();
    }

    @Test
    public void theExampleCallFilePlaysFromTheLauncher() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Host host = new Host(new PrintStream(bytes, true));
        host.launch(null);
        try (BufferedReader r = new BufferedReader(new FileReader("example.calls"))) {
            host.play(r);
        }
        String out = bytes.toString();
        // Several of these fragments stop at a prefix, such as a result_code or the start of an
        // exception message, so the rest of the line may vary. The "didLogin \n" fragment shows
        // that didLogin carries an empty payload.
        for (String line : new String[] {
                "started us.sellero.gamecenter.sdk.android.unity.MainActivity\n",
                "return 1.0\nreturn 1\n",
                "shot target/popup.png\nUnitySendMessage AndroidManager OnResult lobby\n",
                "started com.tortara.games.NwAndroidPlugin.NwWebViewActivity\nUnitySendMessage AndroidManager OnResult lobby\n"
                        + "finished com.tortara.games.NwAndroidPlugin.NwWebViewActivity\n",
                "UnitySendMessage BandSDK.BandManager didFailToGetAccessToken {\"result_code\":40060",
                "error java.lang.IllegalArgumentException: No enum constant",
                "started com.peldatia.android.bandsdk.activity.BandAuthWebActivity\n",
                "UnitySendMessage BandSDK.BandManager didLogin \n",
                "UnitySendMessage BandSDK.BandManager didGetMyProfile {\"result_code\":1",
                "UnitySendMessage BandSDK.BandManager didCreateGuildBand {\"result_code\":1",
                "UnitySendMessage BandSDK.BandManager didGetQuota {\"result_code\":1",
                "UnitySendMessage BrareNo OnEvent2 callback|onLogin|1|1|{\"result\":\"success\"",
                "UnitySendMessage BrareNo OnEvent2 callback|onLogout|1|1|{\"result\":\"success\",\"value\":true}",
                "callback AdiscopeInitializeListener.onInitialized [\"true\"]",
                "callback RewardedVideoAdListener.onRewarded [\"RV_MATGO\""}) {
            // The message includes the whole output, so a failure shows what did come back in
            // place of the missing fragment.
            assertTrue(line + " in\n" + out, out.contains(line));
        }
    }
}
