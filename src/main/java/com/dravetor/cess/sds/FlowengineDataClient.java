/*
 * Wraps a remote project and streaming service behind typed Java calls for projects, source data,
 * imports and exports, Flink jars and jobs, connectors, data mappings and solution files. Each
 * method formats a REST path under the server URL, sends it through the shared HttpOperator with
 * the client's timeout, and returns only the data inside the Response envelope. Constructors set
 * the base URL, operator and timeout once and build the trait, stream and extends-table services
 * with those same three values, exposed through getters. Jobs follow a path across calls: a jar is
 * uploaded and registered, a job template refers to it, running that template returns a job
 * detail, and the detail's id then drives stop, savepoint and recover.
 */
package com.dravetor.cess.sds;

import com.dravetor.cess.sds.http.SyncHttpOperator;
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
import com.dravetor.cess.sds.trait.DataTraitService;
import com.dravetor.cess.sds.trait.ExtendsTableService;
import com.dravetor.cess.sds.transform.DataStreamService;
import com.dravetor.cess.sds.transform.spi.DataMapping;
import com.dravetor.pdms.telamon.v1.rest.request.FileConvertRequest;
import com.dravetor.prophet.rest.client.HttpOperator;
import com.dravetor.prophet.rest.context.ProphetScope;
import com.dravetor.prophet.rest.model.Response;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.net.UrlEscapers;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no mutable state after construction, so all calls reuse the same URL, operator and
 * timeout.
 */
public class FlowengineDataClient {

    /**
     * Base address with no trailing slash expected, since every path is appended as "%s/v1/...".
     */
    private final String serverUrl;
    private final HttpOperator httpOperator;
    /**
     * Sent with every request except syncProjectMeta, which uses a putFor overload that takes no
     * timeout.
     */
    private final int timeoutMillis;
    private final DataTraitService traitService;
    private final DataStreamService dataStreamService;
    private final ExtendsTableService extendsTableService;

    /**
     * 10 * 60 * 1000 = 600000 ms, that is ten minutes, used when no timeout is given.
     */
    private static final int DEFAULT_TIMEOUT_MILLIS = 10 * 60 * 1000; // (MS)
    /**
     * Shared static mapper that ignores unknown JSON fields, accepts comments in JSON input, and
     * formats and parses dates in the GMT+8 zone.
     */
    public static final ObjectMapper jsonMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(JsonParser.Feature.ALLOW_COMMENTS, true)
            .setTimeZone(TimeZone.getTimeZone("GMT+8"));


    /**
     * Builds its own SyncHttpOperator carrying an "Access-Key" header and delegates on, so the
     * ten-minute default timeout applies.
     */
    public FlowengineDataClient(final String url) {
        this(url, new SyncHttpOperator(10, 10, new HashMap<String, String>() {{
            put("Access-Key", "<ACCESS_KEY>");
        }}));
    }

    /**
     * Same built-in operator and header as the one-argument constructor, but with a caller-chosen
     * timeout.
     */
    public FlowengineDataClient(final String url, int timeoutMillis) {
        this(url, new SyncHttpOperator(10, 10, new HashMap<String, String>() {{
            put("Access-Key", "<ACCESS_KEY>");
        }}),  timeoutMillis);
    }

    /**
     * Takes a caller-supplied operator, so no Access-Key header is added here, and uses the
     * default timeout.
     */
    public FlowengineDataClient(final String url, final HttpOperator httpOperator) {
        this(url, httpOperator, DEFAULT_TIMEOUT_MILLIS);
    }

    /**
     * Every other constructor ends here, and it is the only one that assigns fields.
     */
    public FlowengineDataClient(final String url, final HttpOperator httpOperator, int timeoutMillis) {
        this.serverUrl = url;
        this.timeoutMillis = timeoutMillis;
        this.httpOperator = httpOperator;
        // Called on each construction, so every new client sets the permanent key in ProphetScope
        // again.
        ProphetScope.setPermanentKey("<ACCESS_KEY>");
        // The three services are built after the fields are set, so they get the same URL,
        // operator and timeout as this client.
        this.traitService = new DataTraitService(serverUrl, this.httpOperator, this.timeoutMillis);
        this.dataStreamService = new DataStreamService(serverUrl, this.httpOperator, this.timeoutMillis);
        this.extendsTableService = new ExtendsTableService(this.serverUrl, this.httpOperator, this.timeoutMillis);
    }

