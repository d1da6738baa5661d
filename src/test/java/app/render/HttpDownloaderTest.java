/*
 * Runs HttpDownloader against an in-process com.sun HttpServer on a loopback port, then polls the
 * CachedUrl it returns until version leaves -1. On completion version carries the HTTP status
 * (200, 404), or -2 for a URL whose protocol is not HTTP, and data holds the body only after a
 * successful request. Each test gets a fresh server and downloader; teardown wakes the worker and
 * then stops the server without delay.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CRM download worker (J10) against a loopback HTTP server.
 */
public class HttpDownloaderTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private HttpDownloader downloader;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve(server);
        server.start();
        downloader = new HttpDownloader(true);
    }

    /** Serves a small JSON body at /components. */
    private static void serve(HttpServer server) {
        server.createContext("/components", exchange -> {
            byte[] body = "{\"version\":2}".getBytes("UTF-8");
            // Length 0 makes the server send the body chunked, so its length is unknown to the client.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @After
    public void stop() {
        // notify may only be called while holding the downloader's monitor, hence the synchronized
        // block.
        synchronized (downloader) {
            downloader.running = true;
            downloader.notify();
        }
        server.stop(0);
    }

    static CachedUrl await(CachedUrl request) throws InterruptedException {
        // Waits up to 3000 × 10 ms, about 30 seconds. A request still at -1 after that is returned
        // as is, so the assertion fails instead of hanging.
        for (int i = 0; i < 3000 && request.version == -1; i++) {
            Thread.sleep(10);
        }
        return request;
    }

    private URL url(String path) throws Exception {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    @Test
    public void readsABodyOfUnknownLengthWithItsStatus() throws Exception {
        CachedUrl request = await(downloader.enqueue(url("/components")));
        assertEquals(200, request.version);
        assertArrayEquals("{\"version\":2}".getBytes("UTF-8"), request.data);
    }

    @Test
    public void failedRequestsKeepTheStatusButNoData() throws Exception {
        CachedUrl missing = await(downloader.enqueue(url("/none")));
        assertEquals(404, missing.version);
        assertNull(missing.data);
        // The -2 marks the unsupported ftp scheme, distinct from any HTTP status.
        CachedUrl unsupported = await(downloader.enqueue(new URL("ftp://127.0.0.1/components")));
        assertEquals(-2, unsupported.version);
    }
}
