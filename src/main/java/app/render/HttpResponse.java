/*
 * Captures an HttpURLConnection's status code, message, header map and body text once, at
 * construction, or builds a synthetic failure from a given message.
 */
package app.render;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Map;

public final class HttpResponse {
   public final int responseCode;
   public final String responseMessage;
   public final Map headers;
   public final String body;

   public HttpResponse(HttpURLConnection connection) throws IOException {
      this.responseCode = connection.getResponseCode();
      this.responseMessage = connection.getResponseMessage();
      this.headers = connection.getHeaderFields();
      StringBuilder builder = new StringBuilder();
      InputStream stream;
      // Codes of 300 and up read the error stream, because HttpURLConnection's getInputStream
      // throws an IOException for 4xx and 5xx replies; a null stream leaves the body empty.
      if(this.responseCode >= 300) {
         stream = connection.getErrorStream();
      } else {
         stream = connection.getInputStream();
      }

      if(stream != null) {
         InputStreamReader streamReader = new InputStreamReader(stream);
         BufferedReader reader = new BufferedReader(streamReader);

         String line;
         // readLine drops line terminators, so a body of lines "a" and "b" becomes "ab"; the
         // reader decodes with the platform default charset.
         while((line = reader.readLine()) != null) {
            builder.append(line);
         }

         stream.close();
      }

      this.body = builder.toString();
   }

   /**
    * Synthetic response with code 400, null headers and an empty body, so callers that read
    * getHeaders must allow for null.
    */
   public HttpResponse(String message) {
      this.responseCode = 400;
      this.responseMessage = message;
      this.headers = null;
      this.body = "";
   }

   public final String getResponseMessage() {
      return this.responseMessage;
   }

   public final Map getHeaders() {
      return this.headers;
   }
}
