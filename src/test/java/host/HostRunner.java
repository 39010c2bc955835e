// Runs the host (Host.java) under Robolectric: `./start FILE` plays FILE, a file of the C# side's calls.
package host;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the call file named by the system property calls against the launched app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRunner {
    @Test
    public void run() throws Exception {
        // The app's own stack traces go to a log, so that the output is what Unity gets back.
        System.setErr(new PrintStream(new FileOutputStream("target/host-stderr.log"), true));
        // Answers go to standard output, kept apart from the stderr log.
        Host host = new Host(System.out);
        host.launch(null);
        String file = System.getProperty("calls");
        // An unset or empty calls property only launches the app and plays nothing.
        if (file == null || file.isEmpty()) return;
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            host.play(r);
        }
    }
}