    /**
     * Same POST as createProjectInfo plus the query flag; %b with true gives "?createEngine=true".
     */
    public ProjectInfo createProjectInfoWithEngine(ProjectInfo projectInfo) {
        String url = String.format("%s/v1/projects?createEngine=%b", serverUrl, true);
        return httpOperator.<Response<ProjectInfo>>postFor(url, null, null, projectInfo, timeoutMillis, new TypeReference<Response<ProjectInfo>>() {
        }).getData();
    }

    public ProjectInfo createProjectInfo(ProjectInfo projectInfo) {
        String url = String.format("%s/v1/projects", serverUrl);
        return httpOperator.<Response<ProjectInfo>>postFor(url, null, null, projectInfo, timeoutMillis, new TypeReference<Response<ProjectInfo>>() {
        }).getData();
    }

    /**
     * Reads one project by numeric id; the id goes into the path through %d.
     */
    public ProjectInfo getProjectInfo(int projectId) {
        String url = String.format("%s/v1/projects/%d", serverUrl, projectId);
        return httpOperator.<Response<ProjectInfo>>getFor(url, null, timeoutMillis, new TypeReference<Response<ProjectInfo>>() {
        }).getData();
    }

    /**
     * Uses PUT, and the target path comes from the id inside the object, which must therefore
     * already be set.
     */
    public ProjectInfo updateProjectInfo(ProjectInfo projectInfo) {
        String url = String.format("%s/v1/projects/%d", serverUrl, projectInfo.getId());
        return httpOperator.<Response<ProjectInfo>>putFor(url, null, null, projectInfo, timeoutMillis, new TypeReference<Response<ProjectInfo>>() {
        }).getData();
    }

    /**
     * The key is escaped as a form parameter, so "my key&x" becomes "my+key%26x" and cannot break
     * the query string.
     */
    public ProjectInfo getProjectInfoByKey(String projectKey) {
        String url = String.format("%s/v1/projects/byKey?projectKey=%s", serverUrl,
                UrlEscapers.urlFormParameterEscaper().escape(projectKey));
        return httpOperator.<Response<ProjectInfo>>getFor(url, null, timeoutMillis, new TypeReference<Response<ProjectInfo>>() {
        }).getData();
    }

    /**
     * The project id is taken from the object itself to build the path, so it must be set before
     * the call.
     */
    public SourceDataInfo createSourceDataInfo(SourceDataInfo sourceDataInfo) {
        String url = String.format("%s/v1/projects/%d/sourceDatas", serverUrl, sourceDataInfo.getProjectId());
        return httpOperator.<Response<SourceDataInfo>>postFor(url, null, null, sourceDataInfo, timeoutMillis, new TypeReference<Response<SourceDataInfo>>() {
        }).getData();
    }

    /**
     * Sent as POST, not PUT, to a path made from the object's project id and source-data id.
     */
    public SourceDataInfo updateSourceDataInfo(SourceDataInfo sourceDataInfo) {
        String url = String.format("%s/v1/projects/%d/sourceDatas/%d", serverUrl, sourceDataInfo.getProjectId(), sourceDataInfo.getId());
        return httpOperator.<Response<SourceDataInfo>>postFor(url, null, null, sourceDataInfo, timeoutMillis, new TypeReference<Response<SourceDataInfo>>() {
        }).getData();
    }

    public SourceDataInfo getSourceDataInfo(int projectId, int sourceDataId) {
        String url = String.format("%s/v1/projects/%d/sourceDatas/%d", serverUrl, projectId, sourceDataId);
        return httpOperator.<Response<SourceDataInfo>>getFor(url, null, timeoutMillis, new TypeReference<Response<SourceDataInfo>>() {
        }).getData();
    }

