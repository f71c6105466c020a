/*
 * Lists the external storage kinds a table can live in, each tagged with a string code and a table
 * label, and maps codes back to constants.
 */
package com.dravetor.cess.sds.spi.bean.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * 外部存储类型
 */
public enum ExtendStorageType {
    LOCAL("LOCAL","local-table"),
    HDFS("HDFS","hdfs-table"),
    HDFS_CRON("HDFS_CRON", "hdfs_cron-table"),
    JDBC("JDBC", "jdbc-table"),
    RTIDB("RTIDB","rtidb-table"),
    HBASE("HBASE","hbase-table"),
    KAFKA("KAFKA", "kafka-table"),
    ES("ES", "es-table");

    private final String code;
    private final String description;

    public String getCode() {
        return this.code;
    }

    private ExtendStorageType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Scans every constant and compares codes exactly, so "HDFS" yields HDFS while "hdfs", null or
     * an unknown code yields null rather than throwing.
     */
    public static ExtendStorageType valueOfEnum(String code) {
        for (ExtendStorageType dataType : values()) {
            if (dataType.code.equals(code)) {
                return dataType;
            }
        }
        return null;
    }

    /**
     * Jackson calls this for JSON string values, so an unrecognized code becomes a null field.
     */
    @JsonCreator
    public static ExtendStorageType deserializeEnum(String code) {
        for (ExtendStorageType dataType : values()) {
            if (dataType.code.equals(code)) {
                return dataType;
            }
        }
        return null;
    }
}
