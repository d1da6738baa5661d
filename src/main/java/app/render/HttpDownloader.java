/*
 * Downloads URLs on one background thread: enqueue wraps a URL in a CachedUrl, appends it to the
 * pending list and wakes the worker, and run hands requests one at a time to processRequest.
 * processRequest opens an HTTP or HTTPS connection and applies the shared timeouts and headers,
 * and readResponse fills the request's data and version fields. enqueue and run both lock this
 * object's monitor, which guards the pending list.
 */
package app.render;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.LinkedList;

import javax.net.ssl.HttpsURLConnection;

public final class HttpDownloader implements Runnable {

    /**
     * Raw list of CachedUrl requests waiting for the worker; it is only touched while holding this
     * object's monitor.
     */
    public final LinkedList pending = new LinkedList();
    public final Thread worker = new Thread(this);
    public final int revision;
    public final boolean secure;
    /**
     * The worker loop keeps going while this is false, so setting it to true stops the thread
     * after its current request or wake-up.
     */
    public volatile boolean running;

    /**
     * Creates a new downloader and starts its background worker thread.
     *
     * @param secure when false, HTTPS requests use the client's own socket factory
     */
    public HttpDownloader(boolean secure) {
        this.worker.setPriority(1);
        this.worker.start();
        this.revision = 238;
        this.secure = secure;
    }

    /**
     * Yields the HTTP status code, or -2 when the connection is not an HttpURLConnection or
     * reading the status fails.
     */
    public static int getResponseCode2(URLConnection connection) {
        try {
            return connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : -2;
        } catch (IOException e) {
            return -2;
        }
    }

    /**
     * Reads the whole body into resource.data, or sets data to null on an IOException; version is
     * written in the finally block in every case, so it is assigned after data.
     */
    public static void readResponse(URLConnection connection, CachedUrl resource) {
        DataInputStream stream = null;

        try {
            int headerLength = connection.getContentLength();
            stream = new DataInputStream(connection.getInputStream());
            byte[] data;
            // A known Content-Length allows one exact-size array; otherwise the body is gathered
            // in pooled 5000-byte chunks until read returns -1.
            if (headerLength >= 0) {
                data = new byte[headerLength];
                stream.readFully(data);
            } else {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = BufferPool.obtain(5000, false);

                for (int bytesRead = stream.read(chunk); bytesRead > -1; bytesRead = stream.read(chunk)) {
                    buffer.write(chunk, 0, bytesRead);
                }

                BufferPool.release(chunk);
                data = buffer.toByteArray();
            }

            resource.data = data;
        } catch (IOException e) {
            resource.data = null;
        } finally {
            resource.version = getResponseCode2(connection);
        }

        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Both timeouts are 5000 ms, caching is off, the server is asked to close after one response,
     * and the User-Agent carries the revision number.
     */
    public final void configureConnection(URLConnection connection) {
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setUseCaches(false);
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("User-Agent", "OldSchoolRuneScape/" + this.revision);
    }

    /**
     * Returns the request at once; its data and version are filled in later on the worker thread,
     * and notify wakes the worker if it is waiting on an empty list.
     */
    public final CachedUrl enqueue(URL target) {
        CachedUrl cache = new CachedUrl(target);
        synchronized (this) {
            this.pending.add(cache);
            this.notify();
            return cache;
        }
    }

    public final void processRequest(CachedUrl request) {
        URLConnection connection = null;

        try {
            String scheme = request.url.getProtocol();
            URLConnection conn;
            // Only http and https are handled; any other scheme sets version -2 without
            // connecting.
            if (scheme.equals("http")) {
                conn = request.url.openConnection();
                this.configureConnection(conn);
            } else {
                if (!scheme.equals("https")) {
                    request.version = -2;
                    return;
                }

                HttpsURLConnection secure = (HttpsURLConnection) request.url.openConnection();
                conn = secure;
                // When secure is false, one SecureSocketFactory is created lazily, stored in
                // Game.sslSocketFactory and shared by all later HTTPS requests.
                if (!this.secure) {
                    if (Game.sslSocketFactory == null) {
                        SecureSocketFactory factory = new SecureSocketFactory();
                        factory.secureRandom = new SecureRandom();
                        Game.sslSocketFactory = factory;
                    } else {
                        // reads the factory's static state; the value itself is not used
                        int state = SecureSocketFactory.NONE;
                    }

                    secure.setSSLSocketFactory(Game.sslSocketFactory);
                }

                this.configureConnection(conn);
            }

            connection = conn;
            readResponse(conn, request);
        } catch (IOException e) {
            request.version = -2;
        } finally {
            // connection is still null after the unsupported-scheme return, so disconnect runs
            // only once a connection was opened and read.
            if (connection != null && connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }

        }

    }

    @Override
    public final void run() {
        while (!this.running) {
            try {
                CachedUrl resource;
                // Polling happens under the lock, but processRequest runs outside it, so enqueue
                // is not blocked during network I/O.
                synchronized (this) {
                    resource = (CachedUrl) this.pending.poll();
                    if (resource == null) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                }

                this.processRequest(resource);
            } catch (Exception e) {
                // Any exception is reported, and the loop carries on with the next request.
                Game.reportError(null, e);
            }
        }

    }
}