    /**
     * Starts a Kafka import into an existing source data entry and returns the request as the
     * server echoes it.
     */
    public KafkaRequestDto createSourceKafkaImport(int projectId, int sourceDataId, KafkaRequestDto kafkaRequestDto) {
        String url = String.format("%s/v1/projects/%d/sourceDatas/%d/kafka/import", serverUrl, projectId, sourceDataId);
        return httpOperator.<Response<KafkaRequestDto>>postFor(url, null, null, kafkaRequestDto, timeoutMillis, new TypeReference<Response<KafkaRequestDto>>() {
        }).getData();
    }

    /**
     * Starts a JDBC import into an existing source data entry and returns the resulting table
     * description.
     */
    public SourceDataTable createSourceJdbcImport(int projectId, int sourceDataId, JdbcRequest jdbcRequest) {
        String url = String.format("%s/v1/projects/%d/sourceDatas/%d/jdbc/import", serverUrl, projectId, sourceDataId);
        return httpOperator.<Response<SourceDataTable>>postFor(url, null, null, jdbcRequest, timeoutMillis, new TypeReference<Response<SourceDataTable>>() {
        }).getData();
    }

    /**
     * Posts the conversion request for one source data entry and returns the export result.
     */
    public ExportResponseDto exportTable(int projectId, int sourceDataId, FileConvertRequest fileConvertRequest) {
        String url = String.format("%s/v1/projects/%d/sourceDatas/%d/exportTable", serverUrl, projectId, sourceDataId);
        return httpOperator.<Response<ExportResponseDto>>postFor(url, null, null, fileConvertRequest, timeoutMillis, new TypeReference<Response<ExportResponseDto>>() {
        }).getData();
    }

    /**
     * Multipart upload: the stream is sent as form field "file" under the given file name, and the
     * returned string is whatever the server reports for the stored jar.
     */
    public String uploadJar(int projectId, InputStream fileStream, String fileName) throws IOException {
        String url = String.format("%s/v1/projects/%d/stream/jars/upload", serverUrl, projectId);
        return httpOperator.<Response<String>>postFor(url, null, null, fileStream, "file", fileName, timeoutMillis, new TypeReference<Response<String>>() {
        }).getData();
    }

    /**
     * Registers jar metadata under the jar's own project id; the jar file itself is sent
     * separately through uploadJar.
     */
    public FlinkJar registerJar(FlinkJar flinkJar) {
        String url = String.format("%s/v1/projects/%d/stream/jars", serverUrl, flinkJar.getProjectId());
        return httpOperator.<Response<FlinkJar>>postFor(url, null, null, flinkJar, timeoutMillis, new TypeReference<Response<FlinkJar>>() {
        }).getData();
    }

    /**
     * PUT to a path made from the jar's project id and jar id, so both must be set.
     */
    public FlinkJar updateJar(FlinkJar flinkJar) {
        String url = String.format("%s/v1/projects/%d/stream/jars/%d", serverUrl, flinkJar.getProjectId(), flinkJar.getId());
        return httpOperator.<Response<FlinkJar>>putFor(url, null, null, flinkJar, timeoutMillis, new TypeReference<Response<FlinkJar>>() {
        }).getData();
    }

    public FlinkJar getJarInfo(int projectId, int flinkJarId) {
        String url = String.format("%s/v1/projects/%d/stream/jars/%d", serverUrl, projectId, flinkJarId);
        return httpOperator.<Response<FlinkJar>>getFor(url, null, timeoutMillis, new TypeReference<Response<FlinkJar>>() {
        }).getData();
    }

    /**
     * The type reference names List<FlinkJar>, so the JSON array is deserialized into FlinkJar
     * elements, not generic maps.
     */
    public List<FlinkJar> getJarList(int projectId) {
        String url = String.format("%s/v1/projects/%d/stream/jars", serverUrl, projectId);
        return httpOperator.<Response<List<FlinkJar>>>getFor(url, null, timeoutMillis, new TypeReference<Response<List<FlinkJar>>>() {
        }).getData();
    }

