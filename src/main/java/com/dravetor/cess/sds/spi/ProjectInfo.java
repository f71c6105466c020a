/*
 * Plain data holder for a project and its nested configuration; Lombok generates accessors,
 * equals, hashCode, toString and empty and all-fields constructors, so no type here has behaviour
 * of its own.
 */
package com.dravetor.cess.sds.spi;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProjectInfo {
    private Integer id;
    private String projectKey;
    private String name;
    private String description;
    /**
     * Starts non-null for the no-args constructor; the all-args constructor stores whatever is
     * passed, including null.
     */
    private Config config = new Config();
    private Integer workspaceId;

    @Data
    public static class Config{
        private String jobPipelineUrl;
        private String engineKey;
        private Integer instanceId;
        /**
         * These three start as empty objects, while hartConfig, engineInfo and podEnv start as
         * null.
         */
        private FlinkConfig flinkConfig = new FlinkConfig();
        private Map<String,String> mappingConfig = new HashMap<>();
        private MappingConfig mappingConfigJson = new MappingConfig();
        private String hartUrl;
        private HartConfig hartConfig;
        private EngineInfo engineInfo;
        private Map<String, String> podEnv;
    }

    @Data
    public static class EngineInfo{
        private Integer engineId;
        private Integer engineTemplateId;
        private Integer instanceId;
        private Integer workspaceId;
    }

    @Data
    public static class HartConfig {
        private Integer businessId;
        private Integer clusterId;
    }


    @Data
    public static class MappingConfig{
        /**
         * Values are typed as Object, so callers must cast entries themselves.
         */
        private Map<String,Object> common = new HashMap<>();
        private String extra;
        private String mode;
    }

    @Data
    public static class FlinkConfig{
        private String flinkWorkUrl;
    }
}
