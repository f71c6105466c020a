/*
 * Exercises the pipeline service through the shared client: create, update, read by id and by key,
 * start by key, filter by status, delete by id and by label, and the transform create, update and
 * delete cycle. Each test works in a project of its own from newProject.
 */
package com.dravetor.cess.sds;

import com.dravetor.cess.sds.transform.DataStreamService;
import com.dravetor.cess.sds.transform.enums.PipelineStatus;
import com.dravetor.cess.sds.transform.enums.TransformRuleType;
import com.dravetor.cess.sds.transform.spi.DataMapping;
import com.dravetor.cess.sds.transform.spi.DataStream;
import com.dravetor.cess.sds.transform.spi.TransformRule;
import com.dravetor.prophet.rest.exception.RestBaseException;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DataStreamServiceTest extends StandInTestBase {

    /**
     * Creates an UNDEPLOY pipeline with the given labels, which may be null, and returns the
     * server's copy with its id.
     */
    private static DataStream pipeline(int projectId, String streamKey, Map<String, String> labels) {
        DataStream pipeline = new DataStream();
        pipeline.setProjectId(projectId);
        pipeline.setStreamKey(streamKey);
        pipeline.setStatus(PipelineStatus.UNDEPLOY);
        pipeline.setLabelMap(labels);
        return client.getDataStreamService().createDataStream(pipeline);
    }

    @Test
    void dataPipelines() {
        DataStreamService streams = client.getDataStreamService();
        int projectId = newProject("p-pipelines");
        DataStream orders = pipeline(projectId, "orders", null);
        DataStream users = pipeline(projectId, "users", null);
        users.setName("all users");
        streams.updateDataStream(users);
        assertEquals(users, streams.getDataStream(projectId, users.getId()));
        assertTrue(streams.startDataStream(projectId, "orders"));
        // An unknown key gives false here and null from getDataStreamByKey below, not an
        // exception.
        assertFalse(streams.startDataStream(projectId, "none"));
        assertEquals(PipelineStatus.DEPLOYED, streams.getDataStreamByKey(projectId, "orders").getStatus());
        assertNull(streams.getDataStreamByKey(projectId, "none"));
        // Only the status is set, so only it filters: orders is DEPLOYED after its start, leaving
        // users as the one UNDEPLOY pipeline.
        DataStream condition = new DataStream();
        condition.setStatus(PipelineStatus.UNDEPLOY);
        assertEquals(Collections.singletonList(users), streams.getDataStreamList(projectId, condition));
        assertTrue(streams.deleteDataStream(projectId, orders.getId()));
        // After deletion, reading the id throws instead of giving null, unlike the lookup by key.
        assertThrows(RestBaseException.class, () -> streams.getDataStream(projectId, orders.getId()));
    }

    @Test
    void pipelinesRemovedByLabel() {
        int projectId = newProject("p-labels");
        Map<String, String> both = new HashMap<>();
        both.put("env", "test");
        both.put("team", "a");
        pipeline(projectId, "both", both);
        pipeline(projectId, "env", Collections.singletonMap("env", "test"));
        DataStream kept = pipeline(projectId, "other", Collections.singletonMap("env", "prod"));
        // Removes the pipelines carrying env=test, including the one with an extra team label; the
        // env=prod pipeline is kept.
        assertTrue(client.getDataStreamService().deleteDataStreamWithLabel(projectId, Collections.singletonMap("env", "test")));
        // A fresh DataStream sets no filter field, so the list holds every pipeline left in the
        // project.
        assertEquals(Collections.singletonList(kept), client.getDataStreamService().getDataStreamList(projectId, new DataStream()));
    }

    @Test
    void transforms() {
        DataStreamService streams = client.getDataStreamService();
        DataMapping mapping = new DataMapping();
        mapping.setProjectId(newProject("p-transforms"));
        mapping.setTransformRule(new TransformRule());
        mapping.getTransformRule().setProcessType(TransformRuleType.PIPELINE);
        mapping = streams.addTransform(mapping);
        assertEquals(TransformRuleType.PIPELINE, mapping.getTransformRule().getProcessType());
        mapping.setSourceDataIds(Arrays.asList(1, 2));
        assertEquals(mapping, streams.updateTransform(mapping));
        assertTrue(streams.deleteTransform(mapping.getProjectId(), mapping.getId()));
        // Locals are copied because mapping is reassigned and the lambda needs effectively final
        // values.
        int projectId = mapping.getProjectId();
        int mappingId = mapping.getId();
        // A second delete of the same mapping throws.
        assertThrows(RestBaseException.class, () -> streams.deleteTransform(projectId, mappingId));
    }
}