    /**
     * Job templates live under "jobJars", apart from the plain "jars" that registerJar uses.
     */
    public FlinkJobJar registerFlinkJobTemplate(FlinkJobJar flinkJobJar) {
        String url = String.format("%s/v1/projects/%d/stream/jobJars", serverUrl, flinkJobJar.getProjectId());
        return httpOperator.<Response<FlinkJobJar>>postFor(url, null, null, flinkJobJar, timeoutMillis, new TypeReference<Response<FlinkJobJar>>() {
        }).getData();
    }

    public FlinkJobJar updateFlinkJobTemplate(FlinkJobJar flinkJobJar) {
        String url = String.format("%s/v1/projects/%d/stream/jobJars/%d", serverUrl, flinkJobJar.getProjectId(), flinkJobJar.getId());
        return httpOperator.<Response<FlinkJobJar>>putFor(url, null, null, flinkJobJar, timeoutMillis, new TypeReference<Response<FlinkJobJar>>() {
        }).getData();
    }

    public FlinkJobJar getFlinkJobTemplate(int projectId, int flinkJobJarId) {
        String url = String.format("%s/v1/projects/%d/stream/jobJars/%d", serverUrl, projectId, flinkJobJarId);
        return httpOperator.<Response<FlinkJobJar>>getFor(url, null, timeoutMillis, new TypeReference<Response<FlinkJobJar>>() {
        }).getData();
    }

    /**
     * Runs a template: the path uses the detail's jobJarId, not its own id, and the server returns
     * the resulting job detail.
     */
    public FlinkJobDetail startJob(FlinkJobDetail flinkJobDetail) {
        String url = String.format("%s/v1/projects/%d/stream/jobJars/%d/run", serverUrl, flinkJobDetail.getProjectId(), flinkJobDetail.getJobJarId());
        return httpOperator.<Response<FlinkJobDetail>>postFor(url, null, null, flinkJobDetail, timeoutMillis, new TypeReference<Response<FlinkJobDetail>>() {
        }).getData();
    }

    /**
     * From here on jobs are addressed by job-detail id under "jobDetail", unlike startJob, which
     * addresses the template.
     */
    public FlinkJobDetail getJobDetail(int projectId, int jobDetailId) {
        String url = String.format("%s/v1/projects/%d/stream/jobDetail/%d", serverUrl, projectId, jobDetailId);
        return httpOperator.<Response<FlinkJobDetail>>getFor(url, null, timeoutMillis, new TypeReference<Response<FlinkJobDetail>>() {
        }).getData();
    }

    /**
     * POST with no body; only the ids in the path say which job to stop.
     */
    public Boolean stopJob(int projectId, int jobDetailId) {
        String url = String.format("%s/v1/projects/%d/stream/jobDetail/%d/stop", serverUrl, projectId, jobDetailId);
        return httpOperator.<Response<Boolean>>postFor(url, null, null, null, timeoutMillis, new TypeReference<Response<Boolean>>() {
        }).getData();
    }

    /**
     * POST with no body; returns the job detail after the savepoint request.
     */
    public FlinkJobDetail savePointForJob(int projectId, int jobDetailId) {
        String url = String.format("%s/v1/projects/%d/stream/jobDetail/%d/savePoint", serverUrl, projectId, jobDetailId);
        return httpOperator.<Response<FlinkJobDetail>>postFor(url, null, null, null, timeoutMillis, new TypeReference<Response<FlinkJobDetail>>() {
        }).getData();
    }

    /**
     * POST with no body; returns the job detail for the recovered job.
     */
    public FlinkJobDetail recoverJob(int projectId, int jobDetailId) {
        String url = String.format("%s/v1/projects/%d/stream/jobDetail/%d/recover", serverUrl, projectId, jobDetailId);
        return httpOperator.<Response<FlinkJobDetail>>postFor(url, null, null, null, timeoutMillis, new TypeReference<Response<FlinkJobDetail>>() {
        }).getData();
    }

    /**
     * Sink connectors post to the "serving" path, keyed by the connector's project id and data id.
     */
    public StreamConnector registerSinkConnector(StreamConnector streamConnector) {
        String url = String.format("%s/v1/projects/%d/connector/serving/%d", serverUrl, streamConnector.getProjectId(), streamConnector.getDataId());
        return httpOperator.<Response<StreamConnector>>postFor(url, null, null, streamConnector, timeoutMillis, new TypeReference<Response<StreamConnector>>() {
        }).getData();
    }

