/*
 * Exercises the top-level client against the test server in server. It covers projects, source
 * data with its Kafka, JDBC and export calls, jar upload and registration, job templates, the job
 * life cycle, connectors, mapping start, meta sync, solution files, and the client's constructors
 * with a timeout argument or a custom HTTP operator. Each test makes its own project through
 * newProject, and the asserts pin the fields the server fills, such as ids, statuses and paths.
 */
package com.dravetor.cess.sds;

import com.dravetor.cess.sds.http.SyncHttpOperator;
import com.dravetor.cess.sds.spi.DataSchema;
import com.dravetor.cess.sds.spi.DataType;
import com.dravetor.cess.sds.spi.ExportResponseDto;
import com.dravetor.cess.sds.spi.FlinkJar;
import com.dravetor.cess.sds.spi.FlinkJobDetail;
import com.dravetor.cess.sds.spi.FlinkJobJar;
import com.dravetor.cess.sds.spi.JdbcRequest;
import com.dravetor.cess.sds.spi.KafkaRequestDto;
import com.dravetor.cess.sds.spi.ProjectInfo;
import com.dravetor.cess.sds.spi.SolutionData;
import com.dravetor.cess.sds.spi.SourceDataInfo;
import com.dravetor.cess.sds.spi.SourceDataTable;
import com.dravetor.cess.sds.spi.StreamConnector;
import com.dravetor.cess.sds.trait.spi.DataTrait;
import com.dravetor.cess.sds.transform.spi.DataMapping;
import com.dravetor.cess.sds.transform.spi.DataStream;
import com.dravetor.pdms.telamon.v1.rest.request.FileConvertRequest;
import com.dravetor.prophet.rest.exception.RestBaseException;
import com.dravetor.prophet.rest.model.Response;
import com.fasterxml.jackson.core.type.TypeReference;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FlowengineDataClientTest extends StandInTestBase {

    @Test
    void projects() {
        ProjectInfo project = new ProjectInfo();
        project.setProjectKey("p-projects");
        project.setName("first");
        project = client.createProjectInfo(project);
        // A plain create leaves the engine info empty; only createProjectInfoWithEngine, below,
        // fills it.
        assertNull(project.getConfig().getEngineInfo());
        project.setName("renamed");
        client.updateProjectInfo(project);
        assertEquals("renamed", client.getProjectInfo(project.getId()).getName());
        assertEquals(project.getId(), client.getProjectInfoByKey("p-projects").getId());

        ProjectInfo withEngine = new ProjectInfo();
        withEngine.setWorkspaceId(7);
        // The engine info copies the given workspace id, 7, and gets an engine id.
        ProjectInfo.EngineInfo engine = client.createProjectInfoWithEngine(withEngine).getConfig().getEngineInfo();
        assertEquals(7, engine.getWorkspaceId());
        assertNotNull(engine.getEngineId());
    }

    @Test
    void sourceData() {
        SourceDataInfo source = new SourceDataInfo();
        source.setProjectId(newProject("p-source"));
        source.setName("orders");
        source.setSchema(Collections.singletonList(new DataSchema("id", "LongType")));
        source = client.createSourceDataInfo(source);
        source.setDescription("all orders");
        client.updateSourceDataInfo(source);
        SourceDataInfo read = client.getSourceDataInfo(source.getProjectId(), source.getId());
        assertEquals("all orders", read.getDescription());
        // The schema set at creation still reads back equal after the update.
        assertEquals(source.getSchema(), read.getSchema());
    }

    @Test
    void sourceImportsAndExport() {
        SourceDataInfo source = new SourceDataInfo();
        source.setProjectId(newProject("p-imports"));
        source = client.createSourceDataInfo(source);
        int projectId = source.getProjectId();
        KafkaRequestDto kafka = new KafkaRequestDto();
        kafka.setServers("127.0.0.1:9092");
        kafka.setTopic("orders");
        // The Kafka import returns settings equal to those sent.
        assertEquals(kafka, client.createSourceKafkaImport(projectId, source.getId(), kafka));
        JdbcRequest jdbc = new JdbcRequest();
        jdbc.setTableName("t_orders");
        // The JDBC import yields a table named after tableName and tied to the project and the
        // source data.
        SourceDataTable table = client.createSourceJdbcImport(projectId, source.getId(), jdbc);
        assertEquals(Arrays.asList("t_orders", projectId, source.getId()),
                Arrays.asList(table.getName(), table.getProjectId(), table.getSourceDataId()));
        FileConvertRequest request = new FileConvertRequest();
        request.setFileType("parquet");
        ExportResponseDto export = client.exportTable(projectId, source.getId(), request);
        assertTrue(export.isReady());
        // The blob name joins project id, source id and file type: project 3 with source 5 and
        // parquet gives prn:blob:3:5.parquet.
        assertEquals(String.format("prn:blob:%d:%d.parquet", projectId, source.getId()), export.getBlobPrn());
    }

    @Test
    void flinkJars() throws IOException {
        int projectId = newProject("p-jars");
        // The bytes include 0 and 0xff, so the check shows that binary content comes through the
        // upload unchanged.
        byte[] bytes = {'P', 'K', 3, 4, 0, (byte) 0xff};
        FlinkJar jar = new FlinkJar();
        jar.setProjectId(projectId);
        jar.setJarPath(client.uploadJar(projectId, new ByteArrayInputStream(bytes), "job.jar"));
        // The test server hands back the bytes stored under the returned path.
        assertArrayEquals(bytes, server.jar(jar.getJarPath()));
        jar = client.registerJar(jar);
        jar.setName("job");
        client.updateJar(jar);
        assertEquals(jar, client.getJarInfo(projectId, jar.getId()));
        // After the name update, both the single jar and the list read back equal to the local
        // copy.
        assertEquals(Collections.singletonList(jar), client.getJarList(projectId));
    }

    @Test
    void flinkJobTemplates() {
        FlinkJobJar template = new FlinkJobJar();
        template.setProjectId(newProject("p-templates"));
        template = client.registerFlinkJobTemplate(template);
        template.setMainClass("demo.Main");
        client.updateFlinkJobTemplate(template);
        // The main class set by the update is what a later read returns.
        assertEquals("demo.Main", client.getFlinkJobTemplate(template.getProjectId(), template.getId()).getMainClass());
    }

    @Test
    void flinkJobLifecycle() {
        FlinkJobJar template = new FlinkJobJar();
        template.setProjectId(newProject("p-jobs"));
        template = client.registerFlinkJobTemplate(template);
        FlinkJobDetail job = new FlinkJobDetail();
        job.setProjectId(template.getProjectId());
        job.setJobJarId(template.getId());
        job.getParameters().put("parallelism", "2");
        // The calls run in life-cycle order: start gives RUNNING, a save point yields a path, stop
        // gives true and STOPPED, and recover returns to RUNNING.
        job = client.startJob(job);
        int projectId = job.getProjectId();
        assertEquals("RUNNING", job.getStatus());
        assertEquals(job, client.getJobDetail(projectId, job.getId()));
        assertNotNull(client.savePointForJob(projectId, job.getId()).getJobDetail().getSavePointPath());
        assertTrue(client.stopJob(projectId, job.getId()));
        assertEquals("STOPPED", client.getJobDetail(projectId, job.getId()).getStatus());
        assertEquals("RUNNING", client.recoverJob(projectId, job.getId()).getStatus());
    }

    @Test
    void streamConnectors() {
        StreamConnector connector = new StreamConnector();
        connector.setProjectId(newProject("p-connectors"));
        connector.setDataId(9);
        connector.setDataType(DataType.SERVING);
        StreamConnector sink = client.registerSinkConnector(connector);
        assertEquals(Arrays.asList(9, DataType.SERVING), Arrays.asList(sink.getDataId(), sink.getDataType()));
        // Registering the same connector as a source creates a separate record whose id differs
        // from the sink's.
        assertNotEquals(sink.getId(), client.registerSourceConnector(connector).getId());
    }

    @Test
    void dataMappingStart() {
        DataMapping mapping = new DataMapping();
        mapping.setProjectId(newProject("p-mappings"));
        mapping = client.createDataMapping(mapping);
        // The started job carries the mapping id as a string parameter named mappingId.
        FlinkJobDetail job = client.startStreamDataMapping(mapping.getProjectId(), mapping.getId());
        assertEquals("RUNNING", job.getStatus());
        assertEquals(String.valueOf(mapping.getId()), job.getParameters().get("mappingId"));
    }

    @Test
    void projectMetaSync() {
        assertTrue(client.syncProjectMeta(newProject("p-sync")));
    }

    @Test
    void solutions() throws IOException {
        int projectId = newProject("p-solutions");
        SolutionData solution = new SolutionData();
        DataTrait trait = new DataTrait();
        trait.setTraitKey("age");
        solution.getDataTraits().add(trait);
        DataStream pipeline = new DataStream();
        pipeline.setStreamKey("orders-stream");
        solution.getDataPipelineList().add(pipeline);
        // The solution is written to JSON with the client's mapper and used as the uploaded file.
        byte[] file = FlowengineDataClient.jsonMapper.writeValueAsBytes(solution);

        // Each call gets a new stream over the same bytes, since reading one consumes it.
        assertEquals("age", client.parseSolution(new ByteArrayInputStream(file), "s.json").getDataTraits().get(0).getTraitKey());
        assertTrue(client.importSolution(projectId, new ByteArrayInputStream(file), "s.json"));
        // The imported trait is found under the target project, using the local trait, with key
        // age, as the condition.
        assertEquals(projectId, client.getTraitService().getTraitInfo(projectId, trait).getProjectId());
        assertTrue(client.importSolutionWithLabel(projectId, new ByteArrayInputStream(file), "s.json",
                Collections.singletonMap("env", "test")));
        // Importing twice leaves two orders-stream pipelines: the first, imported without labels,
        // gets an empty map, and the second carries env=test.
        List<DataStream> pipelines = client.getDataStreamService().getDataStreamList(projectId, pipeline);
        assertEquals(Arrays.asList(Collections.emptyMap(), Collections.singletonMap("env", "test")),
                Arrays.asList(pipelines.get(0).getLabelMap(), pipelines.get(1).getLabelMap()));
    }

    @Test
    void requestHeadersAndTimeouts() {
        int projectId = newProject("p-timeout");
        // A client built with the extra 5000 argument still reads the project.
        assertEquals(projectId, new FlowengineDataClient(server.url(), 5000).getProjectInfo(projectId).getId());

        SyncHttpOperator operator = new SyncHttpOperator(10, 10);
        FlowengineDataClient own = new FlowengineDataClient(server.url(), operator);
        // Without an Access-Key header the server refuses with 401.
        assertEquals(401, assertThrows(RestBaseException.class, () -> own.syncProjectMeta(1)).getStatus());
        // The header goes on the operator the client shares, so the client's later calls carry it
        // as well as direct operator calls.
        operator.addHeader("Access-Key", "key");
        ProjectInfo project = new ProjectInfo();
        project.setProjectKey("p-headers");
        Response<ProjectInfo> created = operator.postFor(server.url() + "/v1/projects", project,
                new TypeReference<Response<ProjectInfo>>() {
                });
        assertEquals(created.getData(), own.getProjectInfoByKey("p-headers"));
        // postFor without a body still gets a project with an id back.
        assertNotNull(operator.postFor(server.url() + "/v1/projects", new TypeReference<Response<ProjectInfo>>() {
        }).getData().getId());
        // An unknown project id fails with 404.
        assertEquals(404, assertThrows(RestBaseException.class, () -> own.getProjectInfo(999999)).getStatus());
    }
}
