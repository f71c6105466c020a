/*
 * Names the lifecycle states of a pipeline, using codes identical to the constant names, with
 * lookups that turn a code back into a state.
 */
package com.dravetor.cess.sds.spi.bean.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * 流水线状态
 */
public enum PipelineStatus {
    UNDEPLOY("UNDEPLOY"),
    DEPLOYED("DEPLOYED"),
    ABANDON("ABANDON");

    private final String code;

    public String getCode() {
        return this.code;
    }

    private PipelineStatus(String code) {
        this.code = code;
    }

    /**
     * Does an exact, case-sensitive match over all states, and any miss, including null, returns
     * null.
     */
    public static PipelineStatus valueOfEnum(String code) {
        for (PipelineStatus dataType : values()) {
            if (dataType.code.equals(code)) {
                return dataType;
            }
        }
        return null;
    }

    /**
     * Jackson deserializes status strings through here.
     */
    @JsonCreator
    public static PipelineStatus deserializeEnum(String code) {
        for (PipelineStatus dataType : values()) {
            if (dataType.code.equals(code)) {
                return dataType;
            }
        }
        return null;
    }

}