    /**
     * Same as registerSinkConnector except that the path segment is "source".
     */
    public StreamConnector registerSourceConnector(StreamConnector streamConnector) {
        String url = String.format("%s/v1/projects/%d/connector/source/%d", serverUrl, streamConnector.getProjectId(), streamConnector.getDataId());
        return httpOperator.<Response<StreamConnector>>postFor(url, null, null, streamConnector, timeoutMillis, new TypeReference<Response<StreamConnector>>() {
        }).getData();
    }

    /**
     * Creates a mapping under the mapping's own project id; startStreamDataMapping later runs it
     * by id.
     */
    public DataMapping createDataMapping(DataMapping dataMapping) {
        String url = String.format("%s/v1/projects/%d/mappings", serverUrl, dataMapping.getProjectId());
        return httpOperator.<Response<DataMapping>>postFor(url, null, null, dataMapping, timeoutMillis, new TypeReference<Response<DataMapping>>() {
        }).getData();
    }

    /**
     * Starting a mapping returns a FlinkJobDetail, so its job can then be managed with
     * getJobDetail, stopJob and the other job-detail calls.
     */
    public FlinkJobDetail startStreamDataMapping(int projectId, int mappingId) {
        String url = String.format("%s/v1/projects/%d/mappings/%d/start", serverUrl, projectId, mappingId);
        return httpOperator.<Response<FlinkJobDetail>>postFor(url, null, null, null, timeoutMillis, new TypeReference<Response<FlinkJobDetail>>() {
        }).getData();
    }

    /**
     * Uses the two-argument putFor, so neither a body nor this client's timeout is passed.
     */
    public Boolean syncProjectMeta(int projectId) {
        String url = String.format("%s/v1/projects/%d/syncMeta", serverUrl, projectId);
        return httpOperator.<Response<Boolean>>putFor(url, new TypeReference<Response<Boolean>>() {
        }).getData();
    }

    /**
     * Uploads a solution file as multipart field "file" into an existing project and returns the
     * server's success flag.
     */
    public Boolean importSolution(int projectId, InputStream fileStream, String fileName) throws IOException {
        String url = String.format("%s/v1/projects/%d/solution/import", serverUrl, projectId);
        return httpOperator.<Response<Boolean>>postFor(url, null, null, fileStream, "file", fileName, timeoutMillis, new TypeReference<Response<Boolean>>() {
        }).getData();
    }

    /**
     * Not tied to a project: the file is posted to "/v1/solution/parse" and the parsed
     * SolutionData is returned.
     */
    public SolutionData parseSolution(InputStream fileStream, String fileName) throws IOException {
        String url = String.format("%s/v1/solution/parse", serverUrl);
        return httpOperator.<Response<SolutionData>>postFor(url, null, null, fileStream, "file", fileName, timeoutMillis, new TypeReference<Response<SolutionData>>() {
        }).getData();
    }

    /**
     * Besides the multipart file, sends one extra form parameter holding the whole map as JSON
     * text.
     */
    public Boolean importSolutionWithLabel(int projectId, InputStream fileStream, String fileName, Map<String, String> labelMap) throws IOException {
        Collection<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // Gson turns a map such as {env=prod} into {"env":"prod"}, and a null map into the text
        // "null".
        parameters.add(new BasicNameValuePair("labelMap", new Gson().toJson(labelMap)));
        String url = String.format("%s/v1/projects/%d/solution/importWithLabel", serverUrl, projectId);
        return httpOperator.<Response<Boolean>>postFor(url, parameters, null, fileStream, "file", fileName, timeoutMillis, new TypeReference<Response<Boolean>>() {
        }).getData();
    }

    /**
     * Returns the service built in the constructor, not a new one, so it shares this client's URL,
     * operator and timeout.
     */
    public DataTraitService getTraitService() {
        return traitService;
    }

    public DataStreamService getDataStreamService() {
        return dataStreamService;
    }

    public ExtendsTableService getExtendsTableService() {
        return extendsTableService;
    }
}
