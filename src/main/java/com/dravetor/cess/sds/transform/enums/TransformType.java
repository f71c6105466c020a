/*
 * Enumerates three transform types, RAW, FLOWENGINE and HART, each keyed by a code equal to its
 * name plus a description. Both lookups return null when no code matches.
 */
package com.dravetor.cess.sds.transform.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum TransformType {

    RAW("RAW", "sds"),
    FLOWENGINE("FLOWENGINE", "flowengine编排能力"),
    HART("HART", "hart flink能力");

    public String getCode() {
        return code;
    }

    private final String code;

    private final String description;

    TransformType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Matches the code exactly and case-sensitively. For example, "HART" gives HART, while "Hart"
     * or null gives null.
     */
    public static TransformType valueOfEnum(String code) {
        for (TransformType mappingProcessType : TransformType.values()) {
            if (mappingProcessType.code.equals(code)) {
                return mappingProcessType;
            }
        }

        return null;
    }

    /**
     * Called by Jackson for string values, with the same null-on-miss result as valueOfEnum.
     */
    @JsonCreator
    public static TransformType deserializeEnum(String code) {
        for (TransformType mappingProcessType : TransformType.values()) {
            if (mappingProcessType.code.equals(code)) {
                return mappingProcessType;
            }
        }

        return null;
    }
}
