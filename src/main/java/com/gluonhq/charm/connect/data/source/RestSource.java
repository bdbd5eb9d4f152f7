package com.gluonhq.charm.connect.data.source;

import com.gluonhq.charm.connect.data.MultiValuedMap;
import com.gluonhq.impl.charm.connect.OAuth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A data source that reads the body of an HTTP request. The URL is the host followed by each
 * path; the form parameters are the body of a POST or the query of a GET. When a consumer key
 * and secret are set, the request is signed with OAuth.
 */
public class RestSource implements DataSource<InputStream> {

    private static final Logger LOG = Logger.getLogger(RestSource.class.getName());

    /**
     * The HTTP request method.
     */
    public enum Method {
        GET, POST
    }

    private final String url;
    private final Method method;
    private final MultiValuedMap<String, String> formParams;
    private final String consumerKey;
    private final String consumerSecret;
    /**
     * This is -1 until a response arrives. It is set on an error status too.
     */
    private int responseCode = -1;

    RestSource(String url, Method method, MultiValuedMap<String, String> formParams, String consumerKey, String consumerSecret) {
        this.url = url;
        this.method = method;
        this.formParams = formParams;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    /**
     * Returns the HTTP response code of the request, or -1 before it was answered.
     *
     * @return the response code
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Makes the request and returns its response body; the body of an error response too,
     * when the server sent one.
     *
     * @return the response body
     * @throws IOException if the request fails and the server sent no body
     */
    @Override
    public InputStream getSource() throws IOException {
        final String encodedParams = encode(formParams);
        // A GET without parameters gets no trailing "?". For example, ".../a" with name=x becomes
        // ".../a?name=x". A POST sends the same encoded parameters as its body.
        final String requestUrl = method == Method.GET && !encodedParams.isEmpty() ? url + "?" + encodedParams : url;
        LOG.log(Level.FINE, "{0} {1}", new Object[] {method, requestUrl});
        final HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setRequestMethod(method.name());
        // The request is signed only when both key and secret are set. The URL is signed without
        // its query, and the parameters are passed separately.
        if (consumerKey != null && consumerSecret != null) {
            try {
                connection.setRequestProperty("Authorization",
                        OAuth.getHeader(method.name(), url, formParams, consumerKey, consumerSecret));
            } catch (GeneralSecurityException e) {
                throw new IOException("Could not sign request to " + url, e);
            }
        }
        // Output must be enabled and the content type set before getOutputStream, which starts the
        // request.
        if (method == Method.POST) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(encodedParams.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            // getInputStream throws on an error status such as 404. The catch then returns the
            // error body instead.
            final InputStream inputStream = connection.getInputStream();
            responseCode = connection.getResponseCode();
            return inputStream;
        } catch (IOException e) {
            // The code is recorded before the error body is returned, so callers can tell an error
            // body from a success.
            responseCode = connection.getResponseCode();
            final InputStream errorStream = connection.getErrorStream();
            // With no error body, the original exception goes to the caller.
            if (errorStream == null) {
                throw e;
            }
            return errorStream;
        }
    }

    /**
     * This writes each value of each name as name=value, UTF-8 form encoded. A name with two
     * values appears twice, e.g. "a=1&a=2". An empty map gives "".
     */
    private static String encode(MultiValuedMap<String, String> params) {
        final StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
        }
        return builder.toString();
    }
}
