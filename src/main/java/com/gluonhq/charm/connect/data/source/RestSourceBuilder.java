/*
 * Collects the parts of a REST request and turns them into a RestSource. The method is GET unless
 * requestMethod sets another, and each setter returns the builder so calls chain. build joins the
 * host and each path segment with slashes into the URL, then hands over the method, the form
 * parameters and the consumer key and secret.
 */
package com.gluonhq.charm.connect.data.source;

import com.gluonhq.charm.connect.data.MultiValuedMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@link RestSource}.
 */
public class RestSourceBuilder {

    private String host;
    private final List<String> paths = new ArrayList<>();
    private RestSource.Method requestMethod = RestSource.Method.GET;
    /**
     * build hands this map itself to the source, so a formParam call after build also reaches a
     * source already built.
     */
    private final MultiValuedMap<String, String> formParams = new MultiValuedMap<>();
    private String consumerKey;
    private String consumerSecret;

    private RestSourceBuilder() {
    }

    public static RestSourceBuilder create() {
        return new RestSourceBuilder();
    }

    public RestSourceBuilder host(String host) {
        this.host = host;
        return this;
    }

    /**
     * Appends a path segment to the URL.
     *
     * @param path the segment
     * @return this builder
     */
    public RestSourceBuilder path(String path) {
        paths.add(path);
        return this;
    }

    public RestSourceBuilder requestMethod(RestSource.Method requestMethod) {
        this.requestMethod = requestMethod;
        return this;
    }

    public RestSourceBuilder formParam(String name, String value) {
        formParams.optPut(name, value);
        return this;
    }

    /**
     * RestSource signs with OAuth only when both the key and the secret are set.
     */
    public RestSourceBuilder consumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
        return this;
    }

    public RestSourceBuilder consumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
        return this;
    }

    public RestSource build() {
        final StringBuilder url = new StringBuilder(host);
        for (String path : paths) {
            url.append('/').append(path);
        }
        return new RestSource(url.toString(), requestMethod, formParams, consumerKey, consumerSecret);
    }
}
