package com.dravetor.cess.sds.spi;

import lombok.Data;

@Data
public class FlinkJar {
    private Integer id;
    private Integer projectId;
    private String name;
    /**
     * The path that uploadJar returns.
     */
    private String jarPath;
}
