package com.dravetor.cess.sds.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;

/**
 * Stands in for the platform's data server, which runs Flink jobs on a cluster and is not rebuilt
 * here. It serves "/v1" on 127.0.0.1, keeps what it is sent as JSON documents in memory and answers
 * with the {code, message, data} envelope, each answer computed from the request. Every request
 * needs an Access-Key header (any value). Run: main(port), 8088 by default.
 */
public class StandInDataServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Collection path (e.g. "projects/1/trait") to its documents by id.
     */
    private final Map<String, Map<Integer, ObjectNode>> collections = new ConcurrentHashMap<>();

    /**
     * Uploaded jars by the path that the upload returned.
     */
    private final Map<String, byte[]> jars = new ConcurrentHashMap<>();

    private final AtomicInteger ids = new AtomicInteger();

    private final HttpServer server;

    public StandInDataServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInDataServer server = new StandInDataServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Stand-in data server on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public byte[] jar(String path) {
        return jars.get(path);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            if (exchange.getRequestHeaders().getFirst("Access-Key") == null) {
                throw new Failure(401, "Access-Key missing");
            }
            Object data = route(new Call(exchange));
            answer = data instanceof byte[] ? (byte[]) data
                    : MAPPER.writeValueAsBytes(MAPPER.createObjectNode().put("code", 0).put("message", "success")
                    .set("data", MAPPER.valueToTree(data)));
        } catch (Failure e) {
            status = e.status;
            answer = MAPPER.writeValueAsBytes(MAPPER.createObjectNode().put("code", status).put("message", e.getMessage()));
        } catch (RuntimeException | IOException | FileUploadException e) {
            status = 400;
            answer = MAPPER.writeValueAsBytes(MAPPER.createObjectNode().put("code", status).put("message", e.toString()));
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Object route(Call c) throws IOException, FileUploadException {
        // Projects
        if (c.on("POST", "projects")) {
            ObjectNode project = create("projects", c.json(), null);
            if ("true".equals(c.query.get("createEngine"))) {
                project.withObject("/config").set("engineInfo", MAPPER.createObjectNode()
                        .put("engineId", ids.incrementAndGet()).set("workspaceId", project.get("workspaceId")));
            }
            return project;
        }
        if (c.on("GET", "projects/byKey")) {
            return first("projects", "projectKey", c.query.get("projectKey"));
        }
        if (c.on("PUT", "projects/(\\d+)/syncMeta")) {
            return item("projects", c.n(1)) != null;
        }
        // Source data
        if (c.on("POST", "(projects/(\\d+)/sourceDatas)/(\\d+)/kafka/import")) {
            item(c.g(1), c.n(3));
            return c.json();
        }
        if (c.on("POST", "(projects/(\\d+)/sourceDatas)/(\\d+)/jdbc/import")) {
            item(c.g(1), c.n(3));
            return MAPPER.createObjectNode().put("name", c.json().path("tableName").asText())
                    .put("projectId", c.n(2)).put("sourceDataId", c.n(3));
        }
        if (c.on("POST", "(projects/(\\d+)/sourceDatas)/(\\d+)/exportTable")) {
            item(c.g(1), c.n(3));
            String fileType = c.json().path("fileType").asText("csv");
            return MAPPER.createObjectNode().put("ready", true).put("status", "FINISHED")
                    .put("blobPrn", String.format("prn:blob:%d:%d.%s", c.n(2), c.n(3), fileType))
                    .put("jobPrn", String.format("prn:job:export-%d-%d-%s", c.n(2), c.n(3), fileType));
        }
        // Flink jars, job templates and jobs
        if (c.on("POST", "projects/(\\d+)/stream/jars/upload")) {
            byte[] jar = c.file();
            String path = String.format("jars/%d/%s", c.n(1), c.fileName);
            jars.put(path, jar);
            return path;
        }
        if (c.on("POST", "(projects/(\\d+)/stream)/jobJars/(\\d+)/run")) {
            item(c.g(1) + "/jobJars", c.n(3));
            return create(c.g(1) + "/jobDetail", MAPPER.createObjectNode().put("jobJarId", c.n(3)).put("status", "RUNNING")
                    .set("parameters", c.json().get("parameters")), c.n(2));
        }
        if (c.on("POST", "(projects/\\d+/stream/jobDetail)/(\\d+)/(stop|savePoint|recover)")) {
            ObjectNode detail = item(c.g(1), c.n(2));
            if ("stop".equals(c.g(3))) {
                detail.put("status", "STOPPED");
                return true;
            }
            if ("savePoint".equals(c.g(3))) {
                detail.withObject("/jobDetail").put("savePointPath", String.format("savepoints/%d/%d", c.n(2), ids.incrementAndGet()));
            } else {
                detail.put("status", "RUNNING");
            }
            return detail;
        }
        // Connectors, mappings and solutions
        if (c.on("POST", "projects/(\\d+)/connector/(serving|source)/(\\d+)")) {
            return create(String.format("projects/%d/connector/%s", c.n(1), c.g(2)), c.json(), c.n(1)).put("dataId", c.n(3));
        }
        if (c.on("POST", "projects/(\\d+)/mappings/(\\d+)/start")) {
            item(String.format("projects/%d/mappings", c.n(1)), c.n(2));
            return create(String.format("projects/%d/stream/jobDetail", c.n(1)), MAPPER.createObjectNode()
                    .put("status", "RUNNING").set("parameters", MAPPER.createObjectNode().put("mappingId", c.g(2))), c.n(1));
        }
        if (c.on("POST", "solution/parse")) {
            return MAPPER.readTree(c.file());
        }
        if (c.on("POST", "projects/(\\d+)/solution/(import|importWithLabel)")) {
            importSolution(c.n(1), MAPPER.readTree(c.file()), MAPPER.readTree(c.query.getOrDefault("labelMap", "{}")));
            return true;
        }
        // Traits, pipelines and extend tables
        if (c.on("POST", "(projects/\\d+/(?:trait|dataPipeline|extendTable))/byCondition")) {
            return matching(c.g(1), c.json());
        }
        if (c.on("POST", "(projects/\\d+/(?:trait|extendTable))/byPage")) {
            ObjectNode page = (ObjectNode) c.json();
            List<ObjectNode> all = matching(c.g(1), page.path("condition"));
            int size = page.path("pageSize").asInt(all.size());
            int from = Math.min((page.path("pageNum").asInt(1) - 1) * size, all.size());
            page.set("records", MAPPER.valueToTree(all.subList(from, Math.min(from + size, all.size()))));
            return page.put("total", all.size());
        }
        if (c.on("GET", "(projects/\\d+/trait)/data/info")) {
            List<ObjectNode> found = matching(c.g(1), MAPPER.createObjectNode().put("traitKey", c.query.get("traitKey"))
                    .put("traitVersion", c.query.get("traitVersion")));
            return found.isEmpty() ? null : found.get(0);
        }
        if (c.on("PUT", "(projects/\\d+/trait)/(\\d+)/connector")) {
            return item(c.g(1), c.n(2)).set("connector", c.json());
        }
        if (c.on("POST", "(projects/\\d+/trait)/(\\d+)/resetConnector")) {
            return item(c.g(1), c.n(2)).putNull("connector");
        }
        if (c.on("POST", "(projects/(\\d+)/trait)/(\\d+)/import/data")) {
            item(c.g(1), c.n(3));
            return create(c.g(1) + "/importerJobs", MAPPER.createObjectNode().put("dataTraitId", c.n(3))
                    .put("importFeatureType", c.query.get("importFeatureType")).put("sourceType", c.query.get("sourceType"))
                    .put("status", "RUNNING").set("request", c.json()), c.n(2));
        }
        if (c.on("POST", "(projects/(\\d+)/trait)/(\\d+)/serving/record")) {
            item(c.g(1), c.n(3));
            return create(c.path, c.json(), c.n(2)).put("dataTraitId", c.n(3));
        }
        if (c.on("GET", "projects/\\d+/trait/downloadCsv")) {
            String url = c.query.get("url");
            try {
                return Files.readAllBytes(url.startsWith("file:") ? Paths.get(URI.create(url)) : Paths.get(url));
            } catch (NoSuchFileException e) {
                throw new Failure(404, url + " not found");
            }
        }
        if (c.on("POST", "(projects/\\d+/dataPipeline)/([^/]+)/start")) {
            List<ObjectNode> found = matching(c.g(1), MAPPER.createObjectNode().put("streamKey", c.g(2)));
            found.forEach(pipeline -> pipeline.put("status", "DEPLOYED"));
            return !found.isEmpty();
        }
        if (c.on("DELETE", "(projects/\\d+)/dataPipelineWithLabel")) {
            JsonNode labels = c.json();
            documents(c.g(1) + "/dataPipeline").values().removeIf(pipeline -> matches(pipeline.path("labelMap"), labels));
            return true;
        }
        if (c.on("GET", "(projects/\\d+/extendTable)/([^/]+)/info")) {
            return first(c.g(1), "name", c.g(2));
        }
        if (c.on("GET", "projects/([^/]+)/extendTableInfo/([^/]+)")) {
            ObjectNode project = first("projects", "projectKey", c.g(1));
            return first(String.format("projects/%d/extendTable", project.path("id").asInt()), "name", c.g(2));
        }
        return crud(c);
    }

    /**
     * Any path not routed above: POST to a collection creates, GET lists it; GET, PUT (replace),
     * POST (update) and DELETE on "collection/id".
     */
    private Object crud(Call c) throws IOException {
        Matcher path = Pattern.compile("(?:projects/(\\d+)/)?.+?").matcher(c.path);
        path.matches();
        Integer projectId = path.group(1) == null ? null : Integer.valueOf(path.group(1));
        if (!c.on(c.method, "(.+)/(\\d+)")) {
            if (c.method.equals("POST")) {
                return create(c.path, c.json(), projectId);
            }
            if (c.method.equals("GET")) {
                return new ArrayList<>(documents(c.path).values());
            }
            throw new Failure(405, c.method + " " + c.path);
        }
        String collection = c.g(1);
        int id = c.n(2);
        ObjectNode existing = item(collection, id);
        switch (c.method) {
            case "GET":
                return existing;
            case "DELETE":
                return documents(collection).remove(id) != null;
            default:
                ObjectNode replaced = ((ObjectNode) c.json()).put("id", id);
                if (projectId != null) {
                    replaced.put("projectId", projectId);
                }
                documents(collection).put(id, replaced);
                return replaced;
        }
    }

    private void importSolution(int projectId, JsonNode solution, JsonNode labels) {
        String[][] parts = {{"dataTraits", "trait"}, {"extendTables", "extendTable"}, {"dataPipelineList", "dataPipeline"},
                {"dataMapping", "mappings"}, {"flinkJobJarList", "stream/jobJars"}, {"flinkJarList", "stream/jars"}};
        for (String[] part : parts) {
            for (JsonNode document : solution.path(part[0])) {
                ObjectNode stored = create(String.format("projects/%d/%s", projectId, part[1]), document, projectId);
                if (part[0].equals("dataPipelineList") || part[0].equals("dataMapping")) {
                    stored.withObject("/labelMap").setAll((ObjectNode) labels);
                }
            }
        }
    }

    private List<ObjectNode> matching(String collection, JsonNode condition) {
        return documents(collection).values().stream().filter(d -> matches(d, condition)).collect(Collectors.toList());
    }

    /**
     * A document matches a condition when it equals every non-null field of it, nested objects
     * field by field, so an empty object matches anything.
     */
    private static boolean matches(JsonNode document, JsonNode condition) {
        if (!condition.isObject()) {
            return condition.equals(document);
        }
        for (Iterator<Map.Entry<String, JsonNode>> fields = condition.fields(); fields.hasNext(); ) {
            Map.Entry<String, JsonNode> field = fields.next();
            if (!field.getValue().isNull() && !matches(document.path(field.getKey()), field.getValue())) {
                return false;
            }
        }
        return true;
    }

    private Map<Integer, ObjectNode> documents(String collection) {
        return collections.computeIfAbsent(collection, key -> new LinkedHashMap<>());
    }

    private ObjectNode create(String collection, JsonNode body, Integer projectId) {
        ObjectNode document = body.deepCopy();
        int id = ids.incrementAndGet();
        document.put("id", id);
        if (projectId != null) {
            document.put("projectId", projectId);
        }
        documents(collection).put(id, document);
        return document;
    }

    private ObjectNode item(String collection, int id) {
        ObjectNode document = documents(collection).get(id);
        if (document == null) {
            throw new Failure(404, collection + "/" + id + " not found");
        }
        return document;
    }

    private ObjectNode first(String collection, String field, String value) {
        return matching(collection, MAPPER.createObjectNode().put(field, value)).stream().findFirst()
                .orElseThrow(() -> new Failure(404, collection + " has no " + field + " " + value));
    }

    /**
     * One request: its method, its path below "/v1/", the decoded query and the body.
     */
    private static final class Call implements RequestContext {
        private final String method;
        private final String path;
        private final Map<String, String> query = new HashMap<>();
        private final String contentType;
        private final byte[] body;
        private Matcher matcher;
        private String fileName;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().substring("/v1/".length());
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] nameAndValue = pair.split("=", 2);
                    query.put(URLDecoder.decode(nameAndValue[0], "UTF-8"),
                            nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
                }
            }
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = exchange.getRequestBody()) {
                body = readAll(in);
            }
        }

        boolean on(String method, String pathPattern) {
            matcher = Pattern.compile(pathPattern).matcher(path);
            return this.method.equals(method) && matcher.matches();
        }

        String g(int group) {
            return matcher.group(group);
        }

        int n(int group) {
            return Integer.parseInt(matcher.group(group));
        }

        JsonNode json() throws IOException {
            return body.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(body);
        }

        /**
         * The bytes of the multipart part named "file"; its file name is kept in fileName.
         */
        byte[] file() throws IOException, FileUploadException {
            for (FileItemIterator parts = new FileUpload().getItemIterator(this); parts.hasNext(); ) {
                FileItemStream part = parts.next();
                if (part.getFieldName().equals("file")) {
                    fileName = part.getName();
                    try (InputStream in = part.openStream()) {
                        return readAll(in);
                    }
                }
            }
            throw new Failure(400, "no file part");
        }

        @Override
        public String getCharacterEncoding() {
            return null;
        }

        @Override
        public String getContentType() {
            return contentType;
        }

        @Override
        public int getContentLength() {
            return body.length;
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static final class Failure extends RuntimeException {
        private final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
