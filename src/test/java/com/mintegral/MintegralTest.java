/*
 * Exercises two pieces of the Mintegral network and task code under Robolectric: OkHttpStack
 * against a real local HTTP server, and TaskExecutor with a listener that receives each status
 * change. Both wait on real sockets or threads, bounded by timeouts.
 */
package com.mintegral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mintegral.msdk.base.common.net.HttpRequest;
import com.mintegral.msdk.base.common.net.header.HttpHeader;
import com.mintegral.msdk.base.common.net.response.HttpResponse;
import com.mintegral.msdk.base.common.net.stack.OkHttpStack;
import com.mintegral.msdk.base.common.task.Task;
import com.mintegral.msdk.base.common.task.TaskExecutor;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MintegralTest {
    @Test
    public void okHttpStackPostsAndReturnsStatusHeadersAndBody() throws Exception {
        // Port 0 lets the system choose a free port, read back from getAddress when building the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/setting", x -> {
            // The reply echoes the method, the X-App header and the body, so one string checks all
            // three parts of the request.
            byte[] reply = (x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("X-App") + " "
                    + new String(x.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            x.getResponseHeaders().add("X-Reply", "yes");
            x.sendResponseHeaders(201, reply.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(reply);
            }
        });
        server.start();
        try {
            // The echoed POST shows what the first argument 1 selects; the map is sent as request
            // headers and the bytes as the body.
            HttpResponse r = new OkHttpStack().performRequest(new HttpRequest<String>(1,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/setting",
                    Collections.singletonMap("X-App", "a1"), "k=v".getBytes("UTF-8"), 5000));
            assertEquals(201, r.getStatusCode());
            boolean header = false;
            // The JDK server changes the case of header names, storing X-Reply as X-reply, so the
            // name is compared ignoring case.
            for (HttpHeader h : r.getHeaders()) header |= h.getName().equalsIgnoreCase("X-Reply") && h.getValue().equals("yes");
            assertTrue(header);
            try (InputStream in = r.getContent()) {
                assertEquals("POST a1 k=v", new String(in.readAllBytes(), "UTF-8"));
            }
        } finally {
            // Stops the server even when an assertion fails, freeing the port.
            server.stop(0);
        }
    }

    @Test
    public void taskExecutorRunsATask() throws Exception {
        // The task runs off the test thread, so both collections are thread-safe types.
        List<String> done = new CopyOnWriteArrayList<>();
        BlockingQueue<Task.Status> statuses = new ArrayBlockingQueue<>(4);
        // The second argument is the status listener; statuses::add queues each status in the
        // order it arrives.
        new TaskExecutor(RuntimeEnvironment.getApplication(), 2).submit(new Task() {
            @Override public void execute() { done.add("executed"); }
            @Override public void onCancel() { done.add("cancelled"); }
        }, statuses::add);
        // poll returns null after 5 seconds without a status, failing the assertion instead of
        // hanging.
        assertEquals(Task.Status.RUNNING, statuses.poll(5, TimeUnit.SECONDS));
        assertEquals(Task.Status.FINISH, statuses.poll(5, TimeUnit.SECONDS));
        // Only execute ran; onCancel was never called.
        assertEquals(Collections.singletonList("executed"), done);
    }
}
