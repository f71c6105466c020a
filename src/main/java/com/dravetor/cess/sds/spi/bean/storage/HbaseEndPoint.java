package com.dravetor.cess.sds.spi.bean.storage;

import lombok.Data;

@Data
public class HbaseEndPoint {
    private String tableName;
    /**
     * Zookeepers quorum 地址
     */
    private String zkQuorum;

    /**
     * hbase zk parent 路径
     */
    private String parent;
    private String rowKey;
}
