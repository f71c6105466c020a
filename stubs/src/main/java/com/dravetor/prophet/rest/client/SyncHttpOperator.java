package com.dravetor.prophet.rest.client;

import com.dravetor.prophet.rest.exception.RestBaseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the maker's synchronous HTTP operator, written from this project's callers. One
 * pooled Apache HttpClient sends every request through executeHttp, which subclasses override to
 * add their headers. A non-2xx answer throws RestBaseException; a 2xx body is read into tr.
 */
public class SyncHttpOperator implements HttpOperator {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final CloseableHttpClient httpClient;

    public SyncHttpOperator(int maxConn, int maxConnPerRoute) {
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setMaxTotal(maxConn);
        connectionManager.setDefaultMaxPerRoute(maxConnPerRoute);
        this.httpClient = HttpClients.custom().setConnectionManager(connectionManager).build();
    }

    @Override
    public <T> T postFor(String url, Collection<NameValuePair> params, Map<String, String> headers, Object payload,
                         int timeoutMillis, TypeReference<T> tr) {
        return send(new HttpPost(uri(url, params)), headers, json(payload), timeoutMillis, tr);
    }

    @Override
    public <T> T postFor(String url, Collection<NameValuePair> params, Map<String, String> headers, InputStream fileStream,
                         String fieldName, String fileName, int timeoutMillis, TypeReference<T> tr) throws IOException {
        HttpEntity multipart = MultipartEntityBuilder.create()
                .addBinaryBody(fieldName, fileStream, ContentType.APPLICATION_OCTET_STREAM, fileName).build();
        return send(new HttpPost(uri(url, params)), headers, multipart, timeoutMillis, tr);
    }

    @Override
    public <T> T postFor(String url, Collection<NameValuePair> params, int timeoutMillis, TypeReference<T> tr) {
        return send(new HttpPost(uri(url, params)), null, null, timeoutMillis, tr);
    }

    @Override
    public <T> T postFor(String url, TypeReference<T> tr) {
        return send(new HttpPost(url), null, null, null, tr);
    }

    @Override
    public <T> T getFor(String url, Collection<NameValuePair> params, int timeoutMillis, TypeReference<T> tr) {
        return send(new HttpGet(uri(url, params)), null, null, timeoutMillis, tr);
    }

    @Override
    public <T> T getFor(String url, Collection<NameValuePair> params, Map<String, String> headers, int timeoutMillis,
                        TypeReference<T> tr) {
        return send(new HttpGet(uri(url, params)), headers, null, timeoutMillis, tr);
    }

    @Override
    public <T> T putFor(String url, Collection<NameValuePair> params, Map<String, String> headers, Object payload,
                        int timeoutMillis, TypeReference<T> tr) {
        return send(new HttpPut(uri(url, params)), headers, json(payload), timeoutMillis, tr);
    }

    @Override
    public <T> T putFor(String url, TypeReference<T> tr) {
        return send(new HttpPut(url), null, null, null, tr);
    }

    @Override
    public <T> T deleteFor(String url, int timeoutMillis, TypeReference<T> tr) {
        return deleteFor(url, null, null, null, timeoutMillis, tr);
    }

    @Override
    public <T> T deleteFor(String url, Collection<NameValuePair> params, int timeoutMillis, TypeReference<T> tr) {
        return deleteFor(url, params, null, null, timeoutMillis, tr);
    }

    @Override
    public <T> T deleteFor(String url, Collection<NameValuePair> params, Map<String, String> headers, Object payload,
                           int timeoutMillis, TypeReference<T> tr) {
        return send(new HttpDeleteWithBody(uri(url, params)), headers, json(payload), timeoutMillis, tr);
    }

    @Override
    public byte[] getForRaw(String url, Collection<NameValuePair> params, int timeoutMillis) throws IOException {
        HttpGet request = new HttpGet(uri(url, params));
        request.setConfig(timeouts(timeoutMillis));
        return EntityUtils.toByteArray(executeHttp(request).getEntity());
    }

    /**
     * Sends the request and gives back its answer, or throws RestBaseException when the request
     * fails or the status is not 2xx.
     */
    public HttpResponse executeHttp(HttpUriRequest request) throws RestBaseException {
        HttpResponse response;
        try {
            response = httpClient.execute(request);
        } catch (IOException e) {
            throw new RestBaseException(0, e.getMessage(), e);
        }
        int status = response.getStatusLine().getStatusCode();
        if (status < 200 || status >= 300) {
            throw new RestBaseException(status, new String(body(response)), null);
        }
        return response;
    }

    private <T> T send(HttpRequestBase request, Map<String, String> headers, HttpEntity entity, Integer timeoutMillis,
                       TypeReference<T> tr) {
        if (headers != null) {
            headers.forEach(request::addHeader);
        }
        if (entity != null) {
            ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
        }
        if (timeoutMillis != null) {
            request.setConfig(timeouts(timeoutMillis));
        }
        HttpResponse response = executeHttp(request);
        byte[] body = body(response);
        try {
            return MAPPER.readValue(body, tr);
        } catch (IOException e) {
            throw new RestBaseException(response.getStatusLine().getStatusCode(), new String(body), e);
        }
    }

    private static byte[] body(HttpResponse response) {
        try {
            return response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
        } catch (IOException e) {
            throw new RestBaseException(response.getStatusLine().getStatusCode(), e.getMessage(), e);
        }
    }

    private static RequestConfig timeouts(int timeoutMillis) {
        return RequestConfig.custom().setConnectTimeout(timeoutMillis).setSocketTimeout(timeoutMillis)
                .setConnectionRequestTimeout(timeoutMillis).build();
    }

    private static StringEntity json(Object payload) {
        if (payload == null) {
            return null;
        }
        try {
            return new StringEntity(MAPPER.writeValueAsString(payload), ContentType.APPLICATION_JSON);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static URI uri(String url, Collection<NameValuePair> params) {
        try {
            URIBuilder builder = new URIBuilder(url);
            if (params != null && !params.isEmpty()) {
                builder.addParameters(new ArrayList<>(params));
            }
            return builder.build();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * HttpDelete carries no body, so a DELETE with a JSON body needs its own request type.
     */
    private static class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
        HttpDeleteWithBody(URI uri) {
            setURI(uri);
        }

        @Override
        public String getMethod() {
            return "DELETE";
        }
    }
}
