/*
 * Wraps a remote server's extend-table REST endpoints under /v1/projects/{project} and builds
 * Elasticsearch and HBase clients for the storage a table points to. Each CRUD method formats a
 * URL from serverUrl, calls httpOperator with the shared timeout, and returns only the data of the
 * Response envelope. The getEsService and getHBaseService overloads first fetch the table by name
 * and read its endpoint from the data stage. They then reuse a client cached per ES node or per
 * ZooKeeper quorum plus parent, creating one on first use. Both caches are plain HashMaps owned by
 * this instance; closeThirdService closes the cached clients and empties both maps.
 */
package com.dravetor.cess.sds.trait;

import com.dravetor.cess.sds.spi.Page;
import com.dravetor.cess.sds.spi.bean.storage.EsEndPoint;
import com.dravetor.cess.sds.spi.bean.storage.HbaseEndPoint;
import com.dravetor.cess.sds.third.ThirdService;
import com.dravetor.cess.sds.third.es.EsClientService;
import com.dravetor.cess.sds.third.es.EsService;
import com.dravetor.cess.sds.third.hbase.HBaseService;
import com.dravetor.cess.sds.trait.spi.ExtendTable;
import com.dravetor.prophet.rest.client.HttpOperator;
import com.dravetor.prophet.rest.model.Response;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.net.UrlEscapers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拓展数据展示层相关api
 */
public class ExtendsTableService {

    /**
     * Prefix of every request URL: each path is appended as "%s/v1/...", so the value is used
     * exactly as given, with no separator added or removed.
     */
    private final String serverUrl;

    private final HttpOperator httpOperator;

    /**
     * Passed unchanged to every HTTP call made by this class.
     */
    private final int timeoutMillis;

    //连接es cache
    private Map<String, EsClientService> esServiceMap = new HashMap<>();

    //连接hbase cache
    private Map<String, HBaseService> hBaseServiceMap = new HashMap<>();

