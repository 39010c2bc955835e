// Stand-in host for the sign-in and social servers that the app's SDKs talk to (they are not rebuilt):
// one in-process HTTP server on 127.0.0.1, on which each stand-in registers its own paths.
package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class LocalServer {
    private static LocalServer instance;

    private final HttpServer server;

    /** Starts the server on the first call (once per class loader) and returns it. */
    public static synchronized LocalServer get() {
        if (instance == null) {
            instance = new LocalServer();
        }
        return instance;
    }

    private LocalServer() {
        final HttpServer[] made = new HttpServer[1];
        final IOException[] failure = new IOException[1];
        // Started from a daemon thread: the server's dispatcher thread inherits the daemon flag,
        // so a running server never keeps the JVM alive.
        Thread starter = new Thread(() -> {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "standin-http");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                made[0] = s;
            } catch (IOException e) {
                failure[0] = e;
            }
        }, "standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (made[0] == null) {
            throw new IllegalStateException("cannot start the local server", failure[0]);
        }
        server = made[0];
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT" */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void handle(String pathPrefix, HttpHandler h) {
        server.createContext(pathPrefix, h);
    }
}
