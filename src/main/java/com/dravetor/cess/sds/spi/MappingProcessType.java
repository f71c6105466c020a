/*
 * Lists four mapping process modes, each with a code equal to its constant name. MIRROR is
 * deprecated but both lookups still match it. valueOfEnum and deserializeEnum run the same linear,
 * case-sensitive scan over values(), so "sql" matches nothing. Each returns null on no match or
 * null input, so callers must check for null.
 */
package com.dravetor.cess.sds.spi;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Mapping Process Type Enum.
 */
public enum MappingProcessType {

    /**
     * 镜像模式
     **/
    @Deprecated
    MIRROR("MIRROR", "镜像模式"),

    /**
     * Linkoop处理模式
     **/
    SQL("SQL", "Linkoop处理模式"),

    /**
     * DataPipeline处理模式
     **/
    DSL("DSL", "DataPipeline处理模式"),

    /**
     * Flink处理模式
     **/
    FLINK("FLINK", "Flink处理模式");

    private final String code;

    private final String description;

    public String getCode() {
        return code;
    }

    MappingProcessType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public static MappingProcessType valueOfEnum(String code) {
        for (MappingProcessType mappingProcessType : MappingProcessType.values()) {
            if (mappingProcessType.code.equals(code)) {
                return mappingProcessType;
            }
        }
        return null;
    }

    /**
     * Jackson builds the enum from a JSON string through this method; an unknown code yields null
     * rather than a deserialization error.
     */
    @JsonCreator
    public static MappingProcessType deserializeEnum(String code) {
        for (MappingProcessType mappingProcessType : MappingProcessType.values()) {
            if (mappingProcessType.code.equals(code)) {
                return mappingProcessType;
            }
        }
        return null;
    }
}
