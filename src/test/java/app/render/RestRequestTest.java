/*
 * Runs RestRequest against a loopback HTTP server. submit returns a handle whose getResult stays
 * null until the reply arrives, and the service runs one call with one more waiting. The server
 * echoes the method, the Accept header and the body. Its /slow path blocks on a latch, so a test
 * can keep the single worker busy and fill the queue on purpose. stop opens that latch before
 * stopping the server so no handler thread is left waiting.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The REST service (J11) against a loopback HTTP server.
 */
public class RestRequestTest {

    private HttpServer server;
    /**
     * Counted down when the /slow handler starts, so the test knows the worker is taken.
     */
    private final CountDownLatch arrived = new CountDownLatch(1);
    /**
     * Holds back the /slow answer until the test or stop counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void start() throws Exception {
        // Port 0 picks a free port, which call reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers with the method, the Accept header and the body; /slow holds its answer until released.
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                arrived.countDown();
                try {
                    // The wait is capped at 10 s so the handler cannot block forever. An interrupt
                    // just lets the answer go out.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Accept") + " "
                + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool lets /next be served while /slow still holds its own thread.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stop() {
        // Releasing first lets a blocked /slow handler finish; stop(0) then shuts down without a
        // delay.
        release.countDown();
        server.stop(0);
    }

    private RestApi.CipherPair call(String path) throws Exception {
        // Every call posts the same JSON body with an Accept header, so only the path differs.
        return new RestApi.CipherPair(new URL("http://127.0.0.1:" + server.getAddress().getPort() + path), "POST",
            Collections.singletonMap("Accept", "application/json"), "{\"a\":1}".getBytes("UTF-8"));
    }

    /** Polls handle until its reply is in, for at most 10 s. */
    private static HttpResponse await(RestRequest handle) throws InterruptedException {
        HttpResponse response = handle.getResult();
        // 1000 tries of 10 ms make the 10 s limit; null is returned if no reply came.
        for (int i = 0; i < 1000 && response == null; i++) {
            Thread.sleep(10);
            response = handle.getResult();
        }
        return response;
    }

    @Test
    public void aSubmittedCallReachesTheServerAndGetResultGivesItsAnswer() throws Exception {
        RestRequest service = new RestRequest("auth");
        HttpResponse response = await(service.submit(call("/token")));
        assertNotNull(response);
        assertEquals(201, response.responseCode);
        // The echo shows that the method, the header and the body all reached the server
        // unchanged.
        assertEquals("POST application/json {\"a\":1}", response.body);
        service.shutdown2();
    }

    /** One call runs and one waits in the queue of one; a further call is refused at once. */
    @Test
    public void aCallBeyondTheOneWaitingGetsQueueFull() throws Exception {
        RestRequest service = new RestRequest("auth");
        RestRequest running = service.submit(call("/slow"));
        // Waiting until /slow is inside its handler ensures the worker is taken before the next
        // call is submitted.
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        RestRequest waiting = service.submit(call("/next"));
        // A call over capacity gets its answer at once from getResult, without polling: code 400
        // with the message Queue full.
        HttpResponse refused = service.submit(call("/more")).getResult();
        assertEquals(400, refused.responseCode);
        assertEquals("Queue full", refused.getResponseMessage());
        // The queued call has no reply yet while /slow holds the worker.
        assertNull(waiting.getResult());
        release.countDown();
        assertEquals(201, await(running).responseCode);
        // After the release, the waiting call runs once the first has finished.
        assertEquals(201, await(waiting).responseCode);
        service.shutdown2();
    }
}
