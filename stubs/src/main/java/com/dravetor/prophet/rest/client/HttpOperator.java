package com.dravetor.prophet.rest.client;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Stand-in for the maker's HTTP operator, written from this project's callers and holding just the
 * overloads they use. params go into the URL's query, headers onto the request, a payload is sent
 * as JSON, and the answer's body is read into tr.
 */
public interface HttpOperator {

    <T> T postFor(String url, Collection<NameValuePair> params, Map<String, String> headers, Object payload,
                  int timeoutMillis, TypeReference<T> tr);

    /**
     * Multipart upload of the stream under fieldName with the given file name.
     */
    <T> T postFor(String url, Collection<NameValuePair> params, Map<String, String> headers, InputStream fileStream,
                  String fieldName, String fileName, int timeoutMillis, TypeReference<T> tr) throws IOException;

    <T> T postFor(String url, Collection<NameValuePair> params, int timeoutMillis, TypeReference<T> tr);

    <T> T postFor(String url, TypeReference<T> tr);

    <T> T getFor(String url, Collection<NameValuePair> params, int timeoutMillis, TypeReference<T> tr);

    <T> T getFor(String url, Collection<NameValuePair> params, Map<String, String> headers, int timeoutMillis,
                 TypeReference<T> tr);

    <T> T putFor(String url, Collection<NameValuePair> params, Map<String, String> headers, Object payload,
                 int timeoutMillis, TypeReference<T> tr);

    <T> T putFor(String url, TypeReference<T> tr);

    <T> T deleteFor(String url, int timeoutMillis, TypeReference<T> tr);

    <T> T deleteFor(String url, Collection<NameValuePair> params, int timeoutMillis, TypeReference<T> tr);

    /**
     * DELETE with a JSON body.
     */
    <T> T deleteFor(String url, Collection<NameValuePair> params, Map<String, String> headers, Object payload,
                    int timeoutMillis, TypeReference<T> tr);

    /**
     * The answer's body as it came.
     */
    byte[] getForRaw(String url, Collection<NameValuePair> params, int timeoutMillis) throws IOException;
}
