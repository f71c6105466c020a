/*
 * Enumerates pipeline status codes, each holding a string equal to its constant name. Jackson
 * deserializes JSON strings through the code lookup below.
 */
package com.dravetor.cess.sds.transform.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum PipelineStatus {

    UNDEPLOY("UNDEPLOY"),

    DEPLOYED("DEPLOYED"),

    ABANDON("ABANDON");

    public String getCode() {
        return code;
    }

    private final String code;

    PipelineStatus(String code) {
        this.code = code;
    }

    /**
     * Scans values() linearly. An unknown code or null returns null instead of throwing as
     * Enum.valueOf would.
     */
    public static PipelineStatus valueOfEnum(String code) {
        for (PipelineStatus dataType : PipelineStatus.values()) {
            if (dataType.code.equals(code)) {
                return dataType;
            }
        }

        return null;
    }

    /**
     * Jackson calls this for string values. It matches exactly like valueOfEnum, so an
     * unrecognized status is read as null rather than raising an error.
     */
    @JsonCreator
    public static PipelineStatus deserializeEnum(String code) {
        for (PipelineStatus dataType : PipelineStatus.values()) {
            if (dataType.code.equals(code)) {
                return dataType;
            }
        }

        return null;
    }
}
