/*
 * Lists three data categories, each with a code equal to its constant name and a description.
 * valueOfEnum and the Jackson creator deserializeEnum both scan values() for an exact,
 * case-sensitive code match. Each returns null when nothing matches, including for null input.
 */
package com.dravetor.cess.sds.spi;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Data Type Enum.
 */
public enum DataType {

    /**
     * 原始数据
     **/
    SOURCE("SOURCE", "原始数据"),

    /**
     * 加工数据
     **/
    PREPARE("PREPARE", "加工数据"),

    /**
     * 结果数据
     **/
    SERVING("SERVING", "结果数据");

    private final String code;

    private final String description;

    public String getCode() {
        return code;
    }

    DataType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public static DataType valueOfEnum(String code) {
        for (DataType dataType : DataType.values()) {
            if (dataType.code.equals(code)) {
                return dataType;
            }
        }
        return null;
    }

    @JsonCreator
    public static DataType deserializeEnum(String code) {
        for (DataType dataType : DataType.values()) {
            if (dataType.code.equals(code)) {
                return dataType;
            }
        }
        return null;
    }
}
