/*
 * A REST client for the trait server's per-project API that handles listing, fetching, creating,
 * updating and deleting traits, their connectors, imports, serving records and CSV downloads. Each
 * method formats a URL from serverUrl and the ids, sends it through the shared HttpOperator with
 * the configured timeout, and unwraps the data field of the Response envelope. The only exception
 * is downloadCsv, which returns raw bytes. The service keeps no state besides the three fields set
 * in the constructor.
 */
package com.dravetor.cess.sds.trait;

import com.dravetor.cess.sds.spi.Page;
import com.dravetor.cess.sds.trait.enums.ImportFeatureType;
import com.dravetor.cess.sds.trait.spi.DataTrait;
import com.dravetor.cess.sds.trait.spi.ImporterJob;
import com.dravetor.cess.sds.trait.spi.ServingRecord;
import com.dravetor.prophet.rest.client.HttpOperator;
import com.dravetor.prophet.rest.model.Response;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DataTraitService {
    private final String serverUrl;
    private final HttpOperator httpOperator;
    private final int timeoutMillis;

    public DataTraitService(String url, HttpOperator httpOperator, int timeoutMillis) {
        this.serverUrl = url;
        this.httpOperator = httpOperator;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * The Page sent in the body carries the paging request, and the server returns it filled in.
     */
    public Page<DataTrait, DataTrait> getTraitListByPage(int projectId, Page<DataTrait, DataTrait> page) {
        String url = String.format("%s/v1/projects/%d/trait/byPage", serverUrl, projectId);
        return httpOperator.postFor(url, null, null, page, timeoutMillis, new TypeReference<Response<Page<DataTrait, DataTrait>>>() {}).getData();
    }

    public List<DataTrait> getTraitList(int projectId, DataTrait cond) {
        String url = String.format("%s/v1/projects/%d/trait/byCondition", serverUrl, projectId);
        return httpOperator.postFor(url, null, null, cond, timeoutMillis, new TypeReference<Response<List<DataTrait>>>() {}).getData();
    }

    /**
     * Key and version go into the query string, so they are URL-encoded first; a key such as "a&b"
     * is sent as "a%26b".
     */
    public DataTrait getTraitInfoByKeyAndVersion(int projectId, String traitKey, String traitVersion) {
        String url = String.format("%s/v1/projects/%d/trait/data/info?traitKey=%s&traitVersion=%s", serverUrl, projectId,
                encodeQueryValue(traitKey), encodeQueryValue(traitVersion));
        return httpOperator.getFor(url, null, null, timeoutMillis, new TypeReference<Response<DataTrait>>() {}).getData();
    }

    /**
     * Uses the same byCondition endpoint as getTraitList but keeps only the first match, and
     * returns null when the list is null or empty.
     */
    public DataTrait getTraitInfo(int projectId, DataTrait cond) {
        String url = String.format("%s/v1/projects/%d/trait/byCondition", serverUrl, projectId);
        List<DataTrait> dataTraitList = httpOperator.postFor(url, null, null, cond, timeoutMillis, new TypeReference<Response<List<DataTrait>>>() {}).getData();
        if (CollectionUtils.isNotEmpty(dataTraitList)) {
            return dataTraitList.get(0);
        }
        return null;
    }

    public DataTrait createTraitInfo(DataTrait traitInfo) {
        // The project id is read from the trait itself, so traitInfo must carry it.
        String url = String.format("%s/v1/projects/%d/trait", serverUrl, traitInfo.getProjectId());
        return httpOperator.postFor(url, null, null, traitInfo, timeoutMillis, new TypeReference<Response<DataTrait>>() {}).getData();
    }

    public DataTrait updateTraitInfo(DataTrait traitInfo) {
        // The id and project id of traitInfo pick the record to replace, so both must be set.
        String url = String.format("%s/v1/projects/%d/trait/%d", serverUrl, traitInfo.getProjectId(), traitInfo.getId());
        return httpOperator.putFor(url, null, null, traitInfo, timeoutMillis, new TypeReference<Response<DataTrait>>() {}).getData();
    }

    public Boolean deleteTraitInfo(DataTrait traitInfo) {
        String url = String.format("%s/v1/projects/%d/trait/%d", serverUrl, traitInfo.getProjectId(), traitInfo.getId());
        return httpOperator.deleteFor(url, timeoutMillis, new TypeReference<Response<Boolean>>() {}).getData();
    }

    public DataTrait getTraitInfo(int projectId, int traitId) {
        String url = String.format("%s/v1/projects/%d/trait/%d", serverUrl, projectId, traitId);
        // Uses the shorter getFor overload, which has one argument fewer than the call in
        // getTraitInfoByKeyAndVersion.
        return httpOperator.getFor(url, null, timeoutMillis, new TypeReference<Response<DataTrait>>() {}).getData();
    }

    public DataTrait resetTraitConnector(int projectId, int traitId) {
        String url = String.format("%s/v1/projects/%d/trait/%d/resetConnector", serverUrl, projectId, traitId);
        // This call uses the postFor overload that takes only the URL and type, so neither a body
        // nor timeoutMillis is passed.
        return httpOperator.postFor(url, new TypeReference<Response<DataTrait>>() {}).getData();
    }

    public DataTrait updateTraitConnector(int projectId, int traitId, Map<String, Object> connector) {
        String url = String.format("%s/v1/projects/%d/trait/%d/connector", serverUrl, projectId, traitId);
        return httpOperator.putFor(url, null, null, connector, timeoutMillis, new TypeReference<Response<DataTrait>>() {}).getData();
    }

    public ImporterJob importData(
            int projectId,
            int traitId,
            ImportFeatureType importFeatureType,
            String sourceType,
            Map<String, Object> importRequestMap
    ) {
        // The import type and source type go as request parameters, separate from the JSON body in
        // importRequestMap, and the type is sent by its code.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("importFeatureType", importFeatureType.getCode()));
        params.add(new BasicNameValuePair("sourceType", sourceType));
        String url = String.format("%s/v1/projects/%d/trait/%d/import/data", serverUrl, projectId, traitId);
        return httpOperator.postFor(url, params, null, importRequestMap, timeoutMillis, new TypeReference<Response<ImporterJob>>() {}).getData();
    }

    public ServingRecord servingData(int projectId, int traitId, ServingRecord servingRecord) {
        String url = String.format("%s/v1/projects/%d/trait/%d/serving/record", serverUrl, projectId, traitId);
        return httpOperator.postFor(url, null, null, servingRecord, timeoutMillis, new TypeReference<Response<ServingRecord>>() {}).getData();
    }

    public ServingRecord updateServingRecord(int projectId, int traitId, ServingRecord servingRecord) {
        // The record id in the path comes from the body object, so servingRecord must already hold
        // the id of an existing record.
        String url = String.format("%s/v1/projects/%d/trait/%d/serving/record/%d", serverUrl, projectId, traitId, servingRecord.getId());
        return httpOperator.putFor(url, null, null, servingRecord, timeoutMillis, new TypeReference<Response<ServingRecord>>() {}).getData();
    }

    public Boolean deleteServingRecord(int projectId, int traitId, int recordId) {
        String url = String.format("%s/v1/projects/%d/trait/%d/serving/record/%d", serverUrl, projectId, traitId, recordId);
        return httpOperator.deleteFor(url, timeoutMillis, new TypeReference<Response<Boolean>>() {}).getData();
    }

    public byte[] downloadCsv(int projectId, String dataUrl) throws IOException {
        String url = String.format("%s/v1/projects/%d/trait/downloadCsv?url=%s", serverUrl, projectId, encodeQueryValue(dataUrl));
        // Returns the response body as it is, with no Response envelope to unwrap, and an
        // IOException from the transfer reaches the caller.
        return httpOperator.getForRaw(url, null, timeoutMillis);
    }

    // Encodes a query parameter value so it cannot add or alter other parameters
    private static String encodeQueryValue(String value) {
        // A null value returns null, and String.format then writes the text "null" into the URL.
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The JVM must always support UTF-8, so in practice this branch is never reached.
            throw new IllegalStateException(e);
        }
    }
}
