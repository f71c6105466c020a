/*
 * Enumerates mapping rule types, each pairing a code equal to its name with a Chinese description.
 * Both lookups and Jackson deserialization match on the code alone.
 */
package com.dravetor.cess.sds.transform.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 *  mapping 处理类型
 */
public enum TransformRuleType {

    /**
     * Codes are compared case-sensitively, so each constant's code must keep exactly this spelling
     * to be found.
     */
    MIRROR("MIRROR", "镜像模式"),
    /**
     * linkoop
     */
    @Deprecated
    SQL("SQL", "Linkoop处理模式"),
    /**
     * pipeline
     */
    PIPELINE("PIPELINE", "离线Pipeline处理模式"),

    STREAM("STREAM", "流式pipeline处理模式"),
    /**
     * sdp 模块
     */
    SDP("SDP", "SDP处理模式"),
    /**
     * hart
     */
    HART_JAR("HART_JAR", "hart jar的处理方式"),

    HART_SQL("HART_SQL", "hart sql的处理方式");

    public String getCode() {
        return code;
    }

    private final String code;

    private final String description;

    TransformRuleType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Does an exact, case-sensitive match on the code. For example, "MIRROR" returns MIRROR, while
     * "mirror" or null returns null.
     */
    public static TransformRuleType valueOfEnum(String code) {
        for (TransformRuleType mappingProcessType : TransformRuleType.values()) {
            if (mappingProcessType.code.equals(code)) {
                return mappingProcessType;
            }
        }

        return null;
    }

    /**
     * Jackson's entry point for JSON strings, using the identical scan. The deprecated SQL still
     * deserializes, and unknown codes become null.
     */
    @JsonCreator
    public static TransformRuleType deserializeEnum(String code) {
        for (TransformRuleType mappingProcessType : TransformRuleType.values()) {
            if (mappingProcessType.code.equals(code)) {
                return mappingProcessType;
            }
        }

        return null;
    }

}
