/*
 * Maps string codes to serving kinds, each with a description. Jackson builds constants from the
 * code through deserializeEnum, and here each code equals its constant's name.
 */
package com.dravetor.cess.sds.trait.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum ServingFeatureType {
    PDMS("PDMS", "pdms分片导出"),
    FLINK("FLINK", "flink通用jar导出"),
    PIPELINE("PIPELINE", "触发相关pipelineJob"),
    HART("HART", "hart flink导出");

    private final String code;

    private final String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    ServingFeatureType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Compares codes exactly and case-sensitively, so "flink" finds nothing; an unknown or null
     * code returns null.
     */
    public static ServingFeatureType valueOfEnum(String code) {
        for (ServingFeatureType dataType : values()) {
            if (dataType.code.equals(code)) {
                return dataType;
            }
        }
        return null;
    }

    @JsonCreator
    public static ServingFeatureType deserializeEnum(String code) {
        for (ServingFeatureType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