    /**
     * Only stores its arguments; no request is sent and no client is created until a method is
     * called.
     */
    public ExtendsTableService(final String url, final HttpOperator httpOperator, final int timeoutMillis) {
        this.serverUrl = url;
        this.httpOperator = httpOperator;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Posts the given page as the JSON body and returns the Page the server sends back, e.g.
     * projectId 3 targets {serverUrl}/v1/projects/3/extendTable/byPage.
     */
    public Page<ExtendTable, ExtendTable> getExtendTableListByPage(
            final int projectId,
            final Page<ExtendTable, ExtendTable> page) {
        String url = String.format("%s/v1/projects/%d/extendTable/byPage",
                this.serverUrl, projectId);
        Response<Page<ExtendTable, ExtendTable>> resp = this.httpOperator.postFor(url,
                null, null, page, this.timeoutMillis,
                new TypeReference<Response<Page<ExtendTable, ExtendTable>>>() {
                });
        return resp.getData();
    }

    /**
     * Posts cond as the body to the byCondition path and returns the matching list from the
     * envelope's data.
     */
    public List<ExtendTable> getExtendTableList(final int projectId, ExtendTable cond) {
        String url = String.format("%s/v1/projects/%d/extendTable/byCondition",
                this.serverUrl, projectId);
        Response<List<ExtendTable>> resp = this.httpOperator.postFor(url,
                null, null, cond, this.timeoutMillis,
                new TypeReference<Response<List<ExtendTable>>>() {
                });
        return resp.getData();
    }

    /**
     * The project id in the path comes from the table object itself, so it must be set before the
     * call.
     */
    public ExtendTable createExtendTable(ExtendTable extendTable) {
        String url = String.format("%s/v1/projects/%d/extendTable",
                this.serverUrl, extendTable.getProjectId());
        Response<ExtendTable> resp = this.httpOperator.postFor(url,
                null, null, extendTable, this.timeoutMillis,
                new TypeReference<Response<ExtendTable>>() {
                });
        return resp.getData();
    }

    /**
     * Sends a PUT to .../extendTable/{id}; both the project id and the table id are read from the
     * object, and the server's copy is returned.
     */
    public ExtendTable updateExtendTable(ExtendTable extendTable) {
        String url = String.format("%s/v1/projects/%d/extendTable/%d", this.serverUrl,
                extendTable.getProjectId(), extendTable.getId());
        Response<ExtendTable> resp = this.httpOperator.putFor(url, null, null, extendTable,
                this.timeoutMillis, new TypeReference<Response<ExtendTable>>() {
                });
        return resp.getData();
    }

    /**
     * Sends a DELETE to the same per-table path used by update and get and returns the server's
     * Boolean as is.
     */
    public Boolean deleteExtendTable(final int projectId, final int extendTableId) {
        String url = String.format("%s/v1/projects/%d/extendTable/%d", this.serverUrl,
                projectId, extendTableId);
        Response<Boolean> resp = this.httpOperator.deleteFor(url,
                null, this.timeoutMillis,
                new TypeReference<Response<Boolean>>() {
                });
        return resp.getData();
    }

    /**
     * GET on .../extendTable/{id}, the same path that update and delete use.
     */
    public ExtendTable getExtendTable(final int projectId, int extendTableId) {
        String url = String.format("%s/v1/projects/%d/extendTable/%d",
                this.serverUrl, projectId, extendTableId);
        Response<ExtendTable> resp = this.httpOperator.getFor(url,
                null, this.timeoutMillis,
                new TypeReference<Response<ExtendTable>>() {
                });
        return resp.getData();
    }

    /**
     * Lookup by numeric project id; the name goes into the path before the "/info" suffix.
     * getEsService and getHBaseService with an int id go through here.
     */
    public ExtendTable getExtendTableByName(final int projectId, final String extendTableName) {
        String url = String.format("%s/v1/projects/%d/extendTable/%s/info", this.serverUrl,
                projectId, extendTableName);
        Response<ExtendTable> resp = this.httpOperator.getFor(url,
                null, this.timeoutMillis,
                new TypeReference<Response<ExtendTable>>() { });
        return resp.getData();
    }

    /**
     * Same lookup keyed by project key, using the different "/extendTableInfo/{name}" path. The
     * project key is escaped as a path segment.
     */
    public ExtendTable getExtendTableByName(final String projectKey, final String extendTableName) {
        // The escaper percent-encodes the key as one path segment, e.g. "a b" becomes "a%20b".
        String url = String.format("%s/v1/projects/%s/extendTableInfo/%s",
                this.serverUrl, UrlEscapers.urlPathSegmentEscaper().escape(projectKey), extendTableName);
        Response<ExtendTable> resp = this.httpOperator.getFor(url,
                null, this.timeoutMillis,
                new TypeReference<Response<ExtendTable>>() { });
        return resp.getData();
    }

    /**
     * Looks the table up by project key, then returns a client for its ES endpoint.
     */
    public EsService getEsService(final String projectKey, final String extendTableName) {
        ExtendTable extendTable = getExtendTableByName(projectKey, extendTableName);
        EsEndPoint esEndPoint = extendTable.getExtendDataStage().getEsEndPoint();
        EsClientService esClientService;
        // The cache is keyed by node alone. A later table on the same node gets the client built
        // with the first table's parameters, and its own parameters are ignored.
        if (esServiceMap.get(esEndPoint.getEsNode()) != null) {
            esClientService = esServiceMap.get(esEndPoint.getEsNode());
        } else {
            esClientService = new EsClientService(esEndPoint.getEsNode(), extendTable.getParameters()
                    .getParameters());
            esServiceMap.put(esEndPoint.getEsNode(), esClientService);
        }
        // A new lightweight wrapper is made on each call, binding the shared client to this
        // table's index.
        return new EsService(esClientService, esEndPoint.getIndex());
    }

    /**
     * Same as the project-key overload but looks the table up by project id. Both overloads share
     * esServiceMap, so they hand out the same client for one node.
     */
    public EsService getEsService(final int projectId, final String extendTableName) {
        ExtendTable extendTable = getExtendTableByName(projectId, extendTableName);
        EsEndPoint esEndPoint = extendTable.getExtendDataStage().getEsEndPoint();
        EsClientService esClientService;
        if (esServiceMap.get(esEndPoint.getEsNode()) != null) {
            esClientService = esServiceMap.get(esEndPoint.getEsNode());
        } else {
            esClientService = new EsClientService(esEndPoint.getEsNode(), extendTable.getParameters()
                    .getParameters());
            esServiceMap.put(esEndPoint.getEsNode(), esClientService);
        }
        return new EsService(esClientService, esEndPoint.getIndex());
    }

    /**
     * The service is cached by ZooKeeper quorum and parent, so tables on one cluster share one
     * connection, and closeThirdService closes it.
     */
    public HBaseService getHBaseService(final String projectKey, final String extendTableName) {
        ExtendTable extendTable = getExtendTableByName(projectKey, extendTableName);
        HbaseEndPoint hbaseEndPoint = extendTable.getExtendDataStage().getHbaseEndPoint();
        // Built on every call, though computeIfAbsent uses it only when no client exists yet for
        // the key.
        Map<String, String> confMap = new HashMap<>();
        // Only the ZooKeeper quorum and znode parent are set.
        confMap.put("hbase.zookeeper.quorum", hbaseEndPoint.getZkQuorum());
        confMap.put("zookeeper.znode.parent", hbaseEndPoint.getParent());
        // The key is a plain concatenation, e.g. quorum "zk1:2181" and parent "/hbase" give
        // "zk1:2181/hbase".
        return hBaseServiceMap.computeIfAbsent(hbaseEndPoint.getZkQuorum() + hbaseEndPoint.getParent(),
                key -> new HBaseService(confMap, null));
    }

    /**
     * Same as the project-key overload but looks the table up by project id; both share
     * hBaseServiceMap.
     */
    public HBaseService getHBaseService(final int projectId, final String extendTableName) {
        ExtendTable extendTable = getExtendTableByName(projectId, extendTableName);
        HbaseEndPoint hbaseEndPoint = extendTable.getExtendDataStage().getHbaseEndPoint();
        Map<String, String> confMap = new HashMap<>();
        confMap.put("hbase.zookeeper.quorum", hbaseEndPoint.getZkQuorum());
        confMap.put("zookeeper.znode.parent", hbaseEndPoint.getParent());
        return hBaseServiceMap.computeIfAbsent(hbaseEndPoint.getZkQuorum() + hbaseEndPoint.getParent(),
                key -> new HBaseService(confMap, null));
    }

    /**
     * ES and HBase maps are merged by key before closing. Both maps are emptied afterwards, so
     * getEsService and getHBaseService build new clients after this.
     */
    public void closeThirdService() {
        // The two maps are copied into one so a single loop can close both kinds of client.
        Map<String, ThirdService> thirdServiceMap = new HashMap<>();
        thirdServiceMap.putAll(this.esServiceMap);
        thirdServiceMap.putAll(this.hBaseServiceMap);
        if (thirdServiceMap.size() > 0) {
            // If a close call throws, the loop stops there and neither cache below is cleared.
            thirdServiceMap.forEach((s, thirdService) -> thirdService.close());
        }
        // Clearing drops the closed clients, so later getters create new ones instead of returning
        // closed ones.
        this.esServiceMap.clear();
        this.hBaseServiceMap.clear();
    }
}
