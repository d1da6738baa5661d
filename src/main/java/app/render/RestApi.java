/*
 * Carries one REST call as a holder with final fields; RestCallable reads its url, method, headers
 * and body to open and send the connection.
 */
package app.render;

import java.net.URL;
import java.util.Map;

/**
 * Requests handed to a RestRequest service.
 */
public final class RestApi {

    /**
     * One REST call: the target, the method, the request headers and an optional body.
     */
    public static final class CipherPair {
        public final URL url;
        public final String method;
        public final Map<String, String> headers;
        public final byte[] body;

        /**
         * headers and body may be null; RestCallable then sends no extra headers or no body.
         */
        public CipherPair(URL url, String method, Map<String, String> headers, byte[] body) {
            this.url = url;
            this.method = method;
            this.headers = headers;
            this.body = body;
        }
    }
}
