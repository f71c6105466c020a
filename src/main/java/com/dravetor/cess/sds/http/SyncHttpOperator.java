/*
 * Extends the library's synchronous HTTP operator so that one set of headers held by the instance
 * is added to every request it executes. The headers come from the constructor map or from
 * addHeader calls, and executeHttp copies them onto the request before delegating to the parent.
 * The postFor overloads pass the URL, with an optional payload, to the parent's six-argument
 * postFor. They pass null for the two middle arguments and DEFAULT_TIMEOUT_MILLIS, 30000, as the
 * timeout.
 */
package com.dravetor.cess.sds.http;

import com.dravetor.prophet.rest.exception.RestBaseException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class SyncHttpOperator extends com.dravetor.prophet.rest.client.SyncHttpOperator {

    /**
     * Shared by every request; stays null until the map constructor or addHeader supplies a map.
     */
    private Map<String, String> headers;

    public SyncHttpOperator(int maxConn, int maxConnPerRoute, Map<String, String> headers) {
        super(maxConn, maxConnPerRoute);
        // The caller's map reference is kept, so later addHeader calls write into that same map.
        this.headers = headers;
    }

    public SyncHttpOperator(int maxConn, int maxConnPerRoute) {
        super(maxConn, maxConnPerRoute);
    }

    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }

    @Override
    public HttpResponse executeHttp(HttpUriRequest request) throws RestBaseException {
        // Request addHeader appends rather than replaces, so a header already on the request gets
        // a second value.
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return super.executeHttp(request);
    }

    @Override
    public <T> T postFor(String url, TypeReference<T> tr) {
        return postFor(url, null, tr);
    }

    private static final int DEFAULT_TIMEOUT_MILLIS = 30000;

    public <T> T postFor(String url, Object payload, TypeReference<T> tr) {
        return postFor(url, null, null, payload, DEFAULT_TIMEOUT_MILLIS, tr);
    }
}
