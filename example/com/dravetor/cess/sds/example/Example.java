/*
 * Runs one pass through the client against the server named by the first argument, or a local
 * default when none is given. Each create or register call returns the server's copy, and its id
 * feeds the next step: the project id goes into the jar and the template, the jar id into the
 * template, the template id into the job, and the project and job ids into the save point and stop
 * calls, so the steps must run in this order.
 */
package com.dravetor.cess.sds.example;

import com.dravetor.cess.sds.FlowengineDataClient;
import com.dravetor.cess.sds.spi.FlinkJar;
import com.dravetor.cess.sds.spi.FlinkJobDetail;
import com.dravetor.cess.sds.spi.FlinkJobJar;
import com.dravetor.cess.sds.spi.ProjectInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Creates a project, uploads and registers a jar, registers a job template, then starts the job,
 * saves a point and stops it, printing each result. Argument: the server's URL.
 */
public class Example {

    public static void main(String[] args) throws IOException {
        FlowengineDataClient client = new FlowengineDataClient(args.length > 0 ? args[0] : "http://127.0.0.1:8088");

        ProjectInfo project = new ProjectInfo();
        project.setProjectKey("demo");
        project.setName("Demo project");
        // The returned object replaces the local one because later steps read its id.
        project = client.createProjectInfo(project);
        System.out.println("project:   " + project);

        FlinkJar jar = new FlinkJar();
        jar.setProjectId(project.getId());
        jar.setName("word-count");
        // The upload's returned path goes into jarPath before the jar is registered.
        jar.setJarPath(client.uploadJar(project.getId(), new ByteArrayInputStream(new byte[]{'P', 'K', 3, 4}), "word-count.jar"));
        jar = client.registerJar(jar);
        System.out.println("jar:       " + jar);

        FlinkJobJar template = new FlinkJobJar();
        template.setProjectId(project.getId());
        template.setFlinkJarId(jar.getId());
        template.setName("word-count job");
        template.setMainClass("demo.WordCount");
        template = client.registerFlinkJobTemplate(template);
        System.out.println("template:  " + template);

        FlinkJobDetail job = new FlinkJobDetail();
        job.setProjectId(project.getId());
        job.setJobJarId(template.getId());
        job.getParameters().put("parallelism", "2");
        job = client.startJob(job);
        System.out.println("started:   " + job);
        System.out.println("savePoint: " + client.savePointForJob(project.getId(), job.getId()));
        System.out.println("stopped:   " + client.stopJob(project.getId(), job.getId()));
    }
}
