/*
 * call opens the URL, sets the method and headers, and writes the body if there is one. It then
 * wraps the connection in an HttpResponse before disconnecting in finally.
 */
package app.render;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Performs one REST call on a RestRequest worker and returns the server's reply.
 */
public final class RestCallable implements Callable<HttpResponse> {

    public final RestApi.CipherPair request;

    public RestCallable(RestApi.CipherPair request) {
        this.request = request;
    }

    @Override
    public final HttpResponse call() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) this.request.url.openConnection();
        try {
            connection.setRequestMethod(this.request.method);
            if (this.request.headers != null) {
                for (Map.Entry<String, String> header : this.request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (this.request.body != null) {
                // Output must be enabled before getOutputStream, and closing the stream finishes
                // sending the body.
                connection.setDoOutput(true);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(this.request.body);
                }
            }
            // finally disconnects right after the HttpResponse is built, so the reply must be
            // taken from the connection while it is being constructed.
            return new HttpResponse(connection);
        } finally {
            connection.disconnect();
        }
    }
}
