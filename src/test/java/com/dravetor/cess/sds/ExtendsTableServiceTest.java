/*
 * Exercises the extend-table service: table create, update, read and delete, lookup by project id
 * or project key, filtered and paged lists, and the cached Elasticsearch and HBase clients it
 * builds from a table's endpoint. The storage tests run against a local HTTP server and an
 * embedded ZooKeeper, each bound to a free loopback port and stopped in a finally block. Both end
 * by checking that closeThirdService shuts the cached clients.
 */
package com.dravetor.cess.sds;

import com.dravetor.cess.sds.spi.Page;
import com.dravetor.cess.sds.spi.bean.enums.ExtendStorageType;
import com.dravetor.cess.sds.spi.bean.storage.EsEndPoint;
import com.dravetor.cess.sds.spi.bean.storage.HbaseEndPoint;
import com.dravetor.cess.sds.third.es.EsService;
import com.dravetor.cess.sds.third.hbase.HBaseService;
import com.dravetor.cess.sds.trait.ExtendsTableService;
import com.dravetor.cess.sds.trait.spi.ExtendTable;
import com.dravetor.prophet.rest.exception.RestBaseException;
import com.sun.net.httpserver.HttpServer;
import org.apache.hadoop.conf.Configuration;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.elasticsearch.client.Request;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ExtendsTableServiceTest extends StandInTestBase {

    /**
     * Builds an unsaved table whose storage type is ES when an Elasticsearch endpoint is given and
     * HBASE otherwise; both endpoints go into the data stage as passed.
     */
    private static ExtendTable table(int projectId, String name, EsEndPoint es, HbaseEndPoint hbase) {
        ExtendTable table = new ExtendTable();
        table.setProjectId(projectId);
        table.setName(name);
        table.setStorageType(es != null ? ExtendStorageType.ES : ExtendStorageType.HBASE);
        table.setExtendDataStage(new ExtendTable.ExtendDataStage());
        table.getExtendDataStage().setEsEndPoint(es);
        table.getExtendDataStage().setHbaseEndPoint(hbase);
        return table;
    }

    private static EsEndPoint es(String esNode, String index) {
        EsEndPoint endPoint = new EsEndPoint();
        endPoint.setEsNode(esNode);
        endPoint.setIndex(index);
        return endPoint;
    }

    @Test
    void extendTables() {
        ExtendsTableService tables = client.getExtendsTableService();
        int projectId = newProject("p-extend");
        ExtendTable users = tables.createExtendTable(table(projectId, "users", es("127.0.0.1:9200", "users"), null));
        ExtendTable orders = tables.createExtendTable(table(projectId, "orders", null, new HbaseEndPoint()));
        // The ttl parameter must survive update and read, since the whole table is compared.
        orders.getParameters().getParameters().put("ttl", 30);
        tables.updateExtendTable(orders);
        assertEquals(orders, tables.getExtendTable(projectId, orders.getId()));
        assertEquals(users, tables.getExtendTableByName(projectId, "users"));
        // Name lookup takes either the numeric project id or the project key given to newProject.
        assertEquals(orders, tables.getExtendTableByName("p-extend", "orders"));

        // Only storageType is set, so the condition selects the one HBase table.
        ExtendTable condition = new ExtendTable();
        condition.setStorageType(ExtendStorageType.HBASE);
        assertEquals(Collections.singletonList(orders), tables.getExtendTableList(projectId, condition));
        Page<ExtendTable, ExtendTable> page = new Page<>();
        // An empty condition matches both tables; page 1 of size 1 holds users, created first, and
        // total is 2.
        page.setCondition(new ExtendTable());
        page.setPageNum(1);
        page.setPageSize(1);
        page = tables.getExtendTableListByPage(projectId, page);
        assertEquals(Arrays.asList(Collections.singletonList(users), 2L), Arrays.asList(page.getRecords(), page.getTotal()));

        assertTrue(tables.deleteExtendTable(projectId, users.getId()));
        // A deleted name and an unknown project key both fail with 404.
        assertEquals(404, assertThrows(RestBaseException.class, () -> tables.getExtendTableByName(projectId, "users")).getStatus());
        assertEquals(404, assertThrows(RestBaseException.class, () -> tables.getExtendTableByName("none", "orders")).getStatus());
    }

    @Test
    void elasticsearchForExtendTables() throws Exception {
        List<String> authorizations = new ArrayList<>();
        HttpServer es = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Without an Authorization header the server answers 401 with a Basic challenge; with one
        // it records the header and answers 200, and -1 sends no body.
        es.createContext("/", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"es\"");
            } else {
                authorizations.add(authorization);
            }
            exchange.sendResponseHeaders(authorization == null ? 401 : 200, -1);
            exchange.close();
        });
        es.start();
        try {
            String esNode = "127.0.0.1:" + es.getAddress().getPort();
            ExtendsTableService tables = client.getExtendsTableService();
            int projectId = newProject("p-es");
            ExtendTable users = table(projectId, "es_users", es(esNode, "users"), null);
            // Credentials are set on es_users only; es_orders points at the same node with none.
            users.getParameters().getParameters().put("esUser", "elastic");
            users.getParameters().getParameters().put("esPassword", "secret");
            tables.createExtendTable(users);
            tables.createExtendTable(table(projectId, "es_orders", es(esNode, "orders"), null));

            EsService byKey = tables.getEsService("p-es", "es_users");
            EsService byId = tables.getEsService(projectId, "es_orders");
            assertEquals(Arrays.asList("users", "orders"), Arrays.asList(byKey.getIndex(), byId.getIndex()));
            // Both services share one client for the node, built with the es_users credentials, as
            // the recorded header below shows.
            assertSame(byKey.getEsClient(), byId.getEsClient());
            // Only requests that carry a header are recorded, so this HEAD leaves the one Basic
            // header the next assertion expects.
            byId.getEsClient().getLowLevelClient().performRequest(new Request("HEAD", "/" + byId.getIndex()));
            assertEquals(Collections.singletonList("Basic " + Base64.getEncoder()
                    .encodeToString("elastic:secret".getBytes(StandardCharsets.UTF_8))), authorizations);
            // Closing stops the shared client, seen here through the byKey service.
            tables.closeThirdService();
            assertFalse(byKey.getEsClient().getLowLevelClient().isRunning());
        } finally {
            es.stop(0);
        }
    }

    @Test
    void hbaseForExtendTables(@TempDir Path dir) throws Exception {
        // ZooKeeper keeps its data and log in the temp dir and listens on a free loopback port for
        // up to 10 connections.
        ZooKeeperServer zooKeeper = new ZooKeeperServer(dir.toFile(), dir.toFile(), 2000);
        ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10);
        factory.startup(zooKeeper);
        try {
            HbaseEndPoint endPoint = new HbaseEndPoint();
            endPoint.setZkQuorum("127.0.0.1:" + factory.getLocalPort());
            endPoint.setParent("/hbase-test");
            ExtendsTableService tables = client.getExtendsTableService();
            int projectId = newProject("p-hbase");
            tables.createExtendTable(table(projectId, "hb_users", null, endPoint));

            // The service's configuration takes the endpoint's quorum and parent as
            // hbase.zookeeper.quorum and zookeeper.znode.parent.
            HBaseService byKey = tables.getHBaseService("p-hbase", "hb_users");
            Configuration conf = byKey.getConnection().getConfiguration();
            assertEquals(Arrays.asList(endPoint.getZkQuorum(), "/hbase-test"),
                    Arrays.asList(conf.get("hbase.zookeeper.quorum"), conf.get("zookeeper.znode.parent")));
            // The same table read by project id returns the very same cached service.
            assertSame(byKey, tables.getHBaseService(projectId, "hb_users"));
            tables.closeThirdService();
            // closeThirdService closes the cached connection too.
            assertTrue(byKey.getConnection().isClosed());
        } finally {
            factory.shutdown();
        }
    }
}
