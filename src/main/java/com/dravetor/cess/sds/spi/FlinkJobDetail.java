/*
 * Lombok @Data record of a Flink job; parameters and jobDetail start non-null, and the nested
 * FlinkJob holds only savePointPath.
 */
package com.dravetor.cess.sds.spi;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class FlinkJobDetail {
    private Integer id;

    private Integer projectId;

    private Integer jobJarId;

    private Map<String, String> parameters = new HashMap<>();

    private String jobUrl;

    private FlinkJob jobDetail = new FlinkJob();

    private String status;

    @Data
    public static class FlinkJob {
        private String savePointPath;
    }
}
