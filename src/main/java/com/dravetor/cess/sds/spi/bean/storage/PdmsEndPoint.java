/*
 * Describes a PDMS table: its name, physical resource name, HDFS path prefix and how its data is
 * partitioned by time.
 */
package com.dravetor.cess.sds.spi.bean.storage;

import lombok.Data;

@Data
public class PdmsEndPoint {
    private String tableName;
    /**
     * Physical Resource Name(物理资源名)
     */
    private String prn;

    /**
     * hdfs路径前缀
     */
    private String hdfsPrefix;

    /**
     * Starts non-null, so the time settings can be read without a null check, with timing off by
     * default.
     */
    private TimeConfig timeConfig = new TimeConfig();

    @Data
    public static class TimeConfig {
        private Boolean isTiming = false;
        /**
         * 源数据表的时间戳字段名
         */
        private String partitionField;

        /**
         * 源数据在partitionField上的时间戳粒度
         */
        private String granularity;

        /**
         * 源数据在partitionField上的日期格式
         */
        private String dateFormat;

        /**
         * 源数据在partitionField上的日期时间格式
         */
        private String dateTimeFormat;
    }
}
