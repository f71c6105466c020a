/*
 * Wraps a remote REST service's project-scoped endpoints for pipelines and mappings. Each method
 * builds a URL from serverUrl, the project id and, where needed, an id or key. It then sends one
 * HttpOperator request with the shared timeoutMillis and returns only the data payload of the
 * Response. The instance holds just its three final settings and keeps no state between calls.
 */
package com.dravetor.cess.sds.transform;

import com.dravetor.cess.sds.transform.spi.DataMapping;
import com.dravetor.cess.sds.transform.spi.DataStream;
import com.dravetor.prophet.rest.client.HttpOperator;
import com.dravetor.prophet.rest.model.Response;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class DataStreamService {

    /**
     * Prefix for every endpoint, placed directly before "/v1/..." with no separator check, so a
     * trailing slash here would produce a doubled slash in each path.
     */
    private final String serverUrl;

    private final HttpOperator httpOperator;

    /**
     * Passed unchanged as the timeout of every request this class sends, so one value governs all
     * of them.
     */
    private final int timeoutMillis;

    public DataStreamService(String url, HttpOperator httpOperator, int timeoutMillis) {
        this.serverUrl = url;
        this.httpOperator = httpOperator;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Creates a pipeline by POSTing the whole object to the project's collection path. The project
     * id is read from the argument itself, so it must be set first, and the server's returned
     * object is handed back.
     */
    public DataStream createDataStream(DataStream dataPipeline) {
        String url = String.format("%s/v1/projects/%d/dataPipeline",
                serverUrl, dataPipeline.getProjectId());

        Response<DataStream> dataStreamResp = httpOperator.postFor(url, null, null,
                dataPipeline, timeoutMillis, new TypeReference<Response<DataStream>>() {});
        return dataStreamResp.getData();
    }

    /**
     * Sends the pipeline with PUT to a path that takes both ids from the argument; for example,
     * project 7 and id 12 give serverUrl/v1/projects/7/dataPipeline/12.
     */
    public DataStream updateDataStream(DataStream dataPipeline) {
        String url = String.format("%s/v1/projects/%d/dataPipeline/%d",
                serverUrl, dataPipeline.getProjectId(), dataPipeline.getId());

        Response<DataStream> dataStreamResp = httpOperator.putFor(url, null, null,
                dataPipeline, timeoutMillis, new TypeReference<Response<DataStream>>() {});
        return dataStreamResp.getData();
    }

    public DataStream getDataStream(int projectId, int dataPipelineId) {
        String url = String.format("%s/v1/projects/%d/dataPipeline/%d",
                serverUrl, projectId, dataPipelineId);

        Response<DataStream> dataStreamResp = httpOperator.getFor(url, null, timeoutMillis,
                new TypeReference<Response<DataStream>>() {});
        return dataStreamResp.getData();
    }

    /**
     * Addresses the pipeline by its string stream key rather than its numeric id, and uses the
     * POST overload that takes no body. The Boolean payload is unboxed on return, so it must be
     * non-null.
     */
    public boolean startDataStream(int projectId, String streamKey) {
        String url = String.format("%s/v1/projects/%d/dataPipeline/%s/start",
                serverUrl, projectId, streamKey);

        Response<Boolean> dataStreamResp = httpOperator.postFor(url, null, timeoutMillis,
                new TypeReference<Response<Boolean>>() {});
        return dataStreamResp.getData();
    }

    /**
     * Builds a query object holding only the project id and key, then posts it to the byCondition
     * search. A null or empty result list yields null; if several pipelines match, the first in
     * the server's order is returned.
     */
    public DataStream getDataStreamByKey(int projectId, String streamKey) {
        DataStream dataStreamCondition = new DataStream();
        dataStreamCondition.setProjectId(projectId);
        dataStreamCondition.setStreamKey(streamKey);

        String url = String.format("%s/v1/projects/%d/dataPipeline/byCondition", serverUrl, projectId);

        Response<List<DataStream>> dataStreamResp = httpOperator.postFor(url, null, null,
                dataStreamCondition, timeoutMillis, new TypeReference<Response<List<DataStream>>>() {});

        List<DataStream> dataStreamList = dataStreamResp.getData();
        if (CollectionUtils.isNotEmpty(dataStreamList)) {
            return dataStreamList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Uses the same search path as getDataStreamByKey, but with a condition the caller builds. The
     * list is returned exactly as received, without the empty-list check.
     */
    public List<DataStream> getDataStreamList(int projectId, DataStream condition) {
        String url = String.format("%s/v1/projects/%d/dataPipeline/byCondition", serverUrl, projectId);
        Response<List<DataStream>> dataStreamResp = httpOperator.postFor(url, null, null,
                condition, timeoutMillis, new TypeReference<Response<List<DataStream>>>() {});
        return dataStreamResp.getData();
    }

    /**
     * Deletes by numeric id and unboxes the Boolean payload the same way startDataStream does.
     */
    public boolean deleteDataStream(int projectId, int dataPipelineId) {
        String url = String.format("%s/v1/projects/%d/dataPipeline/%d", serverUrl, projectId, dataPipelineId);

        Response<Boolean> dataStreamResp = httpOperator.deleteFor(url, null, timeoutMillis,
                new TypeReference<Response<Boolean>>() {});
        return dataStreamResp.getData();
    }

    /**
     * Deletes in bulk by labels. The label map travels as the DELETE request body to a separate
     * dataPipelineWithLabel path instead of being encoded in the URL.
     */
    public boolean deleteDataStreamWithLabel(int projectId, Map<String, String> labelMap) {
        String url = String.format("%s/v1/projects/%d/dataPipelineWithLabel", serverUrl, projectId);

        Response<Boolean> dataStreamResp = httpOperator.deleteFor(url, null, null,
                labelMap, timeoutMillis, new TypeReference<Response<Boolean>>() {});
        return dataStreamResp.getData();
    }

    /**
     * Mappings follow a parallel set of paths under /mappings. As in createDataStream, the project
     * id is taken from the object being sent.
     */
    public DataMapping addTransform(DataMapping dataMapping) {
        String url = String.format("%s/v1/projects/%d/mappings", serverUrl, dataMapping.getProjectId());
        Response<DataMapping> dataMappingResp = httpOperator.postFor(url, null, null,
                dataMapping, timeoutMillis, new TypeReference<Response<DataMapping>>() {});
        return dataMappingResp.getData();
    }

    public DataMapping updateTransform(DataMapping dataMapping) {
        String url = String.format("%s/v1/projects/%d/mappings/%d",
                serverUrl, dataMapping.getProjectId(), dataMapping.getId());

        Response<DataMapping> dataMappingResp = httpOperator.putFor(url, null, null,
                dataMapping, timeoutMillis, new TypeReference<Response<DataMapping>>() {});
        return dataMappingResp.getData();
    }

    /**
     * Mirrors deleteDataStream on the mappings path, with the same non-null requirement on the
     * Boolean payload.
     */
    public boolean deleteTransform(int projectId, int dataMappingId) {
        String url = String.format("%s/v1/projects/%d/mappings/%d", serverUrl, projectId, dataMappingId);

        Response<Boolean> dataMappingResp = httpOperator.deleteFor(url, null, timeoutMillis,
                new TypeReference<Response<Boolean>>() {});
        return dataMappingResp.getData();
    }
}
