/*
 * Static helpers that turn a host string and an optional user and password into Elasticsearch
 * clients or builders, and that convert Java values into forms suited to indexing. newClient and
 * newBuilder parse hosts and set up authentication the same way; the value helpers change Date and
 * BigDecimal values and flatten maps into key/value arrays.
 */
package com.dravetor.cess.sds.third.es;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;

public class EsUtils {
    /**
     * Exact BigDecimal forms of the largest positive and negative doubles, used as clamping bounds
     * by convertDecimal2Double.
     */
    private static BigDecimal MAX_DOUBLE = new BigDecimal(Double.MAX_VALUE);
    private static BigDecimal MIN_DOUBLE = new BigDecimal(-Double.MAX_VALUE);

    public static RestHighLevelClient newClient(String hostStrs, Map<String, Object> parameters) {
        // Parses "host:port" pairs separated by commas, e.g. "a:9200,b:9201" gives two HttpHost
        // entries; a pair without a port fails with an index error, and a port that is not an
        // integer fails in parseInt.
        HttpHost[] hosts = Arrays.stream(hostStrs.split(","))
                .map(it -> {
                    String[] hostAndPort = it.split(":");
                    return new HttpHost(hostAndPort[0], Integer.parseInt(hostAndPort[1]));
                })
                .toArray(HttpHost[]::new);
        // Credentials are only set when esUser is present, and then esPassword must be present
        // too, because toString() is called on both values.
        if (parameters.size() > 0 && parameters.get("esUser") != null) {
            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            credentialsProvider.setCredentials(AuthScope.ANY,
                    new UsernamePasswordCredentials(parameters.get("esUser").toString(),
                            parameters.get("esPassword").toString()));
            return new RestHighLevelClient(RestClient.builder(hosts)
                    .setHttpClientConfigCallback(httpClientBuilder -> httpClientBuilder
                            .setDefaultCredentialsProvider(credentialsProvider)));
        } else {
            return new RestHighLevelClient(RestClient.builder(hosts));
        }
    }

    /**
     * Does the same setup as newClient but returns the builder unbuilt, so the caller can add
     * settings or create its own low-level client.
     */
    public static RestClientBuilder newBuilder(String hostStrs, Map<String, Object> parameters) {
        HttpHost[] hosts = Arrays.stream(hostStrs.split(","))
                .map(it -> {
                    String[] hostAndPort = it.split(":");
                    return new HttpHost(hostAndPort[0], Integer.parseInt(hostAndPort[1]));
                })
                .toArray(HttpHost[]::new);
        if (parameters.size() > 0 && parameters.get("esUser") != null) {
            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            credentialsProvider.setCredentials(AuthScope.ANY,
                    new UsernamePasswordCredentials(parameters.get("esUser").toString(),
                            parameters.get("esPassword").toString()));
            return RestClient.builder(hosts)
                    .setHttpClientConfigCallback(httpClientBuilder -> httpClientBuilder
                            .setDefaultCredentialsProvider(credentialsProvider));
        } else {
            return RestClient.builder(hosts);
        }
    }

    /**
     * Dates become epoch milliseconds and BigDecimals become clamped doubles; any other value,
     * null included, is returned unchanged.
     */
    public static Object SystemType2ESType(Object obj) {
        if (obj instanceof Date) {
            return ((Date) obj).getTime();
        } else if (obj instanceof BigDecimal) {
            return convertDecimal2Double((BigDecimal) obj);
        } else {
            return obj;
        }
    }

    /**
     * Clamps instead of calling doubleValue() directly, which would give Infinity out of range;
     * e.g. 1E400 becomes Double.MAX_VALUE and -1E400 becomes -Double.MAX_VALUE.
     */
    public static double convertDecimal2Double(BigDecimal decimal) {
        double v;
        if (decimal.compareTo(MAX_DOUBLE) > 0) {
            v = Double.MAX_VALUE;
        } else if (decimal.compareTo(MIN_DOUBLE) < 0) {
            v = -Double.MAX_VALUE;
        } else {
            v = decimal.doubleValue();
        }
        return v;
    }

    public static Object[] mapValue2ArrayValue(Map<String, Object> mapValue) {
        // Writes entries as alternating key and value, e.g. {"a":1,"b":2} gives ["a",1,"b",2], in
        // the map's iteration order; an empty map gives an empty array.
        Object[] result = new Object[mapValue.size() * 2];
        int index = 0;
        for (Map.Entry<String, Object> entry : mapValue.entrySet()) {
            result[index++] = entry.getKey();
            result[index++] = entry.getValue();
        }
        return result;
    }
}
