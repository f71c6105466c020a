package com.dravetor.cess.sds;

import com.dravetor.cess.sds.spi.ProjectInfo;
import com.dravetor.cess.sds.standin.StandInDataServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import java.io.IOException;

/**
 * Starts the stand-in data server on a free port and a client built from its URL, as README shows.
 */
abstract class StandInTestBase {

    static StandInDataServer server;
    static FlowengineDataClient client;

    @BeforeAll
    static void start() throws IOException {
        server = new StandInDataServer(0);
        client = new FlowengineDataClient(server.url());
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static int newProject(String projectKey) {
        ProjectInfo project = new ProjectInfo();
        project.setProjectKey(projectKey);
        return client.createProjectInfo(project).getId();
    }
}
