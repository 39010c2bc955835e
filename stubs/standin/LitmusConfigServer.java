// Stand-in for the security checks' rule-config server (outside this app, not rebuilt): it serves the
// cheat-app rules as the litmus package downloads them, Base64 of [[crc32], [[package, apkMd5, [exe...]], ...]],
// where the CRC32 covers the rules array as org.json writes it, without backslashes. The plain JSON
// is served because the config cipher is absent from the app (StringTable.decrypt returns its input).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.CRC32;

import org.json.JSONArray;

public final class LitmusConfigServer {
    private static LitmusConfigServer instance;
    private final JSONArray rules = new JSONArray();
    private int version = 1;

    public static synchronized LitmusConfigServer get() {
        if (instance == null) {
            instance = new LitmusConfigServer();
            LocalServer.get().handle("/litmus/", instance::serve);
        }
        return instance;
    }

    /** Lists a cheat app: its package, the MD5 of its APK (hex) and the executables it must be running. */
    public synchronized void addRule(String packageName, String apkMd5, String... requiredExecutables) {
        rules.put(new JSONArray().put(packageName).put(apkMd5).put(new JSONArray(java.util.Arrays.asList(requiredExecutables))));
        version++;
    }

    /** The config URL that the app's setting names; the version after '#' changes with the rules. */
    public synchronized String configUrl() {
        return LocalServer.get().url() + "/litmus/config#v" + version;
    }

    private synchronized String body() {
        CRC32 crc = new CRC32();
        byte[] covered = rules.toString().replace("\\", "").getBytes(StandardCharsets.UTF_8);
        crc.update(covered, 0, covered.length);
        String config = new JSONArray().put(new JSONArray().put(Long.toString(crc.getValue()))).put(rules).toString();
        return Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange ex) throws IOException {
        boolean found = ex.getRequestURI().getPath().equals("/litmus/config");
        byte[] bytes = (found ? body() : "not found").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(found ? 200 : 404, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
