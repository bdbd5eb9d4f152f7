package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.connect.data.MultiValuedMap;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests to the Gluon Cloud with OAuth 1.0a (HMAC-SHA1), using the consumer key and
 * secret alone.
 */
public class OAuth {

    private OAuth() {
    }

    /**
     * Returns the value of the {@code Authorization} header for a request.
     *
     * @param method the HTTP method
     * @param url the URL without its query
     * @param params the query or form parameters of the request
     * @param key the consumer key
     * @param secret the consumer secret
     * @return the OAuth header
     * @throws GeneralSecurityException if HMAC-SHA1 is not available
     */
    public static String getHeader(String method, String url, MultiValuedMap<String, String> params, String key,
                                   String secret) throws GeneralSecurityException {
        // The TreeMap keeps the header parameters sorted by name.
        final Map<String, String> oauthParams = new TreeMap<>();
        oauthParams.put("oauth_consumer_key", key);
        // The nonce is a random UUID without dashes, 32 hex characters, new for each request.
        oauthParams.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
        oauthParams.put("oauth_signature_method", "HMAC-SHA1");
        // Whole seconds: 12345678 ms gives 12345.
        oauthParams.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauthParams.put("oauth_version", "1.0");

        // The request parameters are copied, so adding the oauth_ ones leaves the caller's map
        // unchanged.
        final MultiValuedMap<String, String> allParams = new MultiValuedMap<>();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            allParams.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        allParams.putMap(oauthParams);
        // The signature is added only after signing, so it is not part of its own base string.
        oauthParams.put("oauth_signature", sign(method, url, allParams, secret));

        final StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> entry : oauthParams.entrySet()) {
            // 6 is the length of "OAuth ", so ", " goes only between entries.
            if (header.length() > 6) {
                header.append(", ");
            }
            header.append(percentEncode(entry.getKey())).append("=\"").append(percentEncode(entry.getValue())).append('"');
        }
        return header.toString();
    }

    /**
     * Returns the signature of a request whose parameters include the {@code oauth_} ones
     * (but not {@code oauth_signature}).
     *
     * @param method the HTTP method
     * @param url the URL without its query
     * @param params all parameters of the request
     * @param secret the consumer secret
     * @return the base64 encoded signature
     * @throws GeneralSecurityException if HMAC-SHA1 is not available
     */
    public static String sign(String method, String url, MultiValuedMap<String, String> params, String secret)
            throws GeneralSecurityException {
        // The key is the encoded consumer secret plus '&' and an empty token secret, as no token
        // is used.
        return hmacSha1(baseString(method, url, params), percentEncode(secret) + "&");
    }

    static String baseString(String method, String url, MultiValuedMap<String, String> params) {
        final List<String[]> pairs = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                pairs.add(new String[] {percentEncode(entry.getKey()), percentEncode(value)});
            }
        }
        // Pairs are sorted by encoded name, then by encoded value for repeated names.
        pairs.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        final List<String> normalized = new ArrayList<>();
        for (String[] pair : pairs) {
            normalized.add(pair[0] + "=" + pair[1]);
        }
        // The parameter string is encoded once more, so its '&' and '=' become %26 and %3D.
        return method.toUpperCase() + "&" + percentEncode(url) + "&" + percentEncode(String.join("&", normalized));
    }

    static String hmacSha1(String text, String key) throws GeneralSecurityException {
        final Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String percentEncode(String value) {
        // Form encoding differs from percent encoding, so it is adjusted: "a b*~" gives
        // "a%20b%2A~". A literal '+' in the input is already %2B, so only spaces become %20.
        return URLEncoder.encode(value, StandardCharsets.UTF_8)
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
