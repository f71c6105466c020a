/*
 * Maps string codes to serving rule processing modes and is used as ServingRule.processType.
 * Jackson builds constants from the code through deserializeEnum, which scans the constants just
 * as valueOfEnum does.
 */
package com.dravetor.cess.sds.trait.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum ServingRuleType {
    RTIDB("RTIDB", "pdms到rtidb处理模式"),
    COMMON_STREAM("COMMON_STREAM", "通用的serving stream的处理模式"),
    DAG("DAG", "触发pipeline"),
    STREAM_DAG("STREAM_DAG", "触发流式pipeline"),
    COMMON_HART_STREAM("COMMON_HART_STREAM", "通用的hart serving stream的处理模式");

    private final String code;

    private final String description;

    public String getCode() {
        return code;
    }

    ServingRuleType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Returns the constant whose code matches exactly, e.g. "STREAM_DAG" gives STREAM_DAG.
     * Unknown, differently cased or null codes return null.
     */
    public static ServingRuleType valueOfEnum(String code) {
        for (ServingRuleType mappingProcessType : values()) {
            if (mappingProcessType.code.equals(code)) {
                return mappingProcessType;
            }
        }
        return null;
    }

    @JsonCreator
    public static ServingRuleType deserializeEnum(String code) {
        for (ServingRuleType mappingProcessType : values()) {
            if (mappingProcessType.code.equals(code)) {
                return mappingProcessType;
            }
        }
        return null;
    }
}
