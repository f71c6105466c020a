/*
 * Holds one serving-data record together with its export settings for RTIDB, JDBC and streaming.
 * Lombok's @Data generates the accessors, equals, hashCode and toString. Jackson turns each
 * ExportMode code string into its constant through deserializeEnum.
 */
package com.dravetor.cess.sds.spi;

import com.dravetor.pdms.telamon.model.CommonSchemaTerm;
import com.dravetor.pdms.telamon.v1.rest.request.JDBCRequest;
import com.fasterxml.jackson.annotation.JsonCreator;
import lombok.Data;

import java.util.List;

@Data
public class ServingDataInfo {

    private Integer id;

    private Integer projectId;

    private Integer prepareDataId;

    private DataType prepareDataType;

    private String name;

    private String description;

    private String prn;

    private List<CommonSchemaTerm> groupSchema;

    private String groupKey;

    /**
     * A new instance starts with a full Config, Rtidb and Jdbc tree, so chained getters such as
     * getConfig().getJdbc() return non-null objects unless a setter replaces them.
     */
    private Config config = new Config();

    @Data
    public static class Config {
        private Rtidb rtidb = new Rtidb();
        private Jdbc jdbc = new Jdbc();
        private StreamConfig streamConfig = new StreamConfig();
    }

    @Data
    public static class Rtidb {

        private Boolean useRtidb;

        private String zkEndpoints;

        private String zkRootPath;

        private String timeColumn;

        private String rtidbTable;

        private CustomConfig customConfig = new CustomConfig();
    }

    @Data
    public static class Jdbc extends JDBCRequest.JDBCSource {

        private Boolean useJdbc;

        private ExportMode exportMode;

        private String upsertKey;

        private String insertSql;

        private CustomConfig customConfig = new CustomConfig();

    }

    @Data
    public static class CustomConfig {

        private Integer pipelineId;
    }

    public enum ExportMode {

        /**
         * Each code matches its constant's name, so the code lookups below accept the same strings
         * as name().
         */
        APPEND("APPEND", "仅新增"),

        UPSERT("UPSERT", "命中Key增更新，否则新增"),

        CUSTOM("CUSTOM", "自定义表名/SQL"),

        ;

        private final String code;

        private final String description;

        public String getCode() {
            return code;
        }

        ExportMode(String code, String description) {
            this.code = code;
            this.description = description;
        }

        /**
         * Scans values() in order and compares codes; an unknown or null code returns null instead
         * of throwing as valueOf would.
         */
        public static ExportMode valueOfEnum(String code) {
            for (ExportMode exportMode : values()) {
                if (exportMode.code.equals(code)) {
                    return exportMode;
                }
            }
            return null;
        }

        /**
         * Uses the same lookup as valueOfEnum, so the JSON string "UPSERT" becomes UPSERT and an
         * unrecognised string becomes null.
         */
        @JsonCreator
        public static ExportMode deserializeEnum(String code) {
            for (ExportMode exportMode : values()) {
                if (exportMode.code.equals(code)) {
                    return exportMode;
                }
            }
            return null;
        }
    }

    @Data
    public static class StreamConfig {
        private Boolean useStream;
        private List<Integer> flinkJobJarIds;
    }
}
