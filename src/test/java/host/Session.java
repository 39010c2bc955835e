package host;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

/** A fresh start of the program under the host, for tests: call-file lines in, output lines awaited. */
public final class Session {
    public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    public final Host host = new Host(new PrintStream(bytes, true));
    /**
     * Indexes of output lines already returned by next, so that no line is returned twice.
     */
    private final Set<Integer> used = new HashSet<>();

    public Session() throws Exception {
        AppProcess.restart();
        host.launch(null);
    }

    public void play(String... lines) throws Exception {
        host.play(new BufferedReader(new StringReader(String.join("\n", lines))));
    }

    /** The first output line not yet taken that starts with the given text, once it comes; the rest of the line. */
    public String next(String start) throws Exception {
        // Up to 200 rounds, each playing "wait 50" so the program can run on, before the test
        // fails.
        for (int tries = 0; tries < 200; tries++) {
            // The indexes stay stable because the output only grows.
            String[] lines = bytes.toString().split("\n");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].startsWith(start) && used.add(i)) return lines[i].substring(start.length()).trim();
            }
            play("wait 50");
        }
        fail(start + " never came in\n" + bytes);
        return null;
    }
}
