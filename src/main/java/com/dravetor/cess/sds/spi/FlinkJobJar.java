package com.dravetor.cess.sds.spi;

import lombok.Data;

/**
 * A job template: the registered jar and the class that starts the job.
 */
@Data
public class FlinkJobJar {
    private Integer id;
    private Integer projectId;
    private Integer flinkJarId;
    private String name;
    private String mainClass;
}
