/*
 * Lists the storage kinds used inside a pipeline link, each with a code and a readable label, plus
 * lookups from a code back to its constant.
 */
package com.dravetor.cess.sds.spi.bean.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * 链路内部存储类型
 */
public enum InnerStorageType {
    PDMS("PDMS", "pdms-table"),
    STREAM("STREAM", "stream-table");

    private final String code;
    private final String description;

    public String getCode() {
        return this.code;
    }

    public String getDescription() {
        return description;
    }

    private InnerStorageType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Returns the constant whose code matches exactly and case-sensitively, or null for null,
     * "pdms" or any unknown text.
     */
    public static InnerStorageType valueOfEnum(String code) {
        for (InnerStorageType dataType : values()) {
            if (dataType.code.equals(code)) {
                return dataType;
            }
        }
        return null;
    }

    /**
     * Jackson reads JSON through this method, with the same null-on-miss rule.
     */
    @JsonCreator
    public static InnerStorageType deserializeEnum(String code) {
        for (InnerStorageType dataType : values()) {
            if (dataType.code.equals(code)) {
                return dataType;
            }
        }
        return null;
    }
}
